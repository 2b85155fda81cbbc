package com.other;

import java.io.*;
import java.util.*;

/**
 * The configuration tables of one context. Table <name> is kept in the file "<name>.cfg" in the
 * context's folder; while that file is absent, the default "com/other/cfg/<name>.cfg" shipped in
 * the jar is used (the STRINGS table always starts from its default, the file overriding it).
 * Each line is "key=value" (see decodeCfgInfo); a DropdownHashtable is written in its load order
 * after a SORTORDER line.
 */
public class ConfigInfo
{
	public static String STATUS = "status";
	public static String AREA = "area";
	public static String ENV = "env";
	public static String USERS = "users";
	public static String FIELDS = "fields";
	public static String FIELDORDER = "fieldorder";
	public static String STRINGS = "strings";
	/** The context's settings, server.cfg (ContextManager.getGlobalProperties). */
	public static String SERVER = "server";
	public static String GROUPS = "group";
	public static String PROJECT = "project";
	public static String MAIL_SERVER = "mailserver";

	/** mCurrent keys set by pages for the issue editor. */
	public static String NO_CLONE = "NO_CLONE";
	public static String ALT_FIELD_CONTROL = "ALT_FIELD_CONTROL";

	/** Menu tab names, as listed per group in menuconfig.cfg. */
	public static String TAB_MAINMENU = "MAINMENU";
	public static String TAB_NEWBUG = "NEWBUG";
	public static String TAB_EDITPROFILE = "EDITPROFILE";
	public static String TAB_FILTERS = "FILTERS";
	public static String TAB_REPORTS = "REPORTS";
	public static String TAB_CHARTS = "CHARTS";
	public static String TAB_LOGOUT = "LOGOUT";
	public static String TAB_HELP = "HELP";

	/** Where the shipped default of each table lies in the jar. */
	public static String DEFAULTSPATH = "com/other/cfg/";

	static Hashtable mInstances = new Hashtable();

	public int mContextId;

	public CfgFileHelper mCfgStorageHelper;

	/** login -> user tag (display name), in the USERS table's sort order. */
	public DropdownHashtable mUserTagsDropdownHashtable = new DropdownHashtable();

	private Hashtable mTables = new Hashtable();

	private ConfigInfo(int contextId)
	{
		mContextId = contextId;
		mCfgStorageHelper = new CfgFileHelper(this);
	}

	public static ConfigInfo getInstance(int contextId)
	{
		synchronized (mInstances)
		{
			Integer key = new Integer(contextId);
			ConfigInfo ci = (ConfigInfo)mInstances.get(key);
			if (ci == null)
			{
				ContextManager.invalidContextCheck(contextId);
				ci = new ConfigInfo(contextId);
				mInstances.put(key, ci);
			}
			return ci;
		}
	}

	/** The live table (a DropdownHashtable; SERVER is a Properties), loaded on first use. */
	public synchronized Hashtable getHashtable(String name)
	{
		Hashtable t = (Hashtable)mTables.get(name);
		if (t == null)
		{
			loadOneConfigFile(name);
			t = (Hashtable)mTables.get(name);
		}
		return t;
	}

	/** (Re)loads table name from its file, else from its shipped default. */
	public synchronized void loadOneConfigFile(String name)
	{
		Hashtable t = SERVER.equals(name) ? (Hashtable)new Properties() : new DropdownHashtable();
		if (USERS.equals(name)) ((DropdownHashtable)t).hideVals(true);
		File f = mCfgStorageHelper.getFile(name);
		try
		{
			if (STRINGS.equals(name) || !f.exists())
			{
				InputStream in = ZipReader.getInstance().getInputStream(DEFAULTSPATH + name + ".cfg");
				if (in != null) readTable(in, t);
			}
			if (f.exists()) readTable(new FileInputStream(f), t);
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
		}
		mTables.put(name, t);
	}

	private static void readTable(InputStream in, Hashtable t) throws IOException
	{
		BufferedReader br = getProperBufferedReader(in);
		try
		{
			decodeCfgInfo(br, t);
		}
		finally
		{
			br.close();
		}
	}

	/** Makes table the live table name and writes it to "<name>.cfg". */
	public synchronized void updateHashtable(String name, Hashtable table) throws IOException
	{
		mTables.put(name, table);
		mCfgStorageHelper.storeCfg(name, table);
		if (USERS.equals(name)) initializeUserTagsHash();
	}

	/** Rebuilds mUserTagsDropdownHashtable from USERS and the users' profiles. */
	public void initializeUserTagsHash()
	{
		DropdownHashtable users = (DropdownHashtable)getHashtable(USERS);
		DropdownHashtable tags = mUserTagsDropdownHashtable;
		tags.clear();
		tags.getLoadOrder().removeAllElements();
		tags.setSortOrder(users.getSortOrder());
		for (Enumeration e = users.getLoadOrder().elements(); e.hasMoreElements();)
		{
			String login = (String)e.nextElement();
			String tag = null;
			try
			{
				UserProfile up = ContextManager.getBugManager(mContextId).getUserProfile(login);
				if (up != null) tag = up.mUserTag;
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			tags.put(login, tag == null || tag.length() == 0 ? login : tag);
		}
	}

	/** The options of table name (a DropdownHashtable), selected marked. */
	public String getDropdown(String name, String selected, Vector selections, Vector allowedList)
	{
		return ((DropdownHashtable)getHashtable(name)).getDropdown(selected, selections, allowedList);
	}

	/** The file tables have no database form: nothing to switch. */
	public void enableDB()
	{
	}

	/** No licence exists, so there is no registered title to refresh. */
	public void refreshRegisteredTitle()
	{
	}

	/** Reads a cfg file as ISO-8859-1 text. */
	public static BufferedReader getProperBufferedReader(InputStream in) throws IOException
	{
		return BugManager.getProperBufferedReader(in);
	}

	/**
	 * Puts each "key=value" line into table, in file order, and returns it. Blank lines and lines
	 * starting with '#' are skipped. Escapes: backslash-backslash, backslash-n, backslash-r, backslash-u plus 4 hex digits, and \= for '=' in a key.
	 */
	public static Hashtable decodeCfgInfo(BufferedReader in, Hashtable table) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			int eq = 0;
			while (eq < line.length() && line.charAt(eq) != '=')
			{
				if (line.charAt(eq) == '\\') eq++;
				eq++;
			}
			String key = unescape(line.substring(0, Math.min(eq, line.length())));
			String value = eq < line.length() ? unescape(line.substring(eq + 1)) : "";
			table.put(key, value);
		}
		return table;
	}

	/** One "key=value" line (with its line end) as decodeCfgInfo reads it. */
	public static String encodeCfgLine(Object key, Object value)
	{
		return escape(String.valueOf(key), true) + "=" + escape(String.valueOf(value), false) + "\n";
	}

	private static String escape(String s, boolean isKey)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\') sb.append("\\\\");
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '=' && isKey) sb.append("\\=");
			else if (c > 0xff || (i == 0 && isKey && c == '#')) sb.append("\\u" + Integer.toHexString(0x10000 | c).substring(1));
			else sb.append(c);
		}
		return sb.toString();
	}

	private static String unescape(String s)
	{
		if (s.indexOf('\\') < 0) return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length())
			{
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			if (c == 'n') sb.append('\n');
			else if (c == 'r') sb.append('\r');
			else if (c == 'u' && i + 4 < s.length())
			{
				sb.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			}
			else sb.append(c);
		}
		return sb.toString();
	}
}
