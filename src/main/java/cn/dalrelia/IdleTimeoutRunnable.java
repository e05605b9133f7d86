/*
 * Calls onIdleTimeout on the host held by the given IdleTimeoutThread.
 */
package cn.dalrelia;

final class IdleTimeoutRunnable implements Runnable {
	private IdleTimeoutThread thread;

	IdleTimeoutRunnable(IdleTimeoutThread thread) {
		this.thread = thread;
	}

	public final void run() {
		thread.host.onIdleTimeout();
	}
}
