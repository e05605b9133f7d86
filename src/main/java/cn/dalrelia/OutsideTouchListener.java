package cn.dalrelia;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener
  implements View.OnTouchListener
{
  private DalreLiaKeyboard keyboard;
  
  OutsideTouchListener(DalreLiaKeyboard keyboard)
  {
    this.keyboard = keyboard;
  }
  
  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // The touch is never consumed; the keyboard hides only when IS_WATCH_OUTSIDE is set.
    case MotionEvent.ACTION_OUTSIDE: 
      if ((Boolean)this.keyboard.getOption(KeyboardOption.IS_WATCH_OUTSIDE)) {
        this.keyboard.hide();
      }
      return false;
    }
    return false;
  }
}
