/*
 * Runs a touch-driven block-breaking game on Android: a stage state machine in m_stage decides
 * what doProcess updates, what doDraw paints and what doTouch accepts each frame. Physics runs in
 * a net.garmenia.raw World, and this object is registered as its collision listener, so ball hits
 * on lines, blocks and shields come back through collisionOccured during m_world.step(). Blocks,
 * drawn lines, shields, combo popups and sound live in manager objects that share this object's
 * public fields, and several of them reach back through a m_game reference. Setup order matters:
 * m_activity and m_res must be set, getMetrics or initGraphics must fill the display metrics and
 * create the bottom buttons, and initGameData must load settings before initGame, startStageSelect
 * and the per-frame calls run. Every screen-dependent position picks one of three layouts by
 * display height: at most 480, at least 569, or the middle range.
 */
package garrizo.project.sengokublock2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.Random;

import net.garmenia.math.ROVector2f;
import net.garmenia.math.Vector2f;
import net.garmenia.raw.Body;
import net.garmenia.raw.CollisionEvent;
import net.garmenia.raw.CollisionListener;
import net.garmenia.raw.Contact;
import net.garmenia.raw.StaticBody;
import net.garmenia.raw.World;
import net.garmenia.raw.collide.BoxCircleCollider;
import net.garmenia.raw.shapes.Box;
import net.garmenia.raw.shapes.Circle;

/**
 * Central game controller; the physics world calls collisionOccured on it from inside
 * m_world.step(), so collision handling always runs in the middle of a doProcess frame, before
 * doProcessBall.
 */
public class Game implements CollisionListener {

	/**
	 * draw duration
	 */
	public static final int ANIM_TIME = 1000;	
	
	/**
	 * fade time
	 * duration to show message in screen
	 */
	public static final int FADE_TIME = 1000;	
	
	
	/**
	 * game running
	 */
	public static final int START = 1;

	/**
	 * count down to start game
	 */	
	public static final int START_COUNT_DOWN = 3;
	
	/**
	 * game over - screen
	 */
	public static final int GAMEOVER = 2;	
	
	/**
	 * game - select stage
	 */	
	public static final int SELECT_STAGE = 7;	
	
	/**
	 * game - stage start
	 */	
	public static final int STAGE_START = 4;	
	
	/**
	 * game - pre clear 
	 */	
	public static final int PRE_CLEAR = 9;	
	
	/**
	 * game - level cleared
	 */		
	public static final int CLEAR = 5;
	
	/**
	 * game - ranking
	 */
	public static final int GAMEOVER2 = 6;
	
	/**
	 * game - finish game
	 */
	public static final int FINISH_GAME = 8;
	
	/**
	 * number of stage in a page
	 */
	public static final int STAGE_BUTTON_COUNT=30;
	
	/**
	 * gaming time - 2 mins
	 */
	public static final int GAME_TIME = 120000;
	
	/**
	 * game time ratio of level up
	 */	
	public static final float LEVEL_GAME_TIME_RATIO = 0.1f;
	
	/**
	 * dialog id of edit name
	 */
	public static final int EDIT_NAME_DIALOG_ID = 1;
	
	/**
	 * dialog id of game over
	 */
	public static final int GAME_OVER_DIALOG_ID = 2;
	
	/**
	 * dialog id of alert return to manu
	 */
	public static final int ALERT_RETURN_DIALOG_ID = 3;
	
	/**
	 * dialog id of start game
	 */
	public static final int START_GAME_ALERT_DIALOG_ID = 4;
	
	/**
	 * Shared random source for the next special block type, the chance that a special block
	 * spawns, and the sideways direction used when stuck balls are released.
	 */
	public static Random m_random = new Random(); 
	
	/**
	 * Filled by getMetrics or initGraphics; until then heightPixels is 0, so every layout test
	 * takes the smallest (at most 480) branch.
	 */
	public static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	
	/**
	 * Degrees-to-radians factor (pi divided by 180).
	 */
	public static float RADIAN = 0.0174532925f;
	
	/**
	 * Set back to false each time the name-entry dialog is opened from doTouchGameOver.
	 */
	public Boolean m_savedFlag = false;
	
	/**
	 * max level
	 */
	public static int MAX_LEVEL=60;
	
	/**
	 * ms - max duration of a slash to shoot the ball
	 */
	public static int SLASH_DURATION=500;
	
	/**
	 * ms - fade duration after a stage is selected
	 */
	public static int STAGE_DURATION=4000;
	
	/**
	 * number of special block types
	 */
	public static int SPECIAL_TYPE_COUNT=5;
	
	public Activity m_activity;
	
	public Resources m_res;
	
	/**
	 * paint for all draw function
	 */
	private Paint m_linePaint = new Paint();
	
	/**
	 * line manager
	 */
	public LineManager m_lineManager = new LineManager();
	
	/**
	 * line id just added 
	 */
	public int m_lineAdd=0;
	
	/**
	 * combo end display manager
	 */
	public ComboEndManager m_comboEndManager = new ComboEndManager();
	
	/**
	 * combo display manager
	 */
	public ComboManager[] m_comboManager = new ComboManager[20];
	
	/**
	 * ball is stick to block index 0 no stick
	 */
	public int[] m_stickBlockIndex = new int[Game.MAX_BALL_COUNT];
	
	/**
	 * Number of physics steps owed in the current frame; doProcess resets it and uses it to cap
	 * world steps at three per frame.
	 */
	public int m_count=0;
	
	/**
	 * physics world
	 */
	public World m_world = new World(new Vector2f(0.0f, 0.0f), 1);
	
	/**
	 * wall for garmenia
	 * 0 right
	 * 1 left
	 * 2 top
	 */
	private Body[] m_wallRigidBody = new Body[10];
	
	/**
	 * ball body
	 */
	private Body[] m_ballBody = new Body[Game.MAX_BALL_COUNT];
	
	/**
	 * ready to shoot ball
	 */
	public boolean m_shootBallFlag = false;	
	
	/**
	 * collider for garmenia
	 */
	public BoxCircleCollider m_collider = new BoxCircleCollider();  
	
	/**
	 * One-element contact buffer reused by m_collider.collide when fire balls are tested against
	 * blocks by hand in doProcessBall; its element is created in the constructor.
	 */
	public Contact[] m_contact = new Contact[1];
	
	/**
	 * current stage
	 */
	public int m_stage = -1;
	
	/**
	 * sub stage of different stage, used to different animation/duration
	 */
	public int m_subStage = 0;
	
	/**
	 * current level no
	 */
	public int m_level = 1;	
	
	
	/**
	 * Only grows, through addScore, which also hands out reserve balls each time it reaches
	 * m_addBallScore.
	 */
	public long m_score = 0;
	
	/**
	 * ball now can add if score >= it
	 */	
	public long m_addBallScore = 0;
	
	/**
	 * combo count of current ball shoot
	 */
	public int m_comboCount = 0;
	
	/**
	 * Balls held in reserve, not the ones on screen: addBall takes one for each normal or fire
	 * ball placed, while addScore thresholds and each cleared level give one back.
	 */
	public int m_ballCount = 0;
	/**
	 * Fire items in stock; spent by addBall for a type-2 ball or by the fire buttons converting a
	 * ball already on screen.
	 */
	public int m_ballFireCount = 0;
	
	/**
	 * ball types: 1 normal 2 fire
	 */
	public int[] m_ballType = new int[Game.MAX_BALL_COUNT];
	
	/**
	 * Set to 2 by doProcessPreClear when any fire ball was on screen at clear time, so initLevel
	 * places the next level's first ball as a fire ball.
	 */
	public int m_lastBallType = 1;
	
	/**
	 * id of current page in stage button
	 */
	public int m_currStagePage = 0;
	
	/**
	 * current special block type to appear
	 */
	public int m_specialTypeID=0;
	/**
	 * Milliseconds left of the slow effect; while positive getRequireBallSpeed returns the lowest
	 * speed, and doProcessSpecial calls endSpecialBlockFunction when it runs out.
	 */
	private long m_specialDuration=0;
	
	/**
	 * just get a special block, show icon in screen during this duration 
	 */
	public int m_specialBlockGetTypeID=0;
	
	/**
	 * ms
	 */	
	public int m_specialBlockGetDuration=0; 
	
	/**
	 * While true, canResumeMusic returns false, so unpause leaves the music paused.
	 */
	public boolean m_dialogFlag=false;
	
	/**
	 * When set, doProcess only refreshes the frame clock and doTouch ignores all input.
	 */
	public boolean m_pause = false;
	
	/**
	 * Cleared at the start of every doDraw.
	 */
	public boolean m_invalidateFlag = false;
	
	/**
	 * Stamped by startGame; m_endGameTime is stamped by doGameOver and doFinishGame.
	 */
	private long m_startGameTime;
	private long m_endGameTime;
	/**
	 * Zero means no previous frame yet, in which case updateFrameTime keeps the old
	 * m_frameDuration.
	 */
	private long m_lastFrameTime;
	/**
	 * Milliseconds between the last two updateFrameTime calls; every countdown in this class
	 * subtracts it once per doProcess.
	 */
	public long m_frameDuration;	
	/**
	 * Milliseconds between the last two doDraw calls, measured separately from the update clock.
	 */
	public long m_drawDuration;
	public long m_maxDuration;
	
	private long m_lastDrawTime;
	
	/**
	 * Countdown for the clear sequence: 1500 ms in PRE_CLEAR, then 1000 ms per CLEAR sub-stage.
	 */
	private long m_animDuration;
	
	/**
	 * ms - fade duration after a stage is selected
	 */
	private long m_stageDuration;
	/**
	 * Level clock, reset to GAME_TIME for each level; it drives the time bar and the time bonus at
	 * clear, and running it down to zero ends the game.
	 */
	public long m_durationLeft = GAME_TIME;
	/**
	 * Milliseconds since the last shot; getRequireBallSpeed picks a speed tier from it, so the
	 * ball speeds up the longer a shot stays in play.
	 */
	public long m_playDuration=0;  
	
	/**
	 * Fade-in time left after a level starts, counted from FADE_TIME down to zero; touches in
	 * STAGE_START are ignored until it reaches zero.
	 */
	private long m_startStageDuration;
	
	/**
	 * Finger position and time at ACTION_DOWN, compared on ACTION_UP to detect an upward slash
	 * that fires the ball.
	 */
	private float m_touchStartX=0;
	private float m_touchStartY=0;
	private long m_touchStartTime=0;
	
	/**
	 * phys duration
	 */
	private float m_physDuration=0;
	
	/**
	 * ms
	 */
	private long m_countDownTime = 3000;
	
	/**
	 * max ball count
	 */
	public static int MAX_BALL_COUNT=10;
	
	/**
	 * block manager
	 */
	public BlockManager m_blockManager = new BlockManager();
	
	/**
	 * shield manager
	 */
	public ShieldManager m_shieldManager = new ShieldManager();
	
	/**
	 * sound manager
	 */
	public SoundManager m_soundManager = new SoundManager();
	
	/**
	 * video graphics of background 
	 */
	public UIComponentAnimatedGraphics m_bg = null;
	
	/**
	 * One background per band of ten levels, loaded on demand by doDraw; nextLevel frees all six
	 * when a new band begins.
	 */
	public UIComponentAnimatedGraphics[] m_gameBG = new UIComponentAnimatedGraphics[6];
	
	public UIComponentAnimatedGraphics m_stageBG = null;
	
	public UIComponentAnimatedGraphics m_title = null;
	
	public UIComponentAnimatedGraphics m_innerBG = null;

	/**
	 * top title on game
	 */
	public UIComponentAnimatedGraphics m_mainTitle = null;
	
	/**
	 * bottom bar of game
	 */
	public UIComponentAnimatedGraphics m_mainBottomBar = null;
	
	/**
	 * game over message
	 */	
	public UIComponentAnimatedGraphics m_mainMessage = null;
	
	/**
	 * congratulation image to draw in game over
	 */
	public UIComponentAnimatedGraphics m_congratulation = null;
	
	/**
	 * Icons shown above the bottom bar for EFFECT_DURATION after a fire, line or shield block is
	 * collected, fading as the time runs down.
	 */
	public UIComponentAnimatedGraphics m_specialBlockGetFire=null;
	public UIComponentAnimatedGraphics m_specialBlockGetLine=null;
	public UIComponentAnimatedGraphics m_specialBlockGetShield=null;
	
	/**
	 * time bar
	 */
	public UITimeBar m_timeBar = new UITimeBar();
	
	/**
	 * ball graphics.
	 */
	public UIComponentAnimatedGraphics m_ball = null;
	/**
	 * Drawn in place of m_ball for type-2 balls; its animation advances only outside PRE_CLEAR.
	 */
	public UIComponentAnimatedGraphics m_ballFire = null;
	
	/**
	 * stage buttons
	 */
	public UIComponentButton[] m_stageButton = new UIComponentButton[STAGE_BUTTON_COUNT];
	
	/**
	 * button for stage clear
	 */
	public UIComponentButton[] m_stageClearButton = new UIComponentButton[STAGE_BUTTON_COUNT];
	
	/**
	 * button for stage lock
	 */
	public UIComponentButton[] m_stageLockButton = new UIComponentButton[STAGE_BUTTON_COUNT];
	
	/**
	 * Page arrows for the stage grid; each is drawn only when a further page exists in its
	 * direction.
	 */
	public UIComponentButton m_stageNextButton=null;
	public UIComponentButton m_stagePrevButton=null;
	
	/**
	 * Item buttons that take clicks; doDrawBottomBar draws the matching zero-stock variant below
	 * instead whenever the stock is empty.
	 */
	public UIComponentButton m_bottomShieldButton = null;
	public UIComponentButton m_bottomLineButton = null;
	public UIComponentButton m_bottomFireButton = null;
	
	/**
	 * Zero-stock look of the item buttons: same rectangle, one image for every state, and never
	 * tested for clicks.
	 */
	public UIComponentButton m_bottomShieldButton0 = null;
	public UIComponentButton m_bottomLineButton0 = null;
	public UIComponentButton m_bottomFireButton0 = null;
	
	/**
	 * static positions of all UI
	 */
	private static final Point[] ui_pos = {
		                 new Point(64,40),
		                 new Point(137,40),
		                 new Point(261,40),
		                 new Point(225,90),
		                 new Point(156,65),
		                 new Point(50,63),
		                 new Point(125,245),
		                 new Point(125,270),
		                 new Point(125,295),
		                 new Point(140,200),
		                 new Point(20,85),
		                 new Point(6,6),
		                 new Point(14,80),
		                 new Point(44,110),
		                 new Point(6,6),
		                 new Point(115,48),
		                 new Point(6,410),
		                 new Point(26,426),
		                 new Point(26,418),
		                 new Point(120,426),
		                 new Point(120,418),
		                 new Point(66,453),
		                 new Point(66,445),
		                 new Point(164,453),
		                 new Point(164,445),
		                 new Point(215,426),
		                 new Point(215,418),
		                 new Point(255,453),
		                 new Point(255,445),
		                 new Point(285,250),
		                 new Point(0,250),
		                 new Point(6,216),
		                 new Point(150,0),
		                 new Point(6,165),
		                 new Point(0,0)
	};
	
