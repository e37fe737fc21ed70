/*
 * Keeps an ordered list of drawn lines, addressed from outside by 1-based indices where 0 means
 * none. addLine appends up to m_maxLineCount, delLine shifts later lines down, and getLineIndex
 * and isTouched map a physics body or touch point back to an index. The limit starts at 3 and
 * addLineLimit raises it to 5, after which further calls only count extra charges in
 * m_maxLineSystemCount.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import net.garmenia.raw.Body;
import net.garmenia.raw.World;

public class LineManager{
	static public int LINE_COUNT = 10;
	static public int BASE_LINE_LIMIT = 3;
	static public int MAX_LINE_LIMIT = 5;
    public Line[] m_line;             // 線
	public int m_lineCount;
	public int m_maxLineCount;
	public int m_maxLineSystemCount;
	UIComponentAnimatedGraphics m_lineBitmap;

	public LineManager(){
		m_line = new Line[LINE_COUNT];
		m_lineCount = 0;
		m_maxLineCount = BASE_LINE_LIMIT;
		m_maxLineSystemCount = 0;
		m_lineBitmap = null;
	}

	public void init( ){
		m_lineCount = 0;
		m_maxLineCount = BASE_LINE_LIMIT;
		m_maxLineSystemCount = 0;
	}

	public void initGraphics(Resources res, int resourceID){
		m_lineBitmap = new UIComponentAnimatedGraphics();
		m_lineBitmap.init(res, resourceID, 240);
	}

	public void reset(World w){
		for (int i=0; i < m_lineCount; i++){
			if (m_line[i] != null){
				m_line[i].delBody(w);
			}
		}
		m_lineCount = 0;
	}

	/**
	 * Below 5 the limit jumps straight to 5 (3 becomes 5); at 5 or above it stays and
	 * m_maxLineSystemCount grows by one instead.
	 */
	public void addLineLimit(){
		if (m_maxLineCount >= MAX_LINE_LIMIT){
			m_maxLineSystemCount++;
		}else{
			m_maxLineCount = MAX_LINE_LIMIT;
		}
	}

	public void resetLineLimit(){
		m_maxLineCount = BASE_LINE_LIMIT;
	}

	/**
	 * Returns the new line's 1-based index (the first call returns 1), or 0 when the limit is
	 * already reached.
	 */
	public int addLine(){
		if (m_lineCount < m_maxLineCount){
			if (m_lineCount < 0){
			  m_lineCount = 0;
			}				
			m_line[m_lineCount++] = new Line();
			return m_lineCount;
		}
		return 0;
	}
	
	public Line getLine(int index){
		return m_line[index-1];
	}

	public void doDraw(Canvas canvas, int width, int height, Paint mPaint){
		mPaint.setStrokeWidth(5);        
		for (int i=0; i < m_lineCount; i++){
			if (m_line[i] != null){
				m_line[i].doDrawScaleRotation(canvas, width, height, mPaint, m_lineBitmap);
			}
		}		
	}

	public int getLineIndex(Body b){
		for (int i=0; i < m_lineCount; i++){
			if (m_line[i] != null && m_line[i].m_body == b){
				return i+1;
			}
		}
		return 0;
	}

	public void delLine(int index){
		if (m_lineCount > 0){			                                
            // Shifts each entry after index one slot left, so every later line's index drops by
            // one.
            for (int i=index-1; i < m_lineCount -1; i++){
                m_line[i] = m_line[i+1];
            }              
            m_lineCount--;
        }
	}

	public int isTouched(float x, float y){
		for (int i=0; i < m_lineCount; i++){
			if (m_line[i].isTouched(x,y)){
				return i+1;
			}
		}
		return 0;
	}
}
