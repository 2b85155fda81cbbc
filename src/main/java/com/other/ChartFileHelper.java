/*
 * Stores a context's charts for its BugManager: doReset empties the manager's chart list, doLoad
 * adds one stored chart to it, and storeChart writes one.
 */
package com.other;

/**
 * Keeps each ChartStruct of a context in "C<id>.cht" in the context's folder (ids from ChartCount).
 */
public class ChartFileHelper extends FileHelper implements IChartStorageHelper
{
    private ChartFileHelper(BugManager bugManager)
    {
        super(bugManager, ".cht");
    }

    public static ChartFileHelper getInstance(BugManager bugManager)
    {
        return new ChartFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetChartList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addChart((ChartStruct)loadStruct(id, ChartStruct.class));
    }

    public void storeChart(ChartStruct o)
    {
        // A new ChartStruct holds -1, so it takes a fresh id before its first write.
        if (o.mChartId < 0) o.mChartId = newId(BugManager.CHART_FILE);
        storeObject(o.mChartId, o);
    }
}
