package com.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Keeps each issue of a context in "b<id>.bug" in the context's folder (BugStruct.encodeBugInfo:
 * its fields, then its entries); an archived issue is "b<id>.old". Also keeps the context's id
 * counters (BugManager.getGenericId and the like).
 */
public class BugFileHelper extends FileHelper implements IBugStorageHelper
{
    public static final String ARCHIVED = ".old";

    private BugFileHelper(BugManager bugManager)
    {
        super(bugManager, ".bug", "b");
    }

    public static BugFileHelper getInstance(BugManager bugManager)
    {
        return new BugFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetBugList();
    }

    /** Issues whose history reaches the cache size are kept in memory without it. */
    public void doLoad(long id, boolean trashTgzIfNeeded) throws IOException
    {
        BugStruct b = loadBug(id);
        if (b.getBugSize() >= mBugManager.mBugCacheSize) b.clearBugEntries();
        mBugManager.addBug(b);
    }

    /** The files change only through this helper: nothing to reload. */
    public void refresh()
    {
    }

    private BugStruct readBug(String name) throws IOException
    {
        BufferedReader in = getBufferedReader(name);
        try
        {
            BugStruct b = new BugStruct(mBugManager.mContextId);
            b.decodeBugInfo(in);
            return b;
        }
        finally
        {
            in.close();
        }
    }

    public BugStruct loadBug(long id) throws IOException
    {
        return readBug(getFileName(id));
    }

    /**
     * A new issue (mId <= 0) gets the next issue id and its entry date. When the issue holds only
     * entries not yet stored (its history was cleared from memory), they are added to the
     * entries of its file; otherwise its history is written as it is.
     */
    public synchronized void storeBug(BugStruct b) throws IOException
    {
        if (b.mId <= 0) b.mId = mBugManager.getBugId();
        if (b.mDateEntered == null) b.mDateEntered = new Date();
        Vector entries = b.mBugHistory == null ? new Vector() : b.mBugHistory;
        boolean whole = false;
        for (int i = 0; i < entries.size(); i++) whole |= ((BugEntry)entries.elementAt(i)).mStored;
        if (!whole && getFile(getFileName(b.mId)).exists())
        {
            Vector stored = loadBug(b.mId).mBugHistory;
            stored.addAll(entries);
            entries = stored;
        }
        for (int i = 0; i < entries.size(); i++) ((BugEntry)entries.elementAt(i)).mStored = true;
        b.mBugHistory = entries;
        writeFile(getFileName(b.mId), b.encodeBugInfo());
    }

    private void rename(String from, String to) throws IOException
    {
        File f = getFile(from);
        File t = getFile(to);
        // The target gives way only to a file that is there to take its place.
        if (f.isFile()) t.delete();
        if (!f.renameTo(t)) throw new IOException("Cannot rename " + f + " to " + to);
    }

    public void archiveBug(long id) throws IOException
    {
        rename(getFileName(id), mPrefix + id + ARCHIVED);
    }

    public void unarchiveBug(long id) throws IOException
    {
        rename(mPrefix + id + ARCHIVED, getFileName(id));
    }

    public BugStruct getArchivedBug(long id) throws IOException
    {
        return readBug(mPrefix + id + ARCHIVED);
    }

    public void deleteArchivedBug(long id) throws IOException
    {
        deleteFile(mPrefix + id + ARCHIVED);
    }

    /** The archived issues; one that cannot be read is reported and left out. */
    public Vector getArchivedBugs() throws IOException
    {
        Vector out = new Vector();
        long[] ids = getIds(getDirectory(), mPrefix, ARCHIVED);
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                out.addElement(getArchivedBug(ids[i]));
            }
            catch (IOException e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        return out;
    }

    public long getBugIdNoIncrement() throws IOException
    {
        return getGenericIdNoIncrement(BugManager.BUGID_FILE);
    }

    public void setBugId(long id) throws IOException
    {
        setGenericId(BugManager.BUGID_FILE, id);
    }

    public void setGenericId(String counter, long id) throws IOException
    {
        setGenericId(counter, id, getDirectory());
    }

    /** Copies the context's files into a new dated folder "backup<context>-<Month>-<d>-<yyyy>-NNN". */
    public void backupAll(String password, Request req) throws Exception
    {
        backupData(mBugManager.uniqueDir("backup" + mBugManager.mContextId + "-").getPath(), req);
    }

    public void backupData(String path, Request req) throws Exception
    {
        WriteJob.waitFor(null);
        mBugManager.backup(path, new Vector());
    }

    public String getDataAccessError()
    {
        return "";
    }
}
