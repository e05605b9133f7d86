package cn.dalrelia;

import android.view.View;

/**
 * Starts repeated deletion while a key is held.
 */
final class KeyLongClickListener implements 
		android.view.View.OnLongClickListener {

	DalreLiaKeyboard keyboard;

	KeyLongClickListener(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onLongClick(View v) {
		keyboard.longPressing = true;

		RepeatDeleteThread thread = new RepeatDeleteThread(this);
		thread.start();

		// Consuming the long click keeps the lift from also clicking, which would delete once more.
		return true;
	}

}
