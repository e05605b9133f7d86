/*
 * Runnable run on the UI thread that scrolls the edit's scrollView, or its parent view when none
 * is set, down by scrollOffset; a negative offset scrolls nothing.
 */
package cn.dalrelia;

import android.view.View;

final class ScrollDownTask
  implements Runnable
{
  private DalreLiaEditAdapter editor;
  
  ScrollDownTask(DalreLiaEditAdapter editor)
  {
    this.editor = editor;
  }
  
  @Override
  public final void run()
  {
    if (this.editor.edit.scrollOffset >= 0) {
      if (this.editor.edit.scrollView != null) {
        this.editor.edit.scrollView.scrollBy(0, this.editor.edit.scrollOffset);
      } else {
        ((View)this.editor.edit.getParent()).scrollBy(0, this.editor.edit.scrollOffset);
      }
    }
  }
}
