/*
 * Gives visual feedback while a key is touched: the pressed key's text turns white. A press popup
 * is shown and later hidden when IS_BUTTON_NEED_PRESS_ANIM is set, IS_NUMPAD is not, the key is a
 * single character other than a space, and the screen is in portrait. Lifting, cancelling or
 * sliding off the key restores its colour, and the done key takes DONE_COLOR while doneView is
 * shown. The method returns false, so the click and long-click listeners still receive the touch.
 */
package cn.dalrelia;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class KeyTouchFeedbackListener implements
		android.view.View.OnTouchListener {

	private DalreLiaKeyboard keyboard = null;

	KeyTouchFeedbackListener(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	private Rect bounds;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		String key = (String) v.getTag();

		// Key area widened by 10 px on each side, to detect a finger leaving the key

		bounds = new Rect(v.getLeft() - 10, v.getTop() - 10, v.getRight() + 10, v.getBottom() + 10);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			int[] location = new int[2];
			v.getLocationOnScreen(location);

			// The popup is twice the key's size and is centred on the key's middle in screen
			// coordinates.
			int tipWidth = v.getWidth() << 1;
			int tipHeight = v.getHeight() << 1;

			((Button) v).setTextColor(Color.WHITE);

			if ((Boolean) keyboard.getOption(KeyboardOption.IS_BUTTON_NEED_PRESS_ANIM)
					&&!(Boolean)keyboard.getOption(KeyboardOption.IS_NUMPAD)&& key.length() == 1 && key.compareTo(" ") != 0&&keyboard.context.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				keyboard.showPressAnim(key, location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2, tipWidth,
						tipHeight, location);

			}

			break;
		}
		case MotionEvent.ACTION_UP:

			if (key.equals("done")&&!(Boolean)keyboard.getOption(KeyboardOption.IS_NUMPAD)) {
				if (keyboard.doneView.isShown())
					((Button) v).setTextColor(DalreLiaKeyboard.DONE_COLOR);
				else
					((Button) v).setTextColor(Color.BLACK);
			} else
				((Button) v).setTextColor(Color.BLACK);

			if ((Boolean) keyboard.getOption(KeyboardOption.IS_BUTTON_NEED_PRESS_ANIM)
					&&!(Boolean)keyboard.getOption(KeyboardOption.IS_NUMPAD)&& key.length() == 1 && key.compareTo(" ") != 0&&keyboard.context.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				keyboard.hidePressAnim(key);

			}

			break;

		case MotionEvent.ACTION_CANCEL:

			if (key.equals("done")&&!(Boolean)keyboard.getOption(KeyboardOption.IS_NUMPAD)) {
				if (keyboard.doneView.isShown())
					((Button) v).setTextColor(DalreLiaKeyboard.DONE_COLOR);
				else
					((Button) v).setTextColor(Color.BLACK);
			} else
				((Button) v).setTextColor(Color.BLACK);
			// A cancel hides the popup without the checks that apply on release.
			keyboard.hidePressAnim(key);

			break;

		case MotionEvent.ACTION_MOVE:

			// getLeft and getTop are in the parent's coordinates while the event's x and y are
			// relative to the key, so their sums are tested against the widened bounds; a key at
			// left 100 that is 80 px wide accepts x from 90 to 189.
			if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {

				if (key.equals("done")&&!(Boolean)keyboard.getOption(KeyboardOption.IS_NUMPAD)) {
					if (keyboard.doneView.isShown())
						((Button) v).setTextColor(DalreLiaKeyboard.DONE_COLOR);
					else
						((Button) v).setTextColor(Color.BLACK);
				} else
					((Button) v).setTextColor(Color.BLACK);

			}

			break;

		}

		return false;

	}

}
