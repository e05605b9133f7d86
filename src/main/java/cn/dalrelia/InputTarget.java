/*
 * Text-editing operations on one field: text and selection access, insertion, deletion, masking,
 * caret moves, and show and hide hooks.
 */
package cn.dalrelia;

public interface InputTarget
{
  void clearText();
  
  void deleteChar();
  
  int selectionEndPos();
  
  int selectionStartPos();
  
  String getText();
  
  void appendText(String text);
  
  void maskText();
  
  void moveLeft();
  
  void moveRight();
  
  void onHide();
  
  void setSelection(int start, int end);
  
  void onShow();
}