	/**
	 * Indices into ui_pos. Text drawn centred uses only the y of its entry, since x comes from
	 * screenWidth/2, and the bottom-bar entries use only x, since y comes from the layout.
	 */
	private static final int UI_LEVEL_POS_ID = 0;	
	private static final int UI_SCORE_POS_ID = 1;
	private static final int UI_COMBO_POS_ID = 2;
	private static final int UI_TIMEUSED_POS_ID = 3;
	private static final int UI_TIME_IMAGE_POS_ID = 4;
	private static final int UI_BALL_COUNT_POS_ID = 5;
	private static final int UI_CLEAR_POS_ID = 6;
	private static final int UI_TIME_LEFT_SCORE_POS_ID = 7;
	private static final int UI_RESULT_SCORE_POS_ID = 8;
	private static final int UI_GAME_OVER_POS_ID = 9;
	private static final int UI_FIRE_BALL_COUNT_POS_ID=10;
	private static final int UI_STAGE_TITLE_POS_ID=11;
	private static final int UI_STAGE_BG_POS_ID=12;
	private static final int UI_STAGE_START_POS_ID=13;
	private static final int UI_MAIN_TITLE_POS_ID=14;
	private static final int UI_TIMEBAR_POS_ID=15;
	private static final int UI_BOTTOM_BAR_POS_ID=16;
	
	private static final int UI_BOTTOM_SHIELD_POS_ID=17;
	private static final int UI_BOTTOM_SHIELD_POS_ID2=18;
	private static final int UI_BOTTOM_LINE_POS_ID=19;
	private static final int UI_BOTTOM_LINE_POS_ID2=20;
	
	private static final int UI_BOTTOM_SHIELD_TEXT_POS_ID=21;
	private static final int UI_BOTTOM_SHIELD_TEXT_POS_ID2=22;
	private static final int UI_BOTTOM_LINE_TEXT_POS_ID=23;
	private static final int UI_BOTTOM_LINE_TEXT_POS_ID2=24;
	
	private static final int UI_BOTTOM_FIRE_POS_ID=25;
	private static final int UI_BOTTOM_FIRE_POS_ID2=26;
	
	private static final int UI_BOTTOM_FIRE_TEXT_POS_ID=27;
	private static final int UI_BOTTOM_FIRE_TEXT_POS_ID2=28;
	
	private static final int UI_STAGE_NEXT_POS_ID=29;
	private static final int UI_STAGE_PREV_POS_ID=30;
	
	private static final int UI_MESSAGE_IMAGE_POS_ID=31;
	private static final int UI_SPECIAL_BLOCK_GET_POS_ID=32;
	
	private static final int UI_CONGRATULATION_IMAGE_POS_ID=33;
	
	/**
	 * Height kept free at the bottom of the screen; every bottom-bar, spawn, loss-line and shield
	 * y subtracts it from the screen height.
	 */
	public static int AD_BAR_HEIGHT = 50;
	/**
	 * Offsets from the bottom bar's top edge to its item-count text and to its buttons, one pair
	 * per layout.
	 */
	public static int BOTTOM_BAR_TEXT_OFFSET_Y = 40;
	public static int BOTTOM_BAR_BUTTON_OFFSET_Y = 15;
	public static int BOTTOM_BAR_TEXT_OFFSET_Y_480 = 28;
	public static int BOTTOM_BAR_BUTTON_OFFSET_Y_480 = 8;
	public static int BOTTOM_BAR_TEXT_OFFSET_Y_854 = 50;
	public static int BOTTOM_BAR_BUTTON_OFFSET_Y_854 = 18;	
	
	/**
	 * effection duration ms
	 */
	public static int EFFECT_DURATION=2000;
	/**
	 * Percent chance, indexed by special type minus SPECIAL_TYPE_BASE minus 1, that breaking a
	 * normal block spawns the pending special type; for example 30 means nextInt(100) must come
	 * out below 30.
	 */
	public static int[] SPECIAL_TYPE_PERCENTAGE = {
		20,30,10,10,30
	};
	
	/**
	 * Effect length per special type, with the same indexing; it is read only for TYPE_SLOW in
	 * startSpecialBlockFunction.
	 */
	public static int[] SPECIAL_TYPE_DURATION = {
		30000,0,0,0,0
	};
	
	/**
	 * Size of each stage button's touch and draw rectangle.
	 */
	private int STAGE_BUTTON_WIDTH = 41;
	private int STAGE_BUTTON_HEIGHT = 34;
	
	/**
	 * Grid pitch between stage buttons: slot 7 sits in column 2, row 1, so x = 44 + 2*48 = 140 and
	 * y = 110 + 58 = 168.
	 */
	private int STAGE_BUTTON_WIDTH2 = 48;
	private int STAGE_BUTTON_HEIGHT2 = 58;
	
	/**
	 * Size of the page arrows.
	 */
	private int STAGE_NEXT_BUTTON_WIDTH = 29;
	private int STAGE_NEXT_BUTTON_HEIGHT = 33;
	
	/**
	 * Bottom bar height per layout; with AD_BAR_HEIGHT it sets the bar's top edge, e.g. 533 - 71 -
	 * 50 = 412 on a 533-pixel middle-layout screen.
	 */
	private int BOTTOM_BAR_HEIGHT = 71;
	private int BOTTOM_BAR_HEIGHT_480 = 45;
	private int BOTTOM_BAR_HEIGHT_854 = 88;
	
	/**
	 * Ball sprite size; the physics circle has radius BALL_HEIGHT/2 = 5, and doDrawBall subtracts
	 * half of each size to centre the sprite on the body.
	 */
	private int BALL_WIDTH = 16;
	private int BALL_HEIGHT = 10;
	
	private int NEW_GAME_BUTTON_X = 10;
	private int NEW_GAME_BUTTON_Y = 10;
	private int NEW_GAME_BUTTON_WIDTH = 48;
	private int NEW_GAME_BUTTON_HEIGHT = 30;
	
	private int SHIELD_BUTTON_WIDTH = 80;
	private int SHIELD_BUTTON_HEIGHT = 40;
	private int SHIELD_BUTTON_HEIGHT_480 = 28;
	private int SHIELD_BUTTON_HEIGHT_854 = 56;
	
	private int LINE_BUTTON_WIDTH = 80; 
	private int LINE_BUTTON_HEIGHT = 40;
	private int LINE_BUTTON_HEIGHT_480 = 28;
	private int LINE_BUTTON_HEIGHT_854 = 56;
	
	private int FIRE_BUTTON_WIDTH = 80;
	private int FIRE_BUTTON_HEIGHT = 40;
	private int FIRE_BUTTON_HEIGHT_480 = 28;
	private int FIRE_BUTTON_HEIGHT_854 = 56;
	
	/**
	 * Block grid origin per layout, with the top wall's lower face per layout: initWall centres
	 * the 20-high wall box 10 above TOP_WALL_Y, so it spans TOP_WALL_Y-20 to TOP_WALL_Y.
	 */
	private int TOP_X=15;
	private int TOP_Y=72;
	private int TOP_WALL_Y = 72;
	
	private int TOP_Y_480=51;
	private int TOP_WALL_Y_480 = 51;
	
	private int TOP_Y_854=90;
	private int TOP_WALL_Y_854 = 90;
	
	/**
	 * SHIELD_X is the shield's left edge; SHIELD_OFFSET_Y places the shield 15 pixels above the
	 * bottom bar's top edge.
	 */
	private int SHIELD_X=7;
	private int SHIELD_Y=403;
	private int SHIELD_Y2=400;
	private int SHIELD_Y3=448;
	
	private int SHIELD_OFFSET_Y=-15;
	
	/**
	 * New balls appear at x 160, the middle of the 320-wide field, 30 pixels above the bottom bar:
	 * 533 - 71 - 50 - 30 = 382 on a 533-pixel middle-layout screen.
	 */
	private int BALL_X=160;
	private int BALL_Y_OFFSET=-30;
	
	/**
	 * Speed tiers in getRequireBallSpeed are 115 (140 - 30 + 5), 125, 140 and 155.
	 */
	private float BALL_SPEED = 140.0f;
	private float BALL_SPEED_DELTA = 15.0f;
	
	/**
	 * initial ball count
	 */
	private int INIT_BALL_COUNT = 3;
	
	/**
	 * block base score
	 */
	private int BLOCK_SCORE=100;
	
	/**
	 * ball add score
	 */
	private int ADD_BALL_SCORE=20000;
	/**
	 * Bonus points per whole second left at clear: 45800 ms left gives 45 * 10 = 450.
	 */
	private int TIME_BONUS_SCORE=10;
	
	/**
	 * not used now
	 */
	public int testDegree=0;
	
	/**
	 * game data
	 */
	public GameData m_gameData;
	
	/**
	 * Looked up in initGame and used only when the vibration setting is 1.
	 */
	public Vibrator m_vibrator;
	
	/**
	 * ref to game main interface
	 */
	public GameInterface m_gameInterface;	
	
	/**
	 * setup
	 */
	public Game()
	{
		// The managers need the back reference before any of their init or process calls.
		m_blockManager.m_game = this;
		m_shieldManager.m_game = this;
		
		m_linePaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		// Fills the contact buffer that doProcessBall passes to m_collider.
		m_contact[0] = new Contact();
	}
	
	/**
	 * init game
	 */
	public void initGame()
	{
		// -1 matches no stage, so until a stage is set doDraw paints only the background and
		// doProcess and doTouch do nothing.
		m_stage = -1;
		
		//init vars
		m_durationLeft = GAME_TIME;
		m_lastFrameTime=0;
		m_lastDrawTime = 0;
		m_level = 1;
		m_score = 0;
		//first extra ball after ADD_BALL_SCORE points
		m_addBallScore = ADD_BALL_SCORE;
		m_ballCount = INIT_BALL_COUNT;
		m_ballFireCount = 0;
		// Slot 0 holds the first ball of a level, and doTouchStageStart only converts it to fire
		// while it is type 1.
		m_ballType[0] = 1;
		m_pause = false;
		m_lastBallType=1;
		
		//init vibration
		m_vibrator = (Vibrator)m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		
		m_lineManager.init();
		m_blockManager.init();
		m_shieldManager.init();
		
		//init world
		m_world.clear();
		// Removing before adding keeps a repeated initGame, as restartGame does, from registering
		// this listener a second time.
		m_world.removeListener(this);
		m_world.addListener(this);
		
		// The buttons are created by initGraphics, so it has to run before initGame.
		m_bottomFireButton.disable();
		m_bottomShieldButton.disable();
		m_bottomLineButton.disable();
		
		m_bottomFireButton0.disable();
		m_bottomShieldButton0.disable();
		m_bottomLineButton0.disable();
	}
	
	/**
	 * init wall
	 */
	public void initWall()
	{
		//init wall
		//static object
		Box rightWallShape = new Box(20, 600);
		// The side walls are 20-wide boxes centred at x 330 and x -10, so their inner faces bound
		// a 0..320 field; restitution 1 keeps bounces elastic.
		m_wallRigidBody[0] = new StaticBody(rightWallShape);   
		m_wallRigidBody[0].setPosition(330, 300);
		m_wallRigidBody[0].setRestitution(1.0f); 
		m_world.add(m_wallRigidBody[0]);			
					
		Box leftWallShape = new Box(20, 600);
		m_wallRigidBody[1] = new StaticBody(leftWallShape);   
		m_wallRigidBody[1].setPosition(-10, 300);
		m_wallRigidBody[1].setRestitution(1.0f); 
		m_world.add(m_wallRigidBody[1]);			
		
		Box topWallShape = new Box(320, 20);
		m_wallRigidBody[2] = new StaticBody(topWallShape);   
		// The top wall box is centred 10 above the layout's TOP_WALL_Y, e.g. y 41 on the small
		// layout, spanning 31 to 51.
		if(m_displaymetrics.heightPixels <= 480){
			m_wallRigidBody[2].setPosition(320/2, TOP_WALL_Y_480-10);
		}else if(m_displaymetrics.heightPixels >= 569) {
			m_wallRigidBody[2].setPosition(320/2, TOP_WALL_Y_854-10);
		}else{
			m_wallRigidBody[2].setPosition(320/2, TOP_WALL_Y-10);
		}
		m_wallRigidBody[2].setRestitution(1.0f); 
		m_world.add(m_wallRigidBody[2]);					
	}
	
	/**
	 * init level
	 */
	public void initLevel()
	{
		int y;
		
		// Block positions are laid out by the block manager from the level number and the layout's
		// grid origin.
		if(m_displaymetrics.heightPixels <= 480){
			m_blockManager.initLevel(m_res,m_level,TOP_X, TOP_Y_480);
		}else if(m_displaymetrics.heightPixels >= 569) {
			m_blockManager.initLevel(m_res,m_level,TOP_X, TOP_Y_854);
		}else{
			m_blockManager.initLevel(m_res,m_level,TOP_X, TOP_Y);
		}
		
		m_comboCount=0;
		// nextInt(5) gives 0..4, so the pending special type is SPECIAL_TYPE_BASE+1 to
		// SPECIAL_TYPE_BASE+5, matching the 1-based indexing of SPECIAL_TYPE_PERCENTAGE.
		m_specialTypeID= m_random.nextInt(Game.SPECIAL_TYPE_COUNT) + 1 + GameObject.SPECIAL_TYPE_BASE;
		m_specialDuration = 0;
		m_specialBlockGetTypeID=0;
		
		
		//init ball
		initBall();
		
		m_comboEndManager.reset();
		
		for(int i=0; i<20; i++)
		{
			m_comboManager[i].reset();
		}
		
		// An empty reserve means no ball can be placed for the new level, so the game ends here.
		if(getTotalBallCount()==0)
		{
			//pl can't control ball
			m_ballCount--;
			
			doGameOver();
		}else
		{
			// Spawn height for the level's first ball, 30 above the bottom bar in each layout.
			if(m_displaymetrics.heightPixels <= 480){
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT + BALL_Y_OFFSET;
			}else if(m_displaymetrics.heightPixels >= 569) {
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT + BALL_Y_OFFSET;
			}else{
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT + BALL_Y_OFFSET;
			}
			addBall(BALL_X,y,m_lastBallType);
			
			// A fire spawn has already spent a fire item, so the button stays off; otherwise it is
			// enabled only while stock remains.
			if(m_lastBallType==2)
			{
				m_bottomFireButton.disable();
			}else
			{
				if(m_ballFireCount>0)
				{
					m_bottomFireButton.enable();
				}
			}
			
		}
	}
	
