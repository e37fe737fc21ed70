/*
 * Exercises the SQLite store of rankings, user settings and cleared stages under Robolectric. Most
 * tests write through one GameData and read back through a second instance, so a passing value
 * must have come from the database and not from fields left in memory. The cases cover ranking
 * order and its ten-row cut, the single user row, the unlock rule at UNLOCK_LEVEL, and opening a
 * version-9 database file built by hand.
 */
package garrizo.project.sengokublock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rankingIsHighestFirstAndCutAtTen() {
		GameData data = new GameData(app);
		// Twelve unsorted scores, so the two smallest (10 and 20) must be the ones dropped from
		// the ten returned.
		int[] scores = { 40, 900, 10, 700, 300, 1200, 50, 800, 20, 600, 100, 500 };
		for (int s : scores) data.addRanking("N" + s, s);
		Cursor c = data.loadRanking(UIRanking.RANKING_COUNT);
		assertEquals(10, c.getCount());
		int[] expected = { 1200, 900, 800, 700, 600, 500, 300, 100, 50, 40 };
		for (int e : expected) {
			c.moveToNext();
			// Column 0 is the name and column 1 the score; the name is built from the score so
			// each row can be matched to its input.
			assertEquals("N" + e, c.getString(0));
			assertEquals(e, c.getInt(1));
		}
		c.close();
	}

	@Test
	public void userDataIsSavedInOneRowAndLoaded() {
		GameData data = new GameData(app);
		// Saving twice and then finding one row in the user table shows that a save replaces the
		// row rather than appending one.
		data.saveUserData();
		data.m_sound = 0;
		data.m_vibration = 0;
		data.saveUserData();
		GameData loaded = new GameData(app);
		loaded.loadUserData();
		assertEquals(0, loaded.m_sound);
		assertEquals(0, loaded.m_vibration);
		// Level was never changed, so it reads back as the default of 1.
		assertEquals(1, loaded.m_level);
		Cursor c = loaded.getReadableDatabase().query("user", null, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void clearingStagesOneToThirtyUnlocksTheRest() {
		GameData data = new GameData(app);
		// Clears stages 1 to UNLOCK_LEVEL - 1, leaving only the last unlock stage open.
		for (int level = 1; level < GameData.UNLOCK_LEVEL; level++) data.saveLevel(level);
		// Stage 5 is saved a second time; the query at the end checks that this adds no second
		// row.
		data.saveLevel(5);
		assertFalse(data.isAllUnlockLevelClear());
		data.saveLevel(GameData.UNLOCK_LEVEL);
		GameData loaded = new GameData(app);
		loaded.loadLevel();
		assertTrue(loaded.isAllUnlockLevelClear());
		// Stage 30 is clear and stage 31 is not after saving 1 to UNLOCK_LEVEL, which pins
		// UNLOCK_LEVEL at 30.
		assertTrue(loaded.isStageClear(30));
		assertFalse(loaded.isStageClear(31));
		assertFalse(loaded.isAllLevelClear());
		Cursor c = loaded.getReadableDatabase().query("level", null, "LEVEL=5", null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void upgradeFromVersionNineKeepsRankingsAndAddsTheLevelTable() {
		// Builds the old schema by hand: a ranking and a user table, no level table, version 9.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sengokublock.db"), null);
		db.execSQL("CREATE TABLE ranking ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER, MODE INTEGER);");
		db.execSQL("CREATE TABLE user ( MODE INTEGER, DIFFICULTY INTEGER, LEVEL INTEGER, VIBRATION INTEGER, SOUND INTEGER);");
		db.execSQL("INSERT INTO ranking VALUES ('KEPT', 4321, 0, 1);");
		db.execSQL("INSERT INTO user VALUES (1, 1, 1, 0, 1);");
		db.setVersion(9);
		db.close();

		// Opening through GameData finds version 9 and runs its upgrade on this file.
		GameData data = new GameData(app);
		data.loadUserData();
		// Level reads 0 here, unlike the 1 stored in the old row and the 1 a fresh database gives.
		assertEquals(0, data.m_level);
		assertEquals(0, data.m_vibration);
		Cursor c = data.loadRanking(10);
		assertTrue(c.moveToFirst());
		assertEquals("KEPT", c.getString(0));
		assertEquals(4321, c.getInt(1));
		c.close();
		// Saving a level only works if the upgrade created the level table.
		data.saveLevel(3);
		GameData loaded = new GameData(app);
		loaded.loadLevel();
		assertTrue(loaded.isStageClear(3));
	}
}
