/*
 * Draws the title menu as a custom View: an animated background plus six buttons for start,
 * setting, ranking, help, exit and leaderboard. initGraphics must run after m_gameInterface is set
 * and before the first draw or touch, because it builds every component that onDraw and
 * onTouchEvent use. While the view is visible, a Handler reposts itself every m_frameDuration
 * milliseconds and invalidates the view, which keeps the graphics animating. A click on a
 * navigation button plays a transition animation and records the chosen action, and onAnimationEnd
 * then hides the menu and shows that screen; exit and the back key finish the activity directly.
 */
package garrizo.project.sengokublock2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.openfeint.api.ui.Dashboard;

import garrizo.project.loggingsystem.LoggingSystem;

/**
 * Implements AnimationListener so the transition started by startAnimation(int) reports its end
 * back to this same object.
 */
public class UIMainMenu extends View implements Animation.AnimationListener
{
	//時間(msec)
	public static long m_frameDuration = 5;

	/**
	 * Action codes are held in m_action between a button click and the end of its animation, and
	 * onAnimationEnd switches on them.
	 */
	public static final int ACTION_NEW_GAME = 1;
	public static final int ACTION_RANKING = 2;
	public static final int ACTION_HELP = 3;
	public static final int ACTION_SETTING = 4;

	/**
	 * Top-left corners for the buttons. By Y value the column runs start, setting, ranking, help,
	 * exit. initGraphics lifts every Y except the leaderboard button's on short displays.
	 */
	public static int BUTTON_START_X = 5;
	public static int BUTTON_START_Y = 137;

	public static int BUTTON_SETTING_X = 5;
	public static int BUTTON_SETTING_Y = 204;

	public static int BUTTON_HELP_X = 5;
	public static int BUTTON_HELP_Y = 337;

	public static int BUTTON_RANKING_X = 5;
	public static int BUTTON_RANKING_Y = 270;

	public static int BUTTON_EXIT_X = 5;
	public static int BUTTON_EXIT_Y = 403;

	/**
	 * The leaderboard button sits apart from the column and is never shifted by the short-screen
	 * delta.
	 */
	public static int BUTTON_OPEN_FEINT_X = 263;
	public static int BUTTON_OPEN_FEINT_Y = 125;

	public static int BUTTON_WIDTH = 200;
	public static int BUTTON_HEIGHT = 53;

	public static int OPEN_FEINT_BUTTON_WIDTH = 50;
	public static int OPEN_FEINT_BUTTON_HEIGHT = 55;

	public GameInterface m_gameInterface;//インターフェイスクラス
	public Game m_game;//ゲームのインスタンス
	public LoggingSystem m_loggingSystem=null;

	public UIComponentAnimatedGraphics m_bg=null;
	public UIComponentButton m_buttonStart=null;
	public UIComponentButton m_buttonSetting=null;
	public UIComponentButton m_buttonHelp=null;
	public UIComponentButton m_buttonRanking=null;
	public UIComponentButton m_buttonExit=null;
	public UIComponentButton m_buttonOpenFeint=null;

	/**
	 * Set by startAnimation and read once in onAnimationEnd, so only the most recent click's
	 * action is acted on.
	 */
	public int m_action = 0;

     /**
      * Frame loop. Each message calls update(), which queues the next message only while the view
      * is visible, and then calls invalidate() so that onDraw runs. Hiding the view therefore
      * stops the loop at its next tick.
      */
     class RefreshHandler extends Handler
     {
         @Override
         public void handleMessage(Message msg)
         {
             update();
             invalidate();
         }

         public void sleep(long delayMillis)
         {
              // Removing the pending message first keeps a single tick queued, so calls from Show,
              // unpause and update in the same frame do not stack up.
              this.removeMessages(0);
              sendMessageDelayed(obtainMessage(0), delayMillis);
         }
     };

     private RefreshHandler mRedrawHandler = new RefreshHandler();

