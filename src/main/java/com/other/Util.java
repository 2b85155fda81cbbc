package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** String helpers of the admin pages and field plug-ins. */
public class Util
{
	/** s with every occurrence of from replaced by to. */
	public static String replaceString(String s, String from, String to)
	{
		if (s == null || from.length() == 0) return s;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (int i = s.indexOf(from); i >= 0; i = s.indexOf(from, start))
		{
			sb.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/** The words of s (separated by blanks, commas or line ends), e.g. "1 2 3". */
	public static Vector string2Vector(String s)
	{
		Vector v = new Vector();
		for (StringTokenizer st = new StringTokenizer(s, " \t\r\n,"); st.hasMoreTokens();) v.addElement(st.nextToken());
		return v;
	}

	/** The elements of v separated by blanks: the form string2Vector reads. */
	public static String vector2String(Vector v)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) sb.append(i == 0 ? "" : " ").append(v.elementAt(i));
		return sb.toString();
	}

	/** A table of the "key=value" lines of s (lines without '=' are skipped). */
	public static Hashtable string2hash(String s)
	{
		Hashtable h = new Hashtable();
		for (StringTokenizer st = new StringTokenizer(s, "\r\n"); st.hasMoreTokens();)
		{
			String line = st.nextToken();
			int eq = line.indexOf('=');
			if (eq > 0) h.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return h;
	}

	/** One "key=value" line per entry of h: the form string2hash reads. */
	public static String hash2String(Hashtable h)
	{
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = h.keys(); e.hasMoreElements();)
		{
			Object k = e.nextElement();
			sb.append(k).append('=').append(h.get(k)).append('\n');
		}
		return sb.toString();
	}
}
