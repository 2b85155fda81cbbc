package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

/**
 * A workflow of a context, kept in "W<id>.wf" (see WfFileHelper).
 */
public class WorkflowStruct
{
    public long wfId = -1;
    public transient int mContextId;
    public String wfName = "";

    public static WorkflowStruct matchNewEntryWf(Request a0, BugStruct a1, Object a2, boolean a3) {
        return null;
    }

    public BugStruct validateWorkflow(Request a0, BugStruct a1, Object a2, Object a3, boolean a4) {
        return null;
    }
}
