/*
 * Waits 500 ms, then posts a MaskDelayRunnable to the keyboard handler; if interrupted during the
 * wait, it posts nothing.
 */
package cn.dalrelia;

final class MaskDelayThread extends Thread {
	KeyClickListener keyListener;

	MaskDelayThread(KeyClickListener keyListener) {
		this.keyListener = keyListener;
	}

	public final void run() {
		try {
			sleep(500);
			keyListener.keyboard.handler.post(new MaskDelayRunnable(this));
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

	}
}
