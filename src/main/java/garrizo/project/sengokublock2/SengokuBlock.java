/*
 * Activity that builds the game: it creates Game and GameInterface, links them to each other and
 * to the screen views from the layout, and sets up the accelerometer, OpenFeint and a banner ad
 * chosen by locale. Lifecycle calls are forwarded: onPause pauses the game and stops sensor
 * updates, onResume unpauses and re-registers them, onDestroy stops the ad refresh and frees game
 * data. A handler calls updateAds once a second, strong shakes become shockBall calls, and three
 * reusable dialogs handle name entry for the ranking, a notice, and a yes/no prompt that returns
 * to the main menu.
 */
package garrizo.project.sengokublock2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.tapfortap.AdView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.nend.android.NendAdView;

import garrizo.project.loggingsystem.LoggingSystem;

public class SengokuBlock extends Activity implements AdWhirlLayout.AdWhirlInterface, AdView.AdViewListener{

    /**
     * Static, so it is shared by every instance of this activity; it is initialised in onCreate
     * and freed in onDestroy.
     */
    public static ComponentRes m_componentRes = new ComponentRes();
    
    private Game m_game;
    private GameInterface m_gameInterface;
    
    private MyDialog dialog = null;
    private MyAlertDialog alertDialog = null;
    private MyYesNoDialog m_yesNoDialog = null;
    
    /**
     * False until the first onResume ends, so GameInterface.unpause can tell the first start from
     * a later resume.
     */
    private Boolean m_startedFlag = false;

    public LoggingSystem m_loggingSystem = null;
    
    // Sensorに関する情報を保持するクラス
    public SensorManager m_sensorManager;
    public Sensor m_sensor;
    /**
     * Low-pass filtered accelerometer values, starting at zero and updated in onSensorChanged.
     */
    public float[] gravity = new float[3];
    public boolean m_shakeFlag = false;
    
    AdWhirlLayout m_adWhirl = null;
    
    private final SensorEventListener mListener = new SensorEventListener(){
        
        public void onAccuracyChanged(Sensor sensor, int accuracy) { 
        }
        
        public void onSensorChanged(SensorEvent event) { 
            // ローパスフィルタで重力成分を分離し、残りを揺れとして扱う
            final float alpha = 0.9f;         
            // With alpha 0.9 each reading moves the estimate a tenth of the way: from 0, a reading
            // of 9.8 gives 0.98 and leaves a remainder of 8.82.
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            float linear_acceleration1 = event.values[0] - gravity[0];
            float linear_acceleration2 = event.values[1] - gravity[1];
            float linear_acceleration3 = event.values[2] - gravity[2];
            // Magnitude of the non-gravity part; only values above 10 count as a shake, so the
            // first resting reading (8.82 in the example) is not taken as one.
            double d = Math.sqrt(linear_acceleration1 * linear_acceleration1 + linear_acceleration2 * linear_acceleration2 + linear_acceleration3 * linear_acceleration3);
            if (d > 10.0){
                m_shakeFlag = true;
                // x is passed as it is, y with its sign flipped, and z as 0.
                m_game.shockBall(linear_acceleration1, -linear_acceleration2, 0);
            }
        }
    };
    
	/** -----------------------
	 * ハンドラ
	 * ------------------------- */
	 class SengokuRefreshHandler extends Handler {
        /**
         * Each message refreshes the ads and queues the next one, so a single message keeps the
         * cycle running every second until onDestroy removes it.
         */
        @Override
        public void handleMessage(Message msg) {
        	m_gameInterface.updateAds();
            sleep(1000);
        }
       
