package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

/**
 * A saved filter (selection of issues) or a group's security filter, kept in "F<id>.flt" (see
 * FltFileHelper) or inside a group's file. System filters (mSystemFilter) are shared by all
 * users under the owner name SYSTEM. mUserFields holds the custom field criteria
 * ("<field id>_CustomUF" -> Hashtable of the filter form's values).
 */
public class FilterStruct
{
    public static String SYSTEM = "SYSTEM";
    /** The request being filtered, for plug-ins, while BugManager.getBugList runs. */
    public static Request reqGettingFilter;

    public long mFilterId = -1;
    public transient int mContextId;
    public String mFilterName = "";
    public String mFilterOwner = "";
    public boolean mSystemFilter;
    public boolean mHideClosed = true;
    public boolean mReadonly;
    public Vector mProject = new Vector();
    public String mSearchString = "";
    public Hashtable mUserFields = new Hashtable();
    public Vector mBugList;
    public transient UserProfile mUserProfile;

    public FilterStruct(int contextId)
    {
        this(contextId, true);
    }

    /** hideClosed false makes a filter that keeps closed issues (as a group's security filter). */
    public FilterStruct(int contextId, boolean hideClosed)
    {
        mContextId = contextId;
        mHideClosed = hideClosed;
    }

    /**
     * Whether date's day (in zone tz) passes rd's day by op1 and/or (andOr) rd2's by op2, as in
     * complexFieldDoublePass.
     */
    public static boolean checkDate(RelativeDate rd, RelativeDate rd2, int op1, int op2, int andOr, Date date, TimeZone tz) {
        if (date == null || rd == null) return false;
        if (tz == null) tz = TimeZone.getDefault();
        return complexFieldDoublePass(day(date, tz), day(rd.getDate(tz), tz), op1, rd2 == null ? null : day(rd2.getDate(tz), tz), op2, andOr);
    }

    static Double day(Date d, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(d);
        return new Double(c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether value passes "op1 v1" and (andOr 1) or (andOr 2) "op2 v2"; the first alone when v2 is
     * null. Operators (UserField.getFilterOps): 1 <, 2 <=, 3 =, 4 >=, 5 >, 6 !=.
     */
    public static boolean complexFieldDoublePass(Double value, Double v1, int op1, Double v2, int op2, int andOr) {
        if (value == null || v1 == null) return false;
        boolean pass = opPass(value.compareTo(v1), op1);
        if (v2 == null) return pass;
        return andOr == 2 ? pass || opPass(value.compareTo(v2), op2) : pass && opPass(value.compareTo(v2), op2);
    }

    static boolean opPass(int c, int op) {
        switch (op) {
            case 1: return c < 0;
            case 2: return c <= 0;
            case 4: return c >= 0;
            case 5: return c > 0;
            case 6: return c != 0;
            default: return c == 0;
        }
    }

    /** Reads the lines of encodeFltInfo, up to and with a "<-- BREAK -- filter ends -->" line. */
    public void decodeFltInfo(BufferedReader in) throws IOException {
        FileHelper.decodeFields(this, in);
    }

    /** The filter as "name: value" lines (FileHelper.encodeFields). */
    public String encodeFltInfo() {
        return FileHelper.encodeFields(this);
    }

    public static Hashtable filterBugs(SetDefinition a0, Hashtable a1, Request a2) {
        return null;
    }

    public Hashtable filterBugs(Enumeration a0, Request a1, Object a2) {
        return null;
    }

    public void setUserField(UserField a0, Vector a1) {
        
    }

}
