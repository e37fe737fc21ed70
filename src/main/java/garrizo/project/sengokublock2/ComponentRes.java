/*
 * Caches up to 200 decoded bitmaps keyed by resource id. When a bitmap is loaded it is scaled from
 * the density it was given to targetDensity. loadRes returns the cached bitmap if there is one and
 * decodes otherwise. Once the table is full it only looks entries up. init must supply Resources
 * before the first decode.
 */
package garrizo.project.sengokublock2;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ComponentRes {
	public final static int RES_BLOCK_SIZE = 200;
	public Bitmap[] m_bitmap = new Bitmap[RES_BLOCK_SIZE];
	public int[] m_resID = new int[RES_BLOCK_SIZE];
	public int m_count = 0;
	public int targetDensity = 160;
	public Resources m_res = null;
	
    public void init(Resources res) {
    	m_res = res;
    }
    
    /**
     * This is a linear search over the filled entries, and it returns null when the id is not
     * cached.
     */
    public Bitmap findRes(int resID) {
    	for(int i = 0; i < m_count; i++) {
    		if(m_resID[i] == resID) {
    			return m_bitmap[i];
    		}
    	}
    	return null;
    }
    
    public Bitmap loadRes(TypedArray ani, int index, int density) {
    	//Resource table is full. A resource already in it is still returned.
    	if(m_count >= RES_BLOCK_SIZE) {
    		return findRes(ani.getResourceId(index, 0));
    	}
    	
    	int resID = ani.getResourceId(index, 0);
    	Bitmap b = findRes(resID);
    	
    	//読み込みに失敗した場合は10回までリトライする。
    	if(b == null) {
    		// A failed decode, including a null result that makes setDensity throw, clears the
    		// slot, requests garbage collection and tries again. After ten failures the method
    		// returns null and m_count is unchanged.
    		for(int j = 0; j < 10; ++j) {
    			InputStream is = m_res.openRawResource(resID);
    			
    			try {
    				BitmapFactory.Options opt = new BitmapFactory.Options();
    				// For example, density 240 with target 160 scales the bitmap to two thirds of
    				// its size.
    				opt.inDensity = density;
    				opt.inTargetDensity = targetDensity;
    				opt.inScaled = true;
    				
    				m_bitmap[m_count] = BitmapFactory.decodeStream(is, null, opt);
    				m_bitmap[m_count].setDensity(targetDensity);
    				
    				m_resID[m_count] = resID;
    				m_count++;
    				return m_bitmap[m_count-1];
    			} catch(Exception | OutOfMemoryError e) {
    				m_bitmap[m_count] = null;
    				System.gc();
    			} finally {
    				try {
    					is.close();
    				} catch(IOException e) {
    				}
    			}
    		}

    		return null;
    	}
    	return b;
    }
    
    /**
     * Only the references are dropped here, and the bitmaps are left to the garbage collector.
     */
    public void free() {
    	for(int i = 0; i < m_count; ++i) {
    		m_bitmap[i] = null;
    	}
    	m_count = 0;
    }
}
