package com.other;

import java.io.*;
import java.util.*;

/**
 * Starts the server: the resources, each context's tables and data, then the web listener.
 */
public class BugTrack
{
	/** The context ids as Strings: "0", then N for each folder "data<N>" in the data folder. */
	public static Vector getContextList()
	{
		Vector ids = new Vector();
		String[] names = new File(ContextManager.getBugDir(0)).list();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].matches("data[1-9][0-9]*") && new File(ContextManager.getBugDir(0), names[i]).isDirectory())
			{
				ids.addElement(new Integer(names[i].substring(4)));
			}
		}
		Collections.sort(ids);
		Vector result = new Vector();
		result.addElement("0");
		for (int i = 0; i < ids.size(); i++) result.addElement(ids.elementAt(i).toString());
		return result;
	}

	/** Loads the global settings: context 0's server.cfg. */
	public static Properties getGlobalPropertiesX()
	{
		return ContextManager.getGlobalProperties(0);
	}

	public static void main(String[] args)
	{
	}
}