        public void sleep(long delayMillis) {
        	// Removing pending what-0 messages first keeps at most one refresh queued, even if
        	// sleep is called again before the last one fires.
        	this.removeMessages(0);
        	sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
	 
	 private SengokuRefreshHandler mHandler = new SengokuRefreshHandler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        m_componentRes.init(this.getResources());
        
        DisplayMetrics m_displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
        // Filled right after init, from the default display's densityDpi.
        m_componentRes.targetDensity = m_displaymetrics.densityDpi;

        // ゲームクラスの初期化
        m_game = new Game();
        m_game.m_res = getResources();
        m_game.m_activity = this;
        m_game.initGameData(this);
        m_game.initSoundManager(this);
        m_game.getMetrics();
        
        // ゲームインターフェースクラスの初期化
        m_gameInterface = new GameInterface();
        m_gameInterface.m_activity = this;
        m_gameInterface.m_game = m_game;
        // The two objects hold each other, and each screen view below gets both references before
        // its own init or initGraphics call.
        m_game.m_gameInterface = m_gameInterface;
        
        m_gameInterface.m_uiSplashScreen = (UISplashScreen)findViewById(R.id.UISplashScreen);
        m_gameInterface.m_uiSplashScreen.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiSplashScreen.m_game = m_game;
        m_gameInterface.m_uiSplashScreen.initGraphics();
        
        m_gameInterface.m_uiMainMenu = (UIMainMenu)findViewById(R.id.UIMainMenu);
        m_gameInterface.m_uiMainMenu.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiMainMenu.m_game = m_game;
        m_gameInterface.m_uiMainMenu.initGraphics();
        
        m_gameInterface.m_uiRanking = (UIRanking)findViewById(R.id.UIRanking);
        m_gameInterface.m_uiRanking.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiRanking.m_game = m_game;
        // The scroll view is set before init, and the content view is looked up only after init.
        m_gameInterface.m_uiRanking.m_scrollView = (ScrollView)findViewById(R.id.ranking);
        m_gameInterface.m_uiRanking.init();
        m_gameInterface.m_uiRanking.m_content = (UIRankingContent)findViewById(R.id.UIRankingContent);
        m_gameInterface.m_uiRanking.m_content.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiRanking.m_content.m_game = m_game;

        m_gameInterface.m_uiHelp = (UIHelp)findViewById(R.id.UIHelp);
        m_gameInterface.m_uiHelp.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiHelp.m_game = m_game;
        m_gameInterface.m_uiHelp.init();
        
        m_gameInterface.m_uiSetting = (UISetting)findViewById(R.id.UISetting);
        m_gameInterface.m_uiSetting.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiSetting.m_game = m_game;

        m_gameInterface.m_gameMain = (GameMain)findViewById(R.id.GameMain);
        m_gameInterface.m_gameMain.m_game = m_game;
        m_gameInterface.m_gameMain.m_gameInterface = m_gameInterface;

        // センサーマネージャの取得とセンサーのインスタンスの取得
        m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Fetched once here; listening starts in onResume and stops in onPause.
        m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);               
        
        // OpenFeint initialization
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
        OpenFeintSettings settings = new OpenFeintSettings("SengokuBlock", "YOUR_OPENFEINT_PRODUCT_KEY",
        		"YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID", options);
        OpenFeint.initialize(this, settings, new OpenFeintDelegate(){});
        
        // nendインタラクティブのセットアップ.
        String country = Locale.getDefault().toString();
		FrameLayout layout = (FrameLayout)findViewById(R.id.ad_layout);	        
		FrameLayout appc = (FrameLayout)findViewById(R.id.appc);		
        
		// Locale strings such as ja_JP select the nend banner and hand the appc frame to
		// GameInterface; every other locale gets an AdWhirl layout.
		if (country.startsWith("ja")){
			NendAdView adView = new NendAdView(this, NEND_SPOT_ID, NEND_API_KEY);
			layout.addView(adView);
			m_gameInterface.m_appc = appc;
        }else{
        	// AdWhirlのセットアップ.
            // Set expired timeout (5 mins)
            AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
            
            int diWidth = 320;
            int diHeight = 52;
            
            // Density is truncated to an int, so 1.5 becomes 1 and the banner is 320 by 52 px,
            // while 2.0 gives 640 by 104.
            int density = (int)getResources().getDisplayMetrics().density;
                        
            m_adWhirl = new AdWhirlLayout(this, SengokuBlock.MY_AD_WHIRL_KEY);
            m_adWhirl.setAdWhirlInterface(this);

            m_adWhirl.setMaxWidth(diWidth * density);
            m_adWhirl.setMaxHeight(diHeight * density);
            
            LinearLayout.LayoutParams adWhirlLayoutParams = new LinearLayout.LayoutParams(diWidth * density, diHeight * density);
            m_adWhirl.setGravity(Gravity.BOTTOM);
            layout.addView(m_adWhirl, adWhirlLayoutParams);        
            layout.invalidate();
        }
		
        // Set after both branches, so GameInterface gets the ad frame whichever ad type was
        // chosen.
        m_gameInterface.m_ad = layout;
        
