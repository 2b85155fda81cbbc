package com.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the file storage helpers. Each kept object lives in its own file
 * "<prefix><id><extension>" in the context's folder (the bug manager's bug directory), written
 * as ISO-8859-1 text through the WriteWorkerPool; every read, rename or delete of a file first
 * waits for the writes of that file still pending. Id counters are small files in the same
 * folder holding the next free id.
 *
 * The kept objects are written field by field (encodeFields): one "name: value" line for each
 * public field that is not static, final or transient, a value being typed by its first letter
 * (see encodeValue). A field holding another com.other object is written as "name.field: value".
 */
public abstract class FileHelper
{
	public BugManager mBugManager;
	public String mExtension;
	public String mPrefix;

	public FileHelper(BugManager bugManager, String extension)
	{
		this(bugManager, extension, null);
	}

	/**
	 * Without a prefix, the first letter of the helper's class name is used ("U" for
	 * UserFileHelper).
	 */
	public FileHelper(BugManager bugManager, String extension, String prefix)
	{
		mBugManager = bugManager;
		mExtension = extension;
		if (prefix == null)
		{
			String name = getClass().getName();
			prefix = name.substring(name.lastIndexOf('.') + 1, name.lastIndexOf('.') + 2);
		}
		mPrefix = prefix;
	}

	public abstract void doReset();

	public abstract void doLoad(long id, boolean trashTgzIfNeeded) throws Exception;

	public String getDirectory()
	{
		return mBugManager.getBugDirectory();
	}

	public String getFileName(long id)
	{
		return mPrefix + id + mExtension;
	}

	/**
	 * Empties the manager's table (doReset), then loads each "<prefix><digits><extension>" file
	 * of the folder in id order. A file that fails to load is reported and skipped.
	 */
	public void init()
	{
		WriteJob.waitFor(null);
		doReset();
		long[] ids = getIds(getDirectory(), mPrefix, mExtension);
		for (int i = 0; i < ids.length; i++)
		{
			try
			{
				doLoad(ids[i], true);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
				ExceptionHandler.addMessage("Could not load " + getFileName(ids[i]));
			}
		}
	}

