package garrizo.project.sengokublock2;

import static garrizo.project.sengokublock2.PlayTest.ball;
import static garrizo.project.sengokublock2.PlayTest.blocks;
import static garrizo.project.sengokublock2.PlayTest.game;
import static garrizo.project.sengokublock2.PlayTest.select;
import static garrizo.project.sengokublock2.PlayTest.slash;
import static garrizo.project.sengokublock2.PlayTest.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The play rules: lines, block types, specials, stock buttons, combo and extra balls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class RulesTest {

	static final int FIXED = GameObject.TYPE_FIXED, HARD = GameObject.TYPE_HARD, STICK = GameObject.TYPE_STICK;

	/** A ball of the split kind (no stock), shot straight up. */
	static void shootUp(Game g, float x, float y) {
		g.shootBall(g.addBall(x, y, 3) - 1, 0, -1);
	}

	static boolean has(Game g, int type) {
		for (int i = 0; i < g.m_blockManager.m_objectCount; i++)
			if (g.m_blockManager.m_objectArray[i].m_type == type)
				return true;
		return false;
	}

	@Test
	public void linesAreKeptFrom10To100PxThreeAtATimeFiveWithTheBonus() {
		Device d = select();
		Game g = game(d);
		g.m_ballFireCount = 1;
		g = stage(d, new int[] { 160, 320, 1 }, new int[] { 40, 100, 1 });
		g.m_specialTypeID = 0;
		d.tap(255, 407);
		slash(d);
		d.drag(130, 200, 190, 200, 100);
		d.drag(20, 300, 25, 300, 100); // too short
		d.drag(20, 330, 200, 330, 100); // cut to 100
		d.drag(20, 350, 60, 350, 100);
		d.drag(200, 350, 260, 350, 100); // a fourth
		assertEquals(3, g.m_lineManager.m_lineCount);
		assertEquals(60, g.m_lineManager.getLine(1).getLength(), 0.01);
		assertEquals(100, g.m_lineManager.getLine(2).getLength(), 0.01);
		d.tap(40, 352);
		assertEquals(2, g.m_lineManager.m_lineCount);

		// The fire ball breaks the block, then the line above it is used up and the combo ends.
		d.waitMs(1300);
		assertEquals(1, g.m_lineManager.m_lineCount);
		assertEquals(0, g.m_comboCount);
		assertEquals(101, g.m_score);
		assertTrue(ball(g, 0).getVelocity().getY() > 0);

		// A new ball drops the lines; the line stock then buys five lines for it, once.
		g.m_lineManager.m_maxLineSystemCount = 1;
		d.waitMs(1800);
		assertTrue(g.m_shootBallFlag);
		assertEquals(0, g.m_lineManager.m_lineCount);
		d.tap(160, 407);
		d.tap(160, 407);
		assertEquals(5, g.m_lineManager.m_maxLineCount);
		assertEquals(0, g.m_lineManager.m_maxLineSystemCount);
		d.drag(100, 350, 100, 250, 100);
		for (int y = 190; y < 330; y += 20)
			d.drag(200, y, 260, y, 100);
		assertEquals(5, g.m_lineManager.m_lineCount);
	}

	@Test
	public void fireBallPassesBreakableBlocksFreesTheStuckBallBouncesOffFixedComboAndExtraBall() {
		Device d = select();
		Game g = game(d);
		g.m_ballFireCount = 1;
		g = stage(d, new int[] { 160, 330, STICK }, new int[] { 160, 318, 1 }, new int[] { 160, 306, HARD },
				new int[] { 160, 260, FIXED }, new int[] { 290, 100, 1 });
		g.m_specialTypeID = 0;
		g.m_score = 19750;
		d.tap(255, 407);
		shootUp(g, 172, 370);
		d.waitMs(300);
		assertEquals(0, ball(g, 1).getVelocity().length(), 0);

		slash(d);
		d.waitMs(620);
		assertEquals(1, blocks(g));
		assertTrue(ball(g, 1).getVelocity().getY() > 0);
		assertEquals(20050, g.m_score);
		assertEquals(3, g.m_ballCount);
		assertEquals(40000, g.m_addBallScore);
		assertTrue(ball(g, 0).getVelocity().getY() < 0);

		d.waitMs(300);
		assertTrue(ball(g, 0).getVelocity().getY() > 0);
		assertTrue(has(g, FIXED));

		// Both balls lost: the 3-block combo adds 2^2, and the new ball comes from the stock.
		d.waitMs(1500);
		assertTrue(g.m_shootBallFlag);
		assertEquals(20054, g.m_score);
		assertEquals(2, g.m_ballCount);
	}

	@Test
	public void hardBlockTakesTwoHitsStickyHoldsTheBallUntilAShake() {
		Device d = select();
		Game g = stage(d, new int[] { 29, 100, 1 }, new int[] { 160, 300, STICK }, new int[] { 100, 250, HARD },
				new int[] { 290, 100, 1 });
		g.m_specialTypeID = 0;
		slash(d);
		shootUp(g, 110, 300);
		shootUp(g, 29, 300);
		d.waitMs(500);
		assertEquals(0, ball(g, 0).getVelocity().length(), 0);
		assertTrue(has(g, HARD));
		assertEquals(0, g.m_score);

		shootUp(g, 90, 300);
		d.waitMs(2000);
		assertFalse(has(g, HARD));
		assertEquals(2, blocks(g)); // the first block went too, moving the sticky one up the list
		assertEquals(0, ball(g, 0).getVelocity().length(), 0);

		d.shake(0, -20, 0);
		d.waitMs(250);
		assertFalse(has(g, STICK));
		assertEquals(1, blocks(g));
		assertTrue(ball(g, 0).getVelocity().getY() > 0);
	}

	@Test
	public void specialsSlowSplitFireShieldLineAndTheShieldStock() {
		Device d = select();
		Game g = stage(d, new int[] { 29, 100, FIXED }, new int[] { 290, 100, 1 }, new int[] { 40, 200, 11 },
				new int[] { 100, 200, 12 }, new int[] { 160, 200, 13 }, new int[] { 220, 200, 14 }, new int[] { 280, 200, 15 });
		slash(d);
		// The shield button spends the stock on a shield of four parts; with none left it does nothing.
		g.m_shieldManager.m_shieldSystemCount = 1;
		g.m_bottomShieldButton.enable();
		d.tap(60, 407);
		d.tap(60, 407);
		assertEquals(4, g.m_shieldManager.getShieldCount());
		assertEquals(0, g.m_shieldManager.m_shieldSystemCount);

		g.m_playDuration = 50000;
		assertEquals(140, g.getRequireBallSpeed(), 0);
		for (int x = 40; x <= 280; x += 60)
			if (x != 160)
				shootUp(g, x, 300);
		d.waitMs(1400);
		assertEquals(115, g.getRequireBallSpeed(), 0);
		assertEquals(7, g.getActiveBallCount());
		assertEquals(2, g.m_ballType[0]);
		assertEquals(1, g.m_shieldManager.m_shieldSystemCount);
		assertEquals(5, g.m_lineManager.m_maxLineCount);
		assertEquals(1, blocks(g));

		// Balls coming down bounce off the shield, each using up the part it hits.
		d.waitMs(1500);
		assertNotEquals(4, g.m_shieldManager.getShieldCount());
		assertTrue(ball(g, 1).getVelocity().getY() < 0);
	}
}
