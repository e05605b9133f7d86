/*
 * Implements InputTarget on a DalreLiaEdit. deleteChar and appendText read the text and the
 * ordered selection, clear the field, append the rebuilt text, set the caret and call syncWebView;
 * clearText and maskText do not sync. onShow records scrollOffset and posts ScrollDownTask, and
 * onHide posts ScrollUpTask with that same offset, so the second scroll reverses the first.
 */
package cn.dalrelia;

import android.app.Activity;
import android.view.View;

/**
 * Exposes a DalreLiaEdit as an InputTarget. Edits clear the field and append the rebuilt text
 * rather than changing it in place.
 */
final class DalreLiaEditAdapter
  implements InputTarget
{
  final DalreLiaEdit edit;
  
  DalreLiaEditAdapter(DalreLiaEdit edit)
  {
    this.edit = edit;
  }
  
  @Override
  public final void clearText()
  {
    this.edit.setText("");
  }
  
  @Override
  public final void deleteChar()
  {
    // Puts the selection in order, so start <= end whichever way it was dragged.
    int start;
    if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
      start = this.edit.getSelectionStart();
    } else {
      start = this.edit.getSelectionEnd();
    }
    int end;
    if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
      end = this.edit.getSelectionEnd();
    } else {
      end = this.edit.getSelectionStart();
    }
    // Nothing happens only with the caret at position 0 and no selection, where there is nothing
    // before it to delete.
    if ((start != 0) || (start != end))
    {
      CharSequence text = this.edit.getText();
      if ((text != null) && (text.length() > 0))
      {
        this.edit.setText("");
        // A selection is removed whole, with the caret left at its start; otherwise the one
        // character before the caret goes. Example: with length 5 and the caret at 3, the pieces
        // [0,2) and [3,5) are kept and the caret ends at 2.
        if (start != end)
        {
          this.edit.append(text.subSequence(0, start));
          this.edit.append(text.subSequence(end, text.length()));
          this.edit.setSelection(start);
        }
        else
        {
          this.edit.append(text.subSequence(0, start - 1));
          this.edit.append(text.subSequence(end, text.length()));
          this.edit.setSelection(start - 1);
        }
      }
      // Called even when the field was empty and the text is unchanged.
      this.edit.syncWebView();
    }
  }
  
  @Override
  public final int selectionEndPos()
  {
    if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
      return this.edit.getSelectionEnd();
    }
    return this.edit.getSelectionStart();
  }
  
  @Override
  public final int selectionStartPos()
  {
    if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
      return this.edit.getSelectionStart();
    }
    return this.edit.getSelectionEnd();
  }
  
  @Override
  public final String getText()
  {
    return this.edit.getText().toString();
  }
  
  @Override
  public final void appendText(String insert)
  {
    if (insert == null) {
      return;
    }
    CharSequence text = this.edit.getText();
    if (text == null) {
      return;
    }
    if (text.length() > 0)
    {
      int start;
      if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
        start = this.edit.getSelectionStart();
      } else {
        start = this.edit.getSelectionEnd();
      }
      int end;
      if (this.edit.getSelectionStart() < this.edit.getSelectionEnd()) {
        end = this.edit.getSelectionEnd();
      } else {
        end = this.edit.getSelectionStart();
      }
      this.edit.setText("");
      // Replaces the selection with insert; with no selection, start equals end and insert goes in
      // at the caret.
      this.edit.append(text.subSequence(0, start) + insert + text.subSequence(end, text.length()));
      // The caret goes to start + 1, which is just after insert when insert is a single character.
      this.edit.setSelection(start + 1);
    }
    else
    {
      // An empty field takes insert without reading the selection or placing the caret.
      this.edit.append(insert);
    }
    this.edit.syncWebView();
  }
  
  @Override
  public final void maskText()
  {
    // Keeps the length while swapping each character for '*', so the saved selection bounds stay
    // in range.
    int length = this.edit.getText().length();
    int start = this.edit.getSelectionStart();
    int end = this.edit.getSelectionEnd();
    this.edit.setText("");
    int count = 0;
    while (count != length)
    {
      this.edit.append("*");
      count++;
    }
    this.edit.setSelection(start, end);
  }
  
  @Override
  public final void moveLeft()
  {
    // Starts from the selection start, so a selection collapses to one position left of its start.
    int pos = this.edit.getSelectionStart();
    if (pos > 0) {
      this.edit.setSelection(pos - 1);
    }
  }
  
  @Override
  public final void moveRight()
  {
    // Mirrors moveLeft from the selection end, stopping at the text length.
    int pos = this.edit.getSelectionEnd();
    if (pos < this.edit.length()) {
      this.edit.setSelection(pos + 1);
    }
  }
  
  @Override
  public final void onHide()
  {
    // Only undoes a scroll that onShow recorded. A negative scrollOffset means no scroll was made.
    if ((this.edit.scrollEnabled) && ((this.edit.scrollView != null) || ((this.edit.getParent() instanceof View))) && (this.edit.scrollOffset >= 0)) {
      ((Activity)this.edit.context).runOnUiThread(new ScrollUpTask(this));
    }
  }
  
  @Override
  public final void setSelection(int start, int end)
  {
    this.edit.setSelection(start, end);
  }
  
  @Override
  public final void onShow()
  {
    if ((this.edit.skipScroll) || (!this.edit.scrollEnabled) || ((this.edit.scrollView == null) && (!(this.edit.getParent() instanceof View))))
    {
      // This path calls dalreLia.show without scrolling and leaves scrollOffset as it was.
      this.edit.dalreLia.show(this.edit.skipScroll || this.edit.keyboardOverlap() >= 0);
    }
    else
    {
      // The offset is stored so onHide can reverse it. The view's context must be an
      // Activity for the cast below to succeed.
      this.edit.scrollOffset = this.edit.keyboardOverlap();
      ((Activity)this.edit.context).runOnUiThread(new ScrollDownTask(this));
    }
  }
}
