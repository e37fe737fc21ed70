/*
 * Holds an animation, either as an array of bitmaps loaded from a typed-array resource or as a
 * single Drawable, and draws the frame chosen by accumulated time. process adds elapsed time, and
 * draw or drawScaleRotate pick frame (elapsed / 100) modulo the frame count. cloneGraphics shares
 * another instance's bitmaps instead of loading them again. The static matrices are shared by
 * every instance.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class UIComponentAnimatedGraphics
{
	private static BitmapFactory.Options m_options = new BitmapFactory.Options();
	private static byte[] m_tempStorage = new byte[1024];
	private static Matrix mScale = new Matrix();
	private static Matrix mRot = new Matrix();
	private static Matrix mTrans = new Matrix();

	public Bitmap[] m_bitmap = null;
	public int m_count = 0;
	public Drawable m_drawable = null;

	/**
	 * Time units shown per animation frame.
	 */
	private long m_frameDuration = 100;
	private long m_currDuration = 0;

	public float m_degree = 0;
	private Rect m_rect = new Rect(0, 0, 0, 0);
	
	/**
	 * Display density that drawScaleRotate divides into 160, the medium density, to size the
	 * bitmap.
	 */
	private int m_density = DisplayMetrics.DENSITY_MEDIUM;

	public UIComponentAnimatedGraphics()
	{
		m_options.inTempStorage = m_tempStorage;
	}

	/**
	 * Each array item becomes a bitmap via SengokuBlock.m_componentRes.loadRes at the given
	 * density; the TypedArray is recycled once all frames are read.
	 */
	public void init(Resources res, int resourceID, int density)
	{
		m_density = density;
		TypedArray ani = res.obtainTypedArray(resourceID);
		
		m_count = ani.length();
		m_bitmap = new Bitmap[m_count];

		for(int i = 0; i < m_count; i++)
		{
			m_bitmap[i] = SengokuBlock.m_componentRes.loadRes(ani, i, density);
		}
		ani.recycle();
	}

	public void init2(Resources res, int resourceID)
	{
		m_drawable = res.getDrawable(resourceID);
	}

	/**
	 * Copies references only, so both instances draw the same Bitmap objects.
	 */
	public void cloneGraphics(UIComponentAnimatedGraphics src)
	{
		m_count = src.m_count;
		m_bitmap = new Bitmap[m_count];

		for(int i = 0; i < m_count; i++)
			m_bitmap[i] = src.m_bitmap[i];
	}

	/**
	 * Drops this instance's references; the bitmaps themselves are not recycled here.
	 */
	public void free()
	{
		for(int i = 0; i < m_count; i++)
			m_bitmap[i] = null;
	}

	public void process(long frameDuration)
	{
		 m_currDuration += frameDuration;
	}

	/**
	 * i_x2, i_y2 and scale are not used: a Drawable is drawn at its intrinsic size and a bitmap
	 * unscaled, both with their top-left at (i_x1, i_y1).
	 */
	public void draw(Canvas canvas, float i_x1, float i_y1, int i_x2, int i_y2, Paint lPaint, boolean scale)
	{
		if(m_drawable != null)
		{
			m_drawable.setBounds((int)i_x1, (int)i_y1, (int)i_x1 + m_drawable.getIntrinsicWidth(), (int)i_y1 + m_drawable.getIntrinsicHeight());
			m_drawable.draw(canvas);
		}
		else
		{
			// Example: with 4 frames, 350 elapsed gives 3, and 450 gives 4 % 4 = 0, so the
			// animation wraps.
			int useIndex = (int)((m_currDuration / m_frameDuration) % m_count);
			canvas.drawBitmap(m_bitmap[useIndex], i_x1, i_y1, lPaint);
		}
	}

	public void drawScaleRotate(Canvas canvas, float centerX, float centerY, Paint lPaint,
		float scaleX, float scaleY, float angle)
	{
		int useIndex = (int)((m_currDuration / m_frameDuration) % m_count);

		// Example: at density 240 and scale 1, the factor is 160/240, shrinking the bitmap to two
		// thirds.
		mScale.setScale(160f * scaleX / m_density, 160f * scaleY / m_density);
		
		// レイヤーを作成(変形前のbitmapを生成)
		Bitmap b = Bitmap.createBitmap(m_bitmap[useIndex], 0, 0, m_bitmap[useIndex].getWidth(), m_bitmap[useIndex].getHeight(), mScale, true);

		// 中心点をずらし
		int w = b.getWidth();
		int h = b.getHeight();
		// Places the scaled bitmap's centre at (centerX, centerY), then rotates around that same
		// point.
		mTrans.setTranslate(centerX - w / 2, centerY - h / 2);

		// 回転軸を追加
		mTrans.postRotate(angle, centerX, centerY);

		canvas.drawBitmap(b, mTrans, lPaint);
	}
}
