/*
 * Loads short sound effects into a SoundPool and one looping background track into a MediaPlayer,
 * then plays them for the game. Effects are played by the sample IDs kept in the public fields,
 * and an ID of 0 is skipped. playAndWait and playNext make a one-slot queue that process drives:
 * process must be called each frame with the elapsed time, and a queued effect plays once the
 * waited-on effect's time has run down. The music methods keep playing and paused flags so that
 * stop, pause and resume only touch the player when it is in a matching state. Each audio call
 * sits in a try block that swallows exceptions, so the game carries on silently.
 */
package garrizo.project.sengokublock2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager
{
	/**
	 * Sample IDs returned by SoundPool.load; an ID stays 0 if init never ran or threw before
	 * reaching that load.
	 */
	public int m_oneBallFallID = 0;
	public int m_correctID = 0;
	public int m_incorrectID = 0;
	public int m_clearID = 0;
	public int m_recordID = 0;
	public int m_openingID = 0;
	public int m_menuButtonID = 0;
	public int m_menuStageID = 0;
	public int m_getItemID = 0;
	public int m_lineID = 0;
	public int m_congratulationID = 0;
	public int m_gameoverID = 0;
	public int m_noActiveBallLeftID = 0;
	public int m_blockNormalID = 0;
	public int m_blockFireID = 0;
	public int m_blockFixedID = 0;
	public int m_shieldID = 0;
	public int m_useItemID = 0;
	private MediaPlayer m_mp;
	/**
	 * Allows up to 16 effects to sound at once, on the music stream type.
	 */
	private SoundPool m_soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	private boolean m_musicPaused = false;
	private boolean m_musicPlaying = false;
	/**
	 * Effect queued by playNext; 0 means none.
	 */
	private int m_nextPlayID = 0;
	/**
	 * Stream of the effect being waited on; a wait is active only while this is greater than 0.
	 */
	private int m_waitStreamID = 0;
	/**
	 * Remaining wait, in the same units as the frameDuration passed to process.
	 */
	private int m_waitDuration = 0;

	void init(Context context)
	{
		try
		{
			// If any load throws, the loads after it are skipped, leaving their IDs at 0 and
			// possibly m_mp null; later music calls then fail inside their own try blocks and do
			// nothing.
			m_openingID = m_soundPool.load(context, R.raw.kotoarp, 1);
			m_menuButtonID = m_soundPool.load(context, R.raw.sen_ka_katana_kosure01, 1);
			m_menuStageID = m_soundPool.load(context, R.raw.wa, 1);
			m_getItemID = m_soundPool.load(context, R.raw.rundown10, 1);
			m_lineID = m_soundPool.load(context, R.raw.sen_ka_katana_kosure01, 1);
			m_congratulationID = m_soundPool.load(context, R.raw.harp, 1);

			m_oneBallFallID = m_soundPool.load(context, R.raw.fight12, 1);
			m_noActiveBallLeftID = m_soundPool.load(context, R.raw.explosion03, 1);
			m_blockNormalID = m_soundPool.load(context, R.raw.door03, 1);
			m_blockFireID = m_soundPool.load(context, R.raw.fire04, 1);
			m_blockFixedID = m_soundPool.load(context, R.raw.fight07, 1);
			m_shieldID = m_soundPool.load(context, R.raw.explosion05, 1);
			m_useItemID = m_soundPool.load(context, R.raw.rundown30, 1);
			m_gameoverID = m_soundPool.load(context, R.raw.single10, 1);

			m_mp = MediaPlayer.create(context, R.raw.loop_131_2min);
			m_mp.setVolume(0.5f, 0.5f);

		}
		catch(Exception e)
		{
			// continue game without sounds...
		}
		return;
	}
	void play(int soundID)
	{
		if(soundID != 0)
		{
			try
			{
				// Left and right volume 1, priority 0, loop 0 (play once), rate 1 (normal speed).
				m_soundPool.play(soundID, 1, 1, 0, 0, 1);
			}
			catch(Exception e)
			{
				// continue game without sounds...
			}
		}
	}
	
	/**
	 * A second call before the wait ends replaces the stream and the remaining time.
	 */
	void playAndWait(int soundID, int waitTime)
	{
		if(soundID != 0)
		{
			try
			{
				// SoundPool.play returns 0 on failure, so no wait starts even though
				// m_waitDuration is set.
				m_waitStreamID = m_soundPool.play(soundID, 1, 1, 0, 0, 1);
				m_waitDuration = waitTime;
			}
			catch(Exception e)
			{
				// continue game without sounds...
			}
		}
	}
	/**
	 * The queue holds only one effect, so a second call before process runs replaces the first.
	 */
	void playNext(int soundID)
	{
		m_nextPlayID = soundID;
	}
	/**
	 * Example: playAndWait(id, 100), then playNext(n), with frames of 16; the wait falls 84, 68, …
	 * 4, then -12 on the seventh call, so n plays then.
	 */
	void process(int frameDuration)
	{
		// The wait runs down whether or not a sound is queued yet.
		if(m_waitStreamID > 0)
		{
			m_waitDuration -= frameDuration;
			
			if(m_waitDuration <= 0)
			{
				m_waitDuration = 0;
				m_waitStreamID = 0;
				
				// If nothing was queued this is play(0), which does nothing.
				play(m_nextPlayID);
				m_nextPlayID = 0;
			}
		}
		else if(m_nextPlayID > 0)
		{
			// With no wait active, a queued effect plays on the very next call.
			play(m_nextPlayID);
			m_nextPlayID = 0;
		}
	}
	void startMusic()
	{
		try
		{
			// Stopping first means each start rewinds the track to the beginning.
			stopMusic();

			m_mp.seekTo(0);
			m_mp.setLooping(true);
			m_mp.start();

			m_musicPlaying = true;
		}
		catch(Exception e)
		{
			// continue game without music...
		}

		return;
	}
	void stopMusic()
	{

		try
		{
			if(m_musicPlaying)
			{
				m_mp.stop();
				// A MediaPlayer must be prepared again after stop before seekTo or start can work,
				// so the next startMusic relies on this.
				m_mp.prepare();
			}

			m_musicPlaying = false;
			m_musicPaused = false;
		}
		catch(Exception e)
		{
			// continue game without music...
		}

		return;
	}
	void pauseMusic()
	{
		try
		{
			// Both checks are needed: the player may have ended or been stopped outside this
			// class, and the paused flag must only be set when a real pause happened.
			if(m_mp.isPlaying() && m_musicPlaying)
			{
				m_mp.pause();
				m_musicPaused = true;
			}
		}
		catch(Exception e)
		{
			// continue game without music...
		}

		return;
	}
	void resumeMusic()
	{
		try
		{
			// Restarts only what pauseMusic paused; the flag is cleared either way.
			if(m_musicPaused)
				m_mp.start();

			m_musicPaused = false;
		}
		catch(Exception e)
		{
			// continue game without music...
		}

		return;
	}
	/**
	 * Unloads every sample and releases both players, after which play and music calls fail inside
	 * their try blocks.
	 */
	public void free()
	{
		try
		{
			if(m_soundPool != null)
			{
				m_soundPool.unload(m_openingID);
				m_soundPool.unload(m_menuButtonID);
				m_soundPool.unload(m_menuStageID);
				m_soundPool.unload(m_getItemID);
				m_soundPool.unload(m_lineID);
				m_soundPool.unload(m_congratulationID);
				m_soundPool.unload(m_gameoverID);

				m_soundPool.unload(m_oneBallFallID);
				m_soundPool.unload(m_noActiveBallLeftID);
				m_soundPool.unload(m_blockNormalID);
				m_soundPool.unload(m_blockFireID);
				m_soundPool.unload(m_blockFixedID);
				m_soundPool.unload(m_shieldID);
				m_soundPool.unload(m_useItemID);

				m_mp.release();
				m_soundPool.release();
			}
		}
		catch(Exception e)
		{
			// continue game without sounds...
		}

		return;
	}
}
