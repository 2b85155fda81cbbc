package com.other;

import java.util.*;

/**
 * A workflow of a context, kept in "W<id>.wf" (see WfFileHelper).
 */
public class WorkflowStruct
{
    public long wfId = -1;
    public transient int mContextId;
    public String wfName = "";

    /**
     * The workflow an issue's new entry follows: the context's workflow named as the issue's
     * project, null when there is none.
     */
    public static WorkflowStruct matchNewEntryWf(Request req, BugStruct b, Object unused, boolean isNew)
    {
        return BugManager.getInstance(b.mContextId).getWorkflow(b.mProject);
    }

    /**
     * Checks b against this workflow and returns it. A workflow holds only its name and id, so
     * there is no rule to break (a broken one would put mCurrent "wfErrorMessage").
     */
    public BugStruct validateWorkflow(Request req, BugStruct b, Object unused, Object unused2, boolean unused3)
    {
        return b;
    }
}
