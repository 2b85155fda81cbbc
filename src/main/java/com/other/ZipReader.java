package com.other;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.*;

/**
 * Reads the program's resources (templates, static files, shipped tables) and plug-in classes:
 * from the jars added (ServerConstants.JARFILENAME and plug-in jars, when they lie in the working
 * folder), else from the classpath.
 */
public class ZipReader
{
	private static ZipReader mInstance = null;

	private Vector mJars = new Vector();

	private Vector mJarUrls = new Vector();

	private ClassLoader mLoader = ZipReader.class.getClassLoader();

	private Vector mClasspathEntries = null;

	private ZipReader(String jarName)
	{
		if (jarName != null && jarName.length() > 0) addJar(jarName);
	}

	/** The reader, made on first use with jarName as its first jar ("" for none). */
	public static synchronized ZipReader getInstance(String jarName)
	{
		if (mInstance == null) mInstance = new ZipReader(jarName);
		return mInstance;
	}

	public static ZipReader getInstance()
	{
		return getInstance(ServerConstants.JARFILENAME);
	}

	/** Adds the jar of this name in the working folder, if it is there. */
	public synchronized void addJar(String name)
	{
		File f = new File(ContextManager.getBugDir(0), name);
		if (!f.isFile()) return;
		try
		{
			mJars.addElement(new ZipFile(f));
			mJarUrls.addElement(f.toURI().toURL());
			URL[] urls = new URL[mJarUrls.size()];
			mJarUrls.copyInto(urls);
			mLoader = new URLClassLoader(urls, ZipReader.class.getClassLoader());
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/** The resource (e.g. "com/other/Login.html"), or null when there is none. */
	public synchronized InputStream getInputStream(String name) throws IOException
	{
		for (int i = 0; i < mJars.size(); i++)
		{
			ZipFile z = (ZipFile)mJars.elementAt(i);
			ZipEntry e = z.getEntry(name);
			if (e != null && !e.isDirectory()) return z.getInputStream(e);
		}
		return ZipReader.class.getClassLoader().getResourceAsStream(name);
	}

	/** The whole resource, or null when there is none. */
	public byte[] getBytes(String name) throws IOException
	{
		InputStream in = getInputStream(name);
		if (in == null) return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/** A ZipEntry for each resource: of the jars added, or with none, of the classpath. */
	public synchronized Enumeration getAllZipEntries()
	{
		if (mJars.size() > 0)
		{
			Vector all = new Vector();
			for (int i = 0; i < mJars.size(); i++)
			{
				all.addAll(Collections.list(((ZipFile)mJars.elementAt(i)).entries()));
			}
			return all.elements();
		}
		if (mClasspathEntries == null)
		{
			mClasspathEntries = new Vector();
			StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
			while (st.hasMoreTokens())
			{
				File f = new File(st.nextToken());
				try
				{
					if (f.isDirectory()) listFolder(f, "");
					else if (f.isFile())
					{
						ZipFile z = new ZipFile(f);
						mClasspathEntries.addAll(Collections.list(z.entries()));
						z.close();
					}
				}
				catch (IOException e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
		return mClasspathEntries.elements();
	}

	private void listFolder(File dir, String prefix)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isDirectory()) listFolder(files[i], prefix + files[i].getName() + "/");
			else mClasspathEntries.addElement(new ZipEntry(prefix + files[i].getName()));
		}
	}

	/** The class of this name, from the jars added or the program's own classes. */
	public Class loadClass(String name) throws ClassNotFoundException
	{
		return Class.forName(name, false, mLoader);
	}
}
