package cn.dalrelia;

/**
 * Editing operations a keyboard applies to a text field, covering the caret, selection, masking
 * and submit.
 */
public abstract interface InputTarget
{
  public abstract void clearText();
  
  public abstract void deleteBackward();
  
  public abstract int getSelectionEnd();
  
  public abstract int getSelectionStart();
  
  public abstract String getText();
  
  public abstract void insertText(String text);
  
  public abstract void maskText();
  
  public abstract void moveCursorLeft();
  
  public abstract void moveCursorRight();
  
  public abstract void restoreScroll();
  
  public abstract void select(int start, int end);
  
  public abstract void submit();
}
