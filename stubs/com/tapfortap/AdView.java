// Stand-in for the TapForTap SDK's AdView (ad network, not rebuilt): a plain banner that reports
// to its listener whether it could load.
package com.tapfortap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public interface AdViewListener {
		void didReceiveAd();

		void didFailToReceiveAd(String reason);
	}

	private AdViewListener listener;
	private String appId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(40, 90, 160));
		setTextColor(Color.WHITE);
	}

	public void setListener(AdViewListener l) {
		listener = l;
	}

	public void setAppId(String id) {
		appId = id;
	}

	/** Answers on the main thread, as a network answer would come. */
	public void loadAds() {
		post(new Runnable() {
			public void run() {
				if (appId == null || appId.length() == 0) {
					if (listener != null) listener.didFailToReceiveAd("no app id");
					return;
				}
				setText("TapForTap ad");
				if (listener != null) listener.didReceiveAd();
			}
		});
	}
}
