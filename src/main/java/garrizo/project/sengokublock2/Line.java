/*
 * Represents a straight segment drawn by the player, with start and end points, a status that
 * picks its colour, and an optional static physics body. setStart must come first, because setEnd
 * measures and clamps length from the current start. addBody builds a box along the segment,
 * centred on its midpoint and rotated to its angle. doDrawScaleRotation stretches a graphic the
 * same way, and isTouched tests a point against a band around the segment.
 */
package garrizo.project.sengokublock2;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.garmenia.raw.Body;
import net.garmenia.raw.StaticBody;
import net.garmenia.raw.World;
import net.garmenia.raw.shapes.Box;

//-------------------------------------------------
// 界戦
//-------------------------------------------------
public class Line {
	
	public static float LINE_MAX_LENGTH = 100;
	public static float LINE_MIN_LENGTH = 10;
	public static float LINE_WIDTH = 5;

	public float 				m_startX;
	public float 				m_startY;
	public float 				m_endX;
	public float 				m_endY;
	/**
	 * 0 draws red in doDraw and any other value draws blue.
	 */
	public int					m_status = 0;		//戦の状態ｓｐ0がSelf,1はEnemy
	public Body 				m_body = null;

	public void init() {
		return;
	}
	public void setStart(float x, float y)
	{
		m_startX = x;
		m_startY = y;
	}
	public void setEnd(float x, float y)
	{
		// Squared lengths are compared to avoid a sqrt. A longer drag is cut to 100 along the same
		// direction: start (0,0) with end (300,400) has length 500 and gives (60,80).
		float length = (x - m_startX) * (x - m_startX) + (y - m_startY) * (y - m_startY);
		if(length < LINE_MAX_LENGTH * LINE_MAX_LENGTH) {
			m_endX = x;
			m_endY = y;
		}
		else {		//最大長を使用
			length = (float)Math.sqrt(length);
			m_endX = ((x - m_startX) / length) * LINE_MAX_LENGTH + m_startX;
			m_endY = ((y - m_startY) / length) * LINE_MAX_LENGTH + m_startY;
		}
	}
	public void addBody(World w)
	{
		float length = (float)Math.sqrt((m_endX - m_startX) * (m_endX - m_startX) + (m_endY - m_startY) * (m_endY - m_startY));
		// atan2 gives the angle in radians, which setRotation takes directly.
		float radian = (float) Math.atan2((m_endY-m_startY), (m_endX-m_startX));
		Box b = new Box(length, LINE_WIDTH);
		m_body = new StaticBody(b);
		m_body.setPosition((m_endX + m_startX) / 2, (m_endY + m_startY) / 2);
		m_body.setRotation(radian);
		m_body.setRestitution(1);
		w.add(m_body);
	}
	public void delBody(World w)
	{
		if(m_body != null)
			w.remove(m_body);
		m_body = null;
	}

	public void doDraw(Canvas canvas, int width, int height, Paint mPaint)
	{
		if(m_status == 0)	// Self->Red
			mPaint.setARGB(255, 255, 80, 80);
		else				// Enemy->Blue
			mPaint.setARGB(255, 80, 80, 255);
		canvas.drawLine(m_startX, m_startY, m_endX, m_endY, mPaint);
	}
	/**
	 * The graphic is scaled along x by length over LINE_MAX_LENGTH, for example 0.5 for a 50-long
	 * line; lines of length 1 or less are not drawn.
	 */
	public void doDrawScaleRotation(Canvas canvas, int width, int height, Paint mPaint, UIComponentAnimatedGraphics g)
	{
		float centerX, centerY;
		centerX = (m_startX + m_endX) / 2;
		centerY = (m_startY + m_endY) / 2;
		float scaleX, scaleY;
		float length = (float)Math.sqrt((m_endX - m_startX) * (m_endX - m_startX) + (m_endY - m_startY) * (m_endY - m_startY));
		if(length <= 1)
			return;
		else if(length >= LINE_MAX_LENGTH)
		{
			int test;
			test = 1;			
		}			
		scaleX = length / LINE_MAX_LENGTH;
		scaleY = 1;
		float degree;
		float radian = (float) Math.atan2((m_endY-m_startY), (m_endX-m_startX));
		// The angle is converted to degrees here for drawScaleRotate, unlike addBody.
		degree = (float) (radian * 180 / Math.PI);
		g.drawScaleRotate(canvas, centerX, centerY, mPaint, scaleX, scaleY, degree);
	}
	public double getLength()
	{
		return (Math.sqrt((m_endY - m_startY) * (m_endY - m_startY) + (m_endX - m_startX) * (m_endX - m_startX)));
	}
	/**
	 * The point is rotated by minus the line angle about the start, so the line lies along
	 * positive x. For a line from (0,0) to (100,0), (50,8) is a hit, while (50,12) and (-1,0) are
	 * not.
	 */
	public boolean isTouched(float x, float y)
	{
		// 傾きをゼロとするラインを仮定する
		// このラインにおける点の座標を求める
		// 入力座標が左右どちらにあるかを確認する
		// 左側であれば衝突なし
		// 有効な線分（あたり判定）の長さ以上の距離のある場合衝突なし
		// 線分の中央から入力座標までの距離が長い場合、衝突なし
		double radian = Math.atan2((m_endY-m_startY), (m_endX-m_startX));
		float tx = x - m_startX;
		float ty = y - m_startY;
		double cosvalue = Math.cos(-radian);
		double sinvalue = Math.sin(-radian);
		double newX = tx * cosvalue - ty * sinvalue;
		double newY = tx * sinvalue + ty * cosvalue;
		double length = getLength();
		if(newX < 0.0 || newX > length)
			return false;
		// The band is LINE_WIDTH times two on each side, 10 in all, which is wider than the
		// physics box.
		if(newY > LINE_WIDTH * 2) return false;
		if(newY < -(LINE_WIDTH * 2)) return false;
		return true;
	}
}
