package com.other;

import java.util.*;

/**
 * Per context, the last issue stored and when, so an open issue list can tell it is out of date.
 */
public class AjaxMainMenuUpdate
{
	private static Hashtable mInstances = new Hashtable();

	public long mLastUpdate = 0;

	public long mLastBugId = -1;

	public static synchronized AjaxMainMenuUpdate forContext(int contextId)
	{
		Integer key = new Integer(contextId);
		AjaxMainMenuUpdate u = (AjaxMainMenuUpdate)mInstances.get(key);
		if (u == null) mInstances.put(key, u = new AjaxMainMenuUpdate());
		return u;
	}

	public synchronized void bugUpdated(BugStruct b)
	{
		mLastBugId = b.mId;
		mLastUpdate = System.currentTimeMillis();
	}
}