	/**
	 * init ball bodies
	 */
	public void initBall()
	{
		// Empties every slot, so the next addBall takes slot 0, which the stage-start fire button
		// and shootBall(0, ...) rely on.
		for(int i=0; i<MAX_BALL_COUNT; i++)
		{
			m_ballBody[i]=null;
			// a ball left stuck when the last game ended must not mark the new one
			m_stickBlockIndex[i]=0;
		}
	}
	
	/**
	 * go to next level
	 */
	public void nextLevel()
	{
		
		// The finished level is recorded before m_level changes.
		m_gameData.saveLevel(m_level);
		
		// Setting 0 here makes the increment below land on level 1: past the unlock limit with
		// unlocked levels not all cleared, or past MAX_LEVEL, play wraps to the first level.
		if(m_level>=GameData.UNLOCK_LEVEL&&!m_gameData.isAllUnlockLevelClear())
		{
			m_level=0;
		}else
		{		
			if(m_level>=MAX_LEVEL)
			{
				m_level=0;
			}
		}
		
		m_durationLeft = GAME_TIME;
		
		m_level++;
		
		// Lines and blocks are removed from the world; walls and shields stay, so initWall is not
		// needed again.
		m_lineManager.reset(m_world);
		m_blockManager.reset(m_world);
		m_comboEndManager.reset();
		
		for(int i=0; i<20; i++)
		{
			m_comboManager[i].reset();
		}
		
		// One bonus reserve ball per cleared level; the fire refund is spent again right away when
		// initLevel places a type-2 ball, so the fire stock ends up unchanged.
		m_ballCount++;	
		//last ball fire should be added back	
		if(m_lastBallType==2)
		{
			m_ballFireCount++;
		}
		
		// initLevel runs before the stage changes, so the new blocks and ball exist when the
		// STAGE_START fade begins.
		initLevel();
		
		m_stage = STAGE_START;
		m_startStageDuration = FADE_TIME;
		
		System.gc();
		
		//free the background graphics every 10 levels
		if((this.m_level-1)%10==0)
		{
			int i;
			for(i=0; i<6; i++)
			{
				if(m_gameBG[i]!=null)
				{
					m_gameBG[i].free();
				}
				m_gameBG[i]=null;
			}
		}
	}
	
	/**
	 * init sound manager 
	 */
	public void initSoundManager(Context c)
	{
		m_soundManager.init(c);
	}
	
	/**
	 * start a new game
	 */
	public void startGame()
	{
		// START makes doProcessDurationLeft run the level clock.
		m_stage = START;
		// Resets the frame clock so the first START frame measures only from this moment.
		updateFrameTime();
		m_startGameTime = System.currentTimeMillis();
		m_endGameTime = 0;
		
		System.gc();
	}
	
	/**
	 * start count down
	 */
	public void startCountDown()
	{
		m_stage = START_COUNT_DOWN;
		updateFrameTime();
		// The countdown runs from 3000 ms in doProcessCountDown.
		m_countDownTime = 3000;
	}
	
	/**
	 * show select stage
	 */
	public void startStageSelect()
	{
		m_stage = SELECT_STAGE;
		// Zero means no stage has been picked yet; a pick sets it to STAGE_DURATION and
		// doProcessSelectStage calls startStage when it runs out.
		m_stageDuration=0;	
		this.updateFrameTime();
	}
	
	/**
	 * start stage
	 */
	public void startStage()
	{
		m_stage = STAGE_START;
		// initGame's world clear removed the walls, so they are added again before the level is
		// built.
		initWall();
		initLevel();
		
		if(m_ballFireCount>0)
		{
			m_bottomFireButton.enable();
		}
		// Starts the fade-in that doDrawBlockManager, doDrawBall and doDrawStageStart turn into
		// alpha.
		m_startStageDuration = FADE_TIME;
	}
	
	
	/**
	 * restart game
	 */
	public void restartGame()
	{
		// Blocks are taken out of the world before initGame clears it and resets every manager.
		m_blockManager.reset(m_world);
		m_shieldManager.reset();
		initGame();
		startStageSelect();
		
	}
	
	/**
	 * get display metrics
	 */
	public void getMetrics()
	{
		// Fills the shared metrics that every layout branch reads.
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
	}	
	
	/**
	 * init graphics
	 */
	public void initGraphics()
	{
		// m_bg serves as the loaded marker: every graphic and button below is created together
		// with it, and free and initGame assume they all exist whenever it is non-null.
		if(m_bg==null)	
		{
			int i;
			int y;
			
			m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
			
			m_bg=new UIComponentAnimatedGraphics();
			// The small layout passes 160 as the last argument where the other layouts pass 240.
			m_bg.init(m_res, R.array.mainBG, 240);
		
			m_stageBG=new UIComponentAnimatedGraphics();
			m_stageBG.init(m_res, R.array.stageBG, 240);
			
			m_title=new UIComponentAnimatedGraphics();
			m_title.init(m_res, R.array.stageTitle, 240);
			
			m_innerBG=new UIComponentAnimatedGraphics();
			m_innerBG.init(m_res, R.array.innerBG, 240);
			
			m_mainTitle=new UIComponentAnimatedGraphics();
			if(m_displaymetrics.heightPixels <= 480){
				m_mainTitle.init(m_res, R.array.mainTitle480, 160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_mainTitle.init(m_res, R.array.mainTitle854, 240);
			}else{
				m_mainTitle.init(m_res, R.array.mainTitle, 240);
			}
			
			m_mainBottomBar=new UIComponentAnimatedGraphics();
			if(m_displaymetrics.heightPixels <= 480){
				m_mainBottomBar.init(m_res, R.array.mainBottomBar480, 160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_mainBottomBar.init(m_res, R.array.mainBottomBar854, 240);
			}else{
				m_mainBottomBar.init(m_res, R.array.mainBottomBar, 240);
			}
			
			m_mainMessage=new UIComponentAnimatedGraphics();
			m_mainMessage.init(m_res, R.array.mainMessageBack, 240);
			
			m_congratulation=new UIComponentAnimatedGraphics();
			m_congratulation.init(m_res, R.array.congratulation, 240);
			
			m_specialBlockGetFire=new UIComponentAnimatedGraphics();
			m_specialBlockGetFire.init(m_res, R.array.specialBlockGetFire, 240);
			
			m_specialBlockGetLine=new UIComponentAnimatedGraphics();
			m_specialBlockGetLine.init(m_res, R.array.specialBlockGetLine, 240);
			
			m_specialBlockGetShield=new UIComponentAnimatedGraphics();
			m_specialBlockGetShield.init(m_res, R.array.specialBlockGetShield, 240);
			
			m_ball=new UIComponentAnimatedGraphics();
			m_ball.init(m_res, R.array.ball, 240);
			
			m_ballFire=new UIComponentAnimatedGraphics();
			m_ballFire.init(m_res, R.array.ballfire, 240);						
			
			// Top edge of the item buttons: on a 533-pixel middle-layout screen, 533 - 71 - 50 +
			// 15 = 427.
			if(m_displaymetrics.heightPixels <= 480){
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT +BOTTOM_BAR_BUTTON_OFFSET_Y_480;
			}else if(m_displaymetrics.heightPixels >= 569) {
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT + BOTTOM_BAR_BUTTON_OFFSET_Y_854;
			}else{
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT +BOTTOM_BAR_BUTTON_OFFSET_Y;
			}
			m_bottomShieldButton = new UIComponentButton();
			
			// The zero-stock twin shares the live button's rectangle and uses one image for all
			// four states.
			m_bottomShieldButton0 = new UIComponentButton();
			
			if(m_displaymetrics.heightPixels <= 480){
				m_bottomShieldButton.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT_480);
				m_bottomShieldButton.initGraphics(m_res, 
	                      R.array.mainBottomShieldn480, R.array.mainBottomShieldo480,
		                  R.array.mainBottomShieldd480, R.array.mainBottomShielddisable480,160);
				
				m_bottomShieldButton0.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT_480);
				
				m_bottomShieldButton0.initGraphics(m_res, 
	                      R.array.mainBottomShield0480, R.array.mainBottomShield0480,
		                  R.array.mainBottomShield0480, R.array.mainBottomShield0480,160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_bottomShieldButton.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT_854);
				m_bottomShieldButton.initGraphics(m_res, 
	                      R.array.mainBottomShieldn854, R.array.mainBottomShieldo854,
		                  R.array.mainBottomShieldd854, R.array.mainBottomShielddisable854,240);
				
				m_bottomShieldButton0.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT_854);
				
				m_bottomShieldButton0.initGraphics(m_res, 
	                      R.array.mainBottomShield0854, R.array.mainBottomShield0854,
		                  R.array.mainBottomShield0854, R.array.mainBottomShield0854,240);
			}else{
				m_bottomShieldButton.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT);
				m_bottomShieldButton.initGraphics(m_res, 
	                      R.array.mainBottomShieldn, R.array.mainBottomShieldo,
		                  R.array.mainBottomShieldd, R.array.mainBottomShielddisable,240);
				
				m_bottomShieldButton0.init(ui_pos[UI_BOTTOM_SHIELD_POS_ID].x, y,SHIELD_BUTTON_WIDTH,SHIELD_BUTTON_HEIGHT);
				
				m_bottomShieldButton0.initGraphics(m_res, 
	                      R.array.mainBottomShield0, R.array.mainBottomShield0,
		                  R.array.mainBottomShield0, R.array.mainBottomShield0,240);
			}
			
			
			m_bottomLineButton = new UIComponentButton();
			m_bottomLineButton0 = new UIComponentButton();
			if(m_displaymetrics.heightPixels <= 480){
				m_bottomLineButton.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT_480);
				m_bottomLineButton.initGraphics(m_res, 
	                      R.array.mainBottomLinen480, R.array.mainBottomLineo480,
		                  R.array.mainBottomLined480, R.array.mainBottomLinedisable480,160);
				
