package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class UserField
{
    public static Object[] TYPES;

    public boolean mAddBlank;

    public boolean mAlphabetical;

    public boolean mCentreAlign;

    public boolean mCommentField;

    public boolean mCommentFieldHistory;

    public int mContextId;

    public boolean mCumulative;

    public boolean mCurrency;

    public String mCustomClass;

    public String mCustomClassFormula;

    public int mDecimalPlaces;

    public boolean mFullLine;

    public boolean mHistory;

    public boolean mHistoryOnly;

    public int mId;

    public Hashtable mList;

    public boolean mMultiSelect;

    public String mName;

    public boolean mNotifySelectedUser;

    public int mOtherTrack;

    public Object mOtherTrackAttributes;

    public Object mOtherTrackFields;

    public boolean mRightAlign;

    public int mType;

    public boolean mUniqueValue;

    public UserField(int a0) {
    }

    public static Vector getActiveUserFields(int a0) {
        return null;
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