        // 広告の定期更新を開始.
        mHandler.sleep(1000);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog modalDialog = null;
        // Each dialog is built once and reused; its content view and listeners are set again on
        // every call, and an unknown id returns null.
        switch(id) {
            case Game.EDIT_NAME_DIALOG_ID:
                if (dialog == null){
                	dialog = new MyDialog(this, R.style.Theme_CustomDialog);
                }
                dialog.setContentView(R.layout.edit_name_dialog);
                dialog.setTitle(getResources().getText(R.string.edit_name_dialog_title));
                
                Button btn = (Button)dialog.findViewById(R.id.dialog_btn_ok);
                // The dialog itself handles the OK click, the Enter key and text changes.
                btn.setOnClickListener(dialog);
                
                EditText nameField = (EditText)dialog.findViewById(R.id.input_name_field);
                nameField.setOnKeyListener(dialog);
                nameField.addTextChangedListener(dialog);
                
                modalDialog = dialog;
                break;
            case Game.START_GAME_ALERT_DIALOG_ID:
                if (alertDialog == null){
                	alertDialog = new MyAlertDialog(this, R.style.Theme_CustomDialog);
                }
                alertDialog.setContentView(R.layout.alert_text_dialog);
                
                btn = (Button)alertDialog.findViewById(R.id.dialog_btn_close);
                btn.setOnClickListener(alertDialog);
                
                modalDialog = alertDialog;
                break;
            case Game.ALERT_RETURN_DIALOG_ID:
                if (m_yesNoDialog == null){
                	m_yesNoDialog = new MyYesNoDialog(this, R.style.Theme_CustomDialog);
                }
                m_yesNoDialog.setContentView(R.layout.dialog_yes_no);
                m_yesNoDialog.setTitle(getResources().getText(R.string.alert_return_dialog_title));
                
                btn = (Button)m_yesNoDialog.findViewById(R.id.dialog_btn_yes);
                btn.setOnClickListener(m_yesNoDialog);
                btn = (Button)m_yesNoDialog.findViewById(R.id.dialog_btn_no);
                btn.setOnClickListener(m_yesNoDialog);
                
                modalDialog = m_yesNoDialog;
                break;
        }
        return modalDialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When GameInterface does not consume the key, the default handling still runs, but false
        // is returned whatever it yields.
        if (m_gameInterface.doKeyDown(keyCode, event)){
            return true;
        }else{
            super.onKeyDown(keyCode, event);
            return false;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        
        m_game.pause();
        
        // Sensorのリスナーおよび加速度センサーの登録解除.
        m_sensorManager.unregisterListener(mListener);
        
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        
        if (m_loggingSystem == null){
        	m_loggingSystem = new LoggingSystem();
        }
        // Login runs on every resume, with the LoggingSystem created on the first one.
        m_loggingSystem.login(this ,(ImageView)findViewById(R.id.ImageView01));
        
        m_game.unpause();
        
        // Receives false on the first resume and true afterwards, since the flag is set just
        // after.
        m_gameInterface.unpause(m_startedFlag);
        
        m_startedFlag = true;

        // Sensorのリスナーおよび加速度センサーの登録
        m_sensorManager.registerListener(mListener, m_sensor, SensorManager.SENSOR_DELAY_GAME);	
        
    }   

    @Override
    protected void onStop(){      
        super.onStop();
        // Hides every screen once the activity is no longer visible.
        m_gameInterface.hideAll();        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops the ad refresh, which would otherwise repost itself for ever.
        mHandler.removeMessages(0);
        
        // ゲーム関連のゲームデータを解放する.
        m_gameInterface.free();
        m_game.free();
        m_componentRes.free();
        // Only asks the VM to collect the freed game data; a collection is not guaranteed.
        System.gc();
    }   

    private static final String MY_AD_WHIRL_KEY= "YOUR_ADWHIRL_KEY";
	private static final String NEND_API_KEY= "YOUR_NEND_API_KEY";
	private static final int NEND_SPOT_ID= 0;
	
	@Override
	public void adWhirlGeneric() {
	}
	
    /**
     * Acts only when the AdWhirl layout exists, that is for non-ja locales; it replaces whatever
     * that layout shows with a 320 by 50 dp banner whose results arrive in didReceiveAd and
     * didFailToReceiveAd.
     */
    public void callTapForTap() {
    	if (m_adWhirl != null){
	    	int density = (int)getResources().getDisplayMetrics().density;
	    	int width = 320 * density;
	    	int height = 50 * density;
	    	
	    	AdView adView = new AdView(this);
	        adView.setListener(this);
	        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
	        adView.setLayoutParams(layoutParams);
	        adView.setAppId("YOUR_TAPFORTAP_APP_ID");
	        
	    	// Clear any views currently in the AdWhirl layout
	    	m_adWhirl.removeAllViewsInLayout();
	    	
	    	m_adWhirl.addView(adView);
	    	adView.loadAds();
    	}
    }
    
    class MyDialog extends Dialog implements View.OnClickListener, View.OnKeyListener, TextWatcher {

        public MyDialog(Context c, int theme) {
            super(c, theme);
            
        }
        
