package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class BugStruct
{
    public String mArea;

    public Vector mBugHistory;

    public Date mClosedDate;

    public int mContextId;

    public Object mCurrentAssignedTo;

    public String mCurrentStatus;

    public Date mDateEntered;

    public int mElapsedTime;

    public String mEnteredBy;

    public String mEnvironment;

    public long mId;

    public String mNotifyList;

    public int mParent;

    public int mPriority;

    public String mProject;

    public String mSubject;

    public Object mUserFields;

    public String mVersion;

    public BugStruct(int a0) {
    }

    public void addBugEntry(BugEntry a0) {
        
    }

    public void clearBugEntries() {
        
    }

    public Object cloneNoHistory() {
        return null;
    }

    public static String extractNotifyElements(Request a0, int a1, String a2, String a3) {
        return null;
    }

    public int getBugSize() {
        return 0;
    }

    public Object getUserField(int a0) {
        return null;
    }

    public boolean recalcPM() {
        return false;
    }

    public static void setUserField(Hashtable a0, UserField a1, String a2) {
        
    }
}
