package com.other;

import java.util.*;

/**
 * One web request: mCurrent holds its parameters and the values the pages put for the template,
 * mLongTerm is the session (shared by the session's requests).
 */
public class Request
{
	public Hashtable mCurrent;

	public Hashtable mLongTerm;

	public Request()
	{
		this(new Hashtable(), new Hashtable());
	}

	public Request(Hashtable current, Hashtable longTerm)
	{
		mCurrent = current;
		mLongTerm = longTerm;
	}

	/** The value of name in mCurrent, else in mLongTerm, as a String; "" when absent. */
	public String getAttribute(String name)
	{
		Object o = mCurrent.get(name);
		if (o == null) o = mLongTerm.get(name);
		return o == null ? "" : o.toString();
	}

	/** Every value given for name (a repeated parameter gives several); null when absent. */
	public String[] getAttributes(String name)
	{
		Vector v = (Vector)mCurrent.get("INTERNALV:" + name);
		if (v == null)
		{
			Object o = mCurrent.get(name);
			if (o == null) return null;
			v = new Vector();
			v.addElement(o);
		}
		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++) result[i] = v.elementAt(i).toString();
		return result;
	}
}
