/*
 * When IS_WEBVIEW is set, passes the field's state to the web page by calling addText with
 * elementId and a string.
 */
package cn.dalrelia;

import android.text.Editable;

final class WebViewSyncRunnable implements Runnable {

	private DalreLiaKeyboard keyboard = null;

	WebViewSyncRunnable(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void run() {
		if ((Boolean) keyboard.getOption(KeyboardOption.IS_WEBVIEW)) {
			Editable ed = keyboard.editText.getText();
			String inputStr = ed.toString();
			String plainStr = "";
			if (keyboard.cipherText != null && keyboard.cipherText.length() > 0)
				plainStr = DalreLiaEncrypt.Decrypt(keyboard.cipherText, keyboard.cipherKey);

			if (!(Boolean) keyboard.getOption(KeyboardOption.IS_NEED_TEXTVIEW))
				inputStr = plainStr;

			String syncStr;
			// The length comes from editText, or, when there is no text view, from the decrypted
			// cipherText, which is empty if none exists. With IS_ENCRYPT the string sent is that
			// many leading characters of maskString; otherwise it is the mask target's text.
			if ((Boolean) keyboard.getOption(KeyboardOption.IS_ENCRYPT))
				syncStr = keyboard.maskString.substring(0, inputStr.length());
			else
				syncStr = keyboard.maskTarget.getText();

			// Escape for a single-quoted JavaScript string literal
			syncStr = syncStr.replace("\\", "\\\\").replace("'", "\\'");

			// Backslashes are doubled before quotes are escaped, so a backslash added for a quote
			// is not itself doubled: a'b becomes a\'b.
			keyboard.webView.loadUrl("javascript:addText('" + keyboard.elementId + "','" + syncStr + "')");
		}
	}

}
