/*
 * While longPressing stays set, posts one deletion step to the keyboard handler every 100 ms, the
 * first one at once; a one-second hold gives about ten deletions.
 */
package cn.dalrelia;

final class RepeatDeleteThread extends Thread {
	KeyLongClickListener listener;

	RepeatDeleteThread(KeyLongClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		try {
			while (listener.keyboard.longPressing) {
				listener.keyboard.handler.post(new RepeatDeleteRunnable(this));
				sleep(100);
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
