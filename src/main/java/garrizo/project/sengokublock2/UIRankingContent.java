/*
 * Draws the list of ranking rows inside the ranking screen's scroll view, reading up to
 * RANKING_COUNT saved entries through m_game. Show makes the view visible, starts a
 * self-rescheduling redraw tick and reloads the rows. Hide makes it invisible, which ends the tick
 * on its next run. initGraphics, reinitGraphics and free do nothing here, so everything drawn is
 * text.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIRankingContent extends View
{
	//時間(msec)
	public static long m_frameDuration = 5;
	/**
	 * Row spacing: row k's baseline is 34 + k × 40.4, so the tenth row sits at 397.6.
	 */
	private static final float RANKING_HEIGHT=40.4f;
	public static final int RANKING_COUNT=10;
	
	public GameInterface m_gameInterface;//インターフェイスクラス
	public Game m_game;//ゲームのインスタンス

	/**
	 * Only indices below m_count are refreshed by initRanking; the remaining slots are shown as
	 * dashes.
	 */
	private int[] m_score=new int[RANKING_COUNT];
	private long[] m_time=new long[RANKING_COUNT];
	private String[] m_name=new String[RANKING_COUNT];
	private int m_count=0;

	private int RANKING_X=59;
	private int RANKING_Y=34;
	
     /**
      * Each tick reschedules through update() only while the view is visible, then repaints.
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
              // Removing the pending message first keeps one tick queued even when Show and
              // unpause both call sleep.
              this.removeMessages(0);
              sendMessageDelayed(obtainMessage(0), delayMillis);
         }
     };

     private RefreshHandler mRedrawHandler =new RefreshHandler();

	public UIRankingContent(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	/**
	* 画像を読み込む
	*/
	public void initGraphics()
	{
		reinitGraphics();
	}

	/**
	 * 画像の解像度、向きなどが変更になったときに再度画像を取得し直す
	 */
	public void reinitGraphics()
	{
	}
	
	/** 画像を開放する */
	public void free()
	{
	}
	
	/**
	 * ランキング情報を読み込む
	 */
	public void initRanking()
	{
		// Assumes the cursor returns no more than RANKING_COUNT rows, because that is the size of
		// the arrays filled below.
		Cursor cursor=m_game.m_gameData.loadRanking(RANKING_COUNT);
		m_count=cursor.getCount();
		for(int k=0;k<m_count;k++)
		{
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
		// Visibility is set before scheduling, because update() stops the loop for a hidden view.
		setVisibility(VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		initGraphics();
		initRanking();
	}

	/** 一時停止から呼び出されるメソッド */
	public void unpause()
	{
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
		setVisibility(INVISIBLE);
		// free has no body here, so hiding releases nothing.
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

		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);

		//ランキング情報部分
		doDrawRanking(canvas,width,height,mLinePaint);
	}

	/** ランキング情報部分を表示 */
	public void doDrawRanking(Canvas canvas,int width,int height,Paint lPaint)
	{
		// Changes the caller's Paint to white bold text, so the black set in onDraw never shows.
		lPaint.setARGB(255, 255, 255, 255);
		lPaint.setTextSize(10);
		lPaint.setTypeface(Typeface.DEFAULT_BOLD);

		int px=RANKING_X;
		float py=RANKING_Y;
		String myStr;
		// Always ten rows, with no short-screen reduction, since this view scrolls.
		int count = RANKING_COUNT;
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
				// kk prints hours 1–24, and m_time is read as epoch milliseconds.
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
		if (getVisibility()==VISIBLE)
		{

		}

		// No key is ever consumed, so the back key is left to the ranking screen's own handler.
		return false;
	}

	/** タッチパネル操作時に呼び出されるメソッド */
	@Override public boolean onTouchEvent (MotionEvent event)
	{
		// Every touch is reported as handled by this view.
		return true;
	}

}
