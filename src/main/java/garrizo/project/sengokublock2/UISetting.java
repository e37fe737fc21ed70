/*
 * A settings screen view that lets the player switch vibration and sound on or off, saves each
 * change through the game data at once, and shows one on/off button per setting to match the
 * stored value. Show makes the view visible, loads its graphics if they are not loaded, and
 * enables the button of each pair that matches the stored value; Hide releases the graphics again.
 * While the view is visible, a RefreshHandler message runs every m_frameDuration ms, calls update
 * to post the next one, and invalidates the view so onDraw repaints. m_game and m_gameInterface
 * must be assigned before Show, drawing, touches or key handling, since those read them directly.
 */
package garrizo.project.sengokublock2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** 設定メニューUIクラス */
public class UISetting extends View {
	/**
	 * Delay in ms between refresh messages; at 5 ms the view asks for a redraw about every 5 ms
	 * while it is visible.
	 */
	static public long m_frameDuration = 5; /// 描画スレッド更新間隔(ミリ秒)
	static public int BUTTON_WIDTH = 24;
	static public int BUTTON_HEIGHT = 24;
	static public int TITLE_X = 6; /// タイトル描画座標Ｘ
	static public int TITLE_Y = 6; /// タイトル描画座標Ｙ
	static public int INNER_BG_X = 14; /// エントリ背景描画座標Ｘ
	static public int INNER_BG_Y = 80; /// エントリ背景描画座標Ｙ
	public Game m_game;
	public GameInterface m_gameInterface;
	private int VIBRATION_SUBTITLE_X = 32; /// サブタイトルバッググラフィック描画座標Ｘ
	private int VIBRATION_SUBTITLE_Y = 200; /// サブタイトルバッググラフィック描画座標Ｙ
	private int SOUND_SUBTITLE_X = 32; /// サブタイトルバッググラフィック描画座標Ｘ
	private int SOUND_SUBTITLE_Y = 109; /// サブタイトルバッググラフィック描画座標Ｙ
	private int VIBRATION_TEXT_X = 40;
	private int VIBRATION_TEXT_Y = 253;
	private int SOUND_TEXT_X = 40;
	private int SOUND_TEXT_Y = 163;
	/**
	 * Each on/off button pair shares one position and size, because onDraw draws only the member
	 * of the pair that matches the stored value.
	 */
	private int VIBRATION_BUTTON_X = 264; /// ボタン描画座標Ｘ
	private int VIBRATION_BUTTON_Y = 240; /// ボタン描画座標Ｙ
	private int SOUND_BUTTON_X = 264; /// ボタン描画座標Ｘ
	private int SOUND_BUTTON_Y = 150; /// ボタン描画座標Ｙ
	public UIComponentAnimatedGraphics m_bg = null;
	public UIComponentAnimatedGraphics m_title = null;
	public UIComponentAnimatedGraphics m_innerBG = null;
	public UIComponentAnimatedGraphics m_sound = null;
	public UIComponentAnimatedGraphics m_vibration = null;
	public UIComponentButton m_buttonVibrationOn = null;
	public UIComponentButton m_buttonVibrationOff = null;
	public UIComponentButton m_buttonSoundOn = null;
	public UIComponentButton m_buttonSoundOff = null;
	/**
	 * Drives the redraw loop, with at most one message of what 0 queued at a time.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler(); /// 描画スレッド

	/**
	 * リフレッシュハンドラクラス
	 */
	class RefreshHandler extends Handler {
		@Override
		/**
		 * 更新処理
		 * @param msg　メッセージ
		 */
		public void handleMessage(Message msg) {
			// update posts the next message only while the view is visible, so the loop ends by
			// itself after Hide.
			update();
			UISetting.this.invalidate();
		}

