package com.other;

/**
 * Keeps each HierarchyStruct of a context in "H<child id>.hs" in the context's folder, under its
 * child's id.
 */
public class HsFileHelper extends FileHelper implements IHsStorageHelper
{
    private HsFileHelper(BugManager bugManager)
    {
        super(bugManager, ".hs");
    }

    public static HsFileHelper getInstance(BugManager bugManager)
    {
        return new HsFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetHsList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addHierarchyStruct((HierarchyStruct)loadStruct(id, HierarchyStruct.class));
    }

    public void storeHs(HierarchyStruct o)
    {
        storeObject(o.mChildId, o);
    }

    public void deleteHs(int id)
    {
        delete(id);
    }
}
