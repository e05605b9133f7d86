/*
 * Every five minutes while the host activity is not finishing, posts an idle-timeout callback to
 * its UI thread; an interruption is printed and the loop continues.
 */
package cn.dalrelia;

final class IdleTimeoutThread extends Thread {
	ActivityHolder host;

	IdleTimeoutThread(ActivityHolder host) {
		this.host = host;
	}

	public final void run() {
		// Ends once the activity is finishing.
		while (!host.activity.isFinishing()) {
			try {
				sleep(5 * 60 * 1000);

				if (host.activity.isFinishing() == false) {
					host.activity.runOnUiThread(new IdleTimeoutRunnable(this));
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
