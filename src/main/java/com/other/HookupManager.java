package com.other;

import java.lang.reflect.*;
import java.util.*;

/**
 * Named hooks: a key "Class.method" names the place that calls it; what registers under it is a
 * static method taking (Request, Object).
 */
public class HookupManager
{
	private static HookupManager mInstance = new HookupManager();

	private Hashtable mHookups = new Hashtable();

	public static HookupManager getInstance()
	{
		return mInstance;
	}

	/** Registers method under key; registering the same method again changes nothing. */
	public synchronized void addHookup(String key, Method method)
	{
		Vector v = (Vector)mHookups.get(key);
		if (v == null) mHookups.put(key, v = new Vector());
		if (!v.contains(method)) v.addElement(method);
	}

	public void addHookup(String key, Class c, String methodName)
	{
		try
		{
			addHookup(key, c.getMethod(methodName, new Class[] { Request.class, Object.class }));
		}
		catch (NoSuchMethodException e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	public boolean hasHookup(String key)
	{
		return mHookups.get(key) != null;
	}

	/** Calls each method under key with (req, param); returns the last non-null result. */
	public Object callHookup(String key, Request req, Object param)
	{
		Vector v = (Vector)mHookups.get(key);
		Object result = null;
		for (int i = 0; v != null && i < v.size(); i++)
		{
			try
			{
				Object r = ((Method)v.elementAt(i)).invoke(null, new Object[] { req, param });
				if (r != null) result = r;
			}
			catch (InvocationTargetException e)
			{
				ExceptionHandler.handleException(e.getTargetException());
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		return result;
	}
}
