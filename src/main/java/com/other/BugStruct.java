package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An issue: its current values, its custom field values (mUserFields: Integer field id -> value,
 * a String, or a Vector of Hashtables for fields with rows) and its history (mBugHistory, a
 * Vector of BugEntry; null once cleared from memory, see clearBugEntries). The current status,
 * assignee and last change follow the entries added.
 */
public class BugStruct implements Cloneable
{
    /** Separates the fields and each entry in its file. */
    public static final String ENTRY = "<-- entry -->";

    public long mId = -1;
    public transient int mContextId;
    public String mSubject = "";
    public String mEnteredBy = "";
    public Date mDateEntered;
    public String mProject = "";
    public String mArea = "";
    public String mEnvironment = "";
    public String mVersion = "";
    public int mPriority = -1;
    public String mCurrentStatus = "";
    public String mCurrentAssignedTo = "";
    public String mLastModifiedBy = "";
    public Date mDateLastModified;
    public Date mClosedDate;
    public String mNotifyList = "";
    public int mParent = 0;
    public Date mRequestedDueDate;
    public Date mActualCompletionDate;
    public double mEstimatedHours;
    public double mActualHours;
    public int mPercentComplete;
    public Hashtable mUserFields = new Hashtable();
    public transient int mElapsedTime;
    public transient Vector mBugHistory = new Vector();

    public BugStruct(int contextId)
    {
        mContextId = contextId;
    }

    public void addBugEntry(BugEntry e)
    {
        if (mBugHistory == null) mBugHistory = new Vector();
        mBugHistory.addElement(e);
        if (e.mStatus != null && e.mStatus.length() > 0) mCurrentStatus = e.mStatus;
        if (e.mAssignedTo != null && e.mAssignedTo.length() > 0) mCurrentAssignedTo = e.mAssignedTo;
        if (e.mEnteredBy != null) mLastModifiedBy = e.mEnteredBy;
        mDateLastModified = e.mWhen;
        if (mDateEntered == null) mDateEntered = e.mWhen;
    }

    /**
     * Drops the history from memory (it stays in the file); loading the issue brings it
     * back.
     */
    public void clearBugEntries()
    {
        mBugHistory = null;
    }

    /** The size of the history held in memory, in characters. */
    public int getBugSize()
    {
        int size = 0;
        for (int i = 0; mBugHistory != null && i < mBugHistory.size(); i++)
        {
            size += ((BugEntry)mBugHistory.elementAt(i)).getSize();
        }
        return size;
    }

    /**
     * Sets this project figures from its children: the sums of their estimated and actual
     * hours and their percent complete weighted by estimated hours (1 each without an
     * estimate). Returns true when a figure changed.
     */
    public boolean recalcPM()
    {
        Vector children = BugManager.getInstance(mContextId).getChildren(mId);
        if (children == null) return false;
        double est = 0, act = 0, done = 0, weight = 0;
        for (int i = 0; i < children.size(); i++)
        {
            BugStruct c = (BugStruct)children.elementAt(i);
            double w = c.mEstimatedHours > 0 ? c.mEstimatedHours : 1;
            est += c.mEstimatedHours;
            act += c.mActualHours;
            done += c.mPercentComplete * w;
            weight += w;
        }
        int pct = (int)Math.round(done / weight);
        boolean changed = est != mEstimatedHours || act != mActualHours || pct != mPercentComplete;
        mEstimatedHours = est;
        mActualHours = act;
        mPercentComplete = pct;
        return changed;
    }

    /** A copy with its own custom values and an empty history. */
    public Object cloneNoHistory()
    {
        try
        {
            BugStruct b = (BugStruct)super.clone();
            if (mUserFields != null) b.mUserFields = (Hashtable)mUserFields.clone();
            b.mBugHistory = new Vector();
            return b;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public Object clone()
    {
        BugStruct b = (BugStruct)cloneNoHistory();
        if (mBugHistory == null) b.mBugHistory = null;
        for (int i = 0; mBugHistory != null && i < mBugHistory.size(); i++)
        {
            b.mBugHistory.addElement(((BugEntry)mBugHistory.elementAt(i)).clone());
        }
        return b;
    }

    public Object getUserField(int fieldId)
    {
        return mUserFields == null ? null : mUserFields.get(new Integer(fieldId));
    }

    /** Puts value under the field's id in table (a null value removes it). */
    public static void setUserField(Hashtable table, UserField field, String value)
    {
        if (table == null || field == null) return;
        if (value == null) table.remove(new Integer(field.mId));
        else table.put(new Integer(field.mId), value);
    }

    /**
     * For formulas: the value of custom field parentFieldId of the issue of the other context
     * whose id this issue holds in its parent track field fieldId ("" when there is none).
     */
    public String parentTrackFieldValue(int fieldId, int parentFieldId)
    {
        try
        {
            UserField f = BugManager.getInstance(mContextId).getField(fieldId);
            Object id = getUserField(fieldId);
            BugStruct parent = BugManager.getInstance(f.mOtherTrack).getBugFromBugTable(Long.parseLong(id.toString().trim()));
            Object v = parent.getUserField(parentFieldId);
            return v == null ? "" : v.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Normalises a notify list: list and more hold users (login or "Tag [login]"), groups and
     * e-mail addresses separated by commas, semicolons, line ends or MailManager.ADDRESSTOKE.
     * Returns them once each (users as their login), joined by the first of those separators.
     */
    public static String extractNotifyElements(Request req, int contextId, String list, String more)
    {
        BugManager bm = BugManager.getInstance(contextId);
        Vector seen = new Vector();
        StringBuffer out = new StringBuffer();
        StringTokenizer st = new StringTokenizer(list + (more == null ? "" : "," + more), ",;\r\n" + MailManager.ADDRESSTOKE);
        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            UserProfile up = bm.getUserProfile(token);
            if (up != null && bm.getGroup(token) == null) token = up.mLoginId;
            if (token.length() == 0 || seen.contains(token)) continue;
            seen.addElement(token);
            if (out.length() > 0) out.append(MailManager.ADDRESSTOKE.charAt(0));
            out.append(token);
        }
        return out.toString();
    }

    /** The fields, then for each entry a line ENTRY and the entry's fields. */
    public String encodeBugInfo()
    {
        StringBuffer sb = new StringBuffer(FileHelper.encodeFields(this));
        for (int i = 0; mBugHistory != null && i < mBugHistory.size(); i++)
        {
            sb.append(ENTRY + "\n");
            sb.append(FileHelper.encodeFields(mBugHistory.elementAt(i)));
        }
        return sb.toString();
    }

    public void decodeBugInfo(BufferedReader in) throws IOException
    {
        mBugHistory = new Vector();
        String line = FileHelper.decodeFields(this, in);
        while (line != null)
        {
            BugEntry e = new BugEntry(null, null, null, null);
            line = FileHelper.decodeFields(e, in);
            e.mStored = true;
            mBugHistory.addElement(e);
        }
    }
}
