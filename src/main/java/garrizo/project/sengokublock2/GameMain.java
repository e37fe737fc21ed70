package garrizo.project.sengokublock2;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class GameMain extends View implements Animation.AnimationListener {

	public int m_action;
	public GameInterface m_gameInterface;
	public Game	m_game;						//ゲーム処理本体

	public static long m_frameDuration = 0;
    public static int MAIN_MENU = 1;
    public static int RANKING = 2;
	
	/**
	 * Create a simple handler that we can use to cause animation to happen.
	 * We set ourselves as a target of the handler. We then create messages to
	 * the handler (sleep), and they arrive later on in our update method.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Each message runs update() and then invalidates at most once. Setting m_invalidateFlag to
	 * true afterwards blocks both doProcess and further invalidates until the flag is cleared
	 * elsewhere.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			update();
			if(m_game.m_invalidateFlag == false)
				invalidate();
			m_game.m_invalidateFlag = true;
		};

		/**
		 * Removing any pending message 0 first keeps at most one frame queued, so repeated Show or
		 * unpause calls never start parallel loops.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

    public GameMain(Context context, AttributeSet attrs) {
     	super(context, attrs);
    }

    public void Show()
    {
    	setVisibility(View.VISIBLE);
    	mRedrawHandler.sleep(m_frameDuration);
    }
    public void unpause()
    {
		if(getVisibility() == View.VISIBLE)
			mRedrawHandler.sleep(m_frameDuration);
    }
    
	/**
	 * This also sets m_stage to -1, which GameInterface.unpause reads as no game running and
	 * answers by showing the main menu.
	 */
	public void Hide()
    {
		setVisibility(View.INVISIBLE);
    	m_game.m_stage = -1;
    }

	//--------------  Drawingメインルーチン  --------------

	public void update()
	{
		// The loop stops by itself once paused or hidden, because no new message is posted. Show
		// and unpause restart it. The zero delay queues the next frame at once.
		if(m_game.m_pause == false && getVisibility() == View.VISIBLE)
		{
			if(m_game.m_invalidateFlag == false)
				m_game.doProcess(getWidth(), getHeight());
			mRedrawHandler.sleep(0);
		}
	}

	//Canvasを取得し描画を行う
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_game.doDraw(canvas, getWidth(), getHeight());
	}

	/** Called when a key is first pressed */
	public boolean doKeyDown(int keyCode, KeyEvent event)
	{
    	// While this view is visible, BACK is always consumed. Stage select goes straight to the
    	// main menu; any other stage pauses and opens the return dialog.
    	if(getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		if(m_game.m_stage == Game.SELECT_STAGE)
    		{
    			m_game.unpause();
    			m_game.m_stage = -1;
				m_gameInterface.m_gameMain.Hide();
				m_gameInterface.m_uiMainMenu.Show();
				m_game.m_soundManager.stopMusic();
    		}
    		else
    		{
	       		m_gameInterface.m_activity.showDialog(Game.ALERT_RETURN_DIALOG_ID);
	        	m_game.pause();
	        	m_game.m_dialogFlag = true;
    		}
        	return true;
    	}
		return false;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		m_game.doTouch(event);
		return true;
	}

	/**
	 * This int overload records the action that onAnimationEnd reads. The inner call resolves to
	 * View.startAnimation(Animation).
	 */
	public void startAnimation(int action) {
		Context context = getContext();
		Animation ani = AnimationUtils.loadAnimation(context, R.anim.anim);
		ani.setAnimationListener(this);
		startAnimation(ani);
		m_action = action;
	}

	/**
	 * Values other than MAIN_MENU and RANKING only hide this view.
	 */
	public void onAnimationEnd(Animation arg0)
	{
		Hide();
		if(m_action == MAIN_MENU)
		{
			m_gameInterface.m_uiMainMenu.Show();
		}
		else if(m_action == RANKING)
		{
			m_gameInterface.m_uiRanking.Show();
		}
		return;
	}
	public void onAnimationRepeat(Animation arg0){};
	public void onAnimationStart(Animation arg0){};
}
