/*
 * Checks activity-level behaviour: launch and the one-time intro, the art cache, game over with
 * name entry and the ranking, settings, help, the leaderboard, pausing, ad rotation, the Japanese
 * ad path and a database upgrade. The helpers chain: launch() closes the intro, play() goes from
 * the menu through stage 1 to a shot ball, and gameOver() lets the timer run out on a chosen
 * score. Results are read from view visibility, texts caught from a view's draw, Robolectric
 * shadows, and ShadowLog lines under the OpenFeint and AdWhirl tags.
 */
package garrizo.project.sengokublock2;

import static garrizo.project.sengokublock2.PlayTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SengokuBlockTest {

	static int visibility(Device d, int id) {
		return d.activity.findViewById(id).getVisibility();
	}

	static boolean logged(String tag, String text) {
		// True when any message logged under the tag contains the text.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count() > 0;
	}

	/** Launched, with the intro closed. */
	static Device launch() {
		Device d = new Device(SengokuBlock.class);
		d.dialogView("dialog_btn_close").performClick();
		d.frames(3);
		return d;
	}

	/** Start, stage 1, then the slash that shoots the ball. */
	static Game play(Device d) {
		// Start at (100, 150), then stage 1 at (64, 128) on the first page; the slanted drag
		// shoots the ball.
		d.tap(100, 150);
		d.waitMs(1000);
		d.tap(64, 128);
		d.waitMs(5100);
		d.drag(160, 350, 190, 250, 100);
		assertEquals(Game.START, game(d).m_stage);
		return game(d);
	}

	static Game gameOver(Device d, long score) {
		Game g = play(d);
		g.m_score = score;
		// Leaves 40 ms on the clock so four frames run it out and end the game.
		g.m_durationLeft = 40;
		d.frames(4);
		assertEquals(Game.GAMEOVER, g.m_stage);
		return g;
	}

	/** The texts a view draws. */
	static List<String> drawnTexts(View v) {
		List<String> texts = new ArrayList<>();
		// Only this drawText overload is overridden, so only text drawn through it is collected;
		// other drawing is ignored.
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end));
			}
		});
		return texts;
	}

	@Test
	public void launchShowsMenuAndIntroOnceAndBackFinishes() {
		Device d = new Device(SengokuBlock.class);
		Game g = game(d);
		assertEquals(View.VISIBLE, visibility(d, R.id.UIMainMenu));
		SoundPool pool = ReflectionHelpers.getField(g.m_soundManager, "m_soundPool");
		// Launch plays the kotoarp sound before any input.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.kotoarp));
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		GameData stored = new GameData(d.activity);
		// The first launch has already written a user row with level 1.
		stored.loadUserData();
		assertEquals(1, stored.m_level);
		d.dialogView("dialog_btn_close").performClick();
		d.frames(2);
		assertFalse(intro.isShowing());
		// After destroy, the ad refresh handler must have no message 0 pending.
		d.controller.pause().stop().destroy();
		Handler adRefresh = ReflectionHelpers.getField(d.activity, "mHandler");
		assertFalse(adRefresh.hasMessages(0));

		Device again = new Device(SengokuBlock.class);
		// The latest dialog is still the first intro, so a second launch shows none.
		assertSame(intro, ShadowDialog.getLatestDialog());
		again.back();
		assertTrue(again.activity.isFinishing());
	}

	@Test
	public void cachedArtIsGivenWhenTheCacheIsFullAndASingleDrawableDraws() {
		Device d = launch();
		ComponentRes cache = SengokuBlock.m_componentRes;
		TypedArray art = d.activity.getResources().obtainTypedArray(R.array.block01);
		Bitmap block = cache.loadRes(art, 0, 240);
		int count = cache.m_count;
		// Fakes a full cache; the same bitmap must then come back for the same art and size.
		cache.m_count = ComponentRes.RES_BLOCK_SIZE;
		try {
			assertSame(block, cache.loadRes(art, 0, 240));
		} finally {
			cache.m_count = count;
		}
		UIComponentAnimatedGraphics single = new UIComponentAnimatedGraphics();
		single.init2(d.activity.getResources(), R.drawable.bl_normal);
		// Passes as long as a single drawable draws into the 20x20 bitmap without throwing.
		single.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), 0, 0, 20, 20, new Paint(), false);
	}

	@Test
	public void gameOverTouchAsksTheNameCutsItSavesAndShowsTheRanking() {
		Device d = launch();
		Game g = gameOver(d, 1234);
		// With an empty ranking 1234 places, so the touch opens the name dialog.
		d.tap(160, 240);
		EditText name = (EditText) d.dialogView("input_name_field");
		// 18 half-width letters are cut to the first 14.
		name.setText("ABCDEFGHIJKLMNOPQR");
		assertEquals("ABCDEFGHIJKLMN", name.getText().toString());
		d.dialogView("dialog_btn_ok").performClick();
		d.waitMs(1000);
		assertEquals(View.VISIBLE, visibility(d, R.id.UIRanking));
		assertEquals(View.INVISIBLE, visibility(d, R.id.GameMain));
		Cursor c = g.m_gameData.loadRanking(10);
		assertTrue(c.moveToFirst());
		assertEquals("ABCDEFGHIJKLMN", c.getString(0));
		assertEquals(1234, c.getLong(1));
		c.close();
		assertTrue(logged("OpenFeint", "score 1234 submitted to LEADERBOARD_ID"));
	}

	@Test
	public void nameIsCutAtFourteenHalfWidthUnits() {
		Device d = launch();
		d.activity.showDialog(Game.EDIT_NAME_DIALOG_ID);
		EditText name = (EditText) d.dialogView("input_name_field");
		// Each full-width character counts as two units: 4 kanji make 8, plus 6 letters makes 14,
		// so GHIJ is dropped.
		name.setText("戦国太郎ABCDEFGHIJ");
		assertEquals("戦国太郎ABCDEF", name.getText().toString());
		// 13 letters plus a full-width character would make 15 units, so the full-width character
		// is dropped and 13 remain.
		name.setText("ABCDEFGHIJKLM戦");
		assertEquals("ABCDEFGHIJKLM", name.getText().toString());
	}

	@Test
	public void rankingShowsRowsAndDashesAndBackGoesToTheMenu() {
		Device d = launch();
		GameData data = game(d).m_gameData;
		data.addRanking("AAA", 100);
		data.addRanking("BBB", 3000);
		// (100, 280) on the menu opens the ranking.
		d.tap(100, 280);
		d.waitMs(1000);
		View content = d.activity.findViewById(R.id.UIRankingContent);
		assertEquals(View.VISIBLE, visibility(d, R.id.UIRanking));
		assertTrue(content.isShown());
		assertTrue(content.getHeight() > 10 * 40);
		List<String> t = drawnTexts(content);
		// Rows come highest score first, each drawn as name, score and a date in yyyy/MM/dd HH:mm
		// form.
		assertEquals(List.of("BBB", "3000"), t.subList(0, 2));
		assertTrue(t.get(2).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertEquals(List.of("AAA", "100"), t.subList(3, 5));
		// Two filled rows give 3 texts each; the 8 empty rows give 2 dashes each, so 6 + 16 = 22.
		assertEquals(22, t.size());
		assertEquals(16, t.stream().filter("-----"::equals).count());
		d.back();
		assertEquals(View.VISIBLE, visibility(d, R.id.UIMainMenu));
		assertFalse(content.isShown());
	}

	@Test
	public void settingsTogglesAreSavedAndUsedAtOnce() {
		Device d = launch();
		Game g = game(d);
		d.tap(100, 215);
		d.waitMs(1000);
		assertEquals(View.VISIBLE, visibility(d, R.id.UISetting));
		// (276, 160) toggles sound and (276, 250) toggles vibration; both are written at once.
		d.tap(276, 160);
		d.tap(276, 250);
		GameData stored = new GameData(d.activity);
		stored.loadUserData();
		assertEquals(0, stored.m_sound);
		assertEquals(0, stored.m_vibration);
		d.back();
		assertEquals(View.VISIBLE, visibility(d, R.id.UIMainMenu));
		SoundPool pool = ReflectionHelpers.getField(g.m_soundManager, "m_soundPool");
		// With sound off, opening settings must not play the katana sound.
		shadowOf(pool).clearPlayed();
		d.tap(100, 215);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sen_ka_katana_kosure01));
		d.waitMs(1000);
		// A second tap turns sound back on and saves it.
		d.tap(276, 160);
		stored.loadUserData();
		assertEquals(1, stored.m_sound);
	}

	@Test
	public void helpShowsTheRulesOverItsBackgroundAndBackGoesToTheMenu() {
		Device d = launch();
		d.tap(100, 345);
		d.waitMs(1000);
		View help = d.activity.findViewById(R.id.UIHelp);
		View rules = d.activity.findViewById(R.id.ruleScroll);
		assertTrue(help.isShown());
		assertTrue(rules.isShown());
		ViewGroup layout = (ViewGroup) rules.getParent();
		// The rule text sits later in its parent than the help view, so it is drawn on top.
		assertTrue(layout.indexOfChild(rules) > layout.indexOfChild(help));
		assertTrue(((TextView) d.activity.findViewById(R.id.ruletext)).getText().length() > 0);
		d.back();
		assertEquals(View.VISIBLE, visibility(d, R.id.UIMainMenu));
		assertFalse(rules.isShown());
	}

	/** A game over outside the top ten goes to the menu, still submitted; the board then shows it. */
	@Test
	public void leaderboardButtonOpensTheDashboard() {
		Device d = launch();
		// Ten scores of 60000 and above fill the ranking, so 50000 does not place.
		for (int i = 0; i < 10; i++) game(d).m_gameData.addRanking("P" + i, 60000 + i);
		Dialog intro = ShadowDialog.getLatestDialog();
		gameOver(d, 50000);
		d.tap(160, 240);
		d.waitMs(1000);
		// The same latest dialog means no name dialog was shown.
		assertSame(intro, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, visibility(d, R.id.UIMainMenu));
		assertEquals(View.INVISIBLE, visibility(d, R.id.GameMain));
		assertTrue(logged("OpenFeint", "score 50000 submitted to LEADERBOARD_ID"));
		// (288, 150) on the menu opens the leaderboard with the submitted best.
		d.tap(288, 150);
		assertTrue(logged("OpenFeint", "dashboard opens leaderboard LEADERBOARD_ID, best 50000"));
	}

	@Test
	public void leavingPausesGameMusicAndSensorAndReturningRestores() {
		Device d = launch();
		Game g = play(d);
		SensorManager sm = (SensorManager) d.activity.getSystemService(SensorManager.class);
		MediaPlayer music = ReflectionHelpers.getField(g.m_soundManager, "m_mp");
		assertTrue(music.isPlaying());
		// Pausing freezes the timer, stops the music and unregisters the sensor listener.
		d.pause();
		long left = g.m_durationLeft;
		d.waitMs(1000);
		assertTrue(g.m_pause);
		assertEquals(left, g.m_durationLeft);
		assertFalse(music.isPlaying());
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		// Resuming returns to the game screen, and the timer, music and one sensor listener run
		// again.
		d.resume();
		d.waitMs(500);
		assertEquals(View.VISIBLE, visibility(d, R.id.GameMain));
		assertEquals(View.INVISIBLE, visibility(d, R.id.UIMainMenu));
		assertTrue(g.m_durationLeft < left);
		assertTrue(music.isPlaying());
		assertEquals(1, shadowOf(sm).getListeners().size());
	}

	@Test
	public void adWhirlRotatesTapForTapAndRollsOverOnFailure() {
		Device d = launch();
		ViewGroup adWhirl = (ViewGroup) ((ViewGroup) d.activity.findViewById(R.id.ad_layout)).getChildAt(0);
		assertTrue(adWhirl instanceof com.adwhirl.AdWhirlLayout);
		assertTrue(adWhirl.getChildAt(0) instanceof com.tapfortap.AdView);
		// One AdWhirl log at start and another after 30100 ms, which fits a refresh about every 30
		// seconds.
		assertEquals(1, ShadowLog.getLogsForTag("AdWhirl").size());
		d.waitMs(30100);
		assertEquals(2, ShadowLog.getLogsForTag("AdWhirl").size());
		((SengokuBlock) d.activity).didFailToReceiveAd("no fill");
		assertTrue(logged("AdWhirl", "all custom events rolled over"));
		d.waitMs(30100);
		// After the rollover, the fourth log is the next rotation calling the TapForTap event.
		assertTrue(ShadowLog.getLogsForTag("AdWhirl").get(3).msg.contains("callTapForTap"));
	}

	@Test
	public void japaneseLocaleShowsNendAndAlternatesAppcWhileTheGameIsHidden() {
		Locale old = Locale.getDefault();
		try {
			// Both the default locale and the resource qualifier are set to Japanese; the locale
			// is restored in finally.
			Locale.setDefault(Locale.JAPAN);
			RuntimeEnvironment.setQualifiers("+ja");
			Device d = launch();
			GameInterface gi = game(d).m_gameInterface;
			assertTrue(((ViewGroup) d.activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof net.nend.android.NendAdView);
			// A start time far in the past makes the next tick reset it.
			gi.m_startAdTime = -30000;
			d.waitMs(1100);
			assertNotEquals(-30000, gi.m_startAdTime);
			// Ad type 2 shows the appc view and hides the ad layout; type 1 brings the layout
			// back.
			gi.m_adType = 2;
			d.waitMs(1100);
			assertEquals(View.VISIBLE, visibility(d, R.id.appc));
			assertEquals(View.INVISIBLE, visibility(d, R.id.ad_layout));
			gi.m_adType = 1;
			d.waitMs(1100);
			assertEquals(View.VISIBLE, visibility(d, R.id.ad_layout));
			play(d);
			// During play, type 2 leaves appc hidden.
			gi.m_adType = 2;
			d.waitMs(1100);
			assertEquals(View.INVISIBLE, visibility(d, R.id.appc));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void oldDatabaseIsUpgradedKeepingItsRankings() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("sengokublock.db"), null);
		// Builds a version-12 database that already has the level table and holds two rankings.
		db.execSQL("CREATE TABLE ranking ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER, MODE INTEGER);");
		db.execSQL("CREATE TABLE user ( MODE INTEGER, DIFFICULTY INTEGER, LEVEL INTEGER, VIBRATION INTEGER, SOUND INTEGER);");
		db.execSQL("CREATE TABLE level ( LEVEL INTEGER, CLEAR INTEGER);");
		db.execSQL("INSERT INTO ranking VALUES ('OLD', 777, 0, 1), ('OLDER', 555, 0, 1);");
		db.execSQL("INSERT INTO user VALUES (1, 1, 1, 1, 0);");
		db.setVersion(12);
		db.close();

		Device d = new Device(SengokuBlock.class);
		// The intro still shows on this launch.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		d.dialogView("dialog_btn_close").performClick();
		d.tap(100, 280);
		d.waitMs(1000);
		List<String> t = drawnTexts(d.activity.findViewById(R.id.UIRankingContent));
		// Both old rows survive the upgrade and are still shown highest first.
		assertEquals(List.of("OLD", "777"), t.subList(0, 2));
		assertEquals(List.of("OLDER", "555"), t.subList(3, 5));
	}
}
