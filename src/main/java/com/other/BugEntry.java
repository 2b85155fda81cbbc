package com.other;

import java.util.Date;
import java.util.Hashtable;

/**
 * One entry of an issue's history: who, when, the status and assignee it set, its description
 * and the trace fields ("" + field id -> text noting a change of that field).
 */
public class BugEntry implements Cloneable
{
    public String mEnteredBy;
    public String mStatus;
    public String mAssignedTo;
    public String mDescription;
    public Date mWhen;
    public Hashtable mTraceFields = new Hashtable();
    /** Set once the entry is in the file (see BugFileHelper.storeBug). */
    public transient boolean mStored = false;

    public BugEntry(String enteredBy, String status, String assignedTo, String description)
    {
        mEnteredBy = enteredBy;
        mStatus = status;
        mAssignedTo = assignedTo;
        mDescription = description;
        mWhen = new Date();
    }

    public void setTraceField(int contextId, Object fieldId, String text)
    {
        mTraceFields.put(String.valueOf(fieldId), text);
    }

    public int getSize()
    {
        int size = mDescription == null ? 0 : mDescription.length();
        for (java.util.Enumeration e = mTraceFields.elements(); e.hasMoreElements();)
        {
            size += e.nextElement().toString().length();
        }
        return size;
    }

    public Object clone()
    {
        try
        {
            BugEntry e = (BugEntry)super.clone();
            e.mTraceFields = (Hashtable)mTraceFields.clone();
            return e;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
