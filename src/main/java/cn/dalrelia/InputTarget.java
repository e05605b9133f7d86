package cn.dalrelia;

/**
 * Editing operations a keyboard applies to a text field, covering the caret, selection, masking
 * and submit.
 */
public abstract interface InputTarget
{
  public abstract void clearText();
  
  public abstract void deleteChar();
  
  public abstract int selectionEndPos();
  
  public abstract int selectionStartPos();
  
  public abstract String getText();
  
  public abstract void appendText(String text);
  
  public abstract void maskText();
  
  public abstract void moveLeft();
  
  public abstract void moveRight();
  
  public abstract void onHide();
  
  public abstract void setSelection(int start, int end);
  
  public abstract void onShow();
}
