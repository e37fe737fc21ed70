// Stand-in for the appC SDK's LinearFloatView (ad SDK, not rebuilt): shows its text in the named colour.
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class LinearFloatView extends TextView {
	public LinearFloatView(Context context, String text, String colorName) {
		super(context);
		setText(text);
		// Color.parseColor knows no "pink".
		setTextColor("pink".equals(colorName) ? Color.rgb(255, 192, 203) : Color.parseColor(colorName));
	}
}
