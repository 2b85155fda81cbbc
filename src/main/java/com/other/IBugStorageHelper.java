package com.other;

import java.io.IOException;
import java.util.Vector;

/**
 * Keeps the issues of a context with their entries, the archived issues and the id counters.
 */
public interface IBugStorageHelper
{
    public void init();
    /** Reloads issues changed by someone else (nothing to do for files). */
    public void refresh();
    public BugStruct loadBug(long id) throws IOException;
    /** Stores the issue; a new one (mId <= 0) gets the next issue id first. */
    public void storeBug(BugStruct bug) throws IOException;
    public void archiveBug(long id) throws IOException;
    public void unarchiveBug(long id) throws IOException;
    public BugStruct getArchivedBug(long id) throws IOException;
    public void deleteArchivedBug(long id) throws IOException;
    public Vector getArchivedBugs() throws IOException;
    public long getBugIdNoIncrement() throws IOException;
    public void setBugId(long id) throws IOException;
    public long getGenericIdNoIncrement(String counter) throws IOException;
    /** Marks id of counter as taken (the next one is id + 1). */
    public void setGenericId(String counter, long id) throws IOException;
    public void backupAll(String password, Request req) throws Exception;
    public void backupData(String path, Request req) throws Exception;
    public String getDataAccessError();
}
