package com.other;

import java.io.*;
import java.util.*;

/**
 * Stores a context's configuration tables as "<name>.cfg" files in the context's folder.
 */
public class CfgFileHelper
{
	private ConfigInfo mConfigInfo;

	public CfgFileHelper(ConfigInfo configInfo)
	{
		mConfigInfo = configInfo;
	}

	public File getFile(String name)
	{
		return new File(ContextManager.getBugDir(mConfigInfo.mContextId), name + ".cfg");
	}

	/** Writes table: a SORTORDER line and the load order for a DropdownHashtable. */
	public void storeCfg(String name, Hashtable table) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		Vector keys;
		if (table instanceof DropdownHashtable)
		{
			sb.append(ConfigInfo.encodeCfgLine("SORTORDER", "" + ((DropdownHashtable)table).getSortOrder()));
			keys = new Vector(((DropdownHashtable)table).getLoadOrder());
		}
		else
		{
			keys = new Vector(new TreeSet(table.keySet()));
		}
		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (!keys.contains(key)) keys.addElement(key);
		}
		for (int i = 0; i < keys.size(); i++)
		{
			Object value = table.get(keys.elementAt(i));
			if (value != null) sb.append(ConfigInfo.encodeCfgLine(keys.elementAt(i), value));
		}
		File f = getFile(name);
		File tmp = new File(f.getPath() + ".tmp");
		Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "ISO-8859-1");
		out.write(sb.toString());
		out.close();
		if (!tmp.renameTo(f))
		{
			f.delete();
			if (!tmp.renameTo(f)) throw new IOException("Cannot write " + f);
		}
	}

	/** Deletes "<name>.cfg"; the table goes back to its shipped default. */
	public void deleteCfg(String name)
	{
		getFile(name).delete();
		mConfigInfo.loadOneConfigFile(name);
	}
}
