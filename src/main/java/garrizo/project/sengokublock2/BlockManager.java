/*
 * Keeps up to 400 blocks in a packed array, creates them from a level's string rows or at random
 * positions, ticks and draws them each frame, and answers hit and point queries. Every block index
 * handed to callers is one-based, with 0 meaning no block, and delBlock takes that same one-based
 * index. Normal blocks get a physics body in m_game.m_world as soon as they are added. Special
 * blocks get theirs later, when doProcess sees their status drop from 1 to 0. m_game must be set
 * before any block is added.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;

import net.garmenia.raw.Body;
import net.garmenia.raw.World;

public class BlockManager {
	public final static int OBJECT_COUNT = 400;
	/**
	 * Slots 0..m_objectCount-1 hold the live blocks with no gaps, because adding appends and
	 * delBlock shifts later blocks down.
	 */
	public GameObject m_objectArray[] = new GameObject[OBJECT_COUNT];
	public Game m_game;
	public int m_objectCount = 0;
	
	public int RANDOMIZE_BLOCK_START_Y = 100;
	public int RANDOMIZE_BLOCK_HEIGHT = 300;
	
	public float m_topX = 0.0F;
	public float m_topY = 0.0F;
	
    public void init() {
    	m_objectCount = 0;
    	for(int i = 0; i < OBJECT_COUNT; ++i) {
    		m_objectArray[i] = null;
    	}
    }
    
    /**
     * Character 0 of each row is skipped, and characters from index 1 give one cell each. For
     * example, row "a102" with m_topX 0 puts a type 1 block at x 14, leaves the '0' cell empty and
     * puts a type 2 block at x 2*WIDTH+14.
     */
    public void initLevel(Resources res, int level, float x, float y) {
    	m_topX = x;
    	m_topY = y;
    	// The level array is found by offset from R.array.stage01, so level 1 maps to stage01 and
    	// the other level arrays must have consecutive resource IDs.
    	TypedArray stage = res.obtainTypedArray(R.array.stage01 + level - 1);
    	
    	int count = stage.length();
    	// The first row sits 6 below m_topY, and each later row is one block HEIGHT lower.
    	float currY =  m_topY + 6.0F;
    	
    	for(int i = 0; i < count; ++i) {
    		String line = stage.getString(i);
    		for(int j = 1; j < line.length(); j++) {
    			char c = line.charAt(j);
    			// Digits give types 0 to 9, so 'x' has to be tested as a character rather than
    			// through typeID.
    			int typeID = c - '0';
    			if(typeID == 0 || c == 'x') {
    				// empty cell
    			} else {
    				addBlockWithType(m_topX + (j - 1) * GameObject.WIDTH + 14.0F, currY, typeID);
    			}
    		}
    		currY += GameObject.HEIGHT;
    	}
    	stage.recycle();
    }
    
    /**
     * Each block's body is removed from the world before the slot is cleared, so no body outlives
     * its block.
     */
    public void reset(World w) {
    	for(int i = 0; i < OBJECT_COUNT; ++i) {
    		if(m_objectArray[i] != null) {
    			m_objectArray[i].delBody(w);
        		m_objectArray[i] = null;
    		}
    	}
    	m_objectCount = 0;
    }
    
    /**
     * Matches by reference on the physics body and scans all 400 slots, skipping null ones;
     * returns 0 when no block owns b.
     */
    public int getBlockIndex(Body b) {
    	for(int i = 0; i < OBJECT_COUNT; i++) {
    		if(m_objectArray[i] != null) {
	    		if(m_objectArray[i].m_body == b) {
	    			return i + 1;
	    		}
    		}
    	}
    	return 0;
    }
    
    /**
     * When the array is full the block is silently dropped, and all three graphics come from
     * block01.
     */
    public void addBlock(float x, float y, float degree) {
    	if(m_objectCount < OBJECT_COUNT) {
    		GameObject obj = new GameObject();
    		obj.init(GameObject.TYPE_NORMAL);
    		obj.initGraphics(m_game.m_res, R.array.block01, R.array.block01, R.array.block01);
    		obj.setPos(x, y);
    		obj.m_degree = degree;
    		obj.addBody(m_game.m_world);
    		m_objectArray[m_objectCount++] = obj;
    	}
    }
   
    public void addBlockWithType(float x, float y, int typeID) {
    	if(m_objectCount < OBJECT_COUNT) {
    		GameObject obj = new GameObject();
    		obj.init(typeID);
    		// Each normal type uses three consecutive arrays from block01: type 1 uses
    		// block01..block01c and type 2 uses block02..block02c.
    		obj.initGraphics(m_game.m_res, R.array.block01 + (typeID-1) * 3, R.array.block01 + (typeID-1) * 3 + 1, R.array.block01 + (typeID-1) * 3 + 2); 		
    		obj.setPos(x, y);
    		obj.addBody(m_game.m_world);
    		m_objectArray[m_objectCount++] = obj;
    	}
    	

    }
    
    /**
     * No body is added here; setStatus(1, 10) starts a status that doProcess watches, and the body
     * is added once the status falls to 0. For typeSpecialID SPECIAL_TYPE_BASE+1, the graphics are
     * block01+12 to +14, just after four groups of three normal arrays.
     */
    public void addBlockWithSpecialType(float x, float y, int typeSpecialID) {
    	if(m_objectCount < OBJECT_COUNT) {
    		GameObject obj = new GameObject();
    		obj.init(typeSpecialID);
    		// special block graphics follow the graphics of the normal block types
    		obj.initGraphics(m_game.m_res, R.array.block01 + 12 + (typeSpecialID - 1 -  GameObject.SPECIAL_TYPE_BASE) * 3, R.array.block01 + 12 + (typeSpecialID - 1 - GameObject.SPECIAL_TYPE_BASE) * 3 + 1, R.array.block01 + 12 + (typeSpecialID - 1 - GameObject.SPECIAL_TYPE_BASE) * 3 + 2);
    		obj.setPos(x, y);
    		obj.setStatus(1, 10);
    		m_objectArray[m_objectCount++] = obj;
    	}
    }
    
    
    /**
     * For example, with 5 blocks, delBlock(2) moves slots 2..4 down to 1..3 and leaves 4 blocks. A
     * ball stuck to block 3 is then renumbered to 2.
     */
    public void delBlock(int index) {
    	for(int i = index-1; i < m_objectCount-1; i++) {
    		m_objectArray[i] = m_objectArray[i+1];
    	}
    	m_objectCount--;
    	// A ball stuck to a later block keeps pointing at that block.
    	for(int k = 0; k < Game.MAX_BALL_COUNT; k++) {
    		if(m_game.m_stickBlockIndex[k] > index) {
    			m_game.m_stickBlockIndex[k]--;
    		}
    	}
    }
    
    public void randomizeBlock(int count) {
    	for(int i = 0; i < count; i++){
    		// x is drawn from 29 up to widthPixels-30, keeping a 29 pixel margin on each side.
    		float x = Game.m_random.nextInt(Game.m_displaymetrics.widthPixels - 58) + 29;
    		// With the defaults, y falls between 100 and 399.
    		float y = Game.m_random.nextInt(RANDOMIZE_BLOCK_HEIGHT) + RANDOMIZE_BLOCK_START_Y;
    		float degree = Game.m_random.nextInt(360);
    		addBlock(x, y, degree);
    	}
    }
    
    public void doProcess(int screenWidth, int screenHeight, long frameDuration) {
    	for(int i = 0; i < m_objectCount; i++) {
    		if(m_objectArray[i] != null) {
    			int lastStatus = m_objectArray[i].m_status;
    			m_objectArray[i].doProcess(frameDuration);
    			GameObject obj = m_objectArray[i];
    			// The status is read before and after the tick, so the body is added only on the
    			// frame the special block moves from 1 to 0.
    			if(obj.m_type > GameObject.SPECIAL_TYPE_BASE && lastStatus == 1 && obj.m_status == 0) {
    				obj.addBody(m_game.m_world);
    			}
    		}
    	}
    	
    	// This pass walks backwards, because delBlock shifts the later slots down, and those slots
    	// have already been visited.
    	for(int i = m_objectCount-1; i >= 0; i--) {
    		if(m_objectArray[i] != null) {
    			GameObject obj = m_objectArray[i];
	    		if(obj.m_status == -2) {
	    			delBlock(i+1);
	    		}
    		}
    	}
    }
    
    /**
     * Blocks are drawn in array order, so later blocks paint over earlier ones.
     */
    public void doDraw(Canvas canvas, int width, int height, Paint lPaint, int alpha) {
    	for(int i = 0; i < m_objectCount; i++) {
    		if(m_objectArray[i] != null) {
    			m_objectArray[i].doDraw(canvas, width, height, lPaint, alpha);
    		}
    	}
    }
    
    /**
     * TYPE_FIXED blocks are not counted.
     */
    public int getDestroyableBlockCount() {
    	int count = 0;
    	for(int i = 0; i < m_objectCount; i++) {
    		if(m_objectArray[i] != null) {
    			if(m_objectArray[i].m_type != GameObject.TYPE_FIXED) {
    				count++;
    			}
    		}
    	}
    	
    	return count;
    }
    
    /**
     * Among all blocks hit by the segment, returns the one-based index of the one with the
     * smallest m_touchLength. Because the compare is strict, a tie keeps the earlier block;
     * returns 0 if nothing is hit.
     */
    public int isTouched(float x1, float y1, float x2, float y2) {
    	int touchedBlock = 0;
    	float touchedLength = 10000.0F;
    	
    	for(int i = 0; i < m_objectCount; i++) {
    		if(m_objectArray[i] != null) {
    			if(m_objectArray[i].isTouched(x1,  y1,  x2,  y2)) {
    				if(touchedBlock == 0) {
    					touchedBlock = i + 1;
    					touchedLength = m_objectArray[i].m_touchLength;
    				} else {
    					if(m_objectArray[i].m_touchLength < touchedLength) {
    						touchedBlock = i + 1;
    						touchedLength = m_objectArray[i].m_touchLength;
    					}
    				}
    			}
    		}
    	}
    	
    	return touchedBlock;
    }
    
    /**
     * Returns the first block in array order that contains the point, one-based, or 0 if none
     * does.
     */
    public int isInside(float x1, float y1) {
    
    	for(int i = 0; i < m_objectCount; i++) {
    		if(m_objectArray[i] != null) {
    			if(m_objectArray[i].isInside(x1, y1)) {
    				return i + 1;
    			}
    		}
    	}
    	
    	return 0;
    }

}
