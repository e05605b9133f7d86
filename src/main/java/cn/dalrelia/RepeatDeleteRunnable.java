package cn.dalrelia;

final class RepeatDeleteRunnable implements Runnable {
	private RepeatDeleteThread thread;

	RepeatDeleteRunnable(RepeatDeleteThread thread) {
		this.thread = thread;
	}

	/**
	 * One deletion step, from the secret store and the visible targets alike.
	 */
	public final void run() {
		DalreLiaKeyboard.deleteSecretChar(thread.listener.keyboard);

		if ((Boolean) thread.listener.keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW))
			thread.listener.keyboard.textTarget.deleteChar();
		thread.listener.keyboard.maskTarget.deleteChar();

	}
}
