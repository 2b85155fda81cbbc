package com.other;

import java.io.*;
import java.util.*;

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

    /** Puts the accepted values of a (not plug-in) custom field; null or empty values drop it. */
    public void setUserField(UserField field, Vector values)
    {
        if (values == null || values.isEmpty()) mUserFields.remove("" + field.mId);
        else mUserFields.put("" + field.mId, values);
    }

    /**
     * The bugs of e (Long id -> bug) this filter lets pass: those in mBugList (when set), open ones
     * (with mHideClosed), of the projects mProject (when any), holding mSearchString (in the subject
     * or a description), with the custom field values of mUserFields (plug-in fields through
     * customBugPass, unless req holds CHECK_BYPASS).
     */
    public Hashtable filterBugs(Enumeration e, Request req, Object unused)
    {
        Hashtable out = new Hashtable();
        if (req != null) mUserProfile = MainMenu.getUserProfile(req);
        Vector fields = UserField.getActiveUserFields(mContextId);
        Hashtable plugins = new Hashtable();
        for (int i = 0; i < fields.size(); i++)
        {
            UserField uf = (UserField)fields.elementAt(i);
            CustomUserField cuf = mUserFields.get(uf.mId + "_CustomUF") == null ? null : CustomUserField.getCustomUserField(uf);
            if (cuf != null && (req == null || req.mCurrent.get("CHECK_BYPASS") == null)) plugins.put(uf, cuf);
        }
        String search = mSearchString == null ? "" : mSearchString.trim().toLowerCase();
        while (e.hasMoreElements())
        {
            BugStruct b = (BugStruct)e.nextElement();
            boolean pass = (mBugList == null || mBugList.contains(new Long(b.mId)))
                && !(mHideClosed && b.mClosedDate != null)
                && (mProject == null || mProject.isEmpty() || mProject.contains(b.mProject));
            if (pass && search.length() > 0)
            {
                StringBuffer text = new StringBuffer("" + b.mSubject);
                Vector history = MainMenu.getBugHistory(b);
                for (int i = 0; history != null && i < history.size(); i++)
                {
                    text.append("\n" + ((BugEntry)history.elementAt(i)).mDescription);
                }
                pass = text.toString().toLowerCase().indexOf(search) >= 0;
            }
            for (int i = 0; pass && i < fields.size(); i++)
            {
                UserField uf = (UserField)fields.elementAt(i);
                Vector values = (Vector)mUserFields.get("" + uf.mId);
                CustomUserField cuf = (CustomUserField)plugins.get(uf);
                if (cuf != null) pass = cuf.customBugPass(req, b.getUserField(uf.mId), this, b);
                else if (values != null)
                {
                    // a multiple list's value (a Vector) matches when any of its values is chosen
                    Object v = b.getUserField(uf.mId);
                    Vector have = new Vector();
                    if (v instanceof Vector) have = (Vector)v;
                    else have.addElement(v == null ? "" : v);
                    pass = false;
                    for (int j = 0; !pass && j < values.size(); j++)
                    {
                        for (int k = 0; !pass && k < have.size(); k++) pass = values.elementAt(j).toString().equalsIgnoreCase(have.elementAt(k).toString());
                    }
                }
            }
            if (pass) out.put(new Long(b.mId), b);
        }
        return out;
    }

    /** The bugs of table that pass one of sd's security filters (mSecFilterVector; all when none). */
    public static Hashtable filterBugs(SetDefinition sd, Hashtable table, Request req)
    {
        if (sd.mSecFilterVector == null || sd.mSecFilterVector.isEmpty()) return table;
        Hashtable out = new Hashtable();
        for (int i = 0; i < sd.mSecFilterVector.size(); i++)
        {
            out.putAll(((FilterStruct)sd.mSecFilterVector.elementAt(i)).filterBugs(table.elements(), req, null));
        }
        return out;
    }

    /**
     * Sets this filter from the filter form of MainMenu: mSearchString, mHideClosed, mProject
     * (several), each custom field's "field<id>" values, plug-in fields through customFilterValues.
     */
    public void readFilterForm(Request req)
    {
        mUserProfile = MainMenu.getUserProfile(req);
        mSearchString = req.getAttribute("mSearchString").trim();
        mHideClosed = req.mCurrent.get("mHideClosed") != null;
        mProject = values(req, "mProject");
        Vector fields = UserField.getActiveUserFields(mContextId);
        for (int i = 0; i < fields.size(); i++)
        {
            UserField uf = (UserField)fields.elementAt(i);
            CustomUserField cuf = CustomUserField.getCustomUserField(uf);
            Hashtable h = cuf == null ? null : cuf.customFilterValues(req);
            if (h != null) mUserFields.put(uf.mId + "_CustomUF", h);
            if (cuf == null) setUserField(uf, values(req, "field" + uf.mId));
        }
    }

    /** The non-empty values given for name, trimmed (a multiple select gives several). */
    static Vector values(Request req, String name)
    {
        Vector v = new Vector();
        String[] all = req.getAttributes(name);
        for (int i = 0; all != null && i < all.length; i++)
        {
            if (all[i].trim().length() > 0) v.addElement(all[i].trim());
        }
        return v;
    }

    /** The filter form's rows showing this filter: search text, hide closed, projects, custom fields. */
    public String getFilterForm(Request req)
    {
        ConfigInfo ci = ConfigInfo.getInstance(mContextId);
        UserProfile up = MainMenu.getUserProfile(req);
        StringBuffer sb = new StringBuffer("<tr><td></td><td class=label><SUB sFullTextSearch></td><td><input type=\"text\" name=\"mSearchString\" size=\"40\" value=\""
            + ModifyBug.escapeHTML(mSearchString, req, true) + "\"> <input type=\"checkbox\" name=\"mHideClosed\"" + (mHideClosed ? " checked" : "") + "> <SUB sHideClosed></td></tr>\n");
        DropdownHashtable projects = (DropdownHashtable)ci.getHashtable(ConfigInfo.PROJECT);
        if (!projects.isEmpty())
        {
            sb.append("<tr><td></td><td class=label><SUB sFldProject></td><td><select name=\"mProject\" multiple size=\"3\">" + projects.getDropdown(null, mProject, null) + "</select></td></tr>\n");
        }
        Vector fields = UserField.getActiveUserFields(mContextId);
        for (int i = 0; i < fields.size(); i++)
        {
            UserField uf = (UserField)fields.elementAt(i);
            CustomUserField cuf = CustomUserField.getCustomUserField(uf);
            if (cuf != null)
            {
                cuf.customFilterRows(req, this, up, sb);
                continue;
            }
            Vector v = (Vector)mUserFields.get("" + uf.mId);
            DropdownHashtable list = uf.mType == 2 ? uf.mList : uf.mType == 6 ? ci.mUserTagsDropdownHashtable : null;
            sb.append("<tr><td></td><td class=label>" + ModifyBug.escapeHTML(uf.mName, req, true) + "</td><td>");
            if (list != null) sb.append("<select name=\"field" + uf.mId + "\" multiple size=\"3\">" + list.getDropdown(null, v, null) + "</select>");
            else sb.append("<input type=\"text\" name=\"field" + uf.mId + "\" value=\"" + ModifyBug.escapeHTML(v == null ? "" : v.elementAt(0).toString(), req, true) + "\">");
            sb.append("</td></tr>\n");
        }
        return sb.toString();
    }
}
