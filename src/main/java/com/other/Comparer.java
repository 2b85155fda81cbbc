package com.other;

/**
 * Orders two objects for SortedEnumeration: negative, zero or positive as the first comes
 * before, with or after the second.
 */
public interface Comparer
{
	public int compare(Object aObj1, Object aObj2);
}
