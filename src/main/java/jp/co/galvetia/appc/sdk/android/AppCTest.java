/*
 * Builds a test screen on top of an inflated layout. It adds two LinearFloatView children, a strip
 * that redraws the current time, and two buttons. One button opens the agreement dialog through
 * AgreementDialogHelper. The other sends an ordered broadcast carrying a command action. onCreate
 * must create the helper before onCreateDialog can use it.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.openfeint.api.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.galvetia.appc.sdk.android.utils.Logger;

public class AppCTest extends Activity {
	private final static String LOG_TAG_UTILITY = "appC-STARTER";

	private final static String LOG_TAG_BASE = "appC";
	private final static Logger LOGGER = new Logger(LOG_TAG_UTILITY);

	private final int FILL_PARENT = LayoutParams.FILL_PARENT;
	private final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	private AgreementDialogHelper agHelper = null;

	/**
	 * Registers itself as its own holder callback, so its redraw scheduler lives only between
	 * surfaceCreated and surfaceDestroyed.
	 */
	class TestSurface extends SurfaceView implements SurfaceHolder.Callback {
		private ScheduledExecutorService mSchedule;
		public TestSurface(Context context) {
			super(context);
			setFocusable(true);
			getHolder().addCallback(TestSurface.this);
		}

	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    }

	    public void surfaceCreated(SurfaceHolder holder) {
	    	// Draws once right away, before the first scheduled tick.
	    	doDraw(holder);
			// Each surface creation gets a fresh executor. With no initial delay and a 50 ms
			// period, this gives about 20 redraws per second.
			mSchedule = Executors.newSingleThreadScheduledExecutor();
			mSchedule.scheduleAtFixedRate(repeatDraw,
					0, 50, TimeUnit.MILLISECONDS);
	    }
	    public void surfaceDestroyed(SurfaceHolder holder) {
	    	// Shutdown stops new ticks from starting. Clearing the field lets the next
	    	// surfaceCreated install its own executor.
	    	mSchedule.shutdown();
	    	mSchedule = null;
	    }

	    // Redraws the current time on each scheduled tick
	    private Runnable repeatDraw = new Runnable() {
			public void run() {
				doDraw(getHolder());
			}
	    };
	    /**
	     * Locks, draws and posts in that order; every locked canvas must be unlocked to show on
	     * screen.
	     */
	    private void doDraw(SurfaceHolder holder) {
			Canvas canvas = holder.lockCanvas();
			// A tick still running when the surface is destroyed gets no canvas.
			if(canvas == null) return;
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
	    }
	    protected void onDraw(Canvas canvas){
	    	canvas.drawColor(Color.BLACK);
	    	Paint paint = new Paint();
	    	paint.setColor(Color.GREEN);
	    	paint.setTextSize(10);
	    	// The baseline at y=30 fits the text inside the 30-pixel-high strip that onCreate
	    	// gives this view.
	    	canvas.drawText(
	    			String.valueOf(System.currentTimeMillis()), 0, 30, paint);
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
	    // Relies on onCreate having set agHelper. Ids the helper does not claim produce a null
	    // dialog.
	    if(agHelper.isAgreementDialogID(id)){
	        dialog = agHelper.alterOnCreateDialog(id);
	    }
	    return dialog;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, since the dialog button and onCreateDialog both depend on it.
        agHelper = new AgreementDialogHelper(this);

        setContentView(R.layout.of_achievement_notification);
        

        LinearLayout ll = (LinearLayout)findViewById(R.id.of_achievement_notification);
        LinearFloatView lf1 = new LinearFloatView(this, "A", "pink");
        LinearFloatView lf2 = new LinearFloatView(this, "B", "green");
        ll.addView(lf1);
        ll.addView(lf2);
        
        // Index 0 puts the strip above the views already added, filling the width at 30 pixels
        // high.
        ll.addView(new TestSurface(this), 0, 
        		new LayoutParams(LayoutParams.FILL_PARENT, 30));
        
        button_option2 = new Button(this);
        button_option2.setText("ダイアログ起動");
        button_option2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		        // A new Yes listener is handed to the helper on each click, just before the dialog
		        // is shown; all it does is cancel the dialog.
		        DialogInterface.OnClickListener clickYes = new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id){
		    			dialog.cancel();        			
		    		}
		    	};
		    	agHelper.setOnClickListenerByYes(clickYes);
	        	agHelper.showDialog();
	        }
        });
        
        button_option = new Button(this);
        button_option.setText("内部GID削除");
        button_option.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent remove_intent = new Intent(
	        			"jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
	    		// The anonymous receiver runs last, after every other receiver of the ordered
	    		// broadcast. It starts with code RESULT_OK, data "r1" and an empty extras bundle,
	    		// and only logs.
	    		sendOrderedBroadcast(remove_intent, null, 
	    				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						LOGGER.info(":network:remove id");
					}
	    		}, null, Activity.RESULT_OK, "r1", new Bundle());
	        }
        });
        
        ll.addView(button_option2);
        ll.addView(button_option);
    }

	/**
	 * These are declared after onCreate but are assigned there, before they are added to the
	 * layout.
	 */
	private Button button_option;
	private Button button_option2;
	LinearLayout linearLayout;
	private final int WC = WRAP_CONTENT;
	private final int FP = FILL_PARENT;

}
