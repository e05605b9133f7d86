package cn.dalrelia;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Reminds the user, every five minutes while the Activity is open, that its page is idle.
 */
public class ActivityHolder {
	Activity activity;
	boolean dialogShowing;

	public ActivityHolder(Activity activity) {
		this.activity = activity;
		IdleTimeoutThread thread = new IdleTimeoutThread(this);
		thread.setDaemon(true);
		thread.start();
	}

	void onIdleTimeout() {
		if (dialogShowing)
			return;
		new AlertDialog.Builder(activity).setMessage("This page has been left idle for five minutes.")
				.setNegativeButton("Cancel", new CancelClickListener(this))
				.setOnDismissListener(new DialogDismissListener(this)).show();
		dialogShowing = true;
	}
}
