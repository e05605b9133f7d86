/*
 * On the handler's thread, masks the mask target once the delay thread's wait ends.
 */
package cn.dalrelia;

final class MaskDelayRunnable implements Runnable {
	private MaskDelayThread thread;

	MaskDelayRunnable(MaskDelayThread thread) {
		this.thread = thread;
	}

	public final void run() {

		thread.keyListener.keyboard.maskTarget.maskText();
	}
}
