/*
 * Stores each filter of a context in its own ".flt" file through FileHelper. doReset empties the
 * BugManager's filter list, and doLoad adds one loaded filter back to it.
 */
package com.other;

/**
 * Keeps each FilterStruct of a context in "F<id>.flt" in the context's folder (ids from FSCount).
 */
public class FltFileHelper extends FileHelper implements IFltStorageHelper
{
    private FltFileHelper(BugManager bugManager)
    {
        super(bugManager, ".flt");
    }

    public static FltFileHelper getInstance(BugManager bugManager)
    {
        return new FltFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetFltList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addFilter((FilterStruct)loadStruct(id, FilterStruct.class));
    }

    public void storeFlt(FilterStruct o)
    {
        // A new FilterStruct starts at -1, so its first store draws an id from the filter counter.
        // Later stores overwrite the same file.
        if (o.mFilterId < 0) o.mFilterId = newId(BugManager.FILTER_FILE);
        storeObject(o.mFilterId, o);
    }

    public void deleteFlt(long id)
    {
        delete(id);
    }
}
