/*
 * Runnable that reverses ScrollDownTask by scrolling the edit's scrollView, or its parent view
 * when none is set, by minus scrollOffset; onHide posts it only when scrollOffset is non-negative.
 */
package cn.dalrelia;

import android.view.View;

final class ScrollUpTask
  implements Runnable
{
  private DalreLiaEditAdapter editor;
  
  ScrollUpTask(DalreLiaEditAdapter editor)
  {
    this.editor = editor;
  }
  
  @Override
  public final void run()
  {
    if (this.editor.edit.scrollView != null) {
      this.editor.edit.scrollView.scrollBy(0, -this.editor.edit.scrollOffset);
    } else {
      ((View)this.editor.edit.getParent()).scrollBy(0, -this.editor.edit.scrollOffset);
    }
  }
}