				m_bottomLineButton0.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT_480);
				
				m_bottomLineButton0.initGraphics(m_res, 
	                      R.array.mainBottomLine0480, R.array.mainBottomLine0480,
		                  R.array.mainBottomLine0480, R.array.mainBottomLine0480,160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_bottomLineButton.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT_854);
				m_bottomLineButton.initGraphics(m_res, 
	                      R.array.mainBottomLinen854, R.array.mainBottomLineo854,
		                  R.array.mainBottomLined854, R.array.mainBottomLinedisable854,240);
				
				m_bottomLineButton0.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT_854);
				
				m_bottomLineButton0.initGraphics(m_res, 
	                      R.array.mainBottomLine0854, R.array.mainBottomLine0854,
		                  R.array.mainBottomLine0854, R.array.mainBottomLine0854,240);
			}else{
				m_bottomLineButton.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT);
				m_bottomLineButton.initGraphics(m_res, 
	                      R.array.mainBottomLinen, R.array.mainBottomLineo,
		                  R.array.mainBottomLined, R.array.mainBottomLinedisable,240);
				
				m_bottomLineButton0.init(ui_pos[UI_BOTTOM_LINE_POS_ID].x, y,LINE_BUTTON_WIDTH,LINE_BUTTON_HEIGHT);
				
				m_bottomLineButton0.initGraphics(m_res, 
	                      R.array.mainBottomLine0, R.array.mainBottomLine0,
		                  R.array.mainBottomLine0, R.array.mainBottomLine0,240);
			}
			
			
			m_bottomFireButton = new UIComponentButton();
			m_bottomFireButton0 = new UIComponentButton();
			if(m_displaymetrics.heightPixels <= 480){
				m_bottomFireButton.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT_480);
				m_bottomFireButton.initGraphics(m_res, 
	                      R.array.mainBottomFiren480, R.array.mainBottomFireo480,
		                  R.array.mainBottomFired480, R.array.mainBottomFiredisable480,160);
				
				m_bottomFireButton0.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT_480);
				
				m_bottomFireButton0.initGraphics(m_res, 
	                      R.array.mainBottomFire0480, R.array.mainBottomFire0480,
		                  R.array.mainBottomFire0480, R.array.mainBottomFire0480,160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_bottomFireButton.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT_854);
				m_bottomFireButton.initGraphics(m_res, 
	                      R.array.mainBottomFiren854, R.array.mainBottomFireo854,
		                  R.array.mainBottomFired854, R.array.mainBottomFiredisable854,240);
				
				m_bottomFireButton0.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT_854);
				
				m_bottomFireButton0.initGraphics(m_res, 
	                      R.array.mainBottomFire0854, R.array.mainBottomFire0854,
		                  R.array.mainBottomFire0854, R.array.mainBottomFire0854,240);
			}else{
				m_bottomFireButton.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT);
				m_bottomFireButton.initGraphics(m_res, 
	                      R.array.mainBottomFiren, R.array.mainBottomFireo,
		                  R.array.mainBottomFired, R.array.mainBottomFiredisable,240);
				
				m_bottomFireButton0.init(ui_pos[UI_BOTTOM_FIRE_POS_ID].x, y,FIRE_BUTTON_WIDTH,FIRE_BUTTON_HEIGHT);
				
				m_bottomFireButton0.initGraphics(m_res, 
	                      R.array.mainBottomFire0, R.array.mainBottomFire0,
		                  R.array.mainBottomFire0, R.array.mainBottomFire0,240);
			}
			
			int x;
			// 30 slots in a 5-column by 6-row grid: column i%5, row i/5.
			for(i=0; i<Game.STAGE_BUTTON_COUNT; i++)
			{
				x=ui_pos[UI_STAGE_START_POS_ID].x+(i%5)*STAGE_BUTTON_WIDTH2;
				y=ui_pos[UI_STAGE_START_POS_ID].y+(i/5)*STAGE_BUTTON_HEIGHT2;
				
				m_stageButton[i]=new UIComponentButton();
				m_stageButton[i].init(x,y,STAGE_BUTTON_WIDTH,STAGE_BUTTON_HEIGHT);
				m_stageButton[i].initGraphics(m_res, 
		                      R.array.stagebutton, R.array.stagebutton,
			                  R.array.stagebutton, R.array.stagebutton,240);
				// Cleared and locked variants share each slot's rectangle; doDrawSelectStage draws
				// exactly one of the three per slot.
				m_stageClearButton[i]=new UIComponentButton();
				m_stageClearButton[i].init(x,y,STAGE_BUTTON_WIDTH,STAGE_BUTTON_HEIGHT);
				m_stageClearButton[i].initGraphics(m_res, 
			                  R.array.stagebuttonclear, R.array.stagebuttonclear,
				              R.array.stagebuttonclear, R.array.stagebuttonclear,240);
				m_stageLockButton[i]=new UIComponentButton();
				m_stageLockButton[i].init(x,y,STAGE_BUTTON_WIDTH,STAGE_BUTTON_HEIGHT);
				m_stageLockButton[i].initGraphics(m_res, 
					                 R.array.stagebuttonlock, R.array.stagebuttonlock,
						             R.array.stagebuttonlock, R.array.stagebuttonlock,240);
			}
			
			m_stageNextButton=new UIComponentButton();
			m_stageNextButton.init(ui_pos[UI_STAGE_NEXT_POS_ID].x, ui_pos[UI_STAGE_NEXT_POS_ID].y,STAGE_NEXT_BUTTON_WIDTH,STAGE_NEXT_BUTTON_HEIGHT);
			m_stageNextButton.initGraphics(m_res, 
	                              R.array.stageNextButton, R.array.stageNextButton,
		                          R.array.stageNextButton, R.array.stageNextButton,240);
			
			
			m_stagePrevButton=new UIComponentButton();
			m_stagePrevButton.init(ui_pos[UI_STAGE_PREV_POS_ID].x, ui_pos[UI_STAGE_PREV_POS_ID].y,STAGE_NEXT_BUTTON_WIDTH,STAGE_NEXT_BUTTON_HEIGHT);
			m_stagePrevButton.initGraphics(m_res, 
	                              R.array.stagePrevButton, R.array.stagePrevButton,
		                          R.array.stagePrevButton, R.array.stagePrevButton,240);
			
			// The time bar moves 13 up on small screens and 8 down on large ones, with art sized
			// for each layout.
			if(m_displaymetrics.heightPixels <= 480){
				m_timeBar.setPos(ui_pos[UI_TIMEBAR_POS_ID].x, ui_pos[UI_TIMEBAR_POS_ID].y - 13);
				m_timeBar.initGraphics(m_res, R.array.timeBarBG480, R.drawable.timebar_max_45,160);
			}else if(m_displaymetrics.heightPixels >= 569) {
				m_timeBar.setPos(ui_pos[UI_TIMEBAR_POS_ID].x, ui_pos[UI_TIMEBAR_POS_ID].y + 8);
				m_timeBar.initGraphics(m_res, R.array.timeBarBG854, R.drawable.timebar_max_135,240);
			}else{
				m_timeBar.setPos(ui_pos[UI_TIMEBAR_POS_ID].x, ui_pos[UI_TIMEBAR_POS_ID].y);
				m_timeBar.initGraphics(m_res, R.array.timeBarBG, R.drawable.timebar_max,240);
			}
			
			
			m_lineManager.initGraphics(m_res, R.array.line);
			m_comboEndManager.initGraphics(m_res, R.array.combo, R.array.combo0);
			
			
			// A pool of 20 per-block combo popups; addComboDisplay takes the first idle one.
			for(i=0; i<20; i++)
			{
				m_comboManager[i]=new ComboManager();
				m_comboManager[i].initGraphics(m_res, R.array.combox,R.array.combo0_s);
			}
			// The combo total popup is anchored 10 pixels from the right edge and 20 above the
			// bottom bar.
			if(m_displaymetrics.heightPixels <= 480){
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT;
			}else if(m_displaymetrics.heightPixels >= 569) {
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT;
			}else{			
				y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT;
			}
			
			m_comboEndManager.setPos(m_displaymetrics.widthPixels-10, y-20);
		}
	}
	
	/**
	 * Must run before any play code, since sound, vibration, rankings and level progress are all
	 * read from m_gameData.
	 */
	public void initGameData(Context c)
	{
		m_gameData=new GameData(c);
		m_gameData.loadUserData();
		m_gameData.loadLevel();
		
	}
	
	/**
	 * free graphic memory
	 */
	public void free()
	{		

		// Skipped when graphics were never loaded.
		if(m_bg!=null)	
		{
			int i;
			
			m_bg.free();
			
			m_stageBG.free();
			
			// Slots are also nulled, so doDraw reloads the background if drawing continues.
			for(i=0; i<6; i++)
			{
				if(m_gameBG[i]!=null)
				{
					m_gameBG[i].free();
				}
				m_gameBG[i]=null;
			}
			
			m_ball.free();
			m_ballFire.free();
			
			m_title.free();
			m_mainTitle.free();
			m_mainBottomBar.free();
			m_mainMessage.free();
			m_congratulation.free();
			m_specialBlockGetFire.free();
			m_specialBlockGetLine.free();
			m_specialBlockGetShield.free();
			m_innerBG.free();						
			
			m_bottomShieldButton.free();
			m_bottomLineButton.free();
			m_bottomFireButton.free();
			
			m_bottomShieldButton0.free();
			m_bottomLineButton0.free();
			m_bottomFireButton0.free();
			
			for(i=0; i<Game.STAGE_BUTTON_COUNT; i++)
			{
				m_stageButton[i].free();
				m_stageClearButton[i].free();
				m_stageLockButton[i].free();
			}
			
			m_stageNextButton.free();
			m_stagePrevButton.free();
			
			
			m_soundManager.free();
			
			System.gc();
		}
	}
	
	/**
	 * main drawing procedure.
	 */
	public void doDraw(Canvas canvas,int screenWidth,int screenHeight)
	{
		// The paint is shared by every helper, so colour, size and alignment are reset at the
		// start of each frame.
		m_invalidateFlag=false;
		
		long currTime=System.currentTimeMillis();
		
		//update draw duration
		if(m_lastDrawTime>0)
		{
			// Stays at its previous value on the first frame, when no earlier draw time exists.
			m_drawDuration = (currTime-m_lastDrawTime);
		}
		m_lastDrawTime = currTime;
		
		m_linePaint.setAntiAlias(true);
		m_linePaint.setARGB(255, 255, 255, 255);    
	   
		m_linePaint.setTextSize(12);
		m_linePaint.setTextAlign(Paint.Align.LEFT); 
		
		// The background changes every 10 levels and repeats after 6. Levels 1-10 use 0, 11-20 use
		// 1, and 61 would use 0 again. It is loaded lazily here, using resource ids that follow
		// stageBG1 in order.
		int bgIndex=(m_level-1)/10%6;
		if(m_gameBG[bgIndex]==null)
		{
			m_gameBG[bgIndex]=new UIComponentAnimatedGraphics();
			m_gameBG[bgIndex].init(m_res, R.array.stageBG1+bgIndex, 240);
		}
		m_gameBG[bgIndex].draw(canvas, 0, 0,screenWidth,screenHeight, m_linePaint,false);
	   
		// START, STAGE_START and PRE_CLEAR draw the full playfield with balls, lines and combo
		// popups; game-over and finish screens show blocks and shields without balls; the
		// countdown shows only the status bar.
		switch(m_stage)
		{
			case GAMEOVER:   
			case GAMEOVER2:
				doDrawStatus(canvas,screenWidth,screenHeight);
				
				// Blocks are drawn at full opacity behind the game-over message.
				m_blockManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint,255);
				m_shieldManager.doDraw(canvas, screenWidth,screenHeight, m_linePaint);
			   
				doDrawBottomBar(canvas, screenWidth, screenHeight);
			   
				doDrawGameOver(canvas,screenWidth,screenHeight);
				break;   
			case START:   
			case STAGE_START:  
			case PRE_CLEAR:
				doDrawStatus(canvas,screenWidth,screenHeight);
				
				doDrawBlockManager(canvas, screenWidth, screenHeight);
				   
				   
				m_shieldManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint);
				   
				doDrawBall(canvas, screenWidth, screenHeight);
			   
				m_lineManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint);
			   
				m_comboEndManager.doDraw(canvas, screenWidth,screenHeight, m_linePaint);
			   
				for(int i=0; i<20; i++)
				{
					m_comboManager[i].doDraw(canvas, screenWidth,screenHeight, m_linePaint);
				}
				   
				doDrawBottomBar(canvas, screenWidth, screenHeight);
			   
				// Only STAGE_START adds the fading message on top of the playfield.
				if(m_stage==STAGE_START)
				{
					doDrawStageStart(canvas,screenWidth,screenHeight);
				}
				break;
			case START_COUNT_DOWN:
				doDrawStatus(canvas,screenWidth,screenHeight);
				break;
			case CLEAR:
				doDrawStatus(canvas,screenWidth,screenHeight);
				
				doDrawClear(canvas,screenWidth,screenHeight);
				   
				doDrawBottomBar(canvas, screenWidth, screenHeight);
				break;   
			case SELECT_STAGE:
				doDrawSelectStage(canvas,screenWidth,screenHeight);
				break; 
			case FINISH_GAME:
				doDrawStatus(canvas,screenWidth,screenHeight);
			   
				m_blockManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint,255);
			   
				m_shieldManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint);

				doDrawBottomBar(canvas, screenWidth, screenHeight);
			   
				doDrawFinishGame(canvas,screenWidth,screenHeight);
				break;
		}   
	}   
	
	private void doDrawBlockManager(Canvas canvas,int screenWidth,int screenHeight)
	{
		int alpha=255;
		// Fade-in alpha: with 750 ms of the 1000 ms fade left, 750*255/1000 = 191, so alpha is 255
		// - 191 = 64.
		if(this.m_stage==Game.STAGE_START&&m_startStageDuration>0)
		{
			alpha=255-(int)(m_startStageDuration*255/FADE_TIME);
		}
		m_linePaint.setAlpha(alpha);
		
		m_blockManager.doDraw(canvas,screenWidth,screenHeight, m_linePaint,alpha);
		// Opacity is restored so later drawing this frame is not faded.
		m_linePaint.setAlpha(255);
	}
	
	/**
	 * draw stage start stage
	 * @param canvas
	 * @param screenWidth
	 * @param screenHeight
	 */
	private void doDrawStageStart(Canvas canvas,int screenWidth,int screenHeight)
	{
		int alpha=255;
		// Same fade ramp as the blocks, so the message appears in step with them.
		if(m_startStageDuration>0)
		{
			alpha=255-(int)(m_startStageDuration*255/FADE_TIME);
		}
		m_linePaint.setAlpha(alpha);
		
		m_mainMessage.draw(canvas, ui_pos[UI_MESSAGE_IMAGE_POS_ID].x, ui_pos[UI_MESSAGE_IMAGE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
	    
		
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(24);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		String tmpStr = (String) m_res.getText(R.string.stage_start_text);
	    // The text is centred horizontally, 55 pixels below the top of the message image.
	    canvas.drawText(tmpStr, 0, tmpStr.length(), screenWidth/2, ui_pos[UI_MESSAGE_IMAGE_POS_ID].y+55, m_linePaint);
	    
	    m_linePaint.setAlpha(255);
	}
	private void doDrawBall(Canvas canvas,int screenWidth,int screenHeight)
	{
		ROVector2f v;
		int alpha=255;
		if(this.m_stage==Game.STAGE_START&&m_startStageDuration>0)
		{
			alpha=255-(int)(m_startStageDuration*255/FADE_TIME);
		}
		
		m_linePaint.setAlpha(alpha);
		for(int i=0; i<MAX_BALL_COUNT; i++)
		{
			if(m_ballBody[i]!=null)
			{
				// Body positions are circle centres, so half the sprite size (8 and 5) is
				// subtracted to get the top-left corner.
				v=m_ballBody[i].getPosition();
				
				// Type 2 uses the fire sprite; types 1 and 3 share the plain sprite.
				if(m_ballType[i]==2)
				{
					m_ballFire.draw(canvas, v.getX()-BALL_WIDTH/2, v.getY()-BALL_HEIGHT/2,screenWidth,screenHeight, m_linePaint,false);
				}else
				{
					m_ball.draw(canvas, v.getX()-BALL_WIDTH/2, v.getY()-BALL_HEIGHT/2,screenWidth,screenHeight, m_linePaint,false);
				}
			}
		}
			
		m_linePaint.setAlpha(255);
	}
	
	private void doDrawGameOver(Canvas canvas,int screenWidth,int screenHeight)
	{
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(24);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setARGB(255, 255, 255, 255);
		
		m_mainMessage.draw(canvas, ui_pos[UI_MESSAGE_IMAGE_POS_ID].x, ui_pos[UI_MESSAGE_IMAGE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
	
	    String tmpStr = (String) m_res.getText(R.string.gameover);
	    canvas.drawText(tmpStr, 0, tmpStr.length(), screenWidth/2, ui_pos[UI_MESSAGE_IMAGE_POS_ID].y+55, m_linePaint);
	}
	
	private void doDrawFinishGame(Canvas canvas,int screenWidth,int screenHeight)
	{
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(24);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setARGB(255, 255, 255, 255);
	    
	    // Only the congratulation image is drawn; the text settings above are left for later
	    // drawing this frame.
	    m_congratulation.draw(canvas, ui_pos[UI_CONGRATULATION_IMAGE_POS_ID].x, ui_pos[UI_CONGRATULATION_IMAGE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
	}
	
	private void doDrawClear(Canvas canvas,int screenWidth,int screenHeight)
	{
		String tmpStr;
		
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(20);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		int alpha=255;
		
		m_mainMessage.draw(canvas, ui_pos[UI_MESSAGE_IMAGE_POS_ID].x, ui_pos[UI_MESSAGE_IMAGE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
		
		
		
		// In sub-stage 5 the text fades out as m_animDuration falls from 1000: at 400 ms left,
		// alpha is 400*255/1000 = 102.
		if(m_subStage==5)
		{
			alpha=(int)(m_animDuration*255/1000);
		}
		m_linePaint.setARGB(alpha, 255, 255, 255);
		
		
		// Each sub-stage adds one line: clear text from 1, time bonus from 2, total score from 3.
		if(m_subStage>=1)
		{
			tmpStr = (String) m_res.getText(R.string.clear);
			canvas.drawText(tmpStr, 0, tmpStr.length(), screenWidth/2, ui_pos[UI_CLEAR_POS_ID].y, m_linePaint);
		}
		if(m_subStage>=2)
		{
			tmpStr = (String) m_res.getText(R.string.time);
			// Whole seconds left times the per-second bonus, e.g. 45800 ms shows "45 X 10".
			tmpStr+=" "+Integer.toString((int)m_durationLeft/1000)+" X "+Integer.toString(TIME_BONUS_SCORE);
			canvas.drawText(tmpStr, 0, tmpStr.length(), screenWidth/2, ui_pos[UI_TIME_LEFT_SCORE_POS_ID].y, m_linePaint);
		}
		if(m_subStage>=3)
		{
			tmpStr = (String) m_res.getText(R.string.score);
			// From sub-stage 3 on, the score already includes the time bonus that doProcessClear
			// added on entering it.
			tmpStr+=" "+Long.toString(m_score);
			canvas.drawText(tmpStr, 0, tmpStr.length(), screenWidth/2, ui_pos[UI_RESULT_SCORE_POS_ID].y, m_linePaint);
		}
		
	}
	
	private void doDrawSelectStage(Canvas canvas,int screenWidth,int screenHeight)
	{
		m_stageBG.draw(canvas, 0, 0,screenWidth,screenHeight, m_linePaint,false);
		
		int i;
		
		// After a pick the grid fades out over STAGE_DURATION: with 2000 of 4000 ms left, alpha is
		// 127; before any pick the duration is 0 and full opacity is used instead.
		int alpha=(int)(m_stageDuration*255/Game.STAGE_DURATION);
		if(this.m_stageDuration==0)
		{
			alpha=255;
		}
		m_linePaint.setARGB(alpha, 255, 255, 255);
		m_title.draw(canvas, ui_pos[UI_STAGE_TITLE_POS_ID].x, ui_pos[UI_STAGE_TITLE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
		
		
		m_innerBG.draw(canvas, ui_pos[UI_STAGE_BG_POS_ID].x, ui_pos[UI_STAGE_BG_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
		
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		m_linePaint.setTextSize(20);
		boolean allClear=m_gameData.isAllUnlockLevelClear();
		
		
		// Stops at the page end or at MAX_LEVEL; page 1 with 60 levels covers stages 31 to 60.
		for(i=0; i<Game.STAGE_BUTTON_COUNT&&this.m_currStagePage*Game.STAGE_BUTTON_COUNT+i<MAX_LEVEL; i++)
		{
			
			
			int stageNo=(m_currStagePage*Game.STAGE_BUTTON_COUNT+i)+1;
			String stageStr="";
			
			// Single-digit stage numbers get a leading zero, e.g. "07".
			if(stageNo<10)
			{				
				stageStr="0";
			}
			stageStr=stageStr+Integer.toString(stageNo);
			
			
			m_stageButton[i].setName(stageStr);
			m_stageClearButton[i].setName(stageStr);
			// Stages up to GameData.UNLOCK_LEVEL are always open; higher ones open only once all
			// unlocked levels are cleared, and cleared stages get the 255,51,102 label colour.
			if(stageNo<=GameData.UNLOCK_LEVEL||allClear)
			{
				if(m_gameData.isStageClear(stageNo))
				{
					m_linePaint.setARGB(alpha, 255, 51, 102);
					m_stageClearButton[i].draw(canvas, m_linePaint);
				}else
				{
					m_linePaint.setARGB(alpha, 255, 255, 255);
					m_stageButton[i].draw(canvas, m_linePaint);
				}
			}else
			{
				m_stageLockButton[i].draw(canvas, m_linePaint);
			}
			
		}
		// The next arrow appears only when the following page starts below MAX_LEVEL: page 0 shows
		// it for 60 levels, page 1 does not.
		if((this.m_currStagePage+1)*Game.STAGE_BUTTON_COUNT<MAX_LEVEL)
		{
			m_stageNextButton.draw(canvas, m_linePaint);
		}
		if(this.m_currStagePage>0)
		{
			m_stagePrevButton.draw(canvas, m_linePaint);
		}

		// Restores opaque white for later drawing this frame.
		m_linePaint.setARGB(255, 255, 255, 255);
	}
	
	// - mainBottomBar
	// ----------- Shield, LineBurst, BallThroughTheBlock...special items
	
	/**
	 * ui - draw bottom bar
	 */
	private void doDrawBottomBar(Canvas canvas,int screenWidth,int screenHeight)
	{
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(18);
		m_linePaint.setTextAlign(Paint.Align.LEFT);
		m_linePaint.setARGB(255, 255, 255, 255);
		    
		String tmpStr;
		int textX;
		int y;
		
		
		// Top edge of the bottom bar in the active layout.
		if(m_displaymetrics.heightPixels <= 480){
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480  - AD_BAR_HEIGHT;
		}else if(m_displaymetrics.heightPixels >= 569) {
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854  - AD_BAR_HEIGHT;
		}else{
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT  - AD_BAR_HEIGHT;
		}    
		
		m_mainBottomBar.draw(canvas, ui_pos[UI_BOTTOM_BAR_POS_ID].x, y,screenWidth,screenHeight, m_linePaint,false);
	
		
		
		int alpha=255;
		
		if(m_specialBlockGetTypeID>0)
		{
			// The icon fades with its timer: 500 ms of 2000 left gives 500*255/2000 = 63.
			alpha=m_specialBlockGetDuration*255/Game.EFFECT_DURATION;
		}
		m_linePaint.setAlpha(alpha);
		if(m_specialBlockGetTypeID==GameObject.TYPE_FIRE)
		{
			this.m_specialBlockGetFire.draw(canvas, ui_pos[UI_SPECIAL_BLOCK_GET_POS_ID].x, y-80,screenWidth,screenHeight, m_linePaint,false);
		}else if(m_specialBlockGetTypeID==GameObject.TYPE_LINE)
		{
			this.m_specialBlockGetLine.draw(canvas, ui_pos[UI_SPECIAL_BLOCK_GET_POS_ID].x, y-80,screenWidth,screenHeight, m_linePaint,false);
		}else if(m_specialBlockGetTypeID==GameObject.TYPE_SHIELD)
		{
			this.m_specialBlockGetShield.draw(canvas, ui_pos[UI_SPECIAL_BLOCK_GET_POS_ID].x, y-80,screenWidth,screenHeight, m_linePaint,false);
		}
		m_linePaint.setAlpha(255);
		
		// Each item shows its zero-stock variant when its count is 0, which also hides the enabled
		// or disabled look of the live button.
		if(m_shieldManager.m_shieldSystemCount==0)
		{
			m_bottomShieldButton0.draw(canvas, m_linePaint);
		}else
		{
			m_bottomShieldButton.draw(canvas, m_linePaint);
		}
		if(m_lineManager.m_maxLineSystemCount==0)
		{
			m_bottomLineButton0.draw(canvas, m_linePaint);
		}else
		{
			m_bottomLineButton.draw(canvas, m_linePaint);
		}
		if(m_ballFireCount==0)
		{
			m_bottomFireButton0.draw(canvas, m_linePaint);
		}else
		{
			m_bottomFireButton.draw(canvas, m_linePaint);
		}
		
		
		// Baseline for the item counts, a layout-specific distance below the bar's top edge.
		if(m_displaymetrics.heightPixels <= 480){
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480  - AD_BAR_HEIGHT + BOTTOM_BAR_TEXT_OFFSET_Y_480;
		}else if(m_displaymetrics.heightPixels >= 569) {
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854  - AD_BAR_HEIGHT + BOTTOM_BAR_TEXT_OFFSET_Y_854;
		}else{
			y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT  - AD_BAR_HEIGHT + BOTTOM_BAR_TEXT_OFFSET_Y;
		}
		tmpStr = "x "+Integer.toString(this.m_shieldManager.m_shieldSystemCount);
		canvas.drawText(tmpStr, ui_pos[UI_BOTTOM_SHIELD_TEXT_POS_ID].x, y, m_linePaint);
	
		tmpStr = "x "+Integer.toString(this.m_lineManager.m_maxLineSystemCount);
		// The line count sits 5 pixels further left on small screens.
		if(m_displaymetrics.heightPixels <= 480){
			textX=ui_pos[UI_BOTTOM_LINE_TEXT_POS_ID].x - 5;
		}else{
			textX=ui_pos[UI_BOTTOM_LINE_TEXT_POS_ID].x;
		}
		canvas.drawText(tmpStr, textX, y, m_linePaint);
	
		tmpStr = "x "+Integer.toString(this.m_ballFireCount);
		canvas.drawText(tmpStr, ui_pos[UI_BOTTOM_FIRE_TEXT_POS_ID].x, y, m_linePaint);
	    
		
	}	
	
	/**
	 * ui - draw status
	 */
	private void doDrawStatus(Canvas canvas,int screenWidth,int screenHeight)
	{
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(18);
		m_linePaint.setTextAlign(Paint.Align.LEFT);
		m_linePaint.setARGB(255, 0, 0, 0);
	    
		m_mainTitle.draw(canvas, ui_pos[UI_MAIN_TITLE_POS_ID].x, ui_pos[UI_MAIN_TITLE_POS_ID].y,screenWidth,screenHeight, m_linePaint,false);
			
		String tmpStr;
		int delta1 = 0, delta2 = 0, delta3 = 0;
		// Per-layout shifts for the status text; only the large layout also shifts the ball count
		// sideways.
		if(m_displaymetrics.heightPixels <= 480){
			delta1 = -15;
			delta2 = -17;
		}else if(m_displaymetrics.heightPixels >= 569) {
			delta1 = 7;
			delta2 = 11;
			delta3 = 4;
		}	
		tmpStr = Long.toString(m_level);
		canvas.drawText(tmpStr, 0, tmpStr.length(), ui_pos[UI_LEVEL_POS_ID].x, ui_pos[UI_LEVEL_POS_ID].y+delta1, m_linePaint);
	    
		tmpStr = Long.toString(m_comboCount);
		canvas.drawText(tmpStr, 0, tmpStr.length(), ui_pos[UI_COMBO_POS_ID].x, ui_pos[UI_COMBO_POS_ID].y+delta1, m_linePaint);
		
		tmpStr = Long.toString(m_score);
		canvas.drawText(tmpStr, 0, tmpStr.length(), ui_pos[UI_SCORE_POS_ID].x, ui_pos[UI_SCORE_POS_ID].y+delta1, m_linePaint);
		
		tmpStr = "X "+Long.toString(m_ballCount);
		canvas.drawText(tmpStr, 0, tmpStr.length(), ui_pos[UI_BALL_COUNT_POS_ID].x+delta3, ui_pos[UI_BALL_COUNT_POS_ID].y+delta2, m_linePaint);
		
		// The time bar takes a 0..10000 scale: 60000 ms left of 120000 gives 5000.
		m_timeBar.setLevel((int)((m_durationLeft)*10000/Game.GAME_TIME));
		m_timeBar.doDraw(canvas, screenWidth, screenHeight, m_linePaint);
	}	
	
	/**
	 * main update procedure
	 */
	public void doProcess(int screenWidth,int screenHeight)
	{
		// The frame clock advances even while paused, so the first frame after a pause does not
		// receive the paused time as its duration.
		updateFrameTime();
		
		if(m_pause)
		{
			return;
		}
		
		float oneStepDuration;
		float currFrameDuration;
		
		// Physics advances in fixed steps of 1/60 s regardless of the frame rate.
		oneStepDuration=1/60.0f;
		
		currFrameDuration = m_frameDuration/1000.0f;
		m_count=0;
		
		switch(this.m_stage)
		{
			case Game.START_COUNT_DOWN:				
				doProcessCountDown();
				break;
			case Game.SELECT_STAGE:
				doProcessSelectStage();
				break;
			// STAGE_START falls through to START so blocks, shields, combos and physics keep
			// running during the fade, while the level clock runs only in START.
			case Game.STAGE_START:
				doProcessStageStart();
				//falls through
			case Game.START:
				
				if(this.m_stage==Game.START)
				{
					doProcessDurationLeft();
				}
				
				m_blockManager.doProcess(screenWidth,screenHeight,this.m_frameDuration);
				
				m_shieldManager.doProcess(screenWidth,screenHeight,this.m_frameDuration);
				m_comboEndManager.doProcess(screenWidth,screenHeight,m_frameDuration);
				for(int i=0; i<20; i++)
				{
					m_comboManager[i].doProcess(screenWidth,screenHeight,m_frameDuration);
				}
				
				doProcessSpecialBlockGet();
				        
				
				// Frame time in seconds accumulates until at least one whole step is owed.
				m_physDuration+=currFrameDuration;
				m_count=0;				
				
				//fixed physics steps, at most 3 per frame
				while(m_physDuration>=oneStepDuration)
				{
					// Only three steps are simulated, yet the loop still drains all owed time: a
					// 100 ms frame owes 6 steps, runs 3, and the other 0.05 s is dropped rather
					// than caught up later.
					if(m_count<3)
					{
						m_world.step();
					}
					m_physDuration-=oneStepDuration;
					m_count++;
				}

				// Runs after the physics steps so loss checks and fire-ball overlaps use this
				// frame's positions.
				doProcessBall();     
				
				doProcessSpecial();
				
				// Catches the last destroyable block disappearing this frame and switches to
				// PRE_CLEAR.
				checkNextLevel();
				break; 
			case Game.CLEAR:
				doProcessSpecialBlockGet();
				doProcessClear();
				break;  
			case Game.GAMEOVER:
			case Game.GAMEOVER2:
				doProcessSpecialBlockGet();
				break; 
			// PRE_CLEAR keeps animations running but never steps the world, so balls freeze in
			// place until doProcessPreClear removes them.
			case Game.PRE_CLEAR:
				m_blockManager.doProcess(screenWidth,screenHeight,this.m_frameDuration);
				
				m_shieldManager.doProcess(screenWidth,screenHeight,this.m_frameDuration);
				m_comboEndManager.doProcess(screenWidth,screenHeight,m_frameDuration);
				for(int i=0; i<20; i++)
				{
					m_comboManager[i].doProcess(screenWidth,screenHeight,m_frameDuration);
				}
				
				doProcessSpecialBlockGet();
				        
				doProcessBall();     
				doProcessSpecial();
				
				doProcessPreClear();
			        
				break;
		}   
	    
		// The sound manager gets the same frame time as everything else.
		m_soundManager.process((int)m_frameDuration);
	}
	
	/**
	 * stage start - fade in duration
	 */
	public void doProcessStageStart()
	{
		// Clamped at zero so the fade formulas never give an alpha above 255.
		if(this.m_startStageDuration>0)
		{
			m_startStageDuration-=this.m_frameDuration;
			if(m_startStageDuration<0)
			{
				m_startStageDuration=0;
			}
		}
	}
	
	/**
	 * process select stage
	 */
	public void doProcessSelectStage()
	{
		// Counts only after a stage was picked; reaching zero builds the stage and leaves select
		// mode.
		if(this.m_stageDuration>0)
		{
			m_stageDuration-=m_frameDuration;
			if(m_stageDuration<=0)
			{
				startStage();
				m_stageDuration=0;
			}
		}
	}
	
	/**
	 * update special block get effection duration
	 */
	public void doProcessSpecialBlockGet()
	{
		// The icon timer runs only while an icon is showing; at zero the icon is cleared.
		if(m_specialBlockGetTypeID>0)
		{
			m_specialBlockGetDuration-=m_frameDuration;
			if(m_specialBlockGetDuration<=0)
			{
				m_specialBlockGetDuration=0;
				m_specialBlockGetTypeID=0;
			}
		}
	}
	
	/**
	 * update special duration
	 */
	public void doProcessSpecial()
	{
		// When the slow effect expires, ball speeds go back to the play-time tier.
		if(m_specialDuration>0)
		{
			m_specialDuration-=m_frameDuration;
			if(m_specialDuration<=0)
			{
				m_specialDuration=0;
				endSpecialBlockFunction();
			}
		}
	}
	
	//level up animation
	public void doProcessClear()
	{
		// Each 1000 ms moves to the next sub-stage: sound at 1, time line at 2, bonus added at 3,
		// fade at 5, then after sub-stage 5 the game advances, about six seconds after CLEAR
		// began.
		m_animDuration-=m_frameDuration;
		if(m_animDuration<0)
		{
			m_subStage++;
			m_animDuration=1000;
			if(m_subStage==1)
			{	
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.play(m_soundManager.m_gameoverID);
				}
			}else if(m_subStage==3)
			{
				//bonus score
				addScore((int)m_durationLeft/1000*TIME_BONUS_SCORE);
				
			}else if(m_subStage==5)
			{
				m_animDuration=1000;
			}else if(m_subStage>5)
			{
				// Finishing needs both the last level and every level cleared; otherwise play
				// continues, wrapping to level 1 through nextLevel.
				if(m_level>=MAX_LEVEL&&m_gameData.isAllLevelClear())
				{
					// nextLevel is not called on this path, so the last level is saved here.
					m_gameData.saveLevel(m_level);
					
					doFinishGame();
					if(this.m_gameData.m_sound==1)
					{
						m_soundManager.play(m_soundManager.m_congratulationID);
					}
				}else
				{
					nextLevel();
				}
			}
		}
	}	
	
	public void doProcessDurationLeft()
	{
		if(m_durationLeft>0)
		{
			// In START the clock stops while a ball waits to be shot, so aiming costs no time.
			if(m_stage!=Game.START||!m_shootBallFlag)
			{
				m_durationLeft-=m_frameDuration;
				if(m_durationLeft<=0)
				{
					m_soundManager.stopMusic();
					
					doGameOver();
				}
			}				
		}
	}
	
	/**
	 * handle ball move/collision.
	 */
	public void doProcessBall()
	{
		boolean loseBallFlag=false;
		int y;
		
		// Feeds the speed tiers; a shot resets it to 0.
		m_playDuration+=m_frameDuration;
		
		for(int i=0; i<MAX_BALL_COUNT; i++)
		{
			if(m_ballBody[i]!=null)
			{
				ROVector2f pos=m_ballBody[i].getPosition();
				
				// Speed is enforced every frame, so collisions cannot leave a ball faster or
				// slower than the tier for long.
				float ballSpeed=getRequireBallSpeed();
				updateBallSpeed(m_ballBody[i],ballSpeed);
				// The loss line is 10 below the bottom bar's top edge: 533 - 71 - 50 + 10 = 422 on
				// a 533-pixel middle-layout screen.
				if(m_displaymetrics.heightPixels <= 480){
					y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT + 10;
				}else if(m_displaymetrics.heightPixels >= 569) {
					y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT + 10;
				}else{
					y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT + 10;
				}
				if(pos.getY()>y)
				{
					delBall(i);
					if(this.m_gameData.m_vibration==1)
					{
						m_vibrator.vibrate(250);
					}
					loseBallFlag=true;
				}
			    
			}
		}
		// Fire animation, fire-ball hits and ball loss handling are skipped in PRE_CLEAR, when
		// balls are about to be cleared anyway.
		if(this.m_stage!=Game.PRE_CLEAR)
		{
			m_ballFire.process(m_frameDuration);
			
			for(int i=0; i<MAX_BALL_COUNT; i++)
			{
				if(this.m_ballType[i]==2&&m_ballBody[i]!=null)
				{
					// Fire balls are also tested against every block with m_collider each frame,
					// walking blocks from the last index down and passing 1-based block and ball
					// indices to the hit handler.
					for(int j=m_blockManager.m_objectCount-1; j>=0; j--)
					{
						GameObject obj=m_blockManager.m_objectArray[j];
						if(obj!=null&&obj.m_body!=null)
						{
							if(m_collider.collide(m_contact, obj.m_body, m_ballBody[i])==1)
							{
								ballBlockCollidedHandler(j+1,i+1);
								
								// nextInt(2)-1 gives -1 or 0, so any ball stuck to this block is
								// released down-left along (-1,1) or straight down along (0,1).
								shockBall(m_random.nextInt(2)-1,1.0f,j+1);
								
								// The hit may have destroyed the last destroyable block;
								// checkNextLevel has already switched to PRE_CLEAR, so the rest of
								// ball handling is skipped.
								if(this.m_blockManager.getDestroyableBlockCount()==0)
								{
									return;
								}
							}
						}
					}
					
				}
			}
			
			// Converting needs both a non-fire ball on screen and a fire item in stock.
			if(findNormalBall()!=-1&&m_ballFireCount>0)
			{
				m_bottomFireButton.enable();
			}else
			{
				m_bottomFireButton.disable();
				
			}
			
			// With no ball on screen the shot ends: the combo is banked, all lines are removed and
			// the line limit reset, and then either a new ball is placed or the game ends.
			if(getActiveBallCount()==0)
			{
				m_soundManager.stopMusic();
				
				resetCombo();
				
				m_lineManager.resetLineLimit();
				m_lineManager.reset(m_world);
				if(m_lineManager.m_maxLineSystemCount>0)
				{
					this.m_bottomLineButton.enable();
				}
				
				m_lineAdd=0;
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.playAndWait(m_soundManager.m_noActiveBallLeftID,2000);
				}
			    
				if(getTotalBallCount()==0)
				{
					doGameOver();
				}else
				{
					int rc;
					
					if(m_displaymetrics.heightPixels <= 480){
						y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT+BALL_Y_OFFSET;
					}else if(m_displaymetrics.heightPixels >= 569) {
						y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT+BALL_Y_OFFSET;
					}else{
						y = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT+BALL_Y_OFFSET;
					}
					// addBall returns the slot index plus 1, or 0 when no ball was placed.
					rc=addBall(BALL_X,y,1);
					if(rc==0)
					{
						addBall(BALL_X,y,2);
					    
						this.m_bottomFireButton.disable();
					}else
					{
						if(this.m_ballFireCount>0)
						{
							this.m_bottomFireButton.enable();
						}
					}
				    
				}
				// Returning here skips the single-ball loss sound, since the sound for losing
				// every ball was already played.
				return;
			}
			
			// The one-ball sound plays only when balls still remain on screen.
			if(loseBallFlag)
			{
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.play(m_soundManager.m_oneBallFallID);
				}
			}
		}
		
	}
	
	/**
	 * count down to start game.
	 */
	public void doProcessCountDown()
	{
		// For example, a frame that takes the timer from 20 to -10 crosses no whole second, so the
		// game starts on that frame.
		long prevTime=m_countDownTime;
		//counter down
		m_countDownTime-=m_frameDuration;
		//start only when no second boundary was crossed in this frame
		if(!((prevTime>=3000&&m_countDownTime<3000)||
		     (prevTime>2000&&m_countDownTime<2000)||
		     (prevTime>1000&&m_countDownTime<1000))
		   &&m_countDownTime<=0)
		{
			startGame();
		}
	}
	
	
	/**
	 * to make sure ball speed is eligible for current setting.
	 * @param speed
	 */
	public void updateBallSpeed(Body b,float speed)
	{
		float len;
			
		ROVector2f v=b.getVelocity();
		len=v.length();
		// A ±5 tolerance avoids constant small corrections.
		if((len<speed-5)||(len>speed+5))
		{
			// A ball with zero velocity, such as one stopped on a sticky block, is left at rest.
			if(len>0)
			{
				Vector2f needVelocity=new Vector2f();
				// The added velocity is v*(speed-len)/len, so v plus it equals v*speed/len: at
				// length 100 and speed 140, 0.4v is added, giving 140 along the same direction.
				needVelocity.x=v.getX()*(speed-len)/len;
				needVelocity.y=v.getY()*(speed-len)/len;
				b.adjustVelocity(needVelocity);
			}
		}
	}
	
	/**
	 * main handle touch event procedure.
	 * @param event
	 * @return
	 */
	public boolean doTouch(MotionEvent event)
	{
		// CLEAR, PRE_CLEAR, GAMEOVER2 and the countdown take no input, and the event is reported
		// as handled in every case.
		if(!this.m_pause)
		{
			switch(m_stage)
			{
				case Game.START:
					doTouchStart(event);
					break;
				case Game.GAMEOVER:
					this.doTouchGameOver(event);
					break;
				case Game.SELECT_STAGE:
					this.doTouchSelectStage(event);
					break;
				case Game.STAGE_START:
					this.doTouchStageStart(event);
					break;
				case Game.FINISH_GAME:
					this.doTouchFinishGame(event);
					break;
			}
		}
		return true;
	}
	
	/**
	 * handle touch, in select stage mode.
	 */
	public boolean doTouchSelectStage(MotionEvent event)
	{
		// Ignored while a picked stage is fading out.
		if(m_stageDuration<=0)
		{
			int i;
			
			boolean allClear=m_gameData.isAllUnlockLevelClear();
			
			// The loop stops at the first locked slot, using the same unlock rule as
			// doDrawSelectStage, so locked stages cannot be picked.
			for(i=0; i<Game.STAGE_BUTTON_COUNT&&this.m_currStagePage*Game.STAGE_BUTTON_COUNT+i<MAX_LEVEL&&(this.m_currStagePage*Game.STAGE_BUTTON_COUNT+i<GameData.UNLOCK_LEVEL||allClear); i++)
			{
				m_stageButton[i].doMouseEvent(event);
				// A pick happens on the press itself; mouseNormal resets the button so it is not
				// drawn pressed.
				if(m_stageButton[i].m_state==UIComponentButton.BUTTON_DOWN)
				{
					m_stageButton[i].mouseNormal();
					// Page and slot give the absolute level: page 1, slot 4 is level 35.
					this.m_level=this.m_currStagePage*Game.STAGE_BUTTON_COUNT+i+1;
					this.m_stageDuration=Game.STAGE_DURATION;
					
					if(this.m_gameData.m_sound==1)
					{
						m_soundManager.play(m_soundManager.m_menuStageID);
					}
					
					break;
				}
				
			}
			
			m_stageNextButton.doMouseEvent(event);
			m_stagePrevButton.doMouseEvent(event);
			// Paging is bounded the same way the arrows are drawn.
			if(m_stageNextButton.isClicked()&&(this.m_currStagePage+1)*Game.STAGE_BUTTON_COUNT<MAX_LEVEL)
			{
				m_currStagePage++;
			}
			
			if(m_stagePrevButton.isClicked()&&this.m_currStagePage>0)
			{
				m_currStagePage--;
			}
			
			return true;
		}
		
		return true;
		
	}
	
	/**
	 * handle touch in game over mode.
	 * @param event
	 */
	public boolean doTouchGameOver(MotionEvent event)
	{
		// One press decides between entering a name for the ranking and returning to the main
		// menu.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			Boolean needGoMainMenu=true;
			// Column 1 of each ranking row holds the score compared here.
			Cursor c=m_gameData.loadRanking(UIRanking.RANKING_COUNT);
			int count=c.getCount();
			int soundID=m_soundManager.m_gameoverID;
			// A table not yet full accepts any score, so the name dialog opens and GAMEOVER2 stops
			// further game-over touches.
			if(count<UIRanking.RANKING_COUNT)
			{
				//save ranking
				m_activity.showDialog(EDIT_NAME_DIALOG_ID);
				m_savedFlag = false;
				needGoMainMenu=false;
				m_stage=GAMEOVER2;
				System.gc();
				//sound
				soundID=m_soundManager.m_clearID;
			}else
			{
				c.moveToLast();
				int lastTime=c.getInt(1);
				
				// A full table accepts only a score above its last row.
				if(m_score>lastTime)
				{
					//save ranking
					m_activity.showDialog(EDIT_NAME_DIALOG_ID);
					m_savedFlag = false;
					m_stage=GAMEOVER2;
					System.gc();
					needGoMainMenu=false;
					//sound
					soundID=m_soundManager.m_clearID;
				}
			}
			// An empty table or a score above the first row gets the record sound, overriding the
			// sounds chosen above.
			if(count==0)
			{
				soundID=m_soundManager.m_recordID;
			}else if(count>0)
			{
				c.moveToFirst();
				// The record sound plays only for a score above the top row's.
				if(m_score>c.getInt(1))
					soundID=m_soundManager.m_recordID;
			}
			if(this.m_gameData.m_sound==1)
			{
				m_soundManager.play(soundID);
			}
			
			c.close();
			
			// The online score is sent on both paths, whether or not a name is entered.
			m_gameData.addOnlineRanking("LEADERBOARD_ID",(int)m_score);
			
			if(needGoMainMenu)
			{
				m_gameInterface.m_gameMain.startAnimation(GameMain.MAIN_MENU);
				m_stage=GAMEOVER2;
				System.gc();
			}
		    
		}
		
		return true;
	}
	
	/**
	 * handle touch, in finish game mode.
	 * @param event
	 * @return
	 */
	public boolean doTouchFinishGame(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// Zero makes nextLevel advance to level 1, keeping score and reserve balls and showing
			// STAGE_START.
			m_level=0;
			nextLevel();
		}
		
		return true;
	}
	
	
	/**
	 * handle touch, in stage start mode.
	 * @param event
	 * @return
	 */
	public boolean doTouchStageStart(MotionEvent event)
	{
		float x,y;
		boolean result=false;
		
		// Touches are ignored until the fade-in ends, and false is returned meanwhile.
		if(m_startStageDuration<=0)
		{
			x=event.getX();
			y=event.getY();
			
			m_bottomFireButton.doMouseEvent(event);
			if(m_bottomFireButton.isClicked()&&m_ballFireCount>0)
			{
				// At a level's start the only ball is in slot 0, so that slot alone is converted.
				if(m_ballType[0]==1)
				{
					changeBallType(0,2);
					
					m_ballFireCount--;
					
					m_bottomFireButton.disable();
					
					if(this.m_gameData.m_sound==1)
					{
						m_soundManager.play(m_soundManager.m_useItemID);
					}
				}
			}
		    		
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				m_touchStartX=x;
				m_touchStartY=y;
				m_touchStartTime=System.currentTimeMillis();
			    
			}else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				// A slash is a release within SLASH_DURATION that ends higher on screen than it
				// began; the drag vector becomes the shot direction.
				if(System.currentTimeMillis()-m_touchStartTime<Game.SLASH_DURATION&& y<m_touchStartY)
				{
					// START begins before the shot so the level clock runs, and the zeroed play
					// time gives the slowest speed tier.
					startGame();
					m_playDuration = 0;
					// For a drag from (160,400) to (200,300), the direction (40,-100) has length
					// about 107.7 and at speed 115 the ball leaves at about (42.7,-106.8).
					shootBall(0,x-m_touchStartX,y-m_touchStartY);
					if(this.m_gameData.m_sound==1)
					{
						m_soundManager.startMusic();
					}
				}
			}
			result=true;
		}
		
		
		
		return result;
	}
	

	/**
	 * handle touch in game start mode.
	 * @param event
	 * @return
	 */
	public boolean doTouchStart(MotionEvent event)
	{
		float x,y;
		boolean result=false;
		
		
		x=event.getX();
		y=event.getY();
		
		// Each event is fed to all three item buttons before any click is read.
		m_bottomShieldButton.doMouseEvent(event);
		m_bottomLineButton.doMouseEvent(event);
		m_bottomFireButton.doMouseEvent(event);
		if(m_bottomShieldButton.isClicked())
		{
			// A shield is raised only from stock and only when none is active.
			if(m_shieldManager.m_shieldSystemCount>0&&m_shieldManager.getShieldCount()==0)
			{
				int shieldY;
				
				if(m_displaymetrics.heightPixels <= 480){
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}else if(m_displaymetrics.heightPixels >= 569) {
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}else{
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}
				
				this.m_shieldManager.activateShield(m_res,SHIELD_X, shieldY);
			    
				this.m_bottomShieldButton.disable();
				
				if(this.m_gameData.m_vibration==1)
				{
					m_vibrator.vibrate(250);
				}
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.play(m_soundManager.m_useItemID);
				}
			}
		}else if(m_bottomLineButton.isClicked())
		{
			// The line boost is taken only while the limit is still at its base value, so it
			// cannot stack.
			if(m_lineManager.m_maxLineSystemCount>0&&m_lineManager.m_maxLineCount==LineManager.BASE_LINE_LIMIT)
			{
				this.m_lineManager.addLineLimit();
				m_lineManager.m_maxLineSystemCount--;
				this.m_bottomLineButton.disable();
				
				if(this.m_gameData.m_vibration==1)
				{
					m_vibrator.vibrate(250);
				}
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.play(m_soundManager.m_useItemID);
				}
			}
		}
		
		// Fire is handled apart from the shield and line branches, so one event can use fire
		// together with either of them.
		if(m_bottomFireButton.isClicked())
		{
			int index;
			index=findNormalBall();
			if(m_ballFireCount>0&&index!=-1)
			{
				changeBallType(index,2);
				m_ballFireCount--;
				m_bottomFireButton.disable();
				
				// A ball converted while stuck breaks its block and is released.
				if(this.m_stickBlockIndex[index]!=0)
				{
					shockBall(m_random.nextInt(2)-1,1.0f,this.m_stickBlockIndex[index]);
				}
				
				if(this.m_gameData.m_sound==1)
				{
					m_soundManager.play(m_soundManager.m_useItemID);
				}
			}
		}
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			this.m_touchStartX=x;
			this.m_touchStartY=y;
			m_touchStartTime=System.currentTimeMillis();
			
			int checkY;
			int topWallY;
			
			// Lines may start only below the top wall and above a point 10 under the bottom bar's
			// top edge.
			if(m_displaymetrics.heightPixels <= 480){
				checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT+10;
			}else if(m_displaymetrics.heightPixels >= 569) {
				checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT+10;
			}else{
				checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT+10;
			}	
			
			if(m_displaymetrics.heightPixels <= 480){
				topWallY = TOP_WALL_Y_480;
			}else if(m_displaymetrics.heightPixels >= 569) {
				topWallY = TOP_WALL_Y_854;
			}else{
				topWallY = TOP_WALL_Y;
			}
			
			// Lines are edited only while no ball waits to be shot: touching a line deletes it,
			// and touching empty space outside blocks starts a new zero-length line.
			if(y>topWallY&&!m_shootBallFlag&&y<checkY)
			{
				int rc;
				rc=this.m_lineManager.isTouched(x,y);
				if(rc>0)
				{
					Line l=this.m_lineManager.getLine(rc);
					l.delBody(m_world);
					m_lineManager.delLine(rc);
				}else
				{
					rc=this.m_blockManager.isInside(x,y);
					if(rc==0)
					{
						// addLine returns the new line's id, or 0 when no further line may be
						// added.
						m_lineAdd=this.m_lineManager.addLine();
						if(m_lineAdd>0)
						{
							Line l=this.m_lineManager.getLine(m_lineAdd);
							l.setStart(x,y);
							l.setEnd(x,y);
						}
					}
				}
			}
		    
		}else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			if(m_lineAdd>0)
			{
				int touchBlock;
				
				Line l=this.m_lineManager.getLine(m_lineAdd);
				// isTouched returns a 1-based block index, or 0 when the segment from the line
				// start to the finger meets no block.
				touchBlock=this.m_blockManager.isTouched(l.m_startX, l.m_startY, x, y);
				if(touchBlock==0)
				{
					l.setEnd(x,y);
				}else
				{
					GameObject obj=this.m_blockManager.m_objectArray[touchBlock-1];
					
					// When the segment would cross a block, the line end is held at that block's
					// touch point.
					l.setEnd(obj.m_touchX, obj.m_touchY);
				}
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// While a ball waits, the release is read as a slash that shoots slot 0; otherwise it
			// ends line drawing.
			if(m_shootBallFlag)
			{
				//slash
				if(System.currentTimeMillis()-m_touchStartTime<Game.SLASH_DURATION&& y<m_touchStartY)
				{
					m_playDuration = 0;
					shootBall(0,x-m_touchStartX,y-m_touchStartY);
					if(this.m_gameData.m_sound==1)
					{
						m_soundManager.startMusic();
					}
				}		
			}else
			{
				if(m_lineAdd>0)
				{
					Line l=this.m_lineManager.getLine(m_lineAdd);
					int checkY;
					
					if(m_displaymetrics.heightPixels <= 480){
						checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT+10;
					}else if(m_displaymetrics.heightPixels >= 569) {
						checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT+10;
					}else{
						checkY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT+10;
					}	
					// Lines shorter than Line.LINE_MIN_LENGTH or ending in the bottom zone are
					// discarded; kept lines are given a physics body so balls bounce off them.
					if(l.getLength()<Line.LINE_MIN_LENGTH||l.m_endY>=checkY)
					{
						m_lineManager.delLine(m_lineAdd);
						m_lineAdd=0;
					}else
					{
						l.m_status=1;
						m_lineAdd=0;
						
						l.addBody(m_world);
						if(this.m_gameData.m_sound==1)
						{
							m_soundManager.play(m_soundManager.m_lineID);
						}
						
					}
				}
			}
		}
		result=true;
		
		return result;
	}
	
	/**
	 * handle game over
	 */
	public void doGameOver()
	{
		// GAMEOVER makes the next press run doTouchGameOver.
		m_stage=GAMEOVER;
		System.gc();
		
		m_endGameTime=System.currentTimeMillis();
		
		
		if(this.m_gameData.m_sound==1)
		{
			// playNext is used for this sound rather than play.
			m_soundManager.playNext(m_soundManager.m_gameoverID);
		}
	}
	
	/**
	 * handle finish game
	 */
	public void doFinishGame()
	{
		// FINISH_GAME shows the congratulation screen, and the next press restarts at level 1.
		m_stage=FINISH_GAME;
		System.gc();
		
		m_endGameTime=System.currentTimeMillis();
	}
	
	
	/**
	 * find available normal ball
	 * @return ball index
	 */
	public int findNormalBall()
	{
		// Returns the lowest slot holding a ball that is not fire, including split balls of type
		// 3, or -1 when none exists.
		int index=-1;
		for(int i=0; i<Game.MAX_BALL_COUNT; i++)
		{
			if(m_ballBody[i]!=null &&m_ballType[i]!=2)
			{
				index=i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * update frame time.
	 */
	public void updateFrameTime()
	{
		long currTime=System.currentTimeMillis();
		
		//update duration
		if(m_lastFrameTime>0)
		{
			// The first call after m_lastFrameTime is zeroed only records the time and keeps the
			// old duration.
			m_frameDuration = (currTime-m_lastFrameTime);
		}
		m_lastFrameTime = currTime;
	}
	
	/**
	 * return ball count.
	 * @return
	 */
	public int getTotalBallCount()
	{
		// Counts the reserve only, not balls on screen.
		return m_ballCount;
	}
	
	/**
	 * return active ball count.
	 * @return
	 */
	public int getActiveBallCount()
	{
		// Counts occupied slots, whatever the ball type.
		int ballCount=0;
		for(int i=0; i<Game.MAX_BALL_COUNT; i++)
		{
			if(m_ballBody[i]!=null)
			{
				ballCount++;
			}
		}
		return ballCount;
	}
	
	
	/**
	 * add ball to screen.
	 * @param x
	 * @param y
	 * @return
	 */
	public int addBall(float x, float y,int ballType)
	{
		int i;
		int result=0;
		int index=-1;
		Circle c;
		
		// Normal and fire balls draw on the reserve, fire balls also on the fire stock, while type
		// 3 split balls cost nothing; 0 is returned when the needed stock is empty or no slot is
		// free.
		if(ballType==1&&this.m_ballCount==0)
		{
			return result;
		}
		
		if(ballType==2&&this.m_ballFireCount==0)
		{
			return result;
		}
		
		if(ballType==2&&this.m_ballCount==0)
		{
			return result;
		}
	    
		for(i=0; i<Game.MAX_BALL_COUNT; i++)
		{
			if(m_ballBody[i]==null)
			{
				index=i;
				break;
			}
		}
		if(index!=-1)
		{	
			//ball
			c=new Circle(BALL_HEIGHT/2);
			// A circle of radius 5 and mass 10, with no damping or friction, so only collisions
			// and updateBallSpeed change its speed.
			m_ballBody[index] = new Body(c, 10); 
			m_ballBody[index].setPosition(x, y);
			m_ballBody[index].setRestitution(1.0f); 
			m_ballBody[index].setDamping(0.0f);
			m_ballBody[index].setFriction(0);
			m_world.add(m_ballBody[index]);
			
			if(ballType==1)
			{
				this.m_ballCount--;	
			}else if(ballType==2)
			{
				//make ball can hit any block
				m_ballBody[index].setBitmask(1);
				m_ballFireCount--;	
				m_ballCount--;
			}
			
			m_ballType[index]=ballType;
			
			// Every new ball marks a shot as pending; split balls are shot right away by
			// startSpecialBlockFunction, which clears the flag again.
			m_shootBallFlag = true;
			// Slot index plus 1, so 0 can mean failure.
			result=index+1;
		}
		return result;
	}
	
	/**
	 * get ball requiredspeed.
	 */
	public float getRequireBallSpeed()
	{
		
		// Tiers by time since the shot: under 15 s gives 115, under 45 s 125, under 90 s 140, and
		// 155 after that; a running slow effect forces 115.
		float requireBallSpeed=BALL_SPEED;
		if(m_specialDuration>0)
		{
			requireBallSpeed=BALL_SPEED-BALL_SPEED_DELTA*2+5.0f;
		}else
		{
			if(this.m_playDuration<15000)
			{
				requireBallSpeed=BALL_SPEED-BALL_SPEED_DELTA*2+5.0f;
			}else if(this.m_playDuration<45000)
			{
				requireBallSpeed=BALL_SPEED-BALL_SPEED_DELTA;
			}else if(this.m_playDuration<90000)
			{
				requireBallSpeed=BALL_SPEED;
			}else
			{
				requireBallSpeed=BALL_SPEED+BALL_SPEED_DELTA;
			}
		}
		return requireBallSpeed;
	}
	
	
	
	/**
	 * shoot ball to special direction.
	 * @param i ball index
	 * @param dirX
	 * @param dirY
	 */
	public void shootBall(int i,float dirX,float dirY)
	{
		
		if(m_ballBody[i]!=null)
		{
			float requireBallSpeed;
			float len;
			
			Vector2f v=new Vector2f(dirX,dirY);
			len=v.length();
			requireBallSpeed=getRequireBallSpeed();
			
			// The direction is scaled to the current tier speed, so drag length affects only the
			// angle.
			v.x=v.x*requireBallSpeed/len;
			v.y=v.y*requireBallSpeed/len;
			m_ballBody[i].adjustVelocity(v);
			
			// Clearing the flag restarts the level clock and allows line drawing again.
			m_shootBallFlag = false;
		}
	}
	
	/**
	 * del ball from screen.
	 * @param index
	 */
	public void delBall(int index)
	{
		// Removes the body from the world before freeing the slot, so it stops colliding.
		if(m_ballBody[index]!=null)
		{
			m_world.remove(m_ballBody[index]);
			m_ballBody[index] = null;
		}
	}
	
	/**
	 * check.
	 * @return
	 */
	public boolean canResumeMusic()
	{
		return !m_dialogFlag;
	}
	
	/**
	 * unpause the game.
	 */
	public void unpause()
	{
		m_pause=false;
		updateFrameTime();
		// Frame time is reset first so the paused interval is not counted as one long frame.
		if(canResumeMusic())
		{
			m_soundManager.resumeMusic();
		}
	}
	
	/**
	 * pause the game.
	 */
	public void pause()
	{
		m_pause=true;
		m_soundManager.pauseMusic();
	}
	
	/**
	 * release balls stuck to a block (0 = any block) in the given direction.
	 * @param x
	 * @param y
	 * @param blockIndex
	 */
	public void shockBall(float x,float y,int blockIndex)
	{
		boolean needCheckLevel;
		
		// Only in START; stuck balls stay put during other stages.
		if(this.m_stage==Game.START)
		{
			needCheckLevel=false;
			for(int i=0; i<MAX_BALL_COUNT; i++)
			{
				if(this.m_stickBlockIndex[i]!=0&&m_ballBody[i]!=null)
				{
					if(blockIndex==0||this.m_stickBlockIndex[i]==blockIndex)
					{
						
						// The stuck index is 1-based, like block indices elsewhere.
						GameObject obj=this.m_blockManager.m_objectArray[this.m_stickBlockIndex[i]-1];
						if(obj!=null&&obj.m_body!=null)
						{
							delBlock(this.m_stickBlockIndex[i],true);
						}
						// A block already broken, by a fire ball or for another ball stuck to
						// it, still lets the ball go.
						if(obj!=null)
						{
							Vector2f v=new Vector2f(x,y);
							float l;
							
							l=v.length();
							// The direction is normalised and then scaled to the tier speed, so
							// (-1,1) becomes about (-0.707,0.707) times the speed.
							v.x/=l;
							v.y/=l;
							
							float ballSpeed=getRequireBallSpeed();
							// The ball was stopped when it stuck, so the added velocity becomes
							// its whole velocity.
							m_ballBody[i].adjustVelocity(new Vector2f(v.x*ballSpeed,v.y*ballSpeed));
							m_stickBlockIndex[i]=0;
							
							needCheckLevel=true;
						}
					}
						
				}
			}
			
			if(needCheckLevel)
			{
				// Breaking a block may have cleared the level.
				checkNextLevel();
			}
		}			
	}
	
	/**
	 * return ball index of specific body
	 */
	public int findBallBodyIndex(Body b)
	{
		// Returns the slot index plus 1, or 0 when the body is not a ball.
		int result=0;
		for(int i=0;i<MAX_BALL_COUNT;i++)
		{
			if(this.m_ballBody[i]==b)
			{
				result=i+1;
				break;
			}
		}
		return result;
	}
	/**
	 * (garmenia)detect collision of objects
	 */
	@Override
	public void collisionOccured(CollisionEvent event) {
		Body ba=event.getBodyA();
		Body bb=event.getBodyB();
	    
		
		// Collisions with no ball involved, such as between static bodies, are ignored.
		if(findBallBodyIndex(ba)>0||findBallBodyIndex(bb)>0)
		{
			int lineIndex=0;
			int blockIndex=0;
			int ballIndex =0;
			int shieldIndex=0;
			
			
			lineIndex=this.m_lineManager.getLineIndex(ba);
			if(lineIndex<=0)
			{
				lineIndex=this.m_lineManager.getLineIndex(bb);
			}
			// A ball hitting a line uses the line up and banks the combo.
			if(lineIndex>0)
			{
				Line l;
				
				l=this.m_lineManager.getLine(lineIndex);
				l.delBody(this.m_world);
				
				this.m_lineManager.delLine(lineIndex);
				
				resetCombo();
				
				
			}else
			{
				// Manager lookups return a 1-based index, or 0 or less when the body is not one of
				// theirs, so each side of the pair is tried.
				blockIndex=m_blockManager.getBlockIndex(ba);
				if(blockIndex<=0)
				{
					blockIndex=m_blockManager.getBlockIndex(bb);
				}
				
				ballIndex=findBallBodyIndex(ba);
				if(ballIndex==0)
				{
					ballIndex=findBallBodyIndex(bb);
				}
				if(blockIndex>0)
				{
					ballBlockCollidedHandler(blockIndex,ballIndex);
				}
			    
				shieldIndex=this.m_shieldManager.getShieldIndex(ba);
				if(shieldIndex<=0)
				{
					shieldIndex=this.m_shieldManager.getShieldIndex(bb);
				}
				// A shield is used up after one hit.
				if(shieldIndex>0)
				{
					
					delShield(shieldIndex);
				}
			}
			
		}
		
	}
	
	/**
	 * (garmenia)handle object collision
	 */
	public void ballBlockCollidedHandler(int blockIndex,int ballIndex)
	{
		// blockIndex and ballIndex are 1-based; both come from collisionOccured or the fire-ball
		// check in doProcessBall.
		GameObject obj=this.m_blockManager.m_objectArray[blockIndex-1];
	    
		// TYPE_FIXED blocks are never removed here. They only play the fixed-block sound and
		// vibrate.
		if(obj.m_type==GameObject.TYPE_FIXED)
		{
			if(this.m_gameData.m_sound==1){
				m_soundManager.play(m_soundManager.m_blockFixedID);
			}
		}else if(this.m_ballType[ballIndex-1]==2)
		{
			if(this.m_gameData.m_sound==1){
				m_soundManager.play(m_soundManager.m_blockFireID);
			}
		}else
		{
			if(this.m_gameData.m_sound==1){
				m_soundManager.play(m_soundManager.m_blockNormalID);
			}
		}
	    
		// Fixed blocks are never removed; they only react through processTouch.
		if(obj.m_type==GameObject.TYPE_FIXED)
		{
			if(this.m_gameData.m_vibration==1)
			{
				m_vibrator.vibrate(250);
			}
			
			obj.processTouch();
			
		}else if(obj.m_type==GameObject.TYPE_STICK)
		{
			// A normal ball hitting a sticky block has its velocity cancelled by adding its
			// negation, and the block is recorded so shockBall can release it later.
			if(ballIndex>0&&this.m_ballType[ballIndex-1]!=2)
			{
				ROVector2f v = m_ballBody[ballIndex-1].getVelocity();
				m_ballBody[ballIndex-1].adjustVelocity(new Vector2f(-v.getX(),-v.getY()));
				this.m_stickBlockIndex[ballIndex-1]=blockIndex;
			}
			
			// processTouch returning true means the block is used up; fire balls break any
			// non-fixed block at once.
			if(obj.processTouch()||
					(obj.m_type!=GameObject.TYPE_FIXED&&this.m_ballType[ballIndex-1]==2))
			{
				delBlock(blockIndex,true);
			}
			
		}else if(obj.m_type==GameObject.TYPE_NORMAL)
		{
			// When a special block spawns in its place, the normal block is removed at once
			// without fading.
			if(addSpecialBlock(obj))
			{
				delBlock(blockIndex,false);
			}else
			{
				delBlock(blockIndex,true);				
			}
		}else if(obj.m_type>=GameObject.SPECIAL_TYPE_BASE)
		{
			// Only fire, line and shield blocks show a pickup icon; every special block triggers
			// its effect and fades out.
			if(obj.m_type==GameObject.TYPE_FIRE||obj.m_type==GameObject.TYPE_LINE||obj.m_type==GameObject.TYPE_SHIELD)
			{
				this.m_specialBlockGetTypeID=obj.m_type;
				this.m_specialBlockGetDuration=Game.EFFECT_DURATION;
				if(this.m_gameData.m_sound==1){
					m_soundManager.play(m_soundManager.m_getItemID);
				}
			}
			startSpecialBlockFunction(obj,ballIndex);
			delBlock(blockIndex,true);
		}else
		{
			if(obj.processTouch()||
					(obj.m_type!=GameObject.TYPE_FIXED&&this.m_ballType[ballIndex-1]==2))
			{
				delBlock(blockIndex,true);
			}
		}
	    
		// Any removal above may have left no destroyable blocks.
		checkNextLevel();
	
	}
	
	/**
	 * reset combo count and add it to score.
	 */
	public void resetCombo()
	{
		//combo display
		if(m_comboCount>1)
		{
			// The total popup appears only for combos above one.
			m_comboEndManager.setComboCount(m_comboCount);
		}
		// The combo bonus is banked before the count resets.
		hitBlockScore();
		m_comboCount=0;
	}
	
	/**
	 * add special block to block manager, return whether it was added.
	 * @param obj
	 * @return
	 */
	public boolean addSpecialBlock(GameObject obj)
	{
		boolean added=false;
		
		// The pending type spawns with its listed percent chance; on a failed roll it stays
		// pending for the next normal block.
		if(m_specialTypeID!=0&&m_random.nextInt(100)<SPECIAL_TYPE_PERCENTAGE[m_specialTypeID-1-GameObject.SPECIAL_TYPE_BASE])
		{
			// Split blocks are not spawned while three or more balls are on screen.
			if(m_specialTypeID!=GameObject.TYPE_DIVIDE||this.getActiveBallCount()<3)
			{
				this.m_blockManager.addBlockWithSpecialType(obj.m_posX, obj.m_posY, m_specialTypeID);
				
				// A new pending type is drawn only after a spawn.
				m_specialTypeID= m_random.nextInt(Game.SPECIAL_TYPE_COUNT) + 1 + GameObject.SPECIAL_TYPE_BASE;
				
				added=true;
			}
			
		}
		
		return added;
	}
	
	/**
	 * start one timed special block function.
	 * @param obj
	 */
	public void startSpecialBlockFunction(GameObject obj,int ballIndex)
	{
		if(obj.m_type==GameObject.TYPE_SLOW)
		{
			// The slow effect time is set first so getRequireBallSpeed returns the slow speed for
			// the adjustment below.
			m_specialDuration=SPECIAL_TYPE_DURATION[obj.m_type-1-GameObject.SPECIAL_TYPE_BASE];
			
			for(int i=0;i<MAX_BALL_COUNT;i++)
			{
				if (m_ballBody[i]!=null)
				{
					this.updateBallSpeed(m_ballBody[i],getRequireBallSpeed());
				}
			}
			
		}else if(obj.m_type==GameObject.TYPE_DIVIDE)
		{
			int ball1Index;
			int ball2Index;
			
			// Two free type-3 balls appear 5 to each side of the block and 5 below it, shot
			// down-left and down-right.
			ball1Index=addBall(obj.m_posX-5,obj.m_posY+5,3);
			ball2Index=addBall(obj.m_posX+5,obj.m_posY+5,3);
			
			if(ball1Index>0)
			{
				shootBall(ball1Index-1,-5,10);
			}
			if(ball2Index>0)
			{
				shootBall(ball2Index-1,5,10);
			}
		    
		}else if(obj.m_type==GameObject.TYPE_FIRE)
		{
			int index=-1;
			
			// The ball that hit becomes fire if it is not already; otherwise the first normal ball
			// on screen does, and with none the item goes to stock.
			if(ballIndex>0&&this.m_ballType[ballIndex-1]!=2)
			{
				index=ballIndex-1;
			}else
			{
				index=findNormalBall();
			}
			
			if(index!=-1)
			{
				changeBallType(index,2);
			}else
			{
				m_ballFireCount++;
			}
		}else if(obj.m_type==GameObject.TYPE_SHIELD)
		{
			int shieldY;
			
			// The shield is raised at once if none is active; otherwise it stays in stock for the
			// shield button.
			this.m_shieldManager.addShieldSystem();
			if(m_shieldManager.getShieldCount()==0)
			{
				if(m_displaymetrics.heightPixels <= 480){
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_480 - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}else if(m_displaymetrics.heightPixels >= 569) {
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT_854 - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}else{
					shieldY = m_displaymetrics.heightPixels-BOTTOM_BAR_HEIGHT - AD_BAR_HEIGHT+SHIELD_OFFSET_Y;
				}
				this.m_shieldManager.activateShield(m_res,SHIELD_X, shieldY);
				this.m_bottomShieldButton.disable();
			}
		    
		}else if(obj.m_type==GameObject.TYPE_LINE)
		{
			// The line limit is raised now, so the line button is disabled until the limit is
			// reset.
			this.m_lineManager.addLineLimit();
			this.m_bottomLineButton.disable();
		}
	}
	
	/**
	 * end one timed special block function.
	 */
	public void endSpecialBlockFunction()
	{
		// Called when the slow effect ends; speeds return to the play-time tier.
		for(int i=0;i<MAX_BALL_COUNT;i++)
		{
			if (m_ballBody[i]!=null)
			{
				this.updateBallSpeed(m_ballBody[i],getRequireBallSpeed());
			}
		}
	}
	
	
	
	/**
	 * change ball type.
	 * @param index
	 * @param type
	 */
	public void changeBallType(int index,int type)
	{
		m_ballType[index]=type;
		//touch only normal block
		if(m_ballBody[index]!=null)
		{
			// Bitmask 2 to the power of the slot: slot 0 gets 1, slot 3 gets 8.
			m_ballBody[index].setBitmask((int)(Math.pow(2,index)));
		}
	}
	
	/**
	 * remove a block from screen.
	 * @param blockIndex
	 * @param fadeFlag
	 */
	public void delBlock(int blockIndex,boolean fadeFlag)
	{
		// blockIndex is 1-based.
		GameObject obj=this.m_blockManager.m_objectArray[blockIndex-1];
	    
		obj.delBody(m_world);
		// Each removed block earns BLOCK_SCORE and extends the combo.
		addScore(BLOCK_SCORE);
	    
		addComboCount();
		addComboDisplay(obj);
		
		
		// Without fading the block leaves the manager at once; with fading processDel runs its
		// removal animation.
		if(!fadeFlag)
		{
			this.m_blockManager.delBlock(blockIndex);
		}else
		{
			obj.processDel();
		}
	}
	
	/**
	 * del shield.
	 * @param shieldIndex
	 */
	public void delShield(int shieldIndex)
	{
		// shieldIndex is 1-based.
		GameObject obj=this.m_shieldManager.m_shieldArray[shieldIndex-1];
		
		obj.delBody(m_world);
		
		m_shieldManager.delShield(shieldIndex);
	
		if(this.m_gameData.m_sound==1)
		{
			m_soundManager.play(m_soundManager.m_shieldID);
		}
		
		// The button comes back only when stock remains and no shield is active.
		if(this.m_shieldManager.m_shieldSystemCount>0&&this.m_shieldManager.getShieldCount()==0)
		{
			this.m_bottomShieldButton.enable();
		}
	}
	
	/**
	 * add combo display object.
	 * @param obj
	 */
	public void addComboDisplay(GameObject obj)
	{
		int i;
		int index = -1;
		
		for(i=0; i<20; i++)
		{
			// A popup with m_showComboCount 0 is idle; when all 20 are busy no popup is shown.
			if(m_comboManager[i].m_showComboCount==0)
			{
				index=i;
				break;
			}
		}
		if(index!=-1)
		{
			m_comboManager[index].setComboCount(m_comboCount);
			// The popup appears 14 pixels right of and 6 above the block's position.
			m_comboManager[index].setPos((int)obj.m_posX+14,(int)obj.m_posY-6);
		}
	}
	
	/**
	 * increase combo count.
	 */
	public void addComboCount()
	{
		m_comboCount++;
	}
	
	/**
	 * add score for the total combo number.
	 */
	public void hitBlockScore()
	{
		if(m_comboCount!=0)
		{
			// The bonus doubles with each extra block, capped at 2^10: a combo of 1 gives 1, 4
			// gives 8, and 11 or more give 1024.
			addScore((int)Math.pow(2,(Math.min(10,m_comboCount-1))));
		}
	}
	
	/**
	 * add score.
	 * @param v
	 */
	public void addScore(int v)
	{
		//add score
		m_score+=v;
		
		// A loop, so one large gain can cross several thresholds: at 39990 with the next threshold
		// at 40000, adding 100 gives one ball and moves the threshold to 60000.
		while(m_score>=m_addBallScore)
		{
			m_ballCount++;
			m_addBallScore+=ADD_BALL_SCORE;
		}
	}
	
	/**
	 * pre clear - block and high score special effect
	 */
	public void doProcessPreClear()
	{
		m_animDuration-=m_frameDuration;
		if(m_animDuration<0)
		{
			// After 1500 ms the combo is banked and every ball is cleared from the field.
			resetCombo();
			
			int fireBallCount=0;
			
			int ballAdded=0;
		    
			boolean hasDivideBall=false;
			m_lastBallType=1;			
			
			for(int i=0; i<Game.MAX_BALL_COUNT; i++)
			{
				if(m_ballBody[i]!=null)
				{
					if(m_ballType[i]==2)
					{
						m_lastBallType=2;
						fireBallCount++;
					}
				}
				
				delBall(i);
			}
			if(hasDivideBall&&ballAdded==0)
			{
				m_ballCount++;
			}
			// nextLevel refunds one fire ball through m_lastBallType, so only the others are
			// returned here: three fire balls on screen give two back now and one in nextLevel.
			if(fireBallCount>1)
			{
				//back
				m_ballFireCount+=(fireBallCount-1);
			}
			
			m_stage=CLEAR;
			
			System.gc();
			
			m_animDuration=1000;
			m_subStage=0;
			
			// Slot 0 starts the next level as a normal ball for doTouchStageStart's fire
			// conversion check.
			m_ballType[0]=1;
			
			m_soundManager.stopMusic();
		    
		}
	}
	
	/**
	 * check whether go to clear animation
	 */
	public void checkNextLevel()
	{
		// When no destroyable blocks remain, PRE_CLEAR holds the field for 1500 ms before the
		// clear sequence.
		if(m_blockManager.getDestroyableBlockCount()==0)
		{
			m_stage=PRE_CLEAR;
			m_animDuration=1500;
			m_subStage=0;    

			m_soundManager.stopMusic();
		}
	}
}
