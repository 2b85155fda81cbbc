package com.other;

 /**
 * Comparer class used to sort Strings in reverse order without regard to case.
 */

public class CaseInsensitiveReverseComparer implements Comparer, Cloneable {

  /**
   * Swaps the arguments to reverse the order and upper-cases both so case is ignored. Non-String
   * arguments throw ClassCastException.
   */
  public int compare(Object aObj1, Object aObj2) {
    return (((String)aObj2).toUpperCase().compareTo(((String)aObj1).toUpperCase()));
  }
}