	/** The ids of the files "<prefix><digits><extension>" in dir, ascending. */
	public static long[] getIds(String dir, String prefix, String extension)
	{
		String[] names = new File(dir).list();
		Vector found = new Vector();
		for (int i = 0; names != null && i < names.length; i++)
		{
			String name = names[i];
			if (name.startsWith(prefix) && name.endsWith(extension) && name.length() > prefix.length() + extension.length())
			{
				String digits = name.substring(prefix.length(), name.length() - extension.length());
				if (digits.matches("[0-9]+") && digits.length() < 19) found.addElement(new Long(digits));
			}
		}
		long[] ids = new long[found.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = ((Long)found.elementAt(i)).longValue();
		Arrays.sort(ids);
		return ids;
	}

	/** The file of this name in the folder, once the writes of it still pending are done. */
	public File getFile(String name)
	{
		File f = new File(getDirectory(), name);
		WriteJob.waitFor(f);
		return f;
	}

	public BufferedReader getBufferedReader(String name) throws IOException
	{
		return BugManager.getProperBufferedReader(new FileInputStream(getFile(name)));
	}

	/** Writes text to the file of this name in the folder, through the WriteWorkerPool. */
	public void writeFile(String name, String text)
	{
		writeFile(new File(getDirectory(), name), AttachmentDescriptor.getByteArray(text));
	}

	public static void writeFile(File f, byte[] data)
	{
		f.getParentFile().mkdirs();
		WriteWorkerPool.getInstance().enqueue(new StorableObject(data), f.getName(), f.getPath());
	}

	/** Reads the object fields of the file of id into obj. */
	public Object loadObject(long id, Object obj) throws IOException
	{
		return loadObject(getFileName(id), obj);
	}

	/** Reads the object fields of the file of this name into obj. */
	public Object loadObject(String name, Object obj) throws IOException
	{
		BufferedReader in = getBufferedReader(name);
		try
		{
			decodeFields(obj, in);
		}
		finally
		{
			in.close();
		}
		return obj;
	}

	/**
	 * Reads the file of id into a new object of kind, made with its constructor taking the context
	 * id, else with its constructor without arguments and its mContextId set, if it has one.
	 */
	public Object loadStruct(long id, Class kind) throws Exception
	{
		Integer contextId = new Integer(mBugManager.mContextId);
		Object obj;
		try
		{
			obj = kind.getConstructor(new Class[] {Integer.TYPE}).newInstance(new Object[] {contextId});
		}
		catch (NoSuchMethodException e)
		{
			obj = kind.newInstance();
			try
			{
				kind.getField("mContextId").set(obj, contextId);
			}
			catch (NoSuchFieldException e2)
			{
			}
		}
		return loadObject(id, obj);
	}

	public void storeObject(long id, Object obj)
	{
		writeFile(getFileName(id), encodeFields(obj));
	}

	public void delete(long id)
	{
		deleteFile(getFileName(id));
	}

	public void deleteFile(String name)
	{
		getFile(name).delete();
	}

	/** Moves the file of context contextId into that context's "Trash" folder. */
	public void trashFile(int contextId, String name) throws Exception
	{
		File f = new File(ContextManager.getBugDir(contextId), name);
		WriteJob.waitFor(f);
		File trash = new File(f.getParentFile(), "Trash");
		trash.mkdirs();
		File to = new File(trash, name);
		if (to.exists()) to = new File(trash, name + "." + System.currentTimeMillis());
		if (!f.renameTo(to)) throw new IOException("Cannot move " + f + " to " + to);
	}

	/** Deletes every file of this kind in the folder. */
	public void deleteExtensionData()
	{
		long[] ids = getIds(getDirectory(), mPrefix, mExtension);
		for (int i = 0; i < ids.length; i++) delete(ids[i]);
	}

	/** Takes the next id of counter (BugManager.getGenericId). */
	public long newId(String counter)
	{
		try
		{
			return mBugManager.getGenericId(counter);
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
			throw new SelroriaDataAccessException("No new id from " + counter + ": " + e.getMessage());
		}
	}

	/** The counter file's value: the next free id, 1 when there is none yet. */
	public synchronized long getGenericIdNoIncrement(String counter) throws IOException
	{
		File f = getFile(counter);
		if (!f.exists()) return 1;
		BufferedReader in = getBufferedReader(counter);
		try
		{
			String line = in.readLine();
			return line == null || line.trim().length() == 0 ? 1 : Long.parseLong(line.trim());
		}
		finally
		{
			in.close();
		}
	}

	/** Marks id as taken: the counter file in dir then holds id + 1. Written at once. */
	public synchronized void setGenericId(String counter, long id, String dir) throws IOException
	{
		File f = new File(dir, counter);
		WriteJob.waitFor(f);
		new StorableObject(AttachmentDescriptor.getByteArray("" + (id + 1))).store(counter, f.getPath());
	}

	//
	//  The field encoding
	//

	public static String encodeFields(Object obj)
	{
		StringBuffer sb = new StringBuffer();
		encodeFields(obj, "", sb);
		return sb.toString();
	}

	private static boolean isKept(Field f)
	{
		int mod = f.getModifiers();
		return !Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod);
	}

	private static boolean isNested(Object v)
	{
		return v != null && v.getClass().getName().startsWith("com.other.") && !(v instanceof Hashtable) && !(v instanceof Vector);
	}

