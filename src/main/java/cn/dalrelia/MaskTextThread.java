/*
 * Waits 500 ms, then posts a MaskTextRunnable to the keyboard handler; if interrupted during the
 * wait, it posts nothing.
 */
package cn.dalrelia;

final class MaskTextThread extends Thread {
	KeyClickListener keyListener;

	MaskTextThread(KeyClickListener keyListener) {
		this.keyListener = keyListener;
	}

	public final void run() {
		try {
			sleep(500);
			keyListener.keyboard.handler.post(new MaskTextRunnable(this));
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

	}
}
