package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A custom field of a context, kept in "F<id>.fld" (see FldFileHelper). Its type (TYPES) says how
 * it is entered and shown: 2 (a list) takes its values from mList, 6 (users) uses the context's
 * user tags, 9/10/13 link to a field of another context (mOtherTrack), 11 is shown by the plug-in
 * class mCustomClass with the parameter mCustomClassFormula.
 */
public class UserField
{
    public static String[] TYPES = {"", "Text", "List", "Text Area", "Number", "Date", "User",
        "Link", "Checkbox", "Parent Track", "Child Track", "Custom", "Priority Ladder", "Local Parent"};

    public int mId = -1;
    public transient int mContextId;
    public String mName;
    public int mType = 1;
    public DropdownHashtable mList = new DropdownHashtable();
    public boolean mHistory;
    public boolean mHistoryOnly;
    public boolean mCommentField;
    public boolean mCommentFieldHistory;
    public boolean mRightAlign;
    public boolean mCentreAlign;
    public boolean mCumulative;
    public boolean mCurrency;
    public boolean mFullLine;
    public boolean mAddBlank;
    public boolean mUniqueValue;
    public int mDecimalPlaces = 1;
    public boolean mAlphabetical;
    public boolean mMultiSelect;
    public boolean mNotifySelectedUser;
    public int mOtherTrack = -1;
    public Vector mOtherTrackFields;
    public Hashtable mOtherTrackAttributes;
    public String mCustomClass;
    public String mCustomClassFormula;

    public UserField(int contextId)
    {
        mContextId = contextId;
    }

    /** The fields listed in the context's FIELDS table (deleted fields stay stored), in its order. */
    public static Vector getActiveUserFields(int contextId)
    {
        Vector out = new Vector();
        BugManager bm = BugManager.getInstance(contextId);
        Hashtable names = ConfigInfo.getInstance(contextId).getHashtable(ConfigInfo.FIELDS);
        Enumeration e = names.keys();
        while (e.hasMoreElements())
        {
            UserField f = bm.getField((String)e.nextElement());
            if (f != null) out.addElement(f);
        }
        return out;
    }

    /** A number filter's cells: operator, value, and/or, operator, value (see the 5-argument form). */
    public static String getFilterOps(String name)
    {
        return getFilterOps(name, "", "", "", "");
    }

    /**
     * A filter's cells: selects name_Op, name_AndOr (1 and, 2 or), name_2Op (FilterStruct.
     * complexFieldDoublePass's operators) and inputs name, name_2 (attributes extra1, extra2), then
     * afterSecond and hidden. Values and choices come from <SUB name>, <SUB name_Op3> ("selected")...
     */
    public static String getFilterOps(String name, String extra1, String extra2, String afterSecond, String hidden)
    {
        return "<td class=input valign=top nowrap>" + filterOpSelect(name + "_Op") + "<input class=formInput size=10 name=\"" + name
            + "\" value=\"<SUB " + name + ">\"" + extra1 + "> <select class=formInput name=\"" + name + "_AndOr\"><option value=1 <SUB "
            + name + "_AndOr1>><SUB sAnd><option value=2 <SUB " + name + "_AndOr2>><SUB sOr></select> " + filterOpSelect(name + "_2Op")
            + "<input class=formInput size=10 name=\"" + name + "_2\" value=\"<SUB " + name + "_2>\"" + extra2 + ">" + afterSecond + hidden + "</td>";
    }

    static String filterOpSelect(String name)
    {
        String[] ops = { "&lt;", "&lt;=", "=", "&gt;=", "&gt;", "!=" };
        StringBuffer sb = new StringBuffer("<select class=formInput name=\"" + name + "\">");
        for (int i = 0; i < ops.length; i++) sb.append("<option value=" + (i + 1) + " <SUB " + name + (i + 1) + ">>" + ops[i]);
        return sb.append("</select>").toString();
    }
}
