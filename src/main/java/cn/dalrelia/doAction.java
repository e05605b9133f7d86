/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package cn.dalrelia;

public interface doAction
{
  void doActionFunction();
}
