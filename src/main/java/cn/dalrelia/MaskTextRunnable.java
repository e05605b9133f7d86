/*
 * On the handler's thread, masks the text target once the 500 ms wait ends.
 */
package cn.dalrelia;

final class MaskTextRunnable implements Runnable {
	private MaskTextThread thread;

	MaskTextRunnable(MaskTextThread thread) {
		this.thread = thread;
	}

	public final void run() {

		thread.keyListener.keyboard.textTarget.maskText();
	}
}