		/**
		 * 設定時間中スリープする
		 * @param delayMillis　更新時間
		 */
		public void sleep(long delayMillis) {
			// Clearing any queued message first keeps Show, unpause and update from starting
			// parallel loops when more than one of them is called.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public UISetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** グラフィック初期化処理 */
	public void initGraphics() {
		reinitGraphics();
	}

	/** グラフィック再読み込み処理 */
	public void reinitGraphics() {
		// m_bg stands for the whole set of graphics: free sets it back to null, so the next Show
		// loads every component again.
		if (m_bg == null) {
			m_bg = new UIComponentAnimatedGraphics();
			m_bg.init(m_game.m_res, R.array.settingBG, 240);
			m_title = new UIComponentAnimatedGraphics();
			m_title.init(m_game.m_res, R.array.settingTitle, 240);
			m_innerBG = new UIComponentAnimatedGraphics();
			m_innerBG.init(m_game.m_res, R.array.innerBG, 240);
			m_sound = new UIComponentAnimatedGraphics();
			m_sound.init(m_game.m_res, R.array.settingSound, 240);
			m_vibration = new UIComponentAnimatedGraphics();
			m_vibration.init(m_game.m_res, R.array.settingVibration, 240);
			m_buttonVibrationOn = new UIComponentButton();
			m_buttonVibrationOn.init(VIBRATION_BUTTON_X, VIBRATION_BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
			m_buttonVibrationOn.initGraphics(m_game.m_res,
					R.array.vibrationn, R.array.vibrationo, R.array.vibrationd, R.array.vibrationdisable, 240);
			m_buttonVibrationOff = new UIComponentButton();
			m_buttonVibrationOff.init(VIBRATION_BUTTON_X, VIBRATION_BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
			m_buttonVibrationOff.initGraphics(m_game.m_res,
					R.array.vibrationoffn, R.array.vibrationoffo, R.array.vibrationoffd, R.array.vibrationoffdisable, 240);
			m_buttonSoundOn = new UIComponentButton();
			m_buttonSoundOn.init(SOUND_BUTTON_X, SOUND_BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
			m_buttonSoundOn.initGraphics(m_game.m_res,
					R.array.soundn, R.array.soundo, R.array.soundd, R.array.sounddisable, 240);
			m_buttonSoundOff = new UIComponentButton();
			m_buttonSoundOff.init(SOUND_BUTTON_X, SOUND_BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
			m_buttonSoundOff.initGraphics(m_game.m_res,
					R.array.soundoffn, R.array.soundoffo, R.array.soundoffd, R.array.soundoffdisable, 240);
		}
	}

	/** 解放処理 */
	public void free() {
		// Only m_bg is reset to null; the other fields keep their freed objects until
		// reinitGraphics replaces them.
		if (m_bg != null) {
			m_bg.free();
			m_title.free();
			m_innerBG.free();
			m_sound.free();
			m_vibration.free();
			m_buttonVibrationOn.free();
			m_buttonVibrationOff.free();
			m_buttonSoundOn.free();
			m_buttonSoundOff.free();
			m_bg = null;
		}
	}

	/** 表示処理 */
	public void Show() {
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		initGraphics();
		// A stored value of 0 enables the Off button and disables the On button; any other value
		// does the reverse, matching what onDraw draws.
		if (m_game.m_gameData.m_vibration == 0) {
			m_buttonVibrationOn.disable();
			m_buttonVibrationOff.enable();
		} else {
			m_buttonVibrationOff.disable();
			m_buttonVibrationOn.enable();
		}
		if (m_game.m_gameData.m_sound == 0) {
			m_buttonSoundOn.disable();
			m_buttonSoundOff.enable();
		} else {
			m_buttonSoundOff.disable();
			m_buttonSoundOn.enable();
		}
	}

	/** 一時停止解除処理 */
	public void unpause() {
		// The loop restarts only if the view was left visible; a hidden view stays idle.
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	/** 消去処理 */
	public void Hide() {
		// Hiding also releases every graphic, so Show has to run again before the view is drawn or
		// touched.
		setVisibility(View.INVISIBLE);
		free();
	}

	/** 更新処理 */
	public void update() {
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	@Override
	/**
	 * 描画処理
	 * @param canvas　キャンバス
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width, height;
		width = getWidth();
		height = getHeight();
		// A new Paint is built each frame and set to opaque black for the images; doDrawSetting
		// then turns it white for the text.
		Paint mLinePaint;
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);

		m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);
		m_title.draw(canvas, TITLE_X, TITLE_Y, width, height, mLinePaint, false);
		m_innerBG.draw(canvas, INNER_BG_X, INNER_BG_Y, width, height, mLinePaint, false);
		m_sound.draw(canvas, SOUND_SUBTITLE_X, SOUND_SUBTITLE_Y, width, height, mLinePaint, false);
		m_vibration.draw(canvas, VIBRATION_SUBTITLE_X, VIBRATION_SUBTITLE_Y, width, height, mLinePaint, false);
		// Text is drawn after the backgrounds so it lies on top of them, and before the buttons.
		doDrawSetting(canvas, width, height, mLinePaint);
		// Only one button of each pair is drawn, chosen by the current stored value.
		if (m_game.m_gameData.m_vibration == 0) {
			m_buttonVibrationOff.draw(canvas, mLinePaint);
		} else {
			m_buttonVibrationOn.draw(canvas, mLinePaint);
		}
		if (m_game.m_gameData.m_sound == 0) {
			m_buttonSoundOff.draw(canvas, mLinePaint);
		} else {
			m_buttonSoundOn.draw(canvas, mLinePaint);
		}

	}

	/**
	 * ゲーム設定文字列描画処理
	 * @param canvas　キャンバス
	 * @param width ビュー幅
	 * @param height ビュー高さ
	 * @param lPaint ペイント
	 */
	public void doDrawSetting(Canvas canvas, int width, int height, Paint lPaint) {
		// These settings change the caller's Paint, so the buttons drawn afterwards in onDraw get
		// the white, 14 px bold paint.
		lPaint.setARGB(255, 255, 255, 255);
		lPaint.setTextSize(14);
		lPaint.setTypeface(Typeface.DEFAULT_BOLD);
		lPaint.setTextAlign(Paint.Align.LEFT);
		// The cast needs these strings to be plain, unstyled resources, since getText returns a
		// CharSequence.
		String myStr = (String) m_game.m_res.getText(R.string.vibration1);
		canvas.drawText(myStr, 0, myStr.length(), VIBRATION_TEXT_X, VIBRATION_TEXT_Y, lPaint);
		myStr = (String) m_game.m_res.getText(R.string.vibration2);
		// Second vibration line, 20 px below the first: baseline 253 + 20 = 273.
		canvas.drawText(myStr, 0, myStr.length(), VIBRATION_TEXT_X, VIBRATION_TEXT_Y + 20, lPaint);
		myStr = (String) m_game.m_res.getText(R.string.sound);
		canvas.drawText(myStr, 0, myStr.length(), SOUND_TEXT_X, SOUND_TEXT_Y, lPaint);
	}

	/**
	 * キーダウン処理
	 * @param keyCode キーコード
	 * @param event キーイベント
	 * @return 処理したらtrue
	 */
	public boolean doKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (getVisibility() == View.VISIBLE) {
			// Back hides this screen and opens the main menu; any other key, or any key while
			// hidden, returns false so the caller handles it.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				processed = true;
				Hide();
				m_gameInterface.m_uiMainMenu.Show();
			}
		}
		return processed;
	}

	@Override
	/**
	 * タッチイベント処理
	 * @param event 移動セレクト
	 * @return true 移動セレクト
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Each button gets each event first so it can update its own press state before isClicked
		// is checked below.
		m_buttonVibrationOff.doMouseEvent(event);
		m_buttonVibrationOn.doMouseEvent(event);
		m_buttonSoundOff.doMouseEvent(event);
		m_buttonSoundOn.doMouseEvent(event);
		// A row also toggles on ACTION_DOWN anywhere in its band: y 235 to 263 for vibration and
		// 143 to 169 for sound. For example, a press at y = 250 with vibration 1 matches the first
		// branch and sets it to 0. The else-if chain then skips the second branch, so the row does
		// not flip straight back in the same event.
		float y = event.getY();
		// 一度のタッチで切り替えるのは一項目のみ
		if (m_buttonVibrationOn.isClicked()
				|| (event.getAction() == MotionEvent.ACTION_DOWN
						&& y >= 235f
						&& y <= 263f
						&& m_game.m_gameData.m_vibration == 1)) {
			// The new value is saved at once, then the enabled states are swapped to match it.
			m_game.m_gameData.m_vibration = 0;
			m_game.m_gameData.saveUserData();
			m_buttonVibrationOn.disable();
			m_buttonVibrationOff.enable();
		} else if (m_buttonVibrationOff.isClicked()
				|| (event.getAction() == MotionEvent.ACTION_DOWN
						&& y >= 235f
						&& y <= 263f
						&& m_game.m_gameData.m_vibration == 0)) {
			m_game.m_gameData.m_vibration = 1;
			m_game.m_gameData.saveUserData();
			m_buttonVibrationOff.disable();
			m_buttonVibrationOn.enable();
		} else if (m_buttonSoundOn.isClicked()
				|| (event.getAction() == MotionEvent.ACTION_DOWN
						&& y >= 143f
						&& y <= 169f
						&& m_game.m_gameData.m_sound == 1)) {
			m_game.m_gameData.m_sound = 0;
			m_game.m_gameData.saveUserData();
			m_buttonSoundOn.disable();
			m_buttonSoundOff.enable();
		} else if (m_buttonSoundOff.isClicked()
				|| (event.getAction() == MotionEvent.ACTION_DOWN
						&& y >= 143f
						&& y <= 169f
						&& m_game.m_gameData.m_sound == 0)) {
			m_game.m_gameData.m_sound = 1;
			m_game.m_gameData.saveUserData();
			m_buttonSoundOff.disable();
			m_buttonSoundOn.enable();
		}
		// The event is always consumed, so the view keeps receiving the rest of each gesture.
		return true;
	}

}
