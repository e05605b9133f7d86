/*
 * Runs the keyboard under Robolectric against a DalreLiaEdit placed at the bottom of a
 * FrameLayout, so that the opened keyboard covers it. The three actions record "show", "hide" and
 * "finish" in actions, to check their order. tap() sends down and up to the field, key() finds the
 * visible button with a tag, type() clicks the keys and idles the main looper, and secret()
 * decrypts what was typed. Tests on delayed masking or a held backspace sleep in real time before
 * idling, because that work runs on other threads.
 */
package cn.dalrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class DalreLiaKeyboardTest {
	private Activity activity;
	private DalreLiaKeyboard keyboard;
	private DalreLiaEdit edit;
	private FrameLayout page;
	private final List<String> actions = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		keyboard = new DalreLiaKeyboard(activity);
		keyboard.setOption(KeyboardOption.KEYBOARD_SHOW_ACTION, (doAction) () -> actions.add("show"));
		keyboard.setOption(KeyboardOption.KEYBOARD_HIDE_ACTION, (doAction) () -> actions.add("hide"));
		keyboard.setOption(KeyboardOption.FINISH_ACTION, (doAction) () -> actions.add("finish"));
		edit = new DalreLiaEdit(activity);
		edit.dalreLia = keyboard;
		page = new FrameLayout(activity);
		// Bottom gravity puts the field where the keyboard will appear, which the scroll tests
		// need.
		page.addView(edit, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		activity.setContentView(page);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The point 5,5 lies inside the view, so the field treats it as a tap on itself.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
		idle();
	}

	private void tap() {
		touch(edit, MotionEvent.ACTION_DOWN);
		touch(edit, MotionEvent.ACTION_UP);
	}

	/**
	 * Digits, backspace and done exist on more than one panel, so only the visible one is picked.
	 */
	private Button key(String tag) {
		for (Button key : keyboard.keys)
			if (key.getTag().equals(tag) && key.isShown())
				return key;
		throw new AssertionError("no key shown for " + tag);
	}

	private void type(String... tags) {
		for (String tag : tags)
			key(tag).performClick();
		idle();
	}

	private String secret() {
		return DalreLiaEncrypt.Decrypt(keyboard.cipherText, keyboard.cipherKey);
	}

	private static void waitForMask() throws InterruptedException {
		// One second of real time lets the mask thread run; the idle then runs whatever it posted
		// to the UI thread.
		Thread.sleep(1000);
		idle();
	}

	@Test
	public void tappedFieldTypesMaskedAndDoneFinishes() {
		tap();
		assertTrue(keyboard.popup.isShowing());
		// Four keys, the space included, give four stars in the field, while the secret holds the
		// real text.
		type("a", "b", "changenumber", "1", " ");
		assertEquals("****", edit.getText().toString());
		assertEquals("ab1 ", secret());
		type("done");
		assertFalse(keyboard.popup.isShowing());
		assertEquals("ab1 ", secret());
		// Done runs the finish action before hide runs the hide action.
		assertEquals(List.of("show", "finish", "hide"), actions);
	}

	@Test
	public void fieldCoveredByKeyboardScrollsAndScrollsBack() {
		tap();
		int offset = edit.scrollOffset;
		assertTrue(offset > 0);
		assertEquals(offset, page.getScrollY());
		tap();
		// A second tap on the same field while the keyboard is up does not scroll again.
		assertEquals(offset, page.getScrollY());
		type("done");
		assertEquals(0, page.getScrollY());

		edit.skipScroll = true;
		// With skipScroll set, the keyboard still opens but the page stays where it is.
		tap();
		assertTrue(keyboard.popup.isShowing());
		assertEquals(0, page.getScrollY());
	}

	@Test
	public void editKeepsSystemKeyboardAndToolbarAway() {
		assertFalse(edit.getShowSoftInputOnFocus());
		// Both callbacks refuse to create the action mode, so no copy or paste bar appears.
		assertFalse(edit.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
		assertFalse(edit.getCustomInsertionActionModeCallback().onCreateActionMode(null, null));
	}

	@Test
	public void shownCharacterIsMaskedAfterDelay() throws InterruptedException {
		keyboard.setOption(KeyboardOption.IS_PASSWORD_NEED_SHOW, true);
		tap();
		type("a", "b");
		assertEquals("ab", edit.getText().toString());
		waitForMask();
		assertEquals("**", edit.getText().toString());
	}

	@Test
	public void textRowShowsThenMasksAndMovesCaret() throws InterruptedException {
		keyboard.setOption(KeyboardOption.IS_NEED_TEXTVIEW, true);
		keyboard.setOption(KeyboardOption.IS_PASSWORD_NEED_SHOW, true);
		// With room for two characters, "c" is refused. The text row shows the characters while
		// the field already shows stars.
		keyboard.setOption(KeyboardOption.MAX_LENGTH, 2);
		tap();
		type("a", "b", "c");
		assertEquals("ab", keyboard.editText.getText().toString());
		assertEquals("**", edit.getText().toString());
		waitForMask();
		assertEquals("**", keyboard.editText.getText().toString());
		// Left moves the caret from the end, 2, to 1; right moves it back.
		type("left");
		assertEquals(1, keyboard.editText.getSelectionStart());
		type("right");
		assertEquals(2, keyboard.editText.getSelectionStart());
		assertEquals("ab", secret());
	}

	@Test
	public void plainTextWhenEncryptionIsOff() {
		// With encryption off, the field shows the typed text itself.
		keyboard.setOption(KeyboardOption.IS_ENCRYPT, false);
		tap();
		type("a", "b");
		assertEquals("ab", edit.getText().toString());
	}

	@Test
	public void lengthAndRegexRefuseKeys() {
		keyboard.setOption(KeyboardOption.MAX_LENGTH, 2);
		keyboard.setOption(KeyboardOption.INPUT_REGEX, "[a-z]");
		tap();
		// "1" fails the regex and "c" finds the text already at MAX_LENGTH, so only "a" and "b"
		// are kept.
		type("a", "changenumber", "1", "changeletter", "b", "c");
		assertEquals("**", edit.getText().toString());
		assertEquals("ab", secret());
	}

	private void holdBackspace() throws InterruptedException {
		Button backspace = key("backspace");
		// The long click starts repeated deletion; 150 ms lets some of it happen before the up
		// event stops it.
		backspace.performLongClick();
		Thread.sleep(150);
		touch(backspace, MotionEvent.ACTION_UP);
		assertFalse(keyboard.longPressing);
		// The extra wait lets any posted deletions land before the field is read.
		Thread.sleep(200);
		idle();
	}

	@Test
	public void backspaceAndHeldBackspaceDelete() throws InterruptedException {
		tap();
		type("a", "b", "c", "d", "backspace");
		assertEquals("***", edit.getText().toString());
		assertEquals("abc", secret());

		holdBackspace();
		int left = edit.getText().length();
		// How many characters go depends on timing, so the test only checks that some were deleted
		// and that field and secret agree.
		assertTrue(left < 3);
		assertEquals("abc".substring(0, left), secret());

		keyboard.setOption(KeyboardOption.IS_ENCRYPT, false);
		type("x", "y");
		String shown = edit.getText().toString();
		holdBackspace();
		assertTrue(edit.getText().length() < shown.length());
		assertEquals(secret().length(), edit.getText().length());
	}

	@Test
	public void shiftGivesOneCapitalAndLockMarksKey() {
		tap();
		// After shift the letter keys carry capital tags, so "Q" is found. The next letter is
		// lower case again.
		type("shift", "Q", "q");
		assertEquals("Qq", secret());

		keyboard.shiftLockable = true;
		type("shift");
		// With shiftLockable set, the shift key is marked selected. The test then expects one
		// capital and shifted to be off again after "e".
		assertTrue(key("shift").isSelected());
		type("W", "e");
		assertEquals("QqWe", secret());
		assertFalse(keyboard.shifted);
	}

	@Test
	public void modeKeysSwitchPanelsAndNumpadReplacesThem() {
		tap();
		type("changespecial", "#", "changenumber", "9", "changeletter", "z");
		assertEquals("#9z", secret());
		// Returning to the letters panel sets bit 1.
		assertEquals(1, DalreLiaKeyboard.reorderFlag);
		type("done");

		keyboard.setOption(KeyboardOption.IS_NUMPAD, true);
		tap();
		type("5");
		assertEquals(2, DalreLiaKeyboard.reorderFlag);
		// The numeric pad hides the mode row, so doneView is hidden and the "done" below is the
		// pad's own key.
		assertFalse(keyboard.doneView.isShown());
		type("done");
		// cipherText survives hide and show, so the earlier "#9z" is still there.
		assertEquals("#9z5", secret());
		assertFalse(keyboard.popup.isShowing());
	}

	@Test
	public void reorderShufflesOnlyTheMaskedPanels() {
		// The letters panel has bit 1. The test expects a keystroke to shuffle keys only when
		// IS_REORDER equals that bit.
		keyboard.setOption(KeyboardOption.IS_REORDER, 2);
		tap();
		String letters = labels();
		type("a");
		assertEquals(letters, labels());
		keyboard.setOption(KeyboardOption.IS_REORDER, 1);
		type("a");
		assertNotEquals(letters, labels());
		// Shuffling moves labels and tags together, so every character key still shows its tag.
		for (Button key : keyboard.keys)
			if (key.getTag().toString().length() == 1 && !key.getTag().equals(" "))
				assertEquals(key.getTag(), key.getText().toString());
	}

	private String labels() {
		StringBuilder labels = new StringBuilder();
		for (Button key : keyboard.keys)
			if (key.isShown())
				labels.append(key.getText());
		return labels.toString();
	}

	@Test
	public void pressShowsBubbleAndColours() {
		tap();
		Button q = key("q");
		touch(q, MotionEvent.ACTION_DOWN);
		// A pressed key's text turns white while the bubble is shown.
		assertEquals(Color.WHITE, q.getCurrentTextColor());
		PopupWindow bubble = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(bubble.isShowing() && bubble != keyboard.popup);
		View tip = bubble.getContentView();
		tip.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
		tip.layout(0, 0, 60, 90);
		// Measuring, laying out and drawing the bubble's view at 60 by 90 runs TipView's drawing
		// code.
		tip.draw(new Canvas(Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888)));
		touch(q, MotionEvent.ACTION_UP);
		assertFalse(bubble.isShowing());
		assertEquals(Color.BLACK, q.getCurrentTextColor());
		// The done key gets its own colour back, not black, after the press feedback is reset.
		assertEquals(DalreLiaKeyboard.DONE_COLOR, keyboard.doneView.getCurrentTextColor());
	}

	@Test
	public void outsideTouchHidesOnlyWhenWatched() {
		keyboard.setOption(KeyboardOption.IS_WATCH_OUTSIDE, false);
		tap();
		// Without IS_WATCH_OUTSIDE the popup is not outside-touchable; hide() then closes it
		// directly.
		assertFalse(keyboard.popup.isOutsideTouchable());
		keyboard.hide();
		keyboard.setOption(KeyboardOption.IS_WATCH_OUTSIDE, true);
		tap();
		assertTrue(page.getScrollY() > 0);
		// An outside touch on the popup's root closes it and scrolls the page back to 0.
		touch(keyboard.popup.getContentView().getRootView(), MotionEvent.ACTION_OUTSIDE);
		assertFalse(keyboard.popup.isShowing());
		assertEquals(0, page.getScrollY());
		assertEquals(List.of("show", "hide", "show", "hide"), actions);
	}

	@Test
	public void webPageFieldGetsMaskedText() {
		WebView webView = new WebView(activity);
		keyboard.setOption(KeyboardOption.IS_WEBVIEW, true);
		keyboard.webView = webView;
		keyboard.elementId = "pwd";
		// The keyboard is opened without a field, so the own target is used; typing then sends
		// masked text to the page's element through a javascript: URL.
		keyboard.show(true);
		type("a", "b");
		assertEquals("javascript:addText('pwd','**')", shadowOf(webView).getLastLoadedUrl());
		type("backspace");
		assertEquals("javascript:addText('pwd','*')", shadowOf(webView).getLastLoadedUrl());
		assertEquals("a", secret());
	}
}
