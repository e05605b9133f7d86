/*
 * The constructor builds the whole view tree once: a text row, four panels and a mode row, each
 * made by row(), which tags every Button and wires its listeners; keys is the list of all of them
 * in build order. show() chooses the target, builds the mask string and opens the popup at the
 * window's bottom, and hide() closes it and tells maskTarget. Every typed character passes through
 * appendSecret or deleteSecretChar, which decrypt the whole text, edit it and encrypt it again
 * under cipherKey. Options sit in an EnumMap that the constructor fills with defaults.
 */
package cn.dalrelia;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Password keyboard in a popup at the bottom of an Activity. The typed text is kept only
 * encrypted, in cipherText under cipherKey; the fields it types into show it masked.
 */
public class DalreLiaKeyboard {

	// Rows of each panel; a name stands for a key's tag, "space" for " " and "blank" for "".
	private static final String[][] PANELS = {
			{ "q w e r t y u i o p", "a s d f g h j k l", "shift z x c v b n m backspace" },
			{ "1 2 3", "4 5 6", "7 8 9", "blank 0 backspace" },
			{ "! @ # $ % ^ & * ( )", "- _ = + [ ] { } \\ |", "~ ` ; : ' \" , . / ?", "< > backspace" },
			{ "1 2 3", "4 5 6", "7 8 9", "done 0 backspace" } };
	/**
	 * Index i here matches panels[i] and the bit 1 << i that switchKeyboardMode stores in
	 * reorderFlag. Panel 3, the numeric pad, has no mode key and is reached only through
	 * IS_NUMPAD.
	 */
	private static final String[] MODE_KEYS = { "changeletter", "changenumber", "changespecial" };
	/**
	 * Parallel to FUNCTION_LABELS: the tag's index picks its label, and a tag not in this list
	 * (index -1) is shown as itself. "blank" becomes "", which is not listed, so that key shows no
	 * text.
	 */
	private static final List<String> FUNCTION_KEYS = Arrays.asList("done", "backspace", "shift", "changeletter",
			"changenumber", "changespecial", "left", "right", " ");
	private static final String[] FUNCTION_LABELS = { "Done", "Delete", "Shift", "Letters", "Numbers", "Symbols",
			"Left", "Right", "Space" };
	/**
	 * Used both when the key is built and in resetKey, so the done key gets this colour back after
	 * press feedback turns it white.
	 */
	static final int DONE_COLOR = 0xffea8fac;

	/**
	 * Bit of the panel shown: letters 1, numbers (or the numeric pad) 2, special characters 4.
	 */
	static int reorderFlag;

	Context context;
	Handler handler = new Handler(Looper.getMainLooper());
	EditText editText;
	Button[] keys;
	Button doneView;
	InputTarget maskTarget;
	InputTarget textTarget;
	Thread maskThread;
	boolean shifted;
	boolean shiftLocked;
	public boolean shiftLockable;
	/**
	 * Volatile, so a write made on one thread is seen by reads on other threads without locking.
	 */
	volatile boolean longPressing;
	/**
	 * An empty string means nothing has been typed; secret() returns "" for it without decrypting.
	 */
	public String cipherText = "";
	/**
	 * Text is readable only under the key it was sealed with, so a key changed after typing makes
	 * secret() fail in Decrypt.
	 */
	public String cipherKey;
	String maskString;
	public WebView webView;
	public String elementId;

	PopupWindow popup;
	private PopupWindow tipPopup;
	private final InputTarget ownTarget = new EditTextInputTarget(this);
	private final Map<KeyboardOption, Object> options = new EnumMap<>(KeyboardOption.class);
	private final List<Button> keyList = new ArrayList<>();
	private final LinearLayout[] panels = new LinearLayout[PANELS.length];
	private final LinearLayout textRow;
	private final LinearLayout modeRow;

