package com.other;

import java.io.*;
import java.util.*;

/**
 * The tracks (contexts) of this server. The data folder (mRootDir, the working folder) is
 * context 0; each folder "data<N>" in it is context N.
 */
public class ContextManager
{
	/** The folder of context 0; tests point it at a temporary folder before anything loads. */
	public static String mRootDir = ".";

	private static ContextManager mInstance = null;

	private Hashtable mContexts = new Hashtable();

	public static synchronized ContextManager getInstance()
	{
		if (mInstance == null) mInstance = new ContextManager();
		return mInstance;
	}

	/** Forgets every loaded context, table and manager, and takes contexts from root again. */
	public static synchronized void reset(String root)
	{
		mRootDir = root;
		mInstance = null;
		ConfigInfo.mInstances.clear();
		BugManager.reset();
	}

	public static String getBugDir(int contextId)
	{
		return contextId == 0 ? mRootDir : mRootDir + "/data" + contextId;
	}

	/** Refuses (IllegalArgumentException) a context that is neither 0 nor a present data folder. */
	public static void invalidContextCheck(int contextId)
	{
		if (contextId != 0 && !new File(getBugDir(contextId)).isDirectory())
		{
			throw new IllegalArgumentException("Invalid context: " + contextId);
		}
	}

	/** The context of a request: mCurrent "CONTEXT" (a number), else the session's, else 0. */
	public static int getContextId(Request req)
	{
		if (req == null) return 0;
		Object ctx = req.mCurrent.get("CONTEXT");
		if (ctx == null) ctx = req.mLongTerm.get("CONTEXT");
		if (ctx == null) return 0;
		try
		{
			return Integer.parseInt(ctx.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static int getContextId(Object unused, Request req)
	{
		return getContextId(req);
	}

	public static ConfigInfo getConfigInfo(int contextId)
	{
		return ConfigInfo.getInstance(contextId);
	}

	public static ConfigInfo getConfigInfo(Request req)
	{
		return ConfigInfo.getInstance(getContextId(req));
	}

	public static BugManager getBugManager(int contextId)
	{
		return BugManager.getInstance(contextId);
	}

	public static BugManager getBugManager(Request req)
	{
		return BugManager.getInstance(getContextId(req));
	}

	/** The context's server.cfg settings (ConfigInfo.SERVER), the live table. */
	public static Properties getGlobalProperties(int contextId)
	{
		return (Properties)ConfigInfo.getInstance(contextId).getHashtable(ConfigInfo.SERVER);
	}

	public static Properties getGlobalProperties(Request req)
	{
		return getGlobalProperties(getContextId(req));
	}

	public synchronized Context getContext(Integer contextId)
	{
		Context c = (Context)mContexts.get(contextId);
		if (c == null && (contextId.intValue() == 0 || new File(getBugDir(contextId.intValue())).isDirectory()))
		{
			c = new Context(contextId.intValue());
			mContexts.put(contextId, c);
		}
		return c;
	}

	public int getActiveContextCount()
	{
		return BugTrack.getContextList().size();
	}

	/** An HTML option for each context, the given one selected. */
	public String getActiveContextsAsOptions(int selected)
	{
		StringBuffer sb = new StringBuffer();
		Vector list = BugTrack.getContextList();
		for (int i = 0; i < list.size(); i++)
		{
			int id = Integer.parseInt((String)list.elementAt(i));
			sb.append("<option value=\"" + id + "\"" + (id == selected ? " selected" : "") + ">"
				+ getContext(new Integer(id)).getTitleOrBugString() + "</option>\n");
		}
		return sb.toString();
	}

	/** The contexts (Integer) in which the signed-in login is an administrator. */
	public static Vector getAccessibleContextList(Request req)
	{
		Vector result = new Vector();
		String login = req.getAttribute("login");
		Vector list = BugTrack.getContextList();
		for (int i = 0; i < list.size(); i++)
		{
			int id = Integer.parseInt((String)list.elementAt(i));
			if (Login.ADMINSTRING.equals(Login.getUserType(req, login, id))) result.addElement(new Integer(id));
		}
		return result;
	}
}
