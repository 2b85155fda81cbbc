package com.other;

/**
 * This action will do nothing.
 */

public class IgnoringAction implements Action {

  /**
   * Does nothing with the request. It can stand wherever an Action is needed.
   */
  public void process(Request aData) {}
}
