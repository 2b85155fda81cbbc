package com.other;

import java.io.File;
import java.util.Hashtable;

/**
 * One write for the WriteWorkerPool. Jobs count as pending from their creation until they have
 * run; waitFor lets a reader wait for the pending writes of a file (or of all files). Of several
 * pending jobs for the same file only the newest writes it, so an older job that runs late
 * cannot overwrite a newer content.
 */
public class WriteJob
{
	private static Hashtable mPending = new Hashtable();
	private static Hashtable mNewest = new Hashtable();
	private static int mPendingCount = 0;

	static
	{
		// Pending writes reach the disk before the program ends.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				waitFor(null);
			}
		});
	}

	private StorableObject mObject;
	private String mId;
	private String mFilePath;
	private String mKey;

	public WriteJob(StorableObject storableObject, String id, String filePath)
	{
		mObject = storableObject;
		mId = id;
		mFilePath = filePath;
		mKey = new File(filePath == null ? id : filePath).getAbsolutePath();
		synchronized (mPending)
		{
			Integer n = (Integer)mPending.get(mKey);
			mPending.put(mKey, new Integer(n == null ? 1 : n.intValue() + 1));
			mNewest.put(mKey, this);
			mPendingCount++;
		}
	}

	public void run()
	{
		try
		{
			synchronized (mKey.intern())
			{
				if (mNewest.get(mKey) == this) mObject.store(mId, mFilePath);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		finally
		{
			synchronized (mPending)
			{
				int n = ((Integer)mPending.get(mKey)).intValue() - 1;
				if (n == 0)
				{
					mPending.remove(mKey);
					mNewest.remove(mKey);
				}
				else mPending.put(mKey, new Integer(n));
				mPendingCount--;
				mPending.notifyAll();
			}
		}
	}

	/**
	 * Waits until no write of file f (of any file when f is null) is pending, for a minute at the
	 * most: then the writes still pending are reported and left.
	 */
	public static void waitFor(File f)
	{
		String key = f == null ? null : f.getAbsolutePath();
		long end = System.currentTimeMillis() + 60000;
		synchronized (mPending)
		{
			while (key == null ? mPendingCount > 0 : mPending.get(key) != null)
			{
				long left = end - System.currentTimeMillis();
				try
				{
					if (left > 0) mPending.wait(left);
				}
				catch (InterruptedException e)
				{
					left = 0;
				}
				if (left <= 0)
				{
					ExceptionHandler.addMessage("Writes still pending: " + (key == null ? mPending.keySet().toString() : key));
					return;
				}
			}
		}
	}
}
