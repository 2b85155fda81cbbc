/*
 * Moves saved reports between their files and the manager's report list: doReset empties the list,
 * doLoad adds each loaded report, and storeRep writes one.
 */
package com.other;

/**
 * Keeps each ReportStruct of a context in "R<id>.rep" in the context's folder (ids from RepCount).
 */
public class RepFileHelper extends FileHelper implements IRepStorageHelper
{
    private RepFileHelper(BugManager bugManager)
    {
        super(bugManager, ".rep");
    }

    public static RepFileHelper getInstance(BugManager bugManager)
    {
        return new RepFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetReportList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addReport((ReportStruct)loadStruct(id, ReportStruct.class));
    }

    public void storeRep(ReportStruct o)
    {
        // An id below zero means the report was never stored, so one is drawn before writing.
        if (o.mReportId < 0) o.mReportId = newId(BugManager.REPORT_FILE);
        storeObject(o.mReportId, o);
    }
}
