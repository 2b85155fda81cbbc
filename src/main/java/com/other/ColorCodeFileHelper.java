/*
 * Stores a context's colour codes for its BugManager: doReset empties the manager's colour code
 * list, doLoad adds one stored code to it, and storeColorCode writes one.
 */
package com.other;

/**
 * Keeps each ColorCodeStruct of a context in "C<id>.cc" in the context's folder (ids from
 * ColorCodeCount).
 */
public class ColorCodeFileHelper extends FileHelper implements IColorCodeStorageHelper
{
    private ColorCodeFileHelper(BugManager bugManager)
    {
        super(bugManager, ".cc");
    }

    public static ColorCodeFileHelper getInstance(BugManager bugManager)
    {
        return new ColorCodeFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetColorCodeList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addColorCode((ColorCodeStruct)loadStruct(id, ColorCodeStruct.class));
    }

    public void storeColorCode(ColorCodeStruct o)
    {
        // A new ColorCodeStruct holds -1, so it takes a fresh id before its first write.
        if (o.mColorCodeId < 0) o.mColorCodeId = newId(BugManager.COLORCODE_FILE);
        storeObject(o.mColorCodeId, o);
    }
}
