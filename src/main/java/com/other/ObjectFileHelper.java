package com.other;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * File storage of an IObjectManager's objects: one file "<prefix><id><extension>" per object in
 * the context's folder ("ts<id>.tso" for the test-spec objects, "tcf<id>.tcf" for their custom
 * fields). The first line names the object's class, then its fields follow as FileHelper writes
 * them; each element of a list field holding objects (a history, a run's results) follows as
 * its own section "<--<field> <class>" with that element's fields.
 */
public class ObjectFileHelper extends FileHelper implements IObjectStorageHelper
{
	private static Hashtable helpers = new Hashtable();

	public int mSysId;
	public IObjectManager mObjectManager;

	private ObjectFileHelper(BugManager bugManager, int sysId)
	{
		super(bugManager, sysId == 0 ? ".tso" : ".tcf", sysId == 0 ? "ts" : "tcf");
		mSysId = sysId;
	}

	/** The helper of storage system sysId (0: objects, 2: custom fields) of the manager's context. */
	public static synchronized IObjectStorageHelper getInstance(BugManager bugManager, int sysId)
	{
		String key = bugManager.mContextId + "-" + sysId;
		ObjectFileHelper helper = (ObjectFileHelper)helpers.get(key);
		if (helper == null)
		{
			helper = new ObjectFileHelper(bugManager, sysId);
			helpers.put(key, helper);
		}
		helper.mBugManager = bugManager;
		return helper;
	}

	public void setObjectManager(IObjectManager manager)
	{
		mObjectManager = manager;
	}

	public void doReset()
	{
		mObjectManager.reset(mSysId);
	}

	public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
	{
		mObjectManager.addObject(loadObject(id));
	}

	public Object loadObject(long id) throws SelroriaDataAccessException
	{
		try
		{
			BufferedReader in = getBufferedReader(getFileName(id));
			try
			{
				Object obj = newObject(in.readLine());
				String section = decodeFields(obj, in);
				while (section != null)
				{
					String[] parts = section.substring(3).split(" ");
					Field f = obj.getClass().getField(parts[0]);
					Vector list = (Vector)f.get(obj);
					if (list == null)
					{
						list = new Vector();
						f.set(obj, list);
					}
					Object element = newObject(parts[1]);
					section = decodeFields(element, in);
					list.addElement(element);
				}
				return obj;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			throw new SelroriaDataAccessException("Load " + id + ": Object Data Access Exception");
		}
	}

	/** An object of the named class (through its (int contextId) constructor where it has one). */
	private Object newObject(String className) throws Exception
	{
		Class c = Class.forName(className);
		try
		{
			return c.getConstructor(new Class[] {Integer.TYPE}).newInstance(new Object[] {new Integer(mBugManager.mContextId)});
		}
		catch (NoSuchMethodException e)
		{
			return c.newInstance();
		}
	}

	public void storeObject(Object obj) throws SelroriaDataAccessException
	{
		try
		{
			StringBuffer sb = new StringBuffer(obj.getClass().getName() + "\n");
			StringBuffer sections = new StringBuffer();
			Field[] fields = obj.getClass().getFields();
			for (int i = 0; i < fields.length; i++)
			{
				int mod = fields[i].getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)) continue;
				Object v = fields[i].get(obj);
				if (v instanceof Vector && ((Vector)v).size() > 0 && ((Vector)v).elementAt(0).getClass().getName().startsWith("selroria."))
				{
					Vector list = (Vector)v;
					for (int j = 0; j < list.size(); j++)
					{
						sections.append("<--" + fields[i].getName() + " " + list.elementAt(j).getClass().getName() + "\n");
						sections.append(encodeFields(list.elementAt(j)));
					}
					continue;
				}
				sb.append(fields[i].getName() + ": ");
				encodeValue(v, sb);
				sb.append("\n");
			}
			writeFile(getFileName(obj.getClass().getField("mId").getInt(obj)), sb.append(sections).toString());
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			throw new SelroriaDataAccessException("Store: Object Data Access Exception " + e);
		}
	}

	public void archiveObject(long id) throws SelroriaDataAccessException, Exception
	{
		trashFile(mBugManager.mContextId, getFileName(id));
	}

	public long getNextId() throws Exception
	{
		return mBugManager.getGenericId(mSysId == 0 ? "FTSCount" : "TsCfCount");
	}

	public boolean checkDataConnection()
	{
		return new File(getDirectory()).isDirectory();
	}
}
