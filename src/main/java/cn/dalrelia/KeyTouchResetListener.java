/*
 * Clears the long-press flag when a touch on the key is lifted or cancelled, which ends the
 * RepeatDeleteThread loop; returning false leaves click handling to the other listeners.
 */
package cn.dalrelia;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class KeyTouchResetListener implements OnTouchListener {
	private DalreLiaKeyboard keyboard = null;

	KeyTouchResetListener(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			keyboard.longPressing = false;
			break;

		case MotionEvent.ACTION_UP:
			keyboard.longPressing = false;
			break;

		}
		return false;
	}
}
