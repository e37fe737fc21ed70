package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

/** タイムバー UI コンポーネントクラス */
public class UITimeBar {
	public UIComponentAnimatedGraphics m_timebarBG = null;
	public Drawable m_timeBar = null;
	public ClipDrawable m_clipDrawable = null;
	public int m_x;
	public int m_y;
	public int m_density = 0;

	/**
	 * グラフィック初期化処理
	 * @param res　リソース
	 * @param timebarBG　タイムバーバックグラウンド画像
	 * @param timebar　タイムバー画像
	 * @param density　画像密度
	 */
	public void initGraphics(Resources res, int timebarBG, int timebar,
			int density) {
		m_timebarBG = new UIComponentAnimatedGraphics();
		m_timebarBG.init(res, timebarBG, density);
		m_timeBar = res.getDrawable(timebar);
		m_clipDrawable = new ClipDrawable(m_timeBar,
				android.view.Gravity.TOP | android.view.Gravity.LEFT, android.graphics.drawable.ClipDrawable.HORIZONTAL);
		m_density = density;
	}

	/**
	 * タイムバー位置セット
	 * @param x　Ｘ位置
	 * @param y　Ｙ位置
	 */
	public void setPos(int x, int y) {
		m_x = x;
		m_y = y;
	}

	/**
	 * レベル変更
	 * @param lv レベル（残り時間）
	 */
	public void setLevel(int lv) {
		// Drawable levels run from 0 to 10000. With horizontal clipping from the left, 5000 shows
		// the left half of the bar and 0 hides it.
		m_clipDrawable.setLevel(lv);
	}

	/**
	 * 描画処理
	 * @param canvas キャンバス
	 * @param width　ビュー幅
	 * @param height　ビュー高さ
	 * @param lPaint　ペイント
	 */
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint) {
		m_timebarBG.draw(canvas, m_x, m_y, 0, 0, lPaint, false);
		// The size is scaled to density 240 with integer division, e.g. width 100 at density 160
		// gives 150. Density must be nonzero, so initGraphics must run first.
		m_clipDrawable.setBounds(m_x, m_y, m_x
				+ m_timeBar.getIntrinsicWidth() * 240 / m_density,
				m_y + m_timeBar.getIntrinsicHeight() * 240 / m_density);
		m_clipDrawable.draw(canvas);
	}

}
