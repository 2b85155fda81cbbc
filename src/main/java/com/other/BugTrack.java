package com.other;

import java.io.*;
import java.util.*;

import selroria.custom.menu.MenuSkinCustomizer;
import selroria.fts.TestCaseManager;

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

	/**
	 * Starts the server in the working folder: each context's tables and data (and test spec, for
	 * a context whose template is ftstemplate.jar), the plug-in hooks, then the web listener on
	 * context 0's server.cfg "port" (default 8080).
	 */
	public static void main(String[] args)
	{
		ZipReader.getInstance(ServerConstants.JARFILENAME);
		Properties globals = ContextManager.getGlobalProperties(0);
		Vector contexts = getContextList();
		for (int i = 0; i < contexts.size(); i++)
		{
			int ctx = Integer.parseInt((String)contexts.elementAt(i));
			ExceptionHandler.addMessage("Loading context " + ctx);
			try
			{
				ConfigInfo.getInstance(ctx);
				BugManager.getInstance(ctx);
				if ("ftstemplate.jar".equals(ContextManager.getInstance().getContext(new Integer(ctx)).mContextTemplate))
				{
					TestCaseManager.getInstance(ctx);
				}
				MailManager.startReader(ctx);
			}
			catch (Throwable t)
			{
				ExceptionHandler.handleException(t);
			}
		}
		try
		{
			MenuSkinCustomizer.initialize();
		}
		catch (Throwable t)
		{
			ExceptionHandler.handleException(t);
		}
		try
		{
			HttpHandler.getInstance().start(Integer.parseInt(globals.getProperty("port", "8080").trim()));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			System.exit(1);
		}
	}
}
