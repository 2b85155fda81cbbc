package com.other;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

/** The tests' data: a temporary folder as context 0's folder, and a page run as the server runs it. */
public class TempData {

	/** A new temporary folder, context 0's folder from now on. */
	public static File create(String prefix) throws IOException {
		File dir = Files.createTempDirectory(prefix).toFile();
		ContextManager.reset(dir.getPath());
		return dir;
	}

	/** Waits for pending writes, forgets every context and deletes dir. */
	public static void remove(File dir) {
		WriteJob.waitFor(null);
		ContextManager.reset(dir.getPath() + "/none");
		delete(dir);
	}

	public static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		f.delete();
	}

	/** Runs page in session with the parameters kv (name, value, ...), as the server does. */
	public static Request run(Hashtable session, Action page, Object... kv) {
		Request r = new Request(new Hashtable(), session);
		r.mCurrent.put("page", page.getClass().getName());
		for (int i = 0; i < kv.length; i += 2) r.mCurrent.put(kv[i], kv[i + 1]);
		page.process(r);
		return r;
	}
}
