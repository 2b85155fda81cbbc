/*
 * Storage contract for WorkflowStruct objects, which can also be loaded back by id.
 */
package com.other;

public interface IWfStorageHelper
{
    public void init();
    public void storeWf(WorkflowStruct wf);
    public WorkflowStruct loadWf(long wfId);
    public void deleteWf(long wfId);
}
