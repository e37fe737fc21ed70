/*
 * A custom View for the help screen: it draws a background and title under an absolute layout of
 * scroll views found in the activity. Show makes the view and layout visible, rewinds the rule
 * scroll view, loads the graphics and starts a redraw loop; Hide hides both and frees the
 * graphics. RefreshHandler runs the loop: each message calls update, which schedules the next
 * message only while the view is visible, and then invalidates to redraw. The back key hides this
 * screen and shows the main menu. init must run before Show, which uses the views it looks up.
 */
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
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

public class UIHelp extends View
{
	public Game m_game;
    public GameInterface m_gameInterface;

	private int MENU_BUTTON_X = 230;
	private int MENU_BUTTON_Y = 400;
	private int MENU_BUTTON_WIDTH = 70;
	private int MENU_BUTTON_HEIGHT = 50;

	/**
	 * Offset of the title graphic from the top-left corner.
	 */
	private int TITLE_X = 6;
	private int TITLE_Y = 6;

	public UIComponentAnimatedGraphics m_bg = null;
	public UIComponentAnimatedGraphics m_title = null;

	public int m_currTab = 1;
	
	public AbsoluteLayout m_layout = null;
	public ScrollView m_scrollViewRule = null;
	public ScrollView m_scrollViewHelp = null;

	/**
	 * Delay between redraw messages, in milliseconds.
	 */
	public static long m_frameDuration = 5;

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	public UIHelp(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public void initGraphics()
	{
		reinitGraphics();
	}

	public void init()
	{
		// Needs m_game and its activity set, and the layout inflated, before the call.
		m_layout = (AbsoluteLayout)(m_game.m_activity.findViewById(R.id.helpLayout));
		m_scrollViewRule = (ScrollView)(m_game.m_activity.findViewById(R.id.ruleScroll));
		m_scrollViewHelp = (ScrollView)(m_game.m_activity.findViewById(R.id.helpScroll));
	}

	public void reinitGraphics()
	{
		// Loads the graphics only once, until free sets m_bg back to null; both use a fixed
		// density of 240.
		if(m_bg == null)
		{
			m_bg = new UIComponentAnimatedGraphics();
			m_bg.init(m_game.m_res, R.array.helpBG, 240);

			m_title = new UIComponentAnimatedGraphics();
			m_title.init(m_game.m_res, R.array.helpTitle, 240);
		}
	}

	public void free()
	{
		if(m_bg != null)
		{
			m_bg.free();
			m_title.free();

			// Only m_bg is nulled, but that is enough for reinitGraphics to load m_title again as
			// well.
			m_bg = null;
		}
	}

	public void Show()
	{
		setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		m_layout.setVisibility(VISIBLE);
		
		m_scrollViewRule.scrollTo(0, 0);

		initGraphics();

		updateTab();
	}
	public void updateTab()
	{
	}

	/**
	 * Restarts the redraw loop if the view is still visible, since update stops scheduling once it
	 * is not.
	 */
	public void unpause()
	{
		if(getVisibility() == VISIBLE)
		{
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	public void Hide()
	{
		setVisibility(INVISIBLE);
		m_layout.setVisibility(INVISIBLE);
		// With the view invisible, update stops scheduling, so the redraw loop ends.
		free();
	}

	public void update()
	{
		if(getVisibility() == VISIBLE)
		{
			mRedrawHandler.sleep(m_frameDuration);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch so it does not pass to views beneath.
		return true;
	}

	public boolean doKeyDown(int keyCode, KeyEvent msg)
	{
		boolean result = false;

		if(getVisibility() == VISIBLE)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				Hide();
				m_gameInterface.m_uiMainMenu.Show(); 

				result = true;
			}
		}

		return result;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		ViewGroup.LayoutParams l = m_scrollViewRule.getLayoutParams();

		// On screens at most 480 pixels high the rule scroll view is limited to 310; taller
		// screens keep its layout height.
		if(height <= 480)
			l.height = 310;
		
		m_scrollViewRule.setLayoutParams(l);
		
		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);

		m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);

		m_title.draw(canvas, TITLE_X, TITLE_Y, width, height, mLinePaint, false);
	}

	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			update();
			invalidate();
		}

		public void sleep(long delayMillis) { 
			// Clearing the pending message first keeps at most one in the queue, so repeated Show,
			// unpause or update calls don't start parallel loops.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	}
}
