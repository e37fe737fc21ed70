// Stand-in for the nend SDK's NendAdView (ad network, not rebuilt): a plain banner view.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(200, 120, 30));
		setTextColor(Color.BLACK);
		setText("nend ad");
	}
}
