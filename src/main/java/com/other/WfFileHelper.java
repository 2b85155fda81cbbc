/*
 * Connects the BugManager to FileHelper storage for workflows: doReset empties the manager's
 * workflow list, and doLoad adds each WorkflowStruct read back to it. loadWf reports a load
 * failure and rethrows it as a SelroriaDataAccessException.
 */
package com.other;

/**
 * Keeps each WorkflowStruct of a context in "W<id>.wf" in the context's folder (ids from WFCount).
 */
public class WfFileHelper extends FileHelper implements IWfStorageHelper
{
    private WfFileHelper(BugManager bugManager)
    {
        super(bugManager, ".wf");
    }

    /**
     * Each call builds a new helper; none is cached.
     */
    public static WfFileHelper getInstance(BugManager bugManager)
    {
        return new WfFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetWfList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addWorkflow((WorkflowStruct)loadStruct(id, WorkflowStruct.class));
    }

    public void storeWf(WorkflowStruct o)
    {
        // A negative wfId marks a workflow never stored, so it gets a new id first, because
        // storeObject names the file by that id.
        if (o.wfId < 0) o.wfId = newId(BugManager.WORKFLOW_FILE);
        storeObject(o.wfId, o);
    }

    public WorkflowStruct loadWf(long id)
    {
        try
        {
            return (WorkflowStruct)loadStruct(id, WorkflowStruct.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            throw new SelroriaDataAccessException("Load " + id + ": Workflow Data Access Exception");
        }
    }

    public void deleteWf(long id)
    {
        delete(id);
    }
}
