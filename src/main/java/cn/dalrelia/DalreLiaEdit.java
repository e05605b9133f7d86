package cn.dalrelia;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Password field that opens its DalreLiaKeyboard on a tap instead of the system's input method,
 * scrolling its container when the keyboard would cover it.
 */
public class DalreLiaEdit extends EditText {
	private static DalreLiaEdit lastEdit;

	public DalreLiaKeyboard dalreLia;
	Context context;
	/** The container to scroll; the parent when null. */
	public View scrollView;
	public boolean scrollEnabled = true;
	public boolean skipScroll = false;
	int scrollOffset = -1;

	public DalreLiaEdit(Context context) {
		this(context, null);
	}

	public DalreLiaEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setShowSoftInputOnFocus(false);
		DisabledActionModeCallback callback = new DisabledActionModeCallback(this);
		setCustomSelectionActionModeCallback(callback);
		setCustomInsertionActionModeCallback(callback);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// A tap on the field the keyboard already types into only moves the caret.
		if (event.getAction() == MotionEvent.ACTION_UP && (lastEdit != this || !dalreLia.popup.isShowing())) {
			lastEdit = this;
			dalreLia.maskTarget = new DalreLiaEditAdapter(this);
			dalreLia.maskTarget.onShow();
			dalreLia.show(true);
		}
		return handled;
	}

	/**
	 * Syncs the web page after an edit, as EditTextInputTarget does.
	 */
	void syncWebView() {
		if ((Boolean) dalreLia.getOption(KeyboardOption.IS_WEBVIEW))
			dalreLia.syncWebView();
	}

	/**
	 * How far the field must scroll up to clear the keyboard; negative when it clears it already.
	 */
	int keyboardOverlap() {
		View window = ((Activity) context).getWindow().getDecorView();
		int[] location = new int[2];
		window.getLocationOnScreen(location);
		int keyboardTop = location[1] + window.getHeight() - dalreLia.prepareLayout();
		getLocationOnScreen(location);
		return location[1] + getHeight() - keyboardTop;
	}

	/**
	 * Syncs the web page for the field the keyboard last opened for; the key is not read.
	 */
	static void syncKeyboardInput(String key) {
		if (lastEdit != null)
			lastEdit.syncWebView();
	}
}
