/*
 * Shows a small combo label followed by the combo digits, anchored at the left and bottom, and
 * fades it out over 800 ms. It follows the same cycle as ComboEndManager: setComboCount restarts
 * the timer, doProcess counts it down and clears the count, and doDraw skips a count of 0. setPos
 * keeps the whole group on screen, using a width based on the current count, so the count should
 * be set before the position.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ComboManager {
	public static int NUMBER_WIDTH = 16;
	public static int NUMBER_HEIGHT = 23;
	public static int COMBO_WIDTH = 22;
	public static int COMBO_HEIGHT = 18;
	
	public static int EFFECT_DURATION = 800;
	public int m_leftX = 0;
	public int m_bottomY = 0;
	public int m_showComboCount = 0;
	public int m_showComboDuration = 0;
	public UIComponentAnimatedGraphics m_combo = null;
	public UIComponentAnimatedGraphics[] m_comboNumber = new UIComponentAnimatedGraphics[10];
    
    public void initGraphics(Resources res, int resourceComboID, int numberID) {
		m_combo = new UIComponentAnimatedGraphics();
    	m_combo.init(res, resourceComboID, 240);
    	
    	for(int i = 0; i < 10; ++i) {
    		m_comboNumber[i] = new UIComponentAnimatedGraphics();
        	m_comboNumber[i].init(res, numberID + i, 240);
    	}
    	
    }
    
    public void setPos(int x, int y) {
    	m_leftX = x;
    	m_bottomY = y;
    	// For example, on a 480 wide screen with count 12, the width is 22+16+16=54, so x=450 is
    	// pulled back to 426.
    	int w = COMBO_WIDTH;
    	w += NUMBER_WIDTH;
    	if(m_showComboCount >= 10) {
    		w += NUMBER_WIDTH;
    	}
    	
    	if(w + x > Game.m_displaymetrics.widthPixels) {
    		m_leftX = Game.m_displaymetrics.widthPixels - w;
    	}
    }
    
    public void reset() {
    	setComboCount(0);
    }
    
    public void setComboCount(int c) {
    	m_showComboCount = c;
    	m_showComboDuration = EFFECT_DURATION;
    }
    
    public void doDraw(Canvas canvas, int width, int height, Paint mPaint) {
    	if(m_showComboCount == 0) return;
    	
    	int y = m_bottomY - COMBO_HEIGHT;
    	int x = m_leftX;
    	
    	// Alpha is 255 right after a reset and falls to 0 as the 800 ms run out; for example, 400
    	// ms left gives 127.
    	int alpha = m_showComboDuration * 255 / EFFECT_DURATION;
    	
    	mPaint.setAlpha(alpha);
    	//「COMBO」
    	m_combo.draw(canvas, x, y, x, y, mPaint, false);
    	
    	//「数字」
    	y = m_bottomY - NUMBER_HEIGHT;
    	int c;
    	x += COMBO_WIDTH;
    	// Here the tens digit is drawn first, left of the ones digit. Counts of 100 or more keep
    	// only their last two digits.
    	if(m_showComboCount >= 10) {
    		//上１桁
    		c = m_showComboCount / 10 % 10;
    		m_comboNumber[c].draw(canvas, x, y, x, y, mPaint, false);
    		x += NUMBER_WIDTH;
    	}
    	
    	//下１桁
    	c = m_showComboCount % 10;
    	m_comboNumber[c].draw(canvas, x, y, x, y, mPaint, false);
    	
    	// Alpha is put back to 255 because the caller's Paint is reused for later drawing.
    	mPaint.setAlpha(255);
    }
    public void doProcess(int screenWidth, int screenHeight, long frameDuration) {
    	if(m_showComboCount > 0) {
	    	m_showComboDuration -= frameDuration;
	    	if(m_showComboDuration <= 0) {
	    		setComboCount(0);
	    	}
    	}
    }
}
