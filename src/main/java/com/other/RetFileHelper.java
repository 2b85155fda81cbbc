/*
 * Moves return messages between their files and the manager's list: doReset empties the list,
 * doLoad adds each loaded message, and storeRet writes one.
 */
package com.other;

/**
 * Keeps each ReturnMessage of a context in "R<id>.ret" in the context's folder (ids from RMCount).
 */
public class RetFileHelper extends FileHelper implements IRetStorageHelper
{
    private RetFileHelper(BugManager bugManager)
    {
        super(bugManager, ".ret");
    }

    public static RetFileHelper getInstance(BugManager bugManager)
    {
        return new RetFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetReturnMessageList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addReturnMessage((ReturnMessage)loadStruct(id, ReturnMessage.class));
    }

    public void storeRet(ReturnMessage o)
    {
        // An id below zero means the message was never stored; newId assigns one before the file
        // is written under it.
        if (o.mId < 0) o.mId = newId(BugManager.RETURN_FILE);
        storeObject(o.mId, o);
    }
}
