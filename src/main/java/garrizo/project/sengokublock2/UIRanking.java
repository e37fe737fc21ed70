/*
 * Builds the ranking screen in two layers. This view paints the background and title, while a
 * ScrollView inside an AbsoluteLayout holds a UIRankingContent that draws the score rows. The
 * caller must fill m_scrollView and m_content and call init to find m_layout before Show, Hide or
 * onDraw run. Show makes all three views visible, starts the redraw tick, loads the graphics and
 * ranking rows, and shows the content. Hide reverses these steps and frees the graphics, and the
 * back key returns to the main menu.
 */
package garrizo.project.sengokublock2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIRanking extends View
{
	//時間(msec)
	public static long m_frameDuration = 5;
	/**
	 * Vertical step between rows in doDrawRanking. Because it is a float, row k's baseline is 114
	 * + k × 40.4; for example, row 3 is at 235.2.
	 */
	private static final float RANKING_HEIGHT=40.4f;
	public static final int RANKING_COUNT=10;
	private static int INNER_BG_X=13;
	private static int INNER_BG_Y=80;
	
	public GameInterface m_gameInterface;//インターフェイスクラス
	public Game m_game;//ゲームのインスタンス

	/**
	 * Filled by initRanking. Only indices below m_count hold rows from the latest load, and later
	 * slots keep older values or null.
	 */
	private int[] m_score=new int[RANKING_COUNT];
	private long[] m_time=new long[RANKING_COUNT];
	private String[] m_name=new String[RANKING_COUNT];
	private int m_count=0;

	private int MENU_BUTTON_X=230;
	private int MENU_BUTTON_Y=480;
	private int MENU_BUTTON_WIDTH=70;
	private int MENU_BUTTON_HEIGHT=50;
	private int RANKING_X=72;
	private int RANKING_Y=114;

	public UIComponentAnimatedGraphics m_bg=null;
	public UIComponentAnimatedGraphics m_title=null;
	public UIComponentAnimatedGraphics m_innerBG=null;
	public AbsoluteLayout m_layout=null;
	public ScrollView m_scrollView=null;
	public UIRankingContent m_content;

     /**
      * Also invalidates the scroll view, so the content area is repainted on the same tick as the
      * frame.
      */
     class RefreshHandler extends Handler
     {
         @Override
         public void handleMessage(Message msg)
         {
             update();
             invalidate();
             m_scrollView.invalidate();
         }

         public void sleep(long delayMillis)
         {
              this.removeMessages(0);
              sendMessageDelayed(obtainMessage(0), delayMillis);
         }
     };

     private RefreshHandler mRedrawHandler =new RefreshHandler();

	public UIRanking(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	/**
	* 画像を読み込む
	*/
	public void initGraphics()
	{
		// m_bg doubles as the loaded flag: graphics are created only while it is null, and free
		// sets it back to null. Repeated Show calls therefore load once, and a Show after Hide
		// loads again.
		reinitGraphics();
	}

	/**
	 * 画像の解像度、向きなどが変更になったときに再度画像を取得し直す
	 */
	public void reinitGraphics()
	{
		if (m_bg==null)
		{
			m_bg=new UIComponentAnimatedGraphics();
	        m_bg.init(m_game.m_res,R.array.rankingBG,240);
	        m_innerBG=new UIComponentAnimatedGraphics();
	        m_innerBG.init(m_game.m_res,R.array.rankingInnerBG,240);
	        m_title=new UIComponentAnimatedGraphics();
	        m_title.init(m_game.m_res,R.array.rankingTitle,240);
		}
	}
	
	/**
	 * 初期化する
	 */
	public void init()
	{
		// The cast requires R.id.rankingLayout in the activity's layout to be an AbsoluteLayout,
		// or a ClassCastException is thrown.
		m_layout=(AbsoluteLayout)m_game.m_activity.findViewById(R.id.rankingLayout);
	}
	/** 画像を開放する */
	public void free()
	{
		// The null check turns a second free into a no-op, since Hide always calls free.
		if (m_bg!=null)
		{
			m_bg.free();
			m_innerBG.free();
			m_title.free();
			m_bg=null;
		}
	}
	
	/**
	 * ランキング情報を読み込む
	 */
	public void initRanking()
	{
		// Relies on the cursor holding no more than RANKING_COUNT rows, because each row is
		// written into fixed arrays of that size. Columns 0, 1 and 2 are read as name, score and
		// time.
		Cursor cursor=m_game.m_gameData.loadRanking(RANKING_COUNT);
		m_count=cursor.getCount();
		for(int k=0;k<m_count;k++)
		{
			// The cursor starts before the first row, so it is advanced before each read.
			cursor.moveToNext();
			m_name[k]=cursor.getString(0);
			m_score[k]=cursor.getInt(1);
			m_time[k]=cursor.getLong(2);
		}
		cursor.close();
	}

	/**
	 * メニューを表示する
	 */
	public void Show()
	{
		setVisibility(VISIBLE);
		// Visibility is set before the tick is queued so that update() keeps rescheduling.
		m_scrollView.setVisibility(VISIBLE);
		m_layout.setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		initGraphics();
		initRanking();
		// The content view loads its own copy of the ranking rows for drawing.
		m_content.Show();
	}

	/** 一時停止から呼び出されるメソッド */
	public void unpause()
	{
		if (getVisibility()==VISIBLE)
		{
			mRedrawHandler.sleep(m_frameDuration);
			m_content.unpause();
		}
	}

	/**
	 * メニューを非表示にする
	 */
	public void Hide()
	{
		m_content.Hide();
		setVisibility(INVISIBLE);
		m_scrollView.setVisibility(INVISIBLE);
		m_layout.setVisibility(INVISIBLE);
		free();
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
		
		//レイアウト調整
		ViewGroup.LayoutParams params01 = m_scrollView.getLayoutParams();
	    // Fits the scroll view into the height left after removing 50 and 80 pixels; an 800 pixel
	    // view, for example, leaves 670. This runs on every draw, so it follows size changes.
	    params01.height = height-50-80;
	    m_scrollView.setLayoutParams(params01);

		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);
		
		//背景
		m_bg.draw(canvas, 0,0, width,height,mLinePaint,false);
	    //タイトル
	    m_title.draw(canvas, 6, 6,width,height,mLinePaint,false);
	}

	/** ランキング情報部分を表示 */
	public void doDrawRanking(Canvas canvas,int width,int height,Paint lPaint)
	{
		lPaint.setARGB(255, 255, 255, 255);
		lPaint.setTextSize(10);
		lPaint.setTypeface(Typeface.DEFAULT_BOLD);

		int px=RANKING_X;
		float py=RANKING_Y;
		String myStr;
		//画面の縦幅が480以下の場合はレイアウトを調整する
		int count = RANKING_COUNT;
		if (height<=480)
			count=RANKING_COUNT-1;
		for(int k=0;k<count;k++)
		{
			//初期化
			lPaint.setTextAlign(Paint.Align.LEFT);
			if (k<m_count)
			{
				//名前
				lPaint.setTextSize(16);
				myStr=m_name[k];
				canvas.drawText(myStr, 0, myStr.length(), px, py-4, lPaint);
				//スコア
				lPaint.setTextSize(18);
				myStr=Integer.toString(m_score[k]);
				lPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(myStr, 0, myStr.length(), px+210, py+6, lPaint);
				//日時
				lPaint.setTextSize(12);
				lPaint.setTextAlign(Paint.Align.LEFT);
				// In SimpleDateFormat, kk is the 1–24 hour field, so midnight prints as 24. The
				// stored time is read as milliseconds since the epoch.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd kk:mm");
				Date date=new Date(m_time[k]);
				myStr=sdf.format(date);
				canvas.drawText(myStr, 0, myStr.length(), px, py+12, lPaint);
			}
			else
			{
				lPaint.setTextSize(18);
				myStr="-----";
				canvas.drawText(myStr, 0, myStr.length(), px, py+6, lPaint);
				//スコア
				lPaint.setTextSize(18);
				lPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(myStr, 0, myStr.length(), px+210, py+5, lPaint);
			}
			py+=RANKING_HEIGHT;
		}
	}

	/** キーの処理を行う */
	public boolean doKeyDown(int keyCode, KeyEvent event)
	{
		// Only a visible ranking screen handles the back key, by hiding itself and showing the
		// main menu.
		if (getVisibility()==VISIBLE)
		{
			if (keyCode==KeyEvent.KEYCODE_BACK)
			{
				Hide();
				m_gameInterface.m_uiMainMenu.Show();
				return true;
			}
		}

		return false;
	}

	/** タッチパネル操作時に呼び出されるメソッド */
	@Override public boolean onTouchEvent (MotionEvent event)
	{
		// Consumes every touch, so no touch is passed on from this view.
		return true;
	}

}
