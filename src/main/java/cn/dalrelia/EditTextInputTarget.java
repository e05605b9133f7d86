/*
 * Applies keyboard edits to the keyboard's editText field: inserting, deleting, moving the cursor,
 * reporting the selection and masking. Each edit first orders the two selection offsets so that
 * start is the smaller one. It then rebuilds the content by clearing the field and appending the
 * new pieces. After appendText and deleteChar, a web view sync is requested when the IS_WEBVIEW
 * option is set. onShow and onHide do nothing.
 */
package cn.dalrelia;

final class EditTextInputTarget implements InputTarget {
	private DalreLiaKeyboard keyboard;

	EditTextInputTarget(DalreLiaKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void appendText(String s) {
		if (s == null)
			return;
		CharSequence charseq = keyboard.editText.getText();
		// With null text nothing is inserted and no web view sync runs.
		if (charseq != null) {
			if (charseq.length() > 0) {

				// The selection can run backwards, so the smaller offset is taken as the start and
				// the larger as the end; the typed text replaces whatever lies between them.
				int start = keyboard.editText
						.getSelectionStart() < keyboard.editText
								.getSelectionEnd()
										? keyboard.editText.getSelectionStart()
										: keyboard.editText.getSelectionEnd();

				int end = keyboard.editText
						.getSelectionStart() < keyboard.editText
								.getSelectionEnd()
										? keyboard.editText.getSelectionEnd()
										: keyboard.editText.getSelectionStart();

				keyboard.editText.setText("");
				// Example: text "abcd" with offsets 1..3 and s "x" gives "a" + "x" + "d" = "axd",
				// and the cursor is then set to 2.
				String content = charseq.subSequence(0, start) + s
						+ charseq.subSequence(end, charseq.length());
				keyboard.editText.append(content);
				// The cursor goes one position past start, right after a single inserted
				// character.
				keyboard.editText.setSelection(start + 1);

			} else {
				keyboard.editText.append(s);
			}

			if ((Boolean) keyboard.getOption(KeyboardOption.IS_WEBVIEW))
				keyboard.syncWebView();
		}

	}

	public void deleteChar() {

		int start = keyboard.editText
				.getSelectionStart() < keyboard.editText.getSelectionEnd()
						? keyboard.editText.getSelectionStart()
						: keyboard.editText.getSelectionEnd();
		int end = keyboard.editText
				.getSelectionStart() < keyboard.editText.getSelectionEnd()
						? keyboard.editText.getSelectionEnd()
						: keyboard.editText.getSelectionStart();

		// if in the first place
		if (start == 0 && start == end)
			return;

		CharSequence charseq = keyboard.editText.getText();
		if (charseq != null && charseq.length() > 0) {
			keyboard.editText.setText("");

			// A selection is removed as a whole, so offsets 1..3 in "abc" leave "a" with the
			// cursor at 1. With no selection, the character before the cursor goes, so "abc" with
			// the cursor at 2 becomes "ac" with the cursor at 1.
			if (start != end) {
				keyboard.editText.append(charseq.subSequence(0, start));
				keyboard.editText.append(charseq.subSequence(end, charseq.length()));
				keyboard.editText.setSelection(start);
			} else {
				keyboard.editText.append(charseq.subSequence(0, start - 1));
				keyboard.editText.append(charseq.subSequence(end, charseq.length()));
				keyboard.editText.setSelection(start - 1);
			}

		}

		if ((Boolean) keyboard.getOption(KeyboardOption.IS_WEBVIEW))
			keyboard.syncWebView();
	}

	public void moveLeft() {

		// Moving left starts from the selection start and moving right from its end, so either
		// move collapses a selection to a single cursor.
		int pos = keyboard.editText.getSelectionStart();
		if (pos > 0)
			keyboard.editText.setSelection(pos - 1);
	}

	public void moveRight() {

		int pos = keyboard.editText.getSelectionEnd();
		if (pos < keyboard.editText.length())
			keyboard.editText.setSelection(pos + 1);
	}

	public int selectionStartPos() {
		return keyboard.editText
				.getSelectionStart() < keyboard.editText.getSelectionEnd()
						? keyboard.editText.getSelectionStart()
						: keyboard.editText.getSelectionEnd();
	}

	public int selectionEndPos() {

		return keyboard.editText
				.getSelectionStart() < keyboard.editText.getSelectionEnd()
						? keyboard.editText.getSelectionEnd()
						: keyboard.editText.getSelectionStart();
	}

	public String getText() {
		return keyboard.editText.getText().toString();
	}

	public void clearText() {
		keyboard.editText.setText("");

	}

	public void setSelection(int start, int end) {
		keyboard.editText.setSelection(start, end);
	}

	public void maskText() {
		int len = keyboard.editText.length();
		int start = keyboard.editText.getSelectionStart();
		int end = keyboard.editText.getSelectionEnd();

		// Every character is replaced by "*", keeping the length and the earlier selection; "ab1"
		// becomes "***".
		keyboard.editText.setText("");

		for (int i = 0; i != len; ++i) {
			keyboard.editText.append("*");
		}

		keyboard.editText.setSelection(start, end);

	}
}
