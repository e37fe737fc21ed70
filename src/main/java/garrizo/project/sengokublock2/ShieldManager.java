/*
 * Holds a row of four shield objects that are created in the physics world when a stored shield
 * charge is spent, then processed and drawn each frame. Slots are addressed 1-based from outside
 * through getShieldIndex and delShield, with 0 meaning none, and m_game must be set before any
 * shield is created.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import net.garmenia.raw.Body;

public class ShieldManager{

	public static final int SHIELD_COUNT = 4;
	public GameObject[] m_shieldArray = new GameObject[SHIELD_COUNT];
	public static int SHIELD_WIDTH = 77;
	public static int SHIELD_HEIGHT = 16;
	public static int SHIELD_DISPLAY_WIDTH = 77;
	public static int SHIELD_DISPLAY_HEIGHT = 16;
	public Game m_game;
	public float m_topX = 0;
	public float m_topY = 0;
	/**
	 * Stored charges: addShieldSystem adds one and activateShield spends one.
	 */
	public int m_shieldSystemCount = 0;

	public ShieldManager(){
		m_topX = 0;
		m_topY = 0;
		m_shieldSystemCount = 0;
	}
	
	public void init( ){

		for (int i=0; i < SHIELD_COUNT; i++){
			m_shieldArray[i] = null;
		}
		
		m_shieldSystemCount = 0;
	}

	/**
	 * Unlike init, this keeps the stored charges.
	 */
	public void reset(){
		for (int i=0; i < SHIELD_COUNT; i++){
			m_shieldArray[i] = null;
		}		
	}
	
	public void activateShield(Resources res, float topX, float topY){
		m_topX = topX;
		m_topY = topY;
		
		// With a charge left, fills slots 0 to 3 left to right; topX 10 gives centres 48, 125, 202
		// and 279 (77/2 is 38 in integer maths) at topY+8, and slots already filled stay as they
		// are.
		if (m_shieldSystemCount != 0){
			m_shieldSystemCount--;
			for (int i=0; i < ShieldManager.SHIELD_COUNT; i++){
				addBlockWithType(i, topX + ShieldManager.SHIELD_WIDTH * i + ShieldManager.SHIELD_WIDTH / 2, topY + ShieldManager.SHIELD_HEIGHT / 2, 1);
			}
		}
	}

	public void addShieldSystem(){
		m_shieldSystemCount++;
	}
	
	public int getShieldCount(){
		int count = 0;
		for (int i=0; i < SHIELD_COUNT; i++){
			if (m_shieldArray[i] != null){
				count++;
			}
		}
		return count;
	}
	
	public int getShieldIndex(Body b){
		for (int i=0; i < SHIELD_COUNT; i++){
			if (m_shieldArray[i] != null && m_shieldArray[i].m_body == b){
				return i+1;
			}
		}
		return 0;
	}
	
	public void addBlockWithType(int index, float x, float y, int typeID){
		if (m_shieldArray[index] == null){
			GameObject go = new GameObject();
			go.init(GameObject.TYPE_SHIELD2);
			// typeID 1 picks shield01, and each higher value picks the next array id.
			go.initGraphics(m_game.m_res, R.array.shield01+typeID-1, R.array.shield01+typeID-1, R.array.shield01+typeID-1);
			go.setPos(x, y);
			go.setDimension(SHIELD_WIDTH, SHIELD_HEIGHT);
			// The body takes the size set just before; the display size is set afterwards, so
			// drawn and physical sizes can differ.
			go.addBody(m_game.m_world);
			go.setDimension(SHIELD_DISPLAY_WIDTH, SHIELD_DISPLAY_HEIGHT);
			m_shieldArray[index] = go;
		}
	}

    public void delShield(int index){
    	m_shieldArray[index-1] = null;    	
    }
	
	public void doProcess(int screenWidth, int screenHeight, long frameDuration){
		for (int i=0; i < SHIELD_COUNT; i++){
			if (m_shieldArray[i] != null){
				m_shieldArray[i].doProcess(frameDuration);
			}
		}
	}

	public void doDraw(Canvas canvas, int width, int height, Paint lPaint){
		for (int i=0; i < SHIELD_COUNT; i++){
			if (m_shieldArray[i] != null){
				m_shieldArray[i].doDraw(canvas, width, height, lPaint, 255);
			}
		}
	}
}
