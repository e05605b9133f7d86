package cn.dalrelia;

final class RepeatDeleteRunnable implements Runnable {
	private RepeatDeleteThread thread;

	RepeatDeleteRunnable(RepeatDeleteThread thread) {
		this.thread = thread;
	}

	/**
	 * One deletion step; the secret store is touched only when encryption is on.
	 */
	public final void run() {
		if ((Boolean) thread.listener.keyboard.getOption(KeyboardOption.IS_ENCRYPT))
			DalreLiaKeyboard.deleteSecretChar(thread.listener.keyboard);

		if ((Boolean) thread.listener.keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW))
			thread.listener.keyboard.textTarget.deleteChar();
		thread.listener.keyboard.maskTarget.deleteChar();

	}
}
