package garrizo.project.sengokublock2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** スプラッシュ スクリーン UIクラス */
public class UISplashScreen extends View implements Animation.AnimationListener {
	static public long m_frameDuration = 5; /// 描画スレッド更新間隔(ミリ秒)
	/**
	 * With 3000, the animation starts about three seconds after Show unless a touch starts it
	 * earlier.
	 */
	static public long SHOW_DURATION = 3000; /// 表示時間(ミリ秒)
	public Game m_game;
	public GameInterface m_gameInterface;
	public UIComponentAnimatedGraphics m_bg = null;
	/**
	 * Time of Show in ms; update resets it to 0 once the timeout fires.
	 */
	public long m_startTime = 0;
	public boolean m_startedAnimation = false;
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
			update();
			UISplashScreen.this.invalidate();
		}

		/**
		 * 設定時間中スリープする
		 * @param delayMillis　更新時間
		 */
		public void sleep(long delayMillis) {
			// Clearing the queued message first keeps at most one refresh pending.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public UISplashScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** グラフィック初期化処理 */
	public void initGraphics() {
		m_bg = new UIComponentAnimatedGraphics();
	}

	/** 解放処理 */
	public void free() {
		m_bg.free();
	}

	/** 表示処理 */
	public void Show() {
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		m_startTime = System.currentTimeMillis();
	}

	/** 一時停止解除処理 */
	public void unpause() {
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	/** 消去処理 */
	public void Hide() {
		setVisibility(View.INVISIBLE);
	}

	/** 更新処理 */
	public void update() {
		if (getVisibility() == View.VISIBLE) {
			mRedrawHandler.sleep(m_frameDuration);
			// For example, after Show at time t, the first update at or after t + 3000 starts the
			// animation and clears m_startTime, so the check fires once per Show even if a touch
			// already started it.
			if (m_startTime > 0
					&& (System.currentTimeMillis() - m_startTime) >= SHOW_DURATION) {
				if (!m_startedAnimation) {
					startAnimation(1);
				}
				m_startTime = 0;
			}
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
		String tmpStr;
		width = getWidth();
		height = getHeight();
		Paint mLinePaint;
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setTextAlign(Paint.Align.RIGHT);

		m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);

		tmpStr = (String) m_game.m_res.getText(R.string.copyright);
		// Four copies are drawn in blue, shifted one pixel up, down, left and right, and then one
		// in white on top, which gives the text an outline; with right alignment the text ends at
		// x 250.
		mLinePaint.setARGB(255, 96, 137, 190);
		canvas.drawText(tmpStr, 250, 274, mLinePaint);
		canvas.drawText(tmpStr, 250, 276, mLinePaint);
		canvas.drawText(tmpStr, 249, 275, mLinePaint);
		canvas.drawText(tmpStr, 251, 275, mLinePaint);
		mLinePaint.setARGB(255, 255, 255, 255);
		canvas.drawText(tmpStr, 250, 275, mLinePaint);

		// The version line gets the same outline, 20 px lower.
		tmpStr = (String) m_game.m_res.getText(R.string.version);
		mLinePaint.setARGB(255, 96, 137, 190);
		canvas.drawText(tmpStr, 250, 294, mLinePaint);
		canvas.drawText(tmpStr, 250, 296, mLinePaint);
		canvas.drawText(tmpStr, 249, 295, mLinePaint);
		canvas.drawText(tmpStr, 251, 295, mLinePaint);
		mLinePaint.setARGB(255, 255, 255, 255);
		canvas.drawText(tmpStr, 250, 295, mLinePaint);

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
			// Back is reported as handled but triggers nothing, so it does not leave the splash
			// screen.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				processed = true;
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
		// A touch skips the rest of the wait unless the animation is already running.
		if (!m_startedAnimation) {
			startAnimation(1);
		}
		return true;
	}

	/**
	 * アニメーションスタート処理
	 * @param mode　モード（未使用）
	 */
	public void startAnimation(int mode) {
		Animation ani;
		ani = AnimationUtils.loadAnimation(getContext(), R.anim.anim);
		ani.setAnimationListener(this);
		// The listener is set before the animation starts, so onAnimationEnd is sure to be called
		// on this view.
		startAnimation(ani);
		m_startedAnimation = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the animation ends, control passes to the main menu, and the flag is reset so a
		// later Show can play the animation again.
		Hide();
		m_gameInterface.m_uiMainMenu.Show();
		m_startedAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
