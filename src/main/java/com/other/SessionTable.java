package com.other;

import java.security.SecureRandom;
import java.util.*;

/**
 * The sessions: id -> the session's Hashtable (Request.mLongTerm). A session unused for
 * MAXIDLE milliseconds is dropped.
 */
public class SessionTable
{
	public static Hashtable mSessionTable = new Hashtable();

	public static long MAXIDLE = 12L * 60 * 60 * 1000;

	private static SessionTable mInstance = new SessionTable();

	private static SecureRandom mRandom = new SecureRandom();

	private Hashtable mLastUse = new Hashtable();

	public static SessionTable getInstance()
	{
		return mInstance;
	}

	/** The session of id, or null when there is none. */
	public synchronized Hashtable getSession(String id)
	{
		if (id == null) return null;
		Hashtable session = (Hashtable)mSessionTable.get(id);
		if (session != null) mLastUse.put(id, new Long(System.currentTimeMillis()));
		return session;
	}

	/** A new empty session; its id is under "SESSIONID". */
	public synchronized Hashtable newSession()
	{
		long now = System.currentTimeMillis();
		for (Enumeration e = new Vector(mLastUse.keySet()).elements(); e.hasMoreElements();)
		{
			Object id = e.nextElement();
			if (now - ((Long)mLastUse.get(id)).longValue() > MAXIDLE)
			{
				mLastUse.remove(id);
				mSessionTable.remove(id);
			}
		}
		byte[] b = new byte[16];
		mRandom.nextBytes(b);
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < b.length; i++) id.append(Integer.toHexString(0x100 | (b[i] & 0xff)).substring(1));
		Hashtable session = new Hashtable();
		session.put("SESSIONID", id.toString());
		mSessionTable.put(id.toString(), session);
		mLastUse.put(id.toString(), new Long(now));
		return session;
	}

	/** Lets a plug-in change a signed-in session's menu before its page runs. */
	public static void customizeMenu(Request req)
	{
		HookupManager.getInstance().callHookup("com.other.SessionTable.customizeMenu", req, getSkin(req));
	}

	/** "SKIN" + the skin of the request's track (its server.cfg "skin"), or null when it has none. */
	static String getSkin(Request req)
	{
		String skin = ContextManager.getGlobalProperties(req).getProperty("skin");
		return skin == null ? null : "SKIN" + skin;
	}
}
