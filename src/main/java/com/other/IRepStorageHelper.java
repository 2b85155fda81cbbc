/*
 * Storage contract for ReportStruct objects, each deleted by its long report id.
 */
package com.other;

public interface IRepStorageHelper
{
    public void init();
    public void storeRep(ReportStruct report);
    public void delete(long reportId);
}
