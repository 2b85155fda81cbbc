package com.other;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Hands out the elements of an Enumeration in sorted order: by the given Comparer, or without one
 * Strings ignoring case and other objects in their natural order.
 */
public class SortedEnumeration implements Enumeration
{
	private Object[] mItems;
	private int mIndex = 0;
	private Comparer mComparer;

	public SortedEnumeration(Enumeration aEnum) {
		this(aEnum, null);
	}

	public SortedEnumeration(Enumeration aEnum, Comparer aComparer) {
		mComparer = aComparer;
		Vector v = new Vector();
		while (aEnum.hasMoreElements()) {
			v.addElement(aEnum.nextElement());
		}
		mItems = new Object[v.size()];
		v.copyInto(mItems);
		Arrays.sort(mItems, new Comparator() {
			public int compare(Object aObj1, Object aObj2) {
				return SortedEnumeration.this.compare(aObj1, aObj2);
			}
		});
	}

	private int compare(Object aObj1, Object aObj2) {
		if (mComparer != null) {
			return mComparer.compare(aObj1, aObj2);
		}
		if (aObj1 instanceof Comparable && !(aObj1 instanceof String) && aObj1.getClass() == aObj2.getClass()) {
			return ((Comparable) aObj1).compareTo(aObj2);
		}
		String s1 = String.valueOf(aObj1);
		String s2 = String.valueOf(aObj2);
		int result = s1.compareToIgnoreCase(s2);
		return (result != 0) ? result : s1.compareTo(s2);
	}

	/**
	 * The elements not yet handed out, in order.
	 */
	public Vector getAsVector() {
		Vector v = new Vector();
		for (int i = mIndex; i < mItems.length; i++) {
			v.addElement(mItems[i]);
		}
		return v;
	}

	public boolean hasMoreElements() {
		return mIndex < mItems.length;
	}

	public Object nextElement() {
		if (mIndex >= mItems.length) {
			throw new java.util.NoSuchElementException();
		}
		return mItems[mIndex++];
	}
}
