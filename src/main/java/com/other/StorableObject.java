package com.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Content handed to the WriteWorkerPool: the bytes of one file, written by a WriteJob.
 */
public class StorableObject
{
	private byte[] mData;

	public StorableObject(byte[] data)
	{
		mData = data;
	}

	/**
	 * Writes the bytes to filePath through a temporary file that then replaces it, so a reader
	 * never sees half a file. id only names the object in messages.
	 */
	public void store(String id, String filePath) throws IOException
	{
		File f = new File(filePath);
		File tmp = new File(filePath + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try
		{
			out.write(mData);
		}
		finally
		{
			out.close();
		}
		if (!tmp.renameTo(f))
		{
			f.delete();
			if (!tmp.renameTo(f)) throw new IOException("Cannot store " + id + " in " + f);
		}
	}
}