	public DalreLiaKeyboard(Activity activity) {
		context = activity;
		// All defaults are put before anything reads them, because getOption's callers cast and
		// unbox the value, and unboxing a missing Boolean or Integer throws NullPointerException.
		options.put(KeyboardOption.IS_WEBVIEW, false);
		options.put(KeyboardOption.IS_PASSWORD_NEED_SHOW, false);
		options.put(KeyboardOption.IS_ENCRYPT, true);
		options.put(KeyboardOption.IS_NUMPAD, false);
		options.put(KeyboardOption.IS_WATCH_OUTSIDE, true);
		options.put(KeyboardOption.IS_REORDER, 0);
		options.put(KeyboardOption.MAX_LENGTH, 20);
		options.put(KeyboardOption.IS_NEED_TEXTVIEW, false);
		options.put(KeyboardOption.IS_BUTTON_NEED_PRESS_ANIM, true);
		// Sixteen random bytes become a 24-character Base64 string. Encrypt hashes that string, so
		// the string itself is the key, different for every keyboard.
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		cipherKey = Base64.encodeToString(random, Base64.NO_WRAP);
		maskTarget = ownTarget;
		textTarget = ownTarget;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(context);
		textRow = row("left right");
		// The field goes between "left" and "right" at index 1. Its weight of 4 against 1 for each
		// key gives it 4/6 of the row's width.
		textRow.addView(editText, 1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4));
		root.addView(textRow);
		// Panels are built and added in PANELS order, so panels[i] lines up with MODE_KEYS[i] and
		// panels[3] is the numeric pad.
		for (int i = 0; i < PANELS.length; i++) {
			panels[i] = new LinearLayout(context);
			panels[i].setOrientation(LinearLayout.VERTICAL);
			for (String row : PANELS[i])
				panels[i].addView(row(row));
			root.addView(panels[i]);
		}
		modeRow = row("changeletter changenumber changespecial space done");
		// The last key added is modeRow's "done", because modeRow is built last and "done" ends
		// its names. This line must stay right after modeRow is built. The numeric pad's own
		// "done" key is a different Button.
		doneView = keyList.get(keyList.size() - 1);
		doneView.setTextColor(DONE_COLOR);
		root.addView(modeRow);
		// keys holds the buttons as they are at this point, so a row built later would not be in
		// it.
		keys = keyList.toArray(new Button[0]);

		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0xffd0d3d9));
		popup.setTouchInterceptor(new OutsideTouchListener(this));
	}

	private LinearLayout row(String names) {
		LinearLayout row = new LinearLayout(context);
		// The key height is 46 dp, turned into pixels here: at density 2 a key is 92 px high.
		float density = context.getResources().getDisplayMetrics().density;
		KeyClickListener click = new KeyClickListener(this);
		KeyTouchFeedbackListener feedback = new KeyTouchFeedbackListener(this);
		for (String name : names.split(" ")) {
			// "space" and "blank" exist only because PANELS splits rows on spaces and cannot hold
			// " " or "" as a name.
			String tag = name.equals("space") ? " " : name.equals("blank") ? "" : name;
			int function = FUNCTION_KEYS.indexOf(tag);
			Button key = new Button(context);
			key.setTag(tag);
			key.setText(function < 0 ? tag : FUNCTION_LABELS[function]);
			key.setAllCaps(false);
			key.setPadding(0, 0, 0, 0);
			// Characters get 20 sp and the longer function labels get 13 sp.
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, function < 0 ? 20 : 13);
			key.setTextColor(Color.BLACK);
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xff5f6368));
			background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xff9ec5ff));
			// The blank key's normal background matches the popup's, so the key looks empty.
			background.addState(new int[0], new ColorDrawable(tag.isEmpty() ? 0xffd0d3d9 : Color.WHITE));
			key.setBackground(background);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (46 * density),
					tag.equals("shift") || tag.equals("backspace") ? 1.5f : 1);
			params.setMargins(2, 2, 2, 2);
			row.addView(key, params);
			key.setOnClickListener(click);
			// Backspace gets the long-click repeat and its own reset listener instead of the
			// feedback listener, so it shows no press bubble.
			if (tag.equals("backspace")) {
				key.setOnLongClickListener(new KeyLongClickListener(this));
				key.setOnTouchListener(new KeyTouchResetListener(this));
			} else {
				key.setOnTouchListener(feedback);
			}
			keyList.add(key);
		}
		return row;
	}

	public void setOption(KeyboardOption option, Object value) {
		options.put(option, value);
		// CIPHER_KEY is also copied into cipherKey, the field that encryption reads; every other
		// option lives only in the map.
		if (option == KeyboardOption.CIPHER_KEY)
			cipherKey = (String) value;
	}

	public Object getOption(KeyboardOption option) {
		// Returns null for an option never set, such as INPUT_REGEX or an action. canAppend and
		// runAction handle that null.
		return options.get(option);
	}

	/**
	 * Lays the keyboard out for its options, on the letters (or numeric pad), and returns the
	 * height it takes at the bottom of the window.
	 */
	int prepareLayout() {
		// The text row is shown or hidden on each layout, so an IS_NEED_TEXTVIEW change takes
		// effect at the next show.
		textRow.setVisibility((Boolean) getOption(KeyboardOption.IS_NEED_TEXTVIEW) ? View.VISIBLE : View.GONE);
		// This always returns to the letters panel, or to the numeric pad with IS_NUMPAD, and so
		// also resets reorderFlag.
		switchKeyboardMode(this, "changeletter");
		View root = popup.getContentView();
		// The root is measured at the exact screen width with no height limit, so the height it
		// returns is its natural height; DalreLiaEdit uses it to find the keyboard's top.
		root.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return root.getMeasuredHeight();
	}

	/**
	 * Opens the keyboard unless it shows already. The flag is what the field's onShow passes; it
	 * is not read.
	 */
	public void show(boolean atOnce) {
		// The target is chosen before the early return, so a tap while the keyboard is already
		// open still redirects the text.
		textTarget = (Boolean) getOption(KeyboardOption.IS_NEED_TEXTVIEW) ? ownTarget : maskTarget;
		if (popup.isShowing())
			return;
		// The mask has MAX_LENGTH stars, 20 by default. A negative value throws
		// NegativeArraySizeException.
		char[] mask = new char[(Integer) getOption(KeyboardOption.MAX_LENGTH)];
		Arrays.fill(mask, '*');
		maskString = new String(mask);
		prepareLayout();
		// Outside the popup a touch dismisses it, so it is watched only with IS_WATCH_OUTSIDE.
		popup.setOutsideTouchable((Boolean) getOption(KeyboardOption.IS_WATCH_OUTSIDE));
		popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// The show action runs after the popup is on screen, once per real opening because of the
		// early return above.
		runAction(KeyboardOption.KEYBOARD_SHOW_ACTION);
	}

	/**
	 * The early return keeps a second hide from running onHide and the hide action twice.
	 */
	public void hide() {
		if (!popup.isShowing())
			return;
		popup.dismiss();
		hidePressAnim(null);
		maskTarget.onHide();
		runAction(KeyboardOption.KEYBOARD_HIDE_ACTION);
	}

	void onDone() {
		runAction(KeyboardOption.FINISH_ACTION);
	}

	private void runAction(KeyboardOption option) {
		// An action must be a doAction; any other type set for these options throws
		// ClassCastException here.
		doAction action = (doAction) getOption(option);
		if (action != null)
			action.doActionFunction();
	}

	static void finishInput(DalreLiaKeyboard keyboard) {
		// Done ends in hide, so the hide action follows FINISH_ACTION.
		keyboard.hide();
	}

	void stopMaskThread() {
		if (maskThread != null)
			maskThread.interrupt();
	}

	void syncWebView() {
		((Activity) context).runOnUiThread(new WebViewSyncRunnable(this));
	}

	private static String secret(DalreLiaKeyboard keyboard) {
		return keyboard.cipherText.isEmpty() ? "" : DalreLiaEncrypt.Decrypt(keyboard.cipherText, keyboard.cipherKey);
	}

	static void appendSecret(DalreLiaKeyboard keyboard, String key) {
		// The whole text is decrypted, extended and encrypted again with a new IV, so cipherText
		// changes on every key. For example "ab" plus "c" seals "abc".
		keyboard.cipherText = DalreLiaEncrypt.Encrypt(secret(keyboard) + key, keyboard.cipherKey);
	}

	static void deleteSecretChar(DalreLiaKeyboard keyboard) {
		String plain = secret(keyboard);
		// On empty text nothing changes. Otherwise the last UTF-16 char is dropped: "abc" becomes
		// "ab".
		if (!plain.isEmpty())
			keyboard.cipherText = DalreLiaEncrypt.Encrypt(plain.substring(0, plain.length() - 1), keyboard.cipherKey);
	}

	/**
	 * Whether the key is a character that INPUT_REGEX, when set, matches; done and backspace
	 * reach this check too.
	 */
	static boolean canAppend(DalreLiaKeyboard keyboard, String key) {
		String regex = (String) keyboard.getOption(KeyboardOption.INPUT_REGEX);
		// The length check turns away "done", "backspace" and the blank key's "", but lets " "
		// through. matches() needs the whole key to match, so with "[a-z]" the key "1" is refused.
		return key.length() == 1 && (regex == null || key.matches(regex));
	}

	private static boolean isLetter(String tag) {
		return tag.length() == 1 && Character.isLetter(tag.charAt(0));
	}

	/**
	 * The tag and the label are always set together. Shift, reorder and the key lookup all depend
	 * on the tag equalling what the key shows.
	 */
	private static void setKey(Button key, String tag) {
		key.setTag(tag);
		key.setText(tag);
	}

	/**
	 * Swaps the case of every letter key.
	 */
	static void refreshLabels(DalreLiaKeyboard keyboard) {
		// This toggles each letter's case, so two calls in a row restore the labels, unlike
		// updateShiftKeys, which sets the case from shifted.
		for (Button key : keyboard.keys) {
			String tag = (String) key.getTag();
			if (isLetter(tag))
				setKey(key, Character.isUpperCase(tag.charAt(0)) ? tag.toLowerCase() : tag.toUpperCase());
		}
	}

	/**
	 * Letters upper case exactly while shifted, and the shift key marked so.
	 */
	static void updateShiftKeys(DalreLiaKeyboard keyboard) {
		for (Button key : keyboard.keys) {
			String tag = (String) key.getTag();
			if (isLetter(tag))
				setKey(key, keyboard.shifted ? tag.toUpperCase() : tag.toLowerCase());
			else if (tag.equals("shift"))
				key.setSelected(keyboard.shifted);
		}
	}

	/**
	 * Shows the panel that the mode key names, or the numeric pad with IS_NUMPAD.
	 */
	static void switchKeyboardMode(DalreLiaKeyboard keyboard, String key) {
		boolean numpad = (Boolean) keyboard.getOption(KeyboardOption.IS_NUMPAD);
		for (int i = 0; i < MODE_KEYS.length; i++) {
			// With "changenumber" and no numeric pad, only panels[1] shows and reorderFlag becomes
			// 2. With IS_NUMPAD no mode panel shows. A key that is no mode key hides all three and
			// leaves reorderFlag as it was.
			boolean shown = !numpad && key.equals(MODE_KEYS[i]);
			keyboard.panels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
			if (shown)
				reorderFlag = 1 << i;
		}
		keyboard.panels[3].setVisibility(numpad ? View.VISIBLE : View.GONE);
		keyboard.modeRow.setVisibility(numpad ? View.GONE : View.VISIBLE);
		if (numpad)
			reorderFlag = 2;
	}

	/**
	 * Shuffles the character keys of the shown panel among themselves.
	 */
	void reorder() {
		// Only visible panels are shuffled, and that includes the numeric pad.
		for (LinearLayout panel : panels) {
			if (panel.getVisibility() != View.VISIBLE)
				continue;
			List<Button> chars = new ArrayList<>();
			List<String> tags = new ArrayList<>();
			for (int r = 0; r < panel.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) panel.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++) {
					String tag = (String) row.getChildAt(k).getTag();
					// One-character tags other than space are the character keys. This skips
					// shift, backspace, done and the blank key, and keeps "0".
					if (tag.length() == 1 && !tag.equals(" ")) {
						chars.add((Button) row.getChildAt(k));
						tags.add(tag);
					}
				}
			}
			Collections.shuffle(tags, new SecureRandom());
			// Labels move across rows, but only within one panel. Tag and label stay equal because
			// setKey sets both.
			for (int i = 0; i < chars.size(); i++)
				setKey(chars.get(i), tags.get(i));
		}
	}

	void resetKey(Button key) {
		key.setPressed(false);
		key.setTextColor(key == doneView ? DONE_COLOR : Color.BLACK);
	}

	/**
	 * Shows the key in a bubble of the given size centred over it, or kept on the screen at its
	 * left or right edge.
	 */
	void showPressAnim(String key, int x, int y, int width, int height, int[] location) {
		hidePressAnim(key);
		// The bubble is centred on x when it fits. For x = 20 and width 60, left is -10, so it
		// moves to the key's left edge. For x = 1060 on a 1080-pixel screen, 1030 + 60 passes the
		// edge, so left becomes location[0] - 30.
		int left = x - width / 2;
		String position = "default";
		if (left < 0) {
			position = "left";
			left = location[0];
		} else if (left + width > context.getResources().getDisplayMetrics().widthPixels) {
			position = "right";
			left = location[0] + width / 2 - width;
		}
		tipPopup = new PopupWindow(new TipView(context, key, width, 0, position, location), width, height);
		tipPopup.setTouchable(false);
		tipPopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, left,
				y + height / 4 - height);
	}

	/**
	 * The key is not read; any bubble that is showing is dismissed.
	 */
	void hidePressAnim(String key) {
		if (tipPopup != null && tipPopup.isShowing())
			tipPopup.dismiss();
	}
}
