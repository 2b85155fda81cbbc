package com.other;

/**
 * The settings of an issue project (the PROJECT table's names), kept in "P<id>.prj" (see
 * ProjectFileHelper). With mUniqueId the project numbers its issues in a sequence of its own,
 * counted in the file "P<id>BugCount", and shows them as "<name>-<number>".
 */
public class Project
{
    public int mId = -1;
    public transient int mContextId;
    public String mName = "";
    public boolean mUniqueId;

    public Project(int contextId)
    {
        mContextId = contextId;
    }

    public String getCounterFile()
    {
        return "P" + mId + "BugCount";
    }

    /** The next number of this project's sequence, skipping the issue ids in use. */
    public long getNextIdNoIncrement() throws java.io.IOException
    {
        BugManager bm = BugManager.getInstance(mContextId);
        long id = bm.getGenericIdNoIncrement(getCounterFile());
        while (bm.getBugFromBugTable(id) != null) id++;
        return id;
    }

    /** How the issue is shown to users: its id, prefixed by a unique-id project's name. */
    public static String getUniqueProjectId(BugStruct b)
    {
        Project p = BugManager.getInstance(b.mContextId).getProject(b.mProject);
        if (p != null && p.mUniqueId) return p.mName + "-" + b.mId;
        return "" + b.mId;
    }
}
