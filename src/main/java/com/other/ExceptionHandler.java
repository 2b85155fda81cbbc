package com.other;

import java.io.*;
import java.util.*;

/**
 * The server's log: messages and exceptions go to standard error, each line stamped with the time.
 */
public class ExceptionHandler
{
	/** Largest size a log file may reach before shrinkLogFile trims it to its newer half. */
	public static long MAXLOGSIZE = 1024 * 1024;

	public static synchronized void addMessage(String msg)
	{
		System.err.println("[" + new Date() + "] " + msg);
	}

	/** Continues the current log line without a time stamp or line end. */
	public static synchronized void appendMessage(String msg)
	{
		System.err.print(msg);
	}

	public static synchronized void handleException(Throwable t)
	{
		addMessage("Exception: " + t);
		t.printStackTrace();
	}

	/**
	 * Keeps the log file at path under MAXLOGSIZE bytes: a longer file keeps only its newer half,
	 * starting at a line boundary.
	 */
	public static synchronized void shrinkLogFile(String path)
	{
		File f = new File(path);
		if (!f.exists() || f.length() <= MAXLOGSIZE) return;
		try
		{
			byte[] all = new byte[(int)f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(all);
			in.close();
			int start = all.length - (int)(MAXLOGSIZE / 2);
			while (start < all.length && all[start - 1] != '\n') start++;
			FileOutputStream out = new FileOutputStream(f);
			out.write(all, start, all.length - start);
			out.close();
		}
		catch (IOException e)
		{
			handleException(e);
		}
	}
}