	private static void encodeFields(Object obj, String prefix, StringBuffer sb)
	{
		Field[] fields = obj.getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			if (!isKept(fields[i])) continue;
			try
			{
				Object v = fields[i].get(obj);
				if (isNested(v))
				{
					encodeFields(v, prefix + fields[i].getName() + ".", sb);
				}
				else
				{
					sb.append(prefix + fields[i].getName() + ": ");
					encodeValue(v, sb);
					sb.append("\n");
				}
			}
			catch (IllegalAccessException e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Reads "name: value" lines into the fields of obj until the end of input or a line starting
	 * with "<--", which is returned (null at the end). Names that obj has no field for are
	 * skipped.
	 */
	public static String decodeFields(Object obj, BufferedReader in) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith("<--")) return line;
			int i = line.indexOf(": ");
			if (i <= 0) continue;
			try
			{
				setField(obj, line.substring(0, i), decodeValue(line.substring(i + 2)));
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		return null;
	}

	private static void setField(Object obj, String name, Object v) throws Exception
	{
		int dot = name.indexOf('.');
		Field f = obj.getClass().getField(dot < 0 ? name : name.substring(0, dot));
		if (!isKept(f)) return;
		if (dot >= 0)
		{
			Object sub = f.get(obj);
			if (sub == null)
			{
				sub = f.getType().newInstance();
				f.set(obj, sub);
			}
			setField(sub, name.substring(dot + 1), v);
			return;
		}
		Class t = f.getType();
		if (v instanceof Number && t.isPrimitive())
		{
			Number n = (Number)v;
			if (t == Integer.TYPE) v = new Integer(n.intValue());
			else if (t == Long.TYPE) v = new Long(n.longValue());
			else if (t == Double.TYPE) v = new Double(n.doubleValue());
			else if (t == Float.TYPE) v = new Float(n.floatValue());
		}
		f.set(obj, v);
	}

	/**
	 * One line: N (null), S<text>, I<int>, L<long>, D<double>, F<float>, B<boolean>,
	 * T<Date as ms>, V[a,b,...] (Vector), H{k=v,...} (Hashtable),
	 * O<sort order>{k=v,...} (DropdownHashtable, in load order). In text, backslash escapes
	 * '\', ',', '=', ']', '}', line ends (\n, \r) and characters above 0xFF (\\uXXXX).
	 */
	public static void encodeValue(Object v, StringBuffer sb)
	{
		if (v == null) sb.append('N');
		else if (v instanceof Integer) sb.append("I" + v);
		else if (v instanceof Long) sb.append("L" + v);
		else if (v instanceof Double) sb.append("D" + v);
		else if (v instanceof Float) sb.append("F" + v);
		else if (v instanceof Boolean) sb.append("B" + v);
		else if (v instanceof Date) sb.append("T" + ((Date)v).getTime());
		else if (v instanceof Vector)
		{
			sb.append("V[");
			Vector vec = (Vector)v;
			for (int i = 0; i < vec.size(); i++)
			{
				if (i > 0) sb.append(',');
				encodeValue(vec.elementAt(i), sb);
			}
			sb.append(']');
		}
		else if (v instanceof Hashtable)
		{
			Hashtable h = (Hashtable)v;
			Enumeration keys = h.keys();
			if (v instanceof DropdownHashtable)
			{
				sb.append("O" + ((DropdownHashtable)v).getSortOrder() + "{");
				keys = ((DropdownHashtable)v).getLoadOrder().elements();
			}
			else sb.append("H{");
			for (int i = 0; keys.hasMoreElements(); i++)
			{
				Object k = keys.nextElement();
				if (i > 0) sb.append(',');
				encodeValue(k, sb);
				sb.append('=');
				encodeValue(h.get(k), sb);
			}
			sb.append('}');
		}
		else
		{
			sb.append('S');
			String s = v.toString();
			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if (c == '\n') sb.append("\\n");
				else if (c == '\r') sb.append("\\r");
				else if (c > 0xff) sb.append("\\u" + Integer.toHexString(0x10000 | c).substring(1));
				else if ("\\,=]}".indexOf(c) >= 0) sb.append('\\').append(c);
				else sb.append(c);
			}
		}
	}

	public static Object decodeValue(String s)
	{
		return decodeValue(s, new int[] {0});
	}

	private static Object decodeValue(String s, int[] pos)
	{
		char type = s.charAt(pos[0]++);
		if (type == 'V')
		{
			Vector v = new Vector();
			pos[0]++;
			while (s.charAt(pos[0]) != ']')
			{
				v.addElement(decodeValue(s, pos));
				if (s.charAt(pos[0]) == ',') pos[0]++;
			}
			pos[0]++;
			return v;
		}
		if (type == 'H' || type == 'O')
		{
			int brace = s.indexOf('{', pos[0]);
			Hashtable h = new Hashtable();
			if (type == 'O')
			{
				h = new DropdownHashtable();
				((DropdownHashtable)h).setSortOrder(Integer.parseInt(s.substring(pos[0], brace)));
			}
			pos[0] = brace + 1;
			while (s.charAt(pos[0]) != '}')
			{
				Object k = decodeValue(s, pos);
				pos[0]++;
				Object v = decodeValue(s, pos);
				if (k != null && v != null) h.put(k, v);
				if (s.charAt(pos[0]) == ',') pos[0]++;
			}
			pos[0]++;
			return h;
		}
		StringBuffer sb = new StringBuffer();
		while (pos[0] < s.length() && ",=]}".indexOf(s.charAt(pos[0])) < 0)
		{
			char c = s.charAt(pos[0]++);
			if (c == '\\' && pos[0] < s.length())
			{
				c = s.charAt(pos[0]++);
				if (c == 'n') c = '\n';
				else if (c == 'r') c = '\r';
				else if (c == 'u')
				{
					c = (char)Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
					pos[0] += 4;
				}
			}
			sb.append(c);
		}
		String t = sb.toString();
		switch (type)
		{
			case 'S': return t;
			case 'I': return Integer.valueOf(t);
			case 'L': return Long.valueOf(t);
			case 'D': return Double.valueOf(t);
			case 'F': return Float.valueOf(t);
			case 'B': return Boolean.valueOf(t);
			case 'T': return new Date(Long.parseLong(t));
			default: return null;
		}
	}
}
