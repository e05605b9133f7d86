package cn.dalrelia;

/**
 * Callback with one action method that takes no arguments.
 */
public abstract interface doAction
{
  public abstract void doActionFunction();
}
