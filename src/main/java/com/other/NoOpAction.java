package com.other;

/**
 * This action will perform no operation.
 */

public class NoOpAction implements Action {

  /**
   * Does nothing with the request. It can stand wherever an Action is needed.
   */
  public void process(Request aRequest) {}
}