    	/**
    	 * Drops every character below 0x20, such as tab or newline, and keeps all others in order;
    	 * a line break between a and b leaves ab.
    	 */
    	public String removeCharacters( String input ) {
	        StringBuffer buff = new StringBuffer();
	 
	        for( int i = 0; i < input.length(); i++ ) {
	            char c = input.charAt( i );
	            if( c < 0x20 ) {
	                continue;
	            }
	            buff.append( c );
	        }
	        return buff.toString();
	    }

        @Override
        
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes Enter, so that key does nothing in the name field; other
            // keys pass through.
            return (keyCode == KeyEvent.KEYCODE_ENTER);            
        }
        
        public void close(){
        	 m_gameInterface.m_gameMain.startAnimation(GameMain.RANKING);        	
        }
        
        public void onClick(View v) {
            // Save player name to the ranking.
            EditText t = (EditText)findViewById(R.id.input_name_field);
        	// m_savedFlag stops a second click from adding the same score to the ranking again.
        	if (!m_game.m_savedFlag){
                m_game.m_savedFlag = true;
                 m_game.m_gameData.addRanking(t.getText().toString(), m_game.m_score);
            }
        	dialog.dismiss();
        	
        	close();        	
        }
        
        /**
         * Runs close when the dialog stops, so leaving it without OK still starts the ranking
         * animation.
         */
        public void onStop(){
        	close();
        }

		@Override
		public void afterTextChanged(Editable s) {
			EditText t = (EditText)findViewById(R.id.input_name_field);
			String text = t.getText().toString();
			
			// 全角は2、半角は1として数え、14を超えた分を切り捨てる
			int currLength = 0;
			int i = 0;
			int endI = 0;
			for (i=0; i < text.length() ; i++){
				StringBuffer f = new StringBuffer();
				f.append(text.charAt(i));
				String s2 = f.toString();
				if (s2.getBytes().length > 1){
					currLength += 2;
				}else{
					currLength += 1;
				}
				
				// Once past 14, endI becomes the current index, so after the loop it points at the
				// last character and only that one is cut.
				if (currLength > 14)
				{
					endI = i;
				}else{
					endI = i+1;
				}
			}
			
			
				if (currLength > 14){				
					StringBuffer sbuf = new StringBuffer();
					for (i = 0; i < endI; i++){
						char c = text.charAt(i);
						sbuf.append(c);
					}				
					// setText fires this watcher again, so pasted text that is too long is trimmed
					// one character per pass until it fits; the cursor then goes to the end.
					t.setText(sbuf.toString());
					t.setSelection(t.getText().length());
				
				}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

    }

    class MyAlertDialog extends Dialog implements View.OnClickListener  {

        public MyAlertDialog(Context c, int theme) {
            super(c, theme);
        }
        
        public void onClick(View v) {
        	// A click on its close button only dismisses it.
        	alertDialog.dismiss();        	
        }

        public void onStop(){
        }
    }
    
    class MyYesNoDialog extends Dialog implements View.OnClickListener  {

        public MyYesNoDialog(Context c) {
            super(c);   
        }
        
        public MyYesNoDialog(Context c, int theme) {
            super(c,theme);         
        }

        public int m_mode = 0;
        
        public void close(){
        }
        
        public void onClick(View v) {
        	
        	Button btnYes = (Button)findViewById(R.id.dialog_btn_yes);
        	Button btnNo = (Button)findViewById(R.id.dialog_btn_no);
        	// Yes leaves the round: stage becomes -1, the game view is hidden, the main menu is
        	// shown and the music stops.
        	if (v == btnYes){
                m_game.unpause();
                m_game.m_stage = -1;
                
                m_gameInterface.m_gameMain.Hide();
                m_gameInterface.m_uiMainMenu.Show();
                m_game.m_soundManager.stopMusic();
        	}else if (v == btnNo){
            	m_game.m_dialogFlag = false;
            	m_game.unpause();
            	m_gameInterface.m_gameMain.unpause();
        	}
        	dismiss();
        	close();
        }
        
        /**
         * Runs when the dialog stops, so closing it without a button also resumes play.
         */
        public void onStop(){
        	m_game.m_dialogFlag = false;
        	m_game.unpause();
        	m_gameInterface.m_gameMain.unpause();

        	close();
        }
        
    }
    
	@Override
	public void didFailToReceiveAd(String arg0) {
		if (m_adWhirl != null){
			m_adWhirl.rollover();
		}
	}

	@Override
	public void didReceiveAd() {
		// A received ad clears the rollover state and schedules the next rotation.
		if (m_adWhirl != null){
			m_adWhirl.adWhirlManager.resetRollover();
			m_adWhirl.rotateThreadedDelayed();
        }
	}	
    
}
