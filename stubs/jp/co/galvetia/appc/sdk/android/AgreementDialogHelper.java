// Stand-in for the appC SDK's AgreementDialogHelper (ad SDK, not rebuilt): owns one dialog id and
// builds the agreement dialog whose Yes calls the listener last given to setOnClickListenerByYes.
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class AgreementDialogHelper {
	static final int DIALOG_ID = 0x0a99c;

	private final Activity activity;
	private DialogInterface.OnClickListener yes;

	public AgreementDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isAgreementDialogID(int id) {
		return id == DIALOG_ID;
	}

	public Dialog alterOnCreateDialog(int id) {
		return new AlertDialog.Builder(activity)
				.setTitle("appC")
				.setMessage("Do you agree to the terms of use?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (yes != null) yes.onClick(dialog, which);
					}
				})
				.create();
	}

	public void setOnClickListenerByYes(DialogInterface.OnClickListener listener) {
		yes = listener;
	}

	public void showDialog() {
		activity.showDialog(DIALOG_ID);
	}
}
