package com.other;

/**
 * Keeps each UserField of a context in "F<id>.fld" in the context's folder (ids from FCount); a
 * field of users (type 6) lists the context's user tags.
 */
public class FldFileHelper extends FileHelper implements IFldStorageHelper
{
    private FldFileHelper(BugManager bugManager)
    {
        super(bugManager, ".fld");
    }

    public static FldFileHelper getInstance(BugManager bugManager)
    {
        return new FldFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetFldList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        UserField f = (UserField)loadStruct(id, UserField.class);
        if (f.mType == 6) f.mList = ConfigInfo.getInstance(f.mContextId).mUserTagsDropdownHashtable;
        mBugManager.addField(f);
    }

    public void storeFld(UserField o)
    {
        if (o.mId < 0) o.mId = (int)newId(BugManager.FIELD_FILE);
        storeObject(o.mId, o);
    }
}
