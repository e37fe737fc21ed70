/*
 * Stores game settings in a one-row user table, local scores in a ranking table and per-level
 * clear flags in a level table, all in SQLite. The clear flags are also mirrored in m_levelArray.
 * It also submits scores to an online leaderboard and parses player names from XML into m_name.
 * loadLevel fills the in-memory flags that isStageClear and the all-clear checks read.
 */
package garrizo.project.sengokublock2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="sengokublock.db";
	private static final int DATABASE_VERSION = 15;
	public static final int UNLOCK_LEVEL = 30;

	//TABLE NAME 
	private static final String USER_TABLE_NAME="user";
	private static final String RANKING_TABLE_NAME="ranking";
	private static final String LEVEL_TABLE_NAME="level";
	
	//Game mode
	public static final int NUMBER = 1;
	
	//Difficulty mode
	public static final int EASY = 1;
	public static final int NORMAL = 2;
	public static final int HARD = 3;
	
	//Block type mode
	public static final int STANDARD = 1;
	public static final int REVERSE = 2;
	
	public int m_mode = NUMBER;
	public int m_difficulty = EASY;
	public int m_type = STANDARD;
	public int m_vibration = 1;
	public int m_sound = 1;
	public int m_level = 0;
	public int m_count = 0;
	public String[] m_name = new String[10];
	/**
	 * Index level-1 holds the flag for that level, where 1 means cleared.
	 */
	public int[] m_levelArray = new int[Game.MAX_LEVEL];
	
	GameData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void close() {
		SQLiteDatabase db = getWritableDatabase();
    	if(db != null) db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + RANKING_TABLE_NAME + " ( NAME TEXT, SCORE INTEGER, CURRENTTIME INTEGER, MODE INTEGER);");
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( MODE INTEGER, DIFFICULTY INTEGER, LEVEL INTEGER, VIBRATION INTEGER, SOUND INTEGER);");
		db.execSQL("CREATE TABLE " + LEVEL_TABLE_NAME + " ( LEVEL INTEGER, CLEAR INTEGER);");
	}

	/**
	 * From version 9 or earlier, the level table is created and LEVEL is reset; from 10 to 14,
	 * only LEVEL is reset. Any other old version drops all three tables and recreates them, which
	 * loses the stored data. An empty where clause updates every user row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if(oldVersion <= 9) {
			db.execSQL("CREATE TABLE " + LEVEL_TABLE_NAME + " ( LEVEL INTEGER, CLEAR INTEGER);");
			
			ContentValues values = new ContentValues();
			values.put("LEVEL", 0);
			db.update(USER_TABLE_NAME, values, "", null);
		
		
		} else if(oldVersion == 10 || oldVersion == 11 || oldVersion == 12 || oldVersion == 13 || oldVersion == 14) {
			ContentValues values = new ContentValues();
			values.put("LEVEL", 0);
			db.update(USER_TABLE_NAME, values, "", null);
		} else {
			db.execSQL("DROP TABLE IF EXISTS " + RANKING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LEVEL_TABLE_NAME);
			onCreate(db);
		}
	}

	
	/**
	 * The score is submitted to the leaderboard with the given id, and the callbacks ignore both
	 * success and failure.
	 */
	public void addOnlineRanking(String id, int score) {
		Score s = new Score(score, null);
		Leaderboard l = new Leaderboard(id);

		
		s.submitTo(l, new Score.SubmitToCB() {
		    @Override
		    public void onSuccess(boolean newHighScore) {
		    }
		    
			@Override
		         public void onFailure(String exceptionMessage) {
		         }
		     });
	}
	
	/**
	 * Each row records the current m_mode and the current time in milliseconds. insert returns -1
	 * on error, which is turned into an SQLException here.
	 */
	public void addRanking(String name, long score) {
		Date currDate = new Date();
		long currMs = currDate.getTime();

		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("SCORE", score);
		values.put("MODE", m_mode);
		values.put("CURRENTTIME", currMs);

		if(getWritableDatabase().insert(RANKING_TABLE_NAME, "", values) <= 0) {
    		throw new SQLException("Failed to insert row");
    	}
	}

	
	/**
	 * Returns at most count rows, highest score first, and the caller must close the cursor.
	 */
	public Cursor loadRanking(int count) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(RANKING_TABLE_NAME, null, null, null, "", "", "SCORE DESC", Long.toString(count));
		
		return c;
	}
	
	/**
	 * This always stores LEVEL as 1 and sets m_level to 1 first. It inserts a row when the table
	 * is empty and otherwise updates every row, so there is only ever one.
	 */
	public void saveUserData() {
		SQLiteDatabase db = getReadableDatabase();
		getWritableDatabase();
		Cursor c = db.query(USER_TABLE_NAME, null, "", null, "", "", "", "1");

		m_level = 1;
		
		ContentValues values = new ContentValues();
		values.put("MODE", m_mode);
		values.put("DIFFICULTY", m_difficulty);
		values.put("LEVEL", m_level);
		values.put("VIBRATION", m_vibration);
		values.put("SOUND", m_sound);
		
		if(c.getCount() == 0) {
			//ユーザーデータがないので新しく追加
			db.insert(USER_TABLE_NAME, "", values);
		} else {
			db.update(USER_TABLE_NAME, values, "", null);
		}
		c.close();
	}
	
	/**
	 * Columns are read by position in the order onCreate defines them. With no stored row, the
	 * current field values are kept.
	 */
	public void loadUserData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(USER_TABLE_NAME, null, "", null, "", "", "", "1");
		
		//ユーザーデータがない
		if(c.getCount() == 0) {
		} else {
			c.moveToFirst();
			m_mode			= c.getInt(0);
			m_difficulty 	= c.getInt(1);
			m_level 		= c.getInt(2);
			m_vibration 	= c.getInt(3);
			m_sound		 	= c.getInt(4);
		}
		c.close();
	}
	
	/**
	 * Only levels 1 to MAX_LEVEL are stored; 0 or a higher level returns at once. Updating first
	 * and inserting only when no row changed keeps a single row per level.
	 */
	public void saveLevel(int level) {
		if(level <= Game.MAX_LEVEL && level != 0) {
			m_levelArray[level-1] = 1;
		} else {
			return;
		}
		
		SQLiteDatabase writedb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CLEAR", 1);
		if(writedb.update(LEVEL_TABLE_NAME, values, "LEVEL=" + Integer.toString(level), null) == 0) {
			values.put("LEVEL", level);
			writedb.insert(LEVEL_TABLE_NAME, "", values);
		}
	}
	
	/**
	 * Rows whose level is above MAX_LEVEL are ignored, and levels with no row keep their current
	 * in-memory value.
	 */
	public void loadLevel() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(LEVEL_TABLE_NAME, null, null, null, "", "", "", null);
		int totalCount = c.getCount();
		for(int k = 0; k < totalCount; ++k) {
			c.moveToNext();
			int level = c.getInt(0);
			int clear = c.getInt(1);
			
			if(level <= Game.MAX_LEVEL) {
				m_levelArray[level-1] = clear;
			}
		}
		c.close();	
	}
	
	public boolean isStageClear(int level) {
		boolean bClear;
		if(level <= Game.MAX_LEVEL) {
			if(m_levelArray[level-1] == 1) {
				bClear = true;
			} else {
				bClear = false;
			}
		} else {
			bClear = false;
		}
		return bClear;
	}
	
	/**
	 * The loop checks levels 1 to UNLOCK_LEVEL, that is 1 to 30, and stops at the first that is
	 * not cleared.
	 */
	public boolean isAllUnlockLevelClear() {
		boolean bClear = true;
		for(int i = 0; i < UNLOCK_LEVEL; ++i) {
			if(m_levelArray[i] != 1) {
				bClear = false;
				break;
			}
		}
		return bClear;
	}

	/**
	 * The loop checks levels 1 to MAX_LEVEL-1, so the last level is not required.
	 */
	public boolean isAllLevelClear() {
		boolean bClear = true;
		for(int i = 0; i < Game.MAX_LEVEL-1; ++i) {
			if(m_levelArray[i] != 1) {
				bClear = false;
				break;
			}
		}
		return bClear;
	}
	
	/**
	 * A players element resets m_count, each name element stores its text at m_name[m_count], and
	 * each closing player element moves m_count on. m_name holds 10 entries.
	 */
	private class MyXMLHandler extends DefaultHandler {
		 Boolean currentElement=false;
		 String currentValue=null;
		
		 @Override
		 public void startElement(String uri, String localName, String qName, 
		              Attributes attributes) throws SAXException {
			 currentElement = true;
			   
			 if (localName.equalsIgnoreCase("players")) {  
				 m_count = 0;
			 } else if(localName.equalsIgnoreCase("player")) {
				 
			 } else if(localName.equalsIgnoreCase("name")) {

			 }
		}
		 
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentElement = false;
			if (localName.equalsIgnoreCase("name")) {
	            m_name[m_count] = currentValue;
	        } else if(localName.equalsIgnoreCase("player")) {
				m_count++;
			}
			
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Only the first block of text after a start tag is kept, because the flag is cleared
			// once it is read.
			if(currentElement) {
				currentValue = new String(ch, start, length);
				currentElement=false;
			} 
		}

	}
}
