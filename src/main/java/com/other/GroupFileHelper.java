package com.other;

import java.io.BufferedReader;

/**
 * Keeps each group of a context in "G<id>.grp" in the context's folder (ids from GCount), in the
 * format of Group.encodeGroupInfo. The master group, when stored, is "G0.grp".
 */
public class GroupFileHelper extends FileHelper implements IGroupStorageHelper
{
    private GroupFileHelper(BugManager bugManager)
    {
        super(bugManager, ".grp");
    }

    public static GroupFileHelper getInstance(BugManager bugManager)
    {
        return new GroupFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetGroupList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addGroup(loadGroup(id));
    }

    public Group loadGroup(long id)
    {
        try
        {
            BufferedReader in = getBufferedReader(getFileName(id));
            Group g = new Group();
            g.mContextId = mBugManager.mContextId;
            g.decodeGroupInfo(in);
            in.close();
            return g;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            throw new SelroriaDataAccessException("Load " + id + ": Group Data Access Exception");
        }
    }

    private long getFileId(Group g)
    {
        return Group.MASTERGROUP.equals(g.mGroupName) ? 0 : g.mGroupId;
    }

    /** A new group (an id below 0, other than the master group) gets the next group id first. */
    public void storeGroup(Group g)
    {
        if (getFileId(g) < 0) g.mGroupId = (int)newId(BugManager.GROUP_FILE);
        try
        {
            writeFile(getFileName(getFileId(g)), g.encodeGroupInfo());
        }
        catch (java.io.IOException e)
        {
            throw new SelroriaDataAccessException("Store " + g.mGroupId + ": Group Data Access Exception");
        }
    }

    public void deleteGroup(Group g)
    {
        delete(getFileId(g));
    }
}
