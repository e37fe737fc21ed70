/*
 * Models a block on the playfield: its centre position, size, rotation, type and a small status
 * machine, drawn through up to three animated graphics and mirrored as a static physics body.
 * setPos and setDimension keep m_boundRect centred on m_posX/m_posY, and isInside, isTouched,
 * doDraw and addBody all read that rectangle or those fields. processTouch decides per type what a
 * touch does; processDel starts the break status. doProcess counts m_statusDuration down each
 * frame, ending status 1 back at 0 and status 2 at -2. delBody removes the body that addBody added
 * and clears m_body.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import net.garmenia.raw.Body;
import net.garmenia.raw.StaticBody;
import net.garmenia.raw.World;
import net.garmenia.raw.shapes.Box;

//-------------------------------------------------
// ブロック
//-------------------------------------------------

public class GameObject {
	public Game m_game;			//ゲーム処理本体

	// GameObjectの種類と属性
	public static final int TYPE_NORMAL = 1;
	/**
	 * Every special type (11 to 15 and 20) is above SPECIAL_TYPE_BASE, so doProcess expires their
	 * status 1 the same way it does for TYPE_FIXED.
	 */
	public static final int TYPE_HARD = 2;
	public static final int TYPE_FIXED = 3;
	public static final int TYPE_STICK = 4;
	public static final int TYPE_DIVIDE = 12;
	public static final int TYPE_SLOW = 11;
	public static final int TYPE_SHIELD = 14;
	public static final int TYPE_FIRE = 13;
	public static final int TYPE_LINE = 15;
	public static final int TYPE_SHIELD2 = 20;
	public static final int NORMAL = 1;
	public static final int WIDTH = 29;
	public static final int HEIGHT = 12;
	
	// イベント毎の各種ステータスとその遷移条件
	public static int SPECIAL_TYPE_BASE = 10;
	/**
	 * Both durations are counted down in the same unit as the frameDuration passed to doProcess.
	 */
	public static long STATUS_SHOW_DURATION = 200;
	public static int BREAK_SHOW_DURATION = 200;
	
	//識別用のフィールド(控えめに)
	public int m_type = TYPE_NORMAL;					// 動作のタイプ
	public int m_number = NORMAL;					// 種類
	/**
	 * 0 is normal, 1 shows m_graphics2, 2 shows m_graphics3 while fading, and -2 marks a finished
	 * break.
	 */
	public int m_status = 0;

	/**
	 * Written by isTouched: the nearest edge point the segment crosses and its distance from the
	 * segment start; they keep old values when nothing is crossed.
	 */
	public float m_touchX = 0;
	public float m_touchY = 0;
	public float m_touchLength = 0;
	
	public int m_i;									//何列目の、何番めか
	public int m_j;
	
	public float m_posX, m_posY;
	public Body m_body = null;
	protected int m_width = WIDTH;					//横方向のサイズ
	protected int m_height = HEIGHT;				//縦方向のサイズ
	public float m_degree = 0;						//傾き

	protected float m_velX = 0, m_velY = 0;		//移動量
	protected RectF m_boundRect;					//物理法則用の矩形
	protected RectF m_drawRect;					//描画用の矩形
	protected UIComponentAnimatedGraphics m_graphics = null;
	protected UIComponentAnimatedGraphics m_graphics2 = null;	// 通常以外の時に表示する状態表示用イメージ1
	protected UIComponentAnimatedGraphics m_graphics3 = null;	// 通常以外の時に表示する状態表示用イメージ2

	// アニメーション管理用Time
	public long m_statusDuration = 0;
	
	//コンストラクタ
	public GameObject() {
		// Allocated once and changed in place by setBoundRect and doDraw, so getBoundRect returns
		// a live rectangle.
		m_boundRect = new RectF(0, 0, 0, 0);
		m_drawRect = new RectF(0, 0, 0, 0);
	}

	public void init(int type)
	{
		m_type = type;
	}
	public void initGraphics(Resources res, int resourceId, int resourceId2, int resourceId3)
	{
		//サポートするグラフィックを生成＆画像のロード
		m_graphics = new UIComponentAnimatedGraphics();
		m_graphics2 = new UIComponentAnimatedGraphics();
		m_graphics3 = new UIComponentAnimatedGraphics();
		m_graphics.init(res, resourceId, 240);
		m_graphics2.init(res, resourceId2, 240);
		m_graphics3.init(res, resourceId3, 240);
	}
	/**
	 * Existing graphics objects are reused; the second and third images are both copied from
	 * fromSingle.
	 */
	public void cloneGraphics(UIComponentAnimatedGraphics from, UIComponentAnimatedGraphics fromSingle)
	{
		if(m_graphics == null)
			m_graphics = new UIComponentAnimatedGraphics();
		m_graphics.cloneGraphics(from);
		if(m_graphics2 == null)
			m_graphics2 = new UIComponentAnimatedGraphics();
		m_graphics2.cloneGraphics(fromSingle);
		if(m_graphics3 == null)
			m_graphics3 = new UIComponentAnimatedGraphics();
		m_graphics3.cloneGraphics(fromSingle);
	}
	
	// 座標関連メソッド
	public float getX() { return m_posX; }
	
	public float getY() { return m_posY; }
	
	public void setType(int t) {m_type = t;}
	
	public void setPos(float x, float y) {
		m_posX = x;
		m_posY = y;
		setBoundRect();
	}
	
	public void setDimension(int w, int h) {
		m_width = w;
		m_height = h;
		setBoundRect();
	}
	
	/**
	 * Half sizes use integer division: width 29 at x 100 gives left 86 and right 115.
	 */
	public void setBoundRect() {
		m_boundRect.left = m_posX - (m_width / 2);
		m_boundRect.top = m_posY - (m_height / 2);
		m_boundRect.right = m_boundRect.left + m_width;
		m_boundRect.bottom = m_boundRect.top + m_height;
	}
	
	public RectF getBoundRect() {return m_boundRect;}
	
	/**
	 * Edges count as inside.
	 */
	public boolean isInside(float x, float y)
	{
		if (	(x >= m_boundRect.left) && (x <= m_boundRect.right)
			&&	(y >= m_boundRect.top) && (y <= m_boundRect.bottom) == true)
			return true;
		return false;
	}
	
	/**
	 * Tests the segment from (x1,y1) to (x2,y2) against all four edges and returns true if any
	 * edge is reached. length starts at 10000, so the first hit is always stored, and each later
	 * hit only replaces it when it is closer to (x1,y1).
	 */
	public boolean isTouched(float x1, float y1, float x2, float y2)
	{
		float startX, startY;
		float length = 10000;
		boolean rc = false;
		
		// 支点から接点へのベクトルの始点と終点をセット
		startX = x1;
		startY = y1;
		
		// このオブジェクトの外形線分上のどこを指でなぞったかを調べる
		// 支点の座標から指の座標までを結ぶ直線が、このオブジェクトの外形線に対して接するかどうかを計算する
		// 接した場合は、衝突したものとする（交点を計算）
		// 個別引数をミニマム化することで計算を高速化する。
		// きっと、直交かつ右上方向のベクトルのみなので基本は左上角とのチェックで
		// 十分だと思うが、ほかの軸でも計算はしておく
		float newX, newY;
		// A horizontal segment only counts when it lies exactly on the top or bottom edge; the
		// corner nearer to x1 is then recorded, with horizontal distance only.
		if(y2 == y1)
		{
			if(y1 == m_boundRect.top || y1 == m_boundRect.bottom)	// 上辺と下辺のみ計算
			{
				float minX = Math.min(x1, x2);
				float maxX = Math.max(x1, x2);
				if(minX > m_boundRect.right || maxX < m_boundRect.left)	//＠宣言時にnewしてから直交点計算
					;
				else
				{
					float l;
					l = Math.abs(m_boundRect.right - startX);
					if(l < length)
					{
						length = l;
						m_touchLength = l;
						m_touchX = m_boundRect.right;
						m_touchY = y1;
					}
					l = Math.abs(m_boundRect.left - startX);
					if(l < length)
					{
						length = l;
						m_touchLength = l;
						m_touchX = m_boundRect.left;
						m_touchY = y1;
					}
					
					rc = true;
				}
			}
		}
		else
		{
			float minY = Math.min(y1, y2);
			float maxY = Math.max(y1, y2);
			float minX = Math.min(x1, x2);
			float maxX = Math.max(x1, x2);
			
			//（Y0,X0）
			newX = (((x2 - x1) * (m_boundRect.top - y1)) / (y2 - y1)) + x1;
			if( newX >= m_boundRect.left && newX <= m_boundRect.right
			 && newX >= minX && newX <= maxX
			 && m_boundRect.top >= minY && m_boundRect.top <= maxY){	//＠ソートして条件をなくす
				float l = (float)Math.sqrt((newX - startX) * (newX - startX) + (m_boundRect.top - startY) * (m_boundRect.top - startY));
				if(l < length)
				{
					length = l;
					m_touchX = newX;
					m_touchY = m_boundRect.top;
					m_touchLength = length;
				}
				rc = true;
			}
			//（Y0,X0+H）
			newX = (((x2 - x1) * (m_boundRect.bottom - y1)) / (y2 - y1)) + x1;
			if(newX >= m_boundRect.left && newX <= m_boundRect.right
			&& newX >= minX && newX <= maxX
			&& m_boundRect.bottom >= minY && m_boundRect.bottom <= maxY) {	//＠ソートして条件をなくす
				float l = (float)Math.sqrt((newX - startX) * (newX - startX) + (m_boundRect.bottom - startY) * (m_boundRect.bottom - startY));
				if(l < length)
				{
					length = l;
					m_touchX = newX;
					m_touchY = m_boundRect.bottom;
					m_touchLength = length;
				}
				rc = true;
			}
		}
		// A vertical segment likewise only counts on the left or right edge, recording the corner
		// nearer to y1.
		if(x2 == x1)
		{
			if(x1 == m_boundRect.left || x1 == m_boundRect.right)	// 左辺と右辺のみ計算
			{
				float minY = Math.min(y1, y2);
				float maxY = Math.max(y1, y2);
				if(minY > m_boundRect.bottom || maxY < m_boundRect.top)
					;
				else
				{
					float l;
					l = Math.abs(m_boundRect.bottom - startY);
					if(l < length)
					{
						length = l;
						m_touchLength = l;
						m_touchX = x1;
						m_touchY = m_boundRect.bottom;
					}
					l = Math.abs(m_boundRect.top - startY);
					if(l < length)
					{
						length = l;
						m_touchLength = l;
						m_touchX = x1;
						m_touchY = m_boundRect.top;
					}
					rc = true;
				}
			}
		}
		else
		{
			float minY = Math.min(y1, y2);
			float maxY = Math.max(y1, y2);
			float minX = Math.min(x1, x2);
			float maxX = Math.max(x1, x2);
			
			//（Y0,X0）
			newY = (((y2 - y1) * (m_boundRect.left - x1)) / (x2 - x1)) + y1;
			if(newY >= m_boundRect.top && newY <= m_boundRect.bottom
			&& newY >= minY && newY <= maxY
			&& m_boundRect.left >= minX && m_boundRect.left <= maxX) {	//＠ソートして条件をなくす
				float l = (float)Math.sqrt((newY - startY) * (newY - startY) + (m_boundRect.left - startX) * (m_boundRect.left - startX));
				if(l < length)
				{
					length = l;
					m_touchY = newY;
					m_touchX = m_boundRect.left;
					m_touchLength = length;
				}
				rc = true;
			}
			//（Y0,X0+H）
			newY = (((y2 - y1) * (m_boundRect.right - x1)) / (x2 - x1)) + y1;
			if(newY >= m_boundRect.top && newY <= m_boundRect.bottom
			&& newY >= minY && newY <= maxY
			&& m_boundRect.right >= minX && m_boundRect.right <= maxX) {	//＠ソートして条件をなくす
				float l = (float)Math.sqrt((newY - startY) * (newY - startY) + (m_boundRect.right - startX) * (m_boundRect.right - startX));
				if(l < length)
				{
					length = l;
					m_touchY = newY;
					m_touchX = m_boundRect.right;
					m_touchLength = length;
				}
				rc = true;
			}
		}

		return rc;
	}

	//パラメータ変更
	public int getType() {return m_type;};

	//----------------------
	// 移動等メインルーチン
	//----------------------
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint, int alpha)
	{
		// m_boundRect is copied so drawing never changes the physics rectangle.
		m_drawRect.set(m_boundRect);
		int i = m_type;

		int a2 = alpha;
		// During a break, alpha shrinks with remaining time: 100 of 200 left with alpha 255 gives
		// 127.
		if(m_status == 2)
			a2 = ((int)(255 * m_statusDuration / BREAK_SHOW_DURATION) )* alpha / 255;
		lPaint.setAlpha(a2);	
		m_graphics.m_degree = m_degree;
		m_graphics.draw(canvas, m_drawRect.left, m_drawRect.top, (int)m_drawRect.right, (int)m_drawRect.bottom, lPaint, false);
		if(m_status == 1)	// ブロック固有処理を記述
		{
			m_graphics2.m_degree = m_degree;
			m_graphics2.draw(canvas, m_drawRect.left, m_drawRect.top, (int)m_drawRect.right, (int)m_drawRect.bottom, lPaint, false);
		}
		else if (m_status == 2)	// 破壊処理を記述
		{
			m_graphics3.m_degree = m_degree;
			m_graphics3.draw(canvas, m_drawRect.left, m_drawRect.top, (int)m_drawRect.right, (int)m_drawRect.bottom, lPaint, false);
		}
		// The Paint is passed in by the caller, so its alpha is reset to opaque for the next user.
		lPaint.setAlpha(0xff);	
	}

	//---------------------
	// 処理実行
	//---------------------
	public boolean doProcess(long frameDuration)
	{
		// アニメーションの進行
		if(m_graphics != null)
			m_graphics.process(frameDuration);
		// Only fixed and special types have status 1 expire here; a hard block's status 1 stays
		// until it is touched again.
		if(m_type == TYPE_FIXED || m_type > SPECIAL_TYPE_BASE)
		{
			if(m_status == 1)
			{
				m_statusDuration -= frameDuration;
				if(m_statusDuration <= 0)	// 持続時間チェック
				{
					m_statusDuration = 0;
					m_status = 0;
				}
			}
		}
		if(m_status == 2)
		{
			m_statusDuration -= frameDuration;
			if(m_statusDuration <= 0)	// 持続時間チェック
			{
				m_statusDuration = 0;
				m_status = -2;
			}
		}
		return false;
	}

	//---------------------
	// タッチ時の処理
	//---------------------
	public boolean processTouch() {
		boolean rc = false;
		if (getType() == TYPE_NORMAL)
			;
		else if(getType() == TYPE_HARD)
		{
			if(m_status == 0)
			{
				m_status++;
			}
			else
				rc = true;
		}
		else if (getType() == TYPE_FIXED)
 		{
			m_status = 1;
			m_statusDuration = STATUS_SHOW_DURATION;
		}
		else if (getType() == TYPE_STICK);
		else rc = true;
		return rc;
	}

	//---------------------
	// 破壊開始
	//---------------------
	public void processDel() {
		setStatus(2, BREAK_SHOW_DURATION);
	}
	
	public void setStatus(int s, int duration)
	{
		m_status = s;
		m_statusDuration = duration;
	}

	//---------------------
	// 選択可否
	//---------------------
	public boolean canSelect()
	{
		return true;
	}
	
	public void setStatus(int s)
	{
		m_status = s;
	}	
	/**
	 * Builds a static box the size of the block at its centre, with degrees converted through
	 * Game.RADIAN. Fixed and shield2 blocks keep the body's default bitmask.
	 */
	public void addBody(World w) {
		Box b = new Box(m_width, m_height);
		m_body = new StaticBody(b);
		m_body.setPosition(m_posX, m_posY);
		m_body.setRotation(m_degree * Game.RADIAN);
		m_body.setRestitution(1);
		if(m_type != TYPE_FIXED && m_type != TYPE_SHIELD2)
			m_body.setBitmask(4095L);
		w.add(m_body);
	}

	public void delBody(World w) {
		if(m_body != null)
			w.remove(m_body);
		m_body = null;
	}
}