	public UIMainMenu(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	/**
	* 画像を読み込む
	*/
	public void initGraphics()
	{
		// Grows by 6 before each column button on displays 480 pixels tall or less. The offsets
		// are then 6, 12, 18, 24 and 30, so start moves from 137 to 131 and exit from 403 to 373,
		// packing the column upward.
		int delta = 0;
		
		m_bg=new UIComponentAnimatedGraphics();
        m_bg.init(m_gameInterface.m_game.m_res,R.array.mainmenuBG,240);

		//画面情報を取得
		DisplayMetrics m_displaymetrics = new DisplayMetrics();
		// Uses the physical display height, not this view's getHeight(), so the shift depends on
		// the device screen rather than on the view's layout size.
		m_gameInterface.m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);

		//Start
		if (m_displaymetrics.heightPixels<=480)
			delta+=6;
		m_buttonStart=new UIComponentButton();
		m_buttonStart.init(BUTTON_START_X,BUTTON_START_Y-delta,BUTTON_WIDTH,BUTTON_HEIGHT);
		m_buttonStart.initGraphics(m_gameInterface.m_game.m_res,R.array.btnstartn,R.array.btnstarto,R.array.btnstartd,R.array.btnstartdisable,240);

		//Setting
		if (m_displaymetrics.heightPixels<=480)
			delta+=6;
		m_buttonSetting=new UIComponentButton();
		m_buttonSetting.init(BUTTON_SETTING_X,BUTTON_SETTING_Y-delta,BUTTON_WIDTH,BUTTON_HEIGHT);
		m_buttonSetting.initGraphics(m_gameInterface.m_game.m_res,R.array.btnsettingn,R.array.btnsettingo,R.array.btnsettingd,R.array.btnsettingdisable,240);

		//Ranking
		if (m_displaymetrics.heightPixels<=480)
			delta+=6;
		m_buttonRanking=new UIComponentButton();
		m_buttonRanking.init(BUTTON_RANKING_X,BUTTON_RANKING_Y-delta,BUTTON_WIDTH,BUTTON_HEIGHT);
		m_buttonRanking.initGraphics(m_gameInterface.m_game.m_res,R.array.btnrankingn,R.array.btnrankingo,R.array.btnrankingd,R.array.btnrankingdisable,240);

		//Help
		if (m_displaymetrics.heightPixels<=480)
			delta+=6;
		m_buttonHelp=new UIComponentButton();
		m_buttonHelp.init(BUTTON_HELP_X,BUTTON_HELP_Y-delta,BUTTON_WIDTH,BUTTON_HEIGHT);
		m_buttonHelp.initGraphics(m_gameInterface.m_game.m_res,R.array.btnhelpn,R.array.btnhelpo,R.array.btnhelpd,R.array.btnhelpdisable,240);

		//Exit
		if (m_displaymetrics.heightPixels<=480)
			delta+=6;
		m_buttonExit=new UIComponentButton();
		m_buttonExit.init(BUTTON_EXIT_X,BUTTON_EXIT_Y-delta,BUTTON_WIDTH,BUTTON_HEIGHT);
		m_buttonExit.initGraphics(m_gameInterface.m_game.m_res,R.array.btnexitn,R.array.btnexito,R.array.btnexitd,R.array.btnexitdisable,240);

		//OpenFeint
		m_buttonOpenFeint=new UIComponentButton();
		m_buttonOpenFeint.init(BUTTON_OPEN_FEINT_X,BUTTON_OPEN_FEINT_Y,OPEN_FEINT_BUTTON_WIDTH,OPEN_FEINT_BUTTON_HEIGHT);
		m_buttonOpenFeint.initGraphics(m_gameInterface.m_game.m_res,R.array.btnrankingopenfeintn,R.array.btnrankingopenfeinto,R.array.btnrankingopenfeintd,R.array.btnrankingopenfeintdisable,240);

	}
	/** 画像を開放する */
	public void free()
	{
		// Requires initGraphics to have run, because each component is dereferenced without a null
		// check.
		m_bg.free();
		m_buttonStart.free();
		m_buttonSetting.free();
		m_buttonHelp.free();
		m_buttonRanking.free();
		m_buttonExit.free();
		m_buttonOpenFeint.free();
	}
	/**
	 * メニューを表示する
	 */
	public void Show()
	{
		// Visibility is set before the first tick is queued; otherwise update() would see a hidden
		// view and end the loop at once.
		setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
	}

	/** 一時停止から呼び出されるメソッド */
	public void unpause()
	{
		// Restarts the frame loop only for a visible menu; a hidden menu stays idle until Show is
		// called.
		if (getVisibility()==VISIBLE)
		{
				mRedrawHandler.sleep(m_frameDuration);
		}
	}

