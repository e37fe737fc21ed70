/*
 * Holds one instance of each screen view along with the Game and Activity, and coordinates screen
 * visibility, ad containers, key routing and cleanup across them. unpause brings back either the
 * game view or the main menu depending on whether m_game.m_stage is -1. On a first start it also
 * plays the opening sound and shows the start dialog. updateAds switches between two ad containers
 * every 30 seconds while the game view is hidden, and showAds applies the current choice.
 */
package garrizo.project.sengokublock2;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

//-------------------------------------------------
// 画面単位でのインスタンスを管理
//-------------------------------------------------
public class GameInterface {
	public Game				m_game;			//ゲーム処理本体
	public Activity			m_activity;

	public UIHelp		 	m_uiHelp;
	public UIMainMenu		m_uiMainMenu;
	public UIRanking		m_uiRanking;
	public UISetting		m_uiSetting;
	public UISplashScreen	m_uiSplashScreen;
	public GameMain			m_gameMain;
	
	// AdView(XML内widget)用
	public FrameLayout		m_ad = null;
	public FrameLayout		m_appc = null;
    /**
     * 1 shows m_ad, any other value shows m_appc; m_startAdTime is the millisecond time of the
     * last switch check that fired.
     */
    public int m_adType = 1;
    public long m_startAdTime;
	
    /**
     * When startedFlag is false, this also plays the opening sound and runs the first-launch
     * check; a level of 0 counts as first launch.
     */
    public void unpause(Boolean startedFlag)
    {
		//元の表示を復帰させる
		if(m_game.m_stage != -1)
		{
	    	m_uiMainMenu.Hide();
			m_gameMain.Show();
		}
		else
		{
	    	m_uiMainMenu.Show();
			m_gameMain.Hide();
			m_uiRanking.Hide();
			m_uiHelp.Hide();
			m_uiSetting.Hide();
			m_uiSplashScreen.Hide();
		}
		if(startedFlag == false)
		{
			if(m_game.m_gameData.m_sound == 1)
				m_game.m_soundManager.play(m_game.m_soundManager.m_openingID);
        	//初回起動時
        	if(m_game.m_gameData.m_level == 0)
        	{
        		// Setting the level to 1 before saving means later calls in this session no longer
        		// see level 0, so the start dialog is not shown again.
        		m_game.m_gameData.m_level = 1;
        		m_game.m_gameData.saveUserData();
                m_activity.showDialog(Game.START_GAME_ALERT_DIALOG_ID);
        	}
		}
    }
	
	public void hideAll()
	{
	}
	/*
	 * AdWhirlでの広告表示
	 * 30秒置きに、AdWhirlとAppcの広告をランダムに切り替えする
	 */
	public void updateAds()
	{
	    // 表示すべき広告が存在し、ゲーム画面が非表示なら判定
	    if (m_appc != null && m_gameMain.getVisibility() != View.VISIBLE)
		{
	    	// The current type is shown before the 30-second check, so a newly chosen type only
	    	// appears on the next call.
	    	showAds();
	    	// 30秒おきに切り替え
	    	if (System.currentTimeMillis() - m_startAdTime >= 30000L)
	    	{
	    		// 80%をAdwhirlとする
	    		if (Math.random()*100.0 <= 80.0)	// 1~100の区分けなので、80が81になっても問題はない
	    			m_adType = 1;
	    		else
	    			m_adType = 2;
	    		m_startAdTime = System.currentTimeMillis();
	    	}			
		}
	}
	// 広告の非表示
	public void hideAds()
	{
		if (m_ad != null) m_ad.setVisibility(View.INVISIBLE);
		if (m_appc != null) m_appc.setVisibility(View.INVISIBLE);
	}
	// 広告の表示
	public void showAds()
	{
	    // Without m_appc, only m_ad is shown, whatever m_adType holds.
	    if (m_appc == null)
	    {
	    	if (m_ad != null) m_ad.setVisibility(View.VISIBLE);
	    }
	    else if (m_adType == 1)
	    {
			if (m_ad != null) m_ad.setVisibility(View.VISIBLE);
			if (m_appc != null) m_appc.setVisibility(View.INVISIBLE);		    	
	    }
	    else
	    {
			if (m_ad != null) m_ad.setVisibility(View.INVISIBLE);
			if (m_appc != null) m_appc.setVisibility(View.VISIBLE);		    	
	    }
	}

	/** Called when a key is first pressed */
	public boolean doKeyDown(int keyCode, KeyEvent event)
	{
		// Screens are asked in this fixed order, and the first one that returns true consumes the
		// key.
		if(m_uiSplashScreen.doKeyDown(keyCode, event) == true)
			return true;
		if(m_uiMainMenu.doKeyDown(keyCode, event) == true)
			return true;
		if(m_uiRanking.doKeyDown(keyCode, event) == true)
			return true;
		if(m_uiHelp.doKeyDown(keyCode, event) == true)
			return true;
		if(m_uiSetting.doKeyDown(keyCode, event) == true)
			return true;
		if(m_gameMain.doKeyDown(keyCode, event) == true)
			return true;
		return false;
	}

	public void free() {
		m_uiSplashScreen.free();
		m_uiMainMenu.free();
		m_uiRanking.free();
		m_uiHelp.free();
		m_uiSetting.free();
	}
}
