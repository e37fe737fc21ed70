/*
 * Plays the game end to end through the Device helper, which sends taps, drags, Back presses and
 * timed frames to a 320x480 mdpi activity. The tests then read the Game object owned by the main
 * menu view, using reflection for private fields such as the ball bodies and the sound pool. The
 * static helpers are also imported by RulesTest: select() brings up the stage select with a seeded
 * Random, and stage() replaces the generated layout with chosen blocks. The cases cover stage
 * select paging and locks, the fire ball and lines, clearing and saving, the last stage, the Back
 * dialog, and losing the last ball.
 */
package garrizo.project.sengokublock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.view.View;

import java.util.Random;

import net.garmenia.raw.Body;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Stage select, play, clear, Back during play and the game over without balls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class PlayTest {

	static Game game(Device d) {
		// The Game lives in the main menu view's m_game, and every screen of a test reads this
		// same object.
		return ((UIMainMenu) d.activity.findViewById(R.id.UIMainMenu)).m_game;
	}

	/** Launched, intro closed, Start tapped: the stage select. Specials roll the same each run. */
	static Device select() {
		Device d = new Device(SengokuBlock.class);
		// The intro dialog must be closed before taps reach the menu.
		d.dialogView("dialog_btn_close").performClick();
		d.frames(3);
		// Seeded before Start is tapped, so each random draw from the stage select onward follows
		// the same sequence.
		Game.m_random = new Random(1);
		d.tap(100, 150);
		d.waitMs(1500);
		return d;
	}

	/** Stage 1 started as the select countdown ends it, faded in, with only the given blocks {x, y, type}. */
	static Game stage(Device d, int[]... blocks) {
		Game g = game(d);
		// Starts the stage directly instead of waiting for the select countdown; the 1100 ms wait
		// covers the fade-in.
		g.startStage();
		d.waitMs(1100);
		// Clears the generated blocks so only the listed ones exist.
		g.m_blockManager.reset(g.m_world);
		for (int[] b : blocks) {
			// Types above SPECIAL_TYPE_BASE go through the special-block adder; RulesTest passes
			// 11 to 15 this way.
			if (b[2] > GameObject.SPECIAL_TYPE_BASE)
				g.m_blockManager.addBlockWithSpecialType(b[0], b[1], b[2]);
			else
				g.m_blockManager.addBlockWithType(b[0], b[1], b[2]);
		}
		// Runs two frames so the new layout is in play before the caller acts.
		d.frames(2);
		return g;
	}

	static Body ball(Game g, int i) {
		// Index i is the ball slot; slot 0 is the ball the slash shoots.
		return ((Body[]) ReflectionHelpers.getField(g, "m_ballBody"))[i];
	}

	/** The slash straight up from the waiting ball. */
	static void slash(Device d) {
		// Drags straight up by 100 px over 100 ms from where the ball waits, so the ball leaves
		// with a negative Y velocity.
		d.drag(160, 350, 160, 250, 100);
	}

	static int blocks(Game g) {
		// Counts only destroyable blocks, so a fixed block left alone reads as 0.
		return g.m_blockManager.getDestroyableBlockCount();
	}

	@Test
	public void stageSelectPagesLocksBackAndStart() {
		Device d = select();
		Game g = game(d);
		assertEquals(Game.SELECT_STAGE, g.m_stage);
		// Back on the stage select returns to the menu and sets the stage to -1.
		d.back();
		assertEquals(View.VISIBLE, d.activity.findViewById(R.id.UIMainMenu).getVisibility());
		assertEquals(-1, g.m_stage);

		d.tap(100, 150);
		d.waitMs(1500);
		// The right arrow moves to page 1, where (64, 128) is stage 31.
		d.tap(298, 265);
		assertEquals(1, g.m_currStagePage);
		d.tap(64, 128); // stage 31, locked until 1-30 are cleared
		// 4500 ms is longer than the 3700 to 4200 ms a picked stage takes to start, so still being
		// on the select proves the lock.
		d.waitMs(4500);
		assertEquals(Game.SELECT_STAGE, g.m_stage);
		d.tap(10, 265);
		assertEquals(0, g.m_currStagePage);

		d.tap(112, 128); // stage 02
		SoundPool pool = ReflectionHelpers.getField(g.m_soundManager, "m_soundPool");
		// Picking an open stage plays the wa sound at once.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wa));
		// The stage starts after 3700 ms but within 4200 ms of the pick.
		d.waitMs(3700);
		assertEquals(Game.SELECT_STAGE, g.m_stage);
		d.waitMs(500);
		assertEquals(Game.STAGE_START, g.m_stage);
		assertEquals(2, g.m_level);
		assertEquals(20, blocks(g));
	}

	@Test
	public void playFireButtonSlashTimeLinesAndANewBall() {
		Device d = select();
		Game g = game(d);
		// Gives one fire stock; page 0 shows stage 1 at (64, 128).
		g.m_ballFireCount = 1;
		d.tap(64, 128);
		d.waitMs(5200);
		assertEquals(Game.STAGE_START, g.m_stage);
		assertEquals(30, blocks(g));
		assertTrue(g.m_shootBallFlag);
		assertEquals(2, g.m_ballCount);

		// The fire button turns ball 0 into type 2 and spends the only stock.
		d.tap(255, 407); // fire
		assertEquals(2, g.m_ballType[0]);
		assertEquals(0, g.m_ballFireCount);
		slash(d);
		assertEquals(Game.START, g.m_stage);
		assertTrue(ball(g, 0).getVelocity().getY() < 0);

		// Draws a line from (60, 300) to (140, 280); the tap at its midpoint (100, 290) then
		// removes it.
		d.drag(60, 300, 140, 280, 150);
		assertEquals(1, g.m_lineManager.m_lineCount);
		d.tap(100, 290);
		assertEquals(0, g.m_lineManager.m_lineCount);

		// The fire ball goes through the column of blocks it meets and comes back from the top wall.
		d.waitMs(2800);
		// With the seeded layout the fire ball breaks 6 of the 30 blocks.
		assertEquals(24, blocks(g));
		assertTrue(g.m_durationLeft < Game.GAME_TIME - 2500);
		assertTrue(ball(g, 0).getVelocity().getY() > 0);

		// Once the ball is lost, a new one waits with the normal type 1, and the stock drops from
		// 2 to 1.
		d.waitMs(3000);
		assertTrue(g.m_shootBallFlag);
		assertEquals(1, g.m_ballType[0]);
		assertEquals(1, g.m_ballCount);
		// The time left must not change while the new ball waits to be shot.
		long left = g.m_durationLeft;
		d.waitMs(500);
		assertEquals(left, g.m_durationLeft);
	}

	@Test
	public void clearWithOnlyAFixedBlockLeftSavesTheStageAndStartsTheNext() {
		Device d = select();
		// The block at (160, 300) is in the ball's straight path; the fixed block is off it and
		// does not stop the clear.
		Game g = stage(d, new int[] { 160, 300, 1 }, new int[] { 40, 100, GameObject.TYPE_FIXED });
		slash(d);
		d.waitMs(600);
		assertEquals(Game.PRE_CLEAR, g.m_stage);
		d.waitMs(1600);
		assertEquals(Game.CLEAR, g.m_stage);
		d.waitMs(3200);
		// Time left is cut to whole seconds before the factor of 10: 85999 ms left gives 85 * 10 =
		// 850, so a score of 951.
		assertEquals(100 + 1 + g.m_durationLeft / 1000 * 10, g.m_score);
		d.waitMs(3500);
		// The next stage starts by itself, with stage 2's 20 blocks.
		assertEquals(Game.STAGE_START, g.m_stage);
		assertEquals(2, g.m_level);
		assertEquals(20, blocks(g));
		// A fresh GameData on the activity reads what the clear wrote to the database.
		GameData saved = new GameData(d.activity);
		saved.loadLevel();
		assertTrue(saved.isStageClear(1));
		assertFalse(saved.isStageClear(2));
	}

	@Test
	public void stage60ClearedLastShowsTheCongratulationAndATouchRestarts() {
		Device d = new Device(SengokuBlock.class);
		d.dialogView("dialog_btn_close").performClick();
		Game g = game(d);
		// Saving 1 to 59 covers stages 1 to 30, which opens stage 60 on page 1.
		for (int i = 1; i < 60; i++)
			g.m_gameData.saveLevel(i);
		d.tap(100, 150);
		d.waitMs(1500);
		d.tap(298, 265);
		d.tap(256, 418); // stage 60, open once 1-30 are cleared
		d.waitMs(5200);
		assertEquals(60, g.m_level);
		g.m_blockManager.reset(g.m_world);
		g.m_blockManager.addBlockWithType(160, 300, 1);
		slash(d);
		// 9000 ms covers the pre-clear, the clear and the switch to the finish screen.
		d.waitMs(9000);
		assertEquals(Game.FINISH_GAME, g.m_stage);
		assertTrue(g.m_gameData.isStageClear(60));
		d.tap(160, 200);
		assertEquals(Game.STAGE_START, g.m_stage);
		assertEquals(1, g.m_level);
	}

	@Test
	public void backDuringPlayAsksNoResumesYesGoesToTheMenu() {
		Device d = select();
		// The block at (40, 100) keeps the stage from clearing; the sticky block at (160, 250)
		// lies in the ball's path and catches it.
		Game g = stage(d, new int[] { 40, 100, 1 }, new int[] { 160, 250, GameObject.TYPE_STICK });
		slash(d);
		d.back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		float y = ball(g, 0).getPosition().getY();
		d.waitMs(300);
		// A delta of 0 means the ball did not move at all while the dialog was open.
		assertEquals(y, ball(g, 0).getPosition().getY(), 0);

		d.dialogView("dialog_btn_no").performClick();
		d.frames(3);
		assertFalse(dialog.isShowing());
		d.waitMs(300);
		// After No, the ball rises more than 20 px within 300 ms.
		assertTrue(ball(g, 0).getPosition().getY() < y - 20);

		d.waitMs(800);
		// By now the ball has reached the sticky block and is held still.
		assertEquals(0, ball(g, 0).getVelocity().length(), 0);
		// Back again with the dialog showing closes it and resumes play, as No does.
		d.back();
		d.back();
		assertFalse(dialog.isShowing());
		assertFalse(g.m_pause);
		// Back reopens the dialog, and Yes leaves for the menu with the game screen hidden.
		d.back();
		d.dialogView("dialog_btn_yes").performClick();
		d.frames(3);
		assertEquals(-1, g.m_stage);
		assertEquals(View.VISIBLE, d.activity.findViewById(R.id.UIMainMenu).getVisibility());
		assertEquals(View.INVISIBLE, d.activity.findViewById(R.id.GameMain).getVisibility());

		// The ball left stuck does not mark the next game's ball as stuck.
		d.tap(100, 150);
		d.waitMs(1500);
		stage(d);
		// Stage 1 is started again with no blocks added, and slot 0's stick index must read 0.
		assertEquals(0, g.m_stickBlockIndex[0]);
	}

	/** The time-out path is in SengokuBlockTest's game over tests. */
	@Test
	public void losingTheLastBallVibratesAndEndsTheGame() {
		Device d = select();
		Game g = stage(d, new int[] { 160, 300, 1 }, new int[] { 40, 100, 1 });
		// With no balls in stock, losing this one ends the game.
		g.m_ballCount = 0;
		slash(d);
		d.waitMs(400);
		// No vibration yet at 400 ms; the 250 ms vibration comes with the game over.
		assertEquals(0, shadowOf(g.m_vibrator).getMilliseconds());
		d.waitMs(800);
		assertEquals(250, shadowOf(g.m_vibrator).getMilliseconds());
		assertEquals(Game.GAMEOVER, g.m_stage);
	}
}