	/**
	 * メニューを非表示にする
	 */
	public void Hide()
	{
		// No explicit stop is needed, because the next tick sees INVISIBLE in update() and does
		// not reschedule.
		setVisibility(INVISIBLE);
	}
	
	/** フレームを更新する */
	public void update()
	{
		if (getVisibility()==VISIBLE)
		{
			 mRedrawHandler.sleep(m_frameDuration);
		}
	}

	/** 表示処理を行う */
	@Override public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int width=getWidth();
		int height=getHeight();

		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);

		//背景
		m_bg.draw(canvas, 0,0, width,height,mLinePaint,false);

		//メニュー
		m_buttonStart.draw(canvas, mLinePaint);
		m_buttonSetting.draw(canvas, mLinePaint);
		m_buttonHelp.draw(canvas, mLinePaint);
		m_buttonRanking.draw(canvas, mLinePaint);
		m_buttonExit.draw(canvas, mLinePaint);
		m_buttonOpenFeint.draw(canvas, mLinePaint);

	}

	/** キーの処理を行う */
	public boolean doKeyDown(int keyCode, KeyEvent event)
	{
		// Only a visible menu handles the back key, by closing the activity. Returning false tells
		// the caller the key was not consumed.
		if (getVisibility()==VISIBLE && keyCode==KeyEvent.KEYCODE_BACK)
		{
			m_gameInterface.m_activity.finish();
			return true;
		}

		return false;
	}

	/** タッチパネル操作時に呼び出されるメソッド */
	@Override public boolean onTouchEvent (MotionEvent event)
	{
		// All six buttons receive the event first. The if/else chain then acts on at most one
		// click, testing in the order start, ranking, help, setting, exit, leaderboard.
		m_buttonStart.doMouseEvent(event);
		m_buttonSetting.doMouseEvent(event);
		m_buttonHelp.doMouseEvent(event);
		m_buttonRanking.doMouseEvent(event);
		m_buttonExit.doMouseEvent(event);
		m_buttonOpenFeint.doMouseEvent(event);

		if (m_buttonStart.isClicked())
		{
			startAnimation(ACTION_NEW_GAME);
			// The button sound plays only when the stored sound setting equals 1.
			if (m_game.m_gameData.m_sound==1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_menuButtonID);
		}
		else if (m_buttonRanking.isClicked())
		{
			startAnimation(ACTION_RANKING);
			if (m_game.m_gameData.m_sound==1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_menuButtonID);
			
		}
		else if (m_buttonHelp.isClicked())
		{
			startAnimation(ACTION_HELP);
			if (m_game.m_gameData.m_sound==1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_menuButtonID);
			
		}
		else if (m_buttonSetting.isClicked())
		{
			startAnimation(ACTION_SETTING);
			if (m_game.m_gameData.m_sound==1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_menuButtonID);
		}
		else if (m_buttonExit.isClicked())
		{
			// Exit skips the animation and the sound and closes the activity immediately.
			m_gameInterface.m_activity.finish();
		}
		else if (m_buttonOpenFeint.isClicked())
		{
			// Opens the leaderboard dashboard without any transition, so the menu stays visible
			// and keeps its frame loop.
			Dashboard.openLeaderboard("LEADERBOARD_ID");
			if (m_game.m_gameData.m_sound==1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_menuButtonID);
		}

		// Always consuming the event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN, which the buttons need in order to detect a click.
		return true;
	}

	/** アニメーションを開始する */
	public void startAnimation(int action)
	{

		Animation animation;
		animation = AnimationUtils.loadAnimation(getContext(),R.anim.anim);
		// The listener is attached before the animation starts so its end callback reaches
		// onAnimationEnd.
		animation.setAnimationListener(this);
		startAnimation(animation);

		// Storing the action just after starting is enough, because the animation only advances on
		// later draw passes.
		m_action=action;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Hiding first ends this menu's frame loop before the next screen starts its own. For a
		// new game, the game view is shown before its graphics are loaded and the game is
		// restarted.
		Hide();
		switch(m_action)
		{
		case ACTION_NEW_GAME:
			m_gameInterface.m_gameMain.Show();
			m_game.initGraphics();
			m_game.restartGame();
			break;
		case ACTION_HELP:
			m_gameInterface.m_uiHelp.Show();
			break;
		case ACTION_RANKING:
			m_gameInterface.m_uiRanking.Show();
			break;
		case ACTION_SETTING:
			m_gameInterface.m_uiSetting.Show();
			break;
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

}
