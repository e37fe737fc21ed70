/*
 * Shows a large combo label with up to two digits, anchored at its bottom-right corner, and fades
 * it out over 2000 ms. setComboCount restarts the fade. doProcess counts down by the frame time
 * and resets the count to 0 when time runs out, and a count of 0 draws nothing. initGraphics must
 * run before drawing, and it expects the digit images 0-9 at the ten consecutive resource ids
 * starting at numberID.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ComboEndManager {
	public static int NUMBER_WIDTH = 34;
	public static int NUMBER_HEIGHT = 40;
	public static int COMBO_WIDTH = 124;
	public static int COMBO_HEIGHT = 34;
	
	public static int EFFECT_DURATION = 2000;
	public int m_bottomX = 0;
	public int m_bottomY = 0;
	public int m_showComboCount = 0;
	public int m_showComboDuration = 0;
	public UIComponentAnimatedGraphics m_combo = null;
	/**
	 * Slot i holds the image for digit i, so a digit value indexes it directly.
	 */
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
    	m_bottomX = x;
    	m_bottomY = y;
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
    	
    	// The label's top-left corner is placed so that its bottom-right corner lands on the
    	// anchor.
    	int y = m_bottomY - COMBO_HEIGHT;
    	int x = m_bottomX - COMBO_WIDTH;
    	
    	// Alpha shrinks in step with the remaining time; for example, 1000 of 2000 ms left gives
    	// 127.
    	int alpha = m_showComboDuration * 255 / EFFECT_DURATION;
    	
    	mPaint.setAlpha(alpha);
    	
    	//「COMBO」
    	m_combo.draw(canvas, x, y, x, y, mPaint, false);
    	
    	//「数字」
    	y = m_bottomY - NUMBER_HEIGHT;
    	
    	//下１桁
    	x += NUMBER_WIDTH - 5;
    	// The ones digit sits NUMBER_WIDTH-5 right of the label's left edge, and the tens digit
    	// one NUMBER_WIDTH further left. A count of 100 or more shows only its last two digits.
    	int c = m_showComboCount % 10;
    	m_comboNumber[c].draw(canvas, x, y, x, y, mPaint, false);
    	
    	//上１桁
    	if(m_showComboCount >= 10) {
    		c = m_showComboCount / 10 % 10;
    		x -= NUMBER_WIDTH;
        	m_comboNumber[c].draw(canvas, x, y, x, y, mPaint, false);
    	}
    	
    	// The Paint is shared with other drawing, so its alpha is put back to opaque.
    	mPaint.setAlpha(255);
    }
    public void doProcess(int screenWidth, int screenHeight, long frameDuration) {
    	if(m_showComboCount > 0) {
	    	// The long frame time is narrowed into the int countdown by the compound assignment,
	    	// and the countdown may go below zero before the reset.
	    	m_showComboDuration -= frameDuration;
	    	if(m_showComboDuration <= 0) {
	    		setComboCount(0);
	    	}
    	}
    }
}
