/*
 * Handles a tap on a key according to its string tag. The control tags (done, shift, the mode
 * switches, left, right and backspace) act on the keyboard itself. Any other tag is appended when
 * the text is shorter than MAX_LENGTH and canAppend accepts it. An appended key goes first into
 * the secret store and then to the visible targets, either as the key itself or as "*", depending
 * on IS_ENCRYPT, IS_NEED_TEXTVIEW and IS_PASSWORD_NEED_SHOW. Keys that do not return early may
 * trigger a reorder and always end a one-shot shift.
 */
package cn.dalrelia;

import android.view.View;

final class KeyClickListener implements android.view.View.OnClickListener {

	DalreLiaKeyboard keyboard;

	KeyClickListener(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		String key = (String) v.getTag();

		if ((Boolean) keyboard.getOption(KeyboardOption.IS_BUTTON_NEED_PRESS_ANIM)) {

			for (int i = 0; i < keyboard.keys.length; i++) {
				keyboard.resetKey(keyboard.keys[i]);
			}

		}

		// Check if this is one of the special keys

		if (key.equals("done") || key.equals("DONE")) {

			// A hidden done key does nothing.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			} else {
				keyboard.onDone();
				DalreLiaKeyboard.finishInput(keyboard);
			}

		} else if (key.equals("") || key.equals("space")) {

			// Empty and space tags are ignored entirely, which also skips the reorder and the
			// unshift.
			return;

		} else if (key.equals("backspace")) {

			DalreLiaKeyboard.deleteSecretChar(keyboard);

			keyboard.maskTarget.deleteChar();
			if ((Boolean) keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW))
				keyboard.textTarget.deleteChar();

			DalreLiaEdit.syncKeyboardInput(key);

		} else if (key.equals("shift")) {

			// With lock support, two presses starting from unshifted and unlocked go like this:
			// first shifted and locked both become true; then shifted turns false, the labels
			// refresh, shifted turns back to true, and locked becomes false.
			if (!keyboard.shiftLockable) {

				DalreLiaKeyboard.refreshLabels(keyboard);
				keyboard.shifted = !keyboard.shifted;
			} else {
				keyboard.shifted = !keyboard.shifted;
				DalreLiaKeyboard.updateShiftKeys(keyboard);

				if (keyboard.shiftLocked) {

					DalreLiaKeyboard.refreshLabels(keyboard);
					keyboard.shifted = !keyboard.shifted;

				}

				keyboard.shiftLocked = !keyboard.shiftLocked;
			}

			return;
		} else if (key.equals("changeletter") || key.equals("changenumber")
				|| key.equals("changespecial")) {

			DalreLiaKeyboard.switchKeyboardMode(keyboard, key);
			return;

		} else if (key.equals("left")) {

			keyboard.textTarget.moveLeft();
			return;
		} else if (key.equals("right")) {
			keyboard.textTarget.moveRight();
			return;
		}
		// Check the length limit and the regex filter

		if (keyboard.textTarget.getText().length() < ((Integer) keyboard.getOption(KeyboardOption.MAX_LENGTH))
				&& DalreLiaKeyboard.canAppend(keyboard, key)) {

			// Append the key

			DalreLiaKeyboard.appendSecret(keyboard, key);

			if ((Boolean) keyboard.getOption(KeyboardOption.IS_ENCRYPT)) {

				if ((Boolean) keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW)) {

					if ((Boolean) keyboard.getOption(KeyboardOption.IS_PASSWORD_NEED_SHOW)) {

						// The text view shows the real key while the mask field gets "*";
						// MaskTextThread masks the text view 500 ms later.
						keyboard.stopMaskThread();

						keyboard.textTarget.appendText(key);

						keyboard.maskThread = new MaskTextThread(this);
						keyboard.maskThread.start();

						keyboard.maskTarget.appendText("*");

					} else {
						keyboard.textTarget.appendText("*");
						keyboard.maskTarget.appendText("*");

						DalreLiaEdit.syncKeyboardInput("*");

					}

				} else {

					if ((Boolean) keyboard.getOption(KeyboardOption.IS_PASSWORD_NEED_SHOW)) {

						keyboard.stopMaskThread();
						keyboard.maskTarget.appendText(key);
						keyboard.maskThread = new MaskDelayThread(this);
						keyboard.maskThread.start();

					} else {

						keyboard.maskTarget.appendText("*");

					}

				}

			} else {
				if ((Boolean) keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW))
					keyboard.textTarget.appendText(key);
				keyboard.maskTarget.appendText(key);
				DalreLiaEdit.syncKeyboardInput(key);
			}
		}

		// IS_REORDER is a bit mask, and the keys are reordered only when it shares a bit with
		// reorderFlag.
		if ((((Integer) keyboard.getOption(KeyboardOption.IS_REORDER)) & DalreLiaKeyboard.reorderFlag) != 0) {
			keyboard.reorder();
		}

		// One-time auto-unshift

		if (keyboard.shifted) {

			// Shift covers one key only, since every key that gets this far clears it.
			keyboard.shifted = false;
			DalreLiaKeyboard.refreshLabels(keyboard);

		}

	}

}
