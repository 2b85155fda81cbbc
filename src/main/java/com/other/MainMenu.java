package com.other;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The signed-in user's issue list: the user's columns (UserProfile.mMenu), filtered by the
 * session's SetDefinition (its filter and the groups' security filters) and sorted by its
 * BugComparer ("sort=<field id>" picks the column; the same column again reverses it). The
 * filter form posts "action=setFilter"; "action=clearFilter" clears the filter.
 */
public class MainMenu implements Action
{
    public static final int ID = 1, SUBJECT = 2, ASSIGNEDTO = 3, PROJECT = 4, STATUS = 5, PRIORITY = 6,
        ENTEREDBY = 7, ENTEREDDATE = 8, DATELASTMODIFIED = 9, AREA = 10, VERSION = 11, ENVIRONMENT = 12,
        LASTMODIFIEDBY = 13, ELAPSEDTIME = 14, RANK = 15, FIRSTDESCRIPTION = 16, LASTDESCRIPTION = 17,
        DESCRIPTION = 18, NOTIFYLIST = 19, ATTACHMENTS = 20, REQUESTEDDUEDATE = 21, ESTIMATEDHOURS = 22,
        ACTUALCOMPLETIONDATE = 23, ACTUALHOURS = 24, PERCENTCOMPLETE = 25, PARENT = 26, NOTES = 27;

    /** For each field id: its BugStruct field ("" when computed), its form parameter and its title. */
    static final String[][] FIELDS = {null,
        {"mId", "mId", "sColumnBugId"}, {"mSubject", "mSubject", "sFldSubject"},
        {"mCurrentAssignedTo", "mAssignedTo", "sFldAssignedTo"}, {"mProject", "mProject", "sFldProject"},
        {"mCurrentStatus", "mStatus", "sFldStatus"}, {"mPriority", "mPriority", "sFldPriority"},
        {"mEnteredBy", "mEnteredBy", "sColumnEnteredBy"}, {"mDateEntered", "mDateEntered", "sColumnDateEntered"},
        {"mDateLastModified", "mDateLastModified", "sColumnDateLastModified"}, {"mArea", "mArea", "sFldArea"},
        {"mVersion", "mVersion", "sFldVersion"}, {"mEnvironment", "mEnvironment", "sFldEnvironment"},
        {"mLastModifiedBy", "mLastModifiedBy", "sColumnLastModifiedBy"}, {"", "mElapsedTime", "sFldElapsedTime"},
        {"", "mRank", "sFldRank"}, {"", "mFirstDescription", "sFldFirstDescription"},
        {"", "mLastDescription", "sFldLastDescription"}, {"", "mDescription", "sFldDescription"},
        {"mNotifyList", "mNotifyList", "sFldNotifyList"}, {"", "mAttachments", "sAttachments"},
        {"mRequestedDueDate", "mRequestedDueDate", "sFldRequestedDueDate"},
        {"mEstimatedHours", "mEstimatedHours", "sFldEstimatedHours"},
        {"mActualCompletionDate", "mActualCompletionDate", "sFldActualCompletionDate"},
        {"mActualHours", "mActualHours", "sFldActualHours"}, {"mPercentComplete", "mPercentComplete", "sFldPercentComplete"},
        {"mParent", "mParent", "sFldParent"}, {"", "mNotes", "sFldNotes"}};

    /** The columns of a user who has chosen none. */
    public static final int[] DEFAULT_COLUMNS = {ID, SUBJECT, STATUS, ASSIGNEDTO, PRIORITY, DATELASTMODIFIED};

    /** Integer field id -> form parameter name. */
    public static Hashtable mFieldNameTable = new Hashtable();

    /** Integer field id -> the BugStruct Field holding it (String fields only). */
    public static Hashtable mFieldTable = new Hashtable();

    static
    {
        for (int i = 1; i < FIELDS.length; i++)
        {
            mFieldNameTable.put(new Integer(i), FIELDS[i][1]);
            Field f = getField(i);
            if (f != null && f.getType() == String.class) mFieldTable.put(new Integer(i), f);
        }
    }

    public void process(Request req)
    {
        int ctx = ContextManager.getContextId(req);
        SetDefinition sd = getSetDefinition(req);
        String action = req.getAttribute("action");
        if (action.equals("clearFilter"))
        {
            sd.mFilterStruct = new FilterStruct(ctx);
            HookupManager.getInstance().callHookup("com.other.MainMenu.clearFilter", req, sd);
        }
        else if (action.equals("setFilter"))
        {
            FilterStruct fs = new FilterStruct(ctx);
            fs.readFilterForm(req);
            sd.mFilterStruct = fs;
        }
        Vector bugs = ContextManager.getBugManager(req).getBugList(sd, req);
        req.mCurrent.put("BUGCOUNT", "" + bugs.size());
        req.mCurrent.put("BUGTABLE", bugs.isEmpty() ? "<SUB sNoBugs>" : generateBugTable(0, bugs, "com.other.MainMenu", req));
        req.mCurrent.put("FILTERFORM", sd.mFilterStruct.getFilterForm(req));
    }

    /** The session's SetDefinition (made by initSetDefinition when absent), sorted as mCurrent "sort" asks. */
    public static SetDefinition getSetDefinition(Request req)
    {
        SetDefinition sd = (SetDefinition)req.mLongTerm.get("SetDefinition");
        if (sd == null) sd = initSetDefinition(req);
        int sort;
        try
        {
            sort = Integer.parseInt(req.getAttribute("sort"));
        }
        catch (NumberFormatException e)
        {
            return sd;
        }
        BugComparer bc = sd.mBugComparer;
        bc.setReverse(bc.mSort == sort && !bc.mReverse);
        bc.setSort(sort);
        UserProfile up = getUserProfile(req);
        if (up != null)
        {
            try
            {
                File f = new File(ContextManager.getBugManager(req).getBugDirectory(), "b" + up.mUid + ".bc");
                FileOutputStream out = new FileOutputStream(f);
                out.write(("sort: " + sort + "\n" + (bc.mReverse ? "reverse: 1\n" : "")).getBytes("ISO-8859-1"));
                out.close();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        return sd;
    }

    /**
     * A new SetDefinition for the user, kept in the session: the user's default filter (or an empty
     * one), the security filters of the user's groups (none when a group is unrestricted; also kept
     * as "SECFILTER") and the user's saved sort (b<uid>.bc, else by id).
     */
    public static SetDefinition initSetDefinition(Request req)
    {
        int ctx = req == null ? 0 : ContextManager.getContextId(req);
        BugManager bm = ContextManager.getBugManager(ctx);
        SetDefinition sd = new SetDefinition();
        UserProfile up = req == null ? null : getUserProfile(req);
        sd.mFilterStruct = up == null ? null : bm.getFilter(up.mDefFilterId);
        if (sd.mFilterStruct == null) sd.mFilterStruct = new FilterStruct(ctx);
        try
        {
            sd.mBugComparer = bm.loadBugComparer(up.mUid);
        }
        catch (Exception e)
        {
            sd.mBugComparer = new BugComparer(ctx);
        }
        if (req == null) return sd;
        Object groups = req.mLongTerm.get("group");
        Vector sec = new Vector();
        for (int i = 0; groups instanceof Vector && i < ((Vector)groups).size(); i++)
        {
            Group g = bm.getGroup((String)((Vector)groups).elementAt(i));
            if (g == null) continue;
            FilterStruct f = g.getFilter();
            if (f == null)
            {
                sec = null;
                break;
            }
            sec.addElement(f);
        }
        if (sec != null && !sec.isEmpty())
        {
            sd.mSecFilterVector = sec;
            req.mLongTerm.put("SECFILTER", sec);
        }
        req.mLongTerm.put("SetDefinition", sd);
        return sd;
    }

    /**
     * The issue table: a checkbox "bug<id>" per row (checked on the bulk page), the user's columns
     * (headings link to page with "sort"; a plug-in field gives one column, or one per plug-in
     * column) and the rows from offset on, coloured by the colour codes.
     */
    public static String generateBugTable(int offset, Vector bugs, String page, Request req)
    {
        BugManager bm = ContextManager.getBugManager(req);
        UserProfile up = getUserProfile(req);
        Vector ids = getColumns(up);
        // a user who has chosen no columns (no page here chooses them) also sees each custom field
        Vector fields = up == null || up.mMenu == null || up.mMenu.isEmpty() ? UserField.getActiveUserFields(bm.mContextId) : new Vector();
        for (int i = 0; i < fields.size(); i++) ids.addElement(new Integer(((UserField)fields.elementAt(i)).mId + 100));
        Vector cols = new Vector();
        boolean bulk = "com.other.BulkModifyBug".equals(page);
        StringBuffer sb = new StringBuffer("<table class=\"buglist\"><tr><th></th>");
        for (int c = 0; c < ids.size(); c++)
        {
            int id = ((Integer)ids.elementAt(c)).intValue();
            UserField uf = id > 100 ? bm.getField(id - 100) : null;
            CustomUserField cuf = uf != null ? CustomUserField.getCustomUserField(uf) : null;
            int count = cuf != null && cuf.showSeparateFieldsForColumnPrefs() ? cuf.mTitles.size() : 1;
            String align = uf == null ? "" : uf.mRightAlign ? " style=\"text-align: right\"" : uf.mCentreAlign ? " style=\"text-align: center\"" : "";
            for (int n = 1; n <= count; n++)
            {
                cols.addElement(new Object[] {ids.elementAt(c), cuf, new Integer(n), uf, align});
                String title = cuf != null ? cuf.customColumnHeading(n) : getTitle(id, bm);
                sb.append(bulk ? "<th>" + title : "<th><a href=\"<SUB URLADD>&page=" + page + "&sort=" + id + "\">" + title + "</a>");
                sb.append("</th>");
            }
        }
        sb.append("</tr>\n");
        double[] totals = new double[cols.size()];
        boolean cumulative = false;
        for (int i = offset; i < bugs.size(); i++)
        {
            BugStruct b = (BugStruct)bugs.elementAt(i);
            String color = ColorCodeStruct.getColor(bm, b);
            sb.append(color == null ? "<tr>" : "<tr style=\"background-color: " + color + "\">");
            sb.append("<td><input type=\"checkbox\" name=\"bug" + b.mId + "\"" + (bulk ? " checked" : "") + "></td>");
            for (int c = 0; c < cols.size(); c++)
            {
                Object[] col = (Object[])cols.elementAt(c);
                int id = ((Integer)col[0]).intValue();
                String value = id == RANK ? "" + (i + 1) : displayValue(b, id, req, up);
                if (col[1] != null)
                {
                    value = ((CustomUserField)col[1]).customColumnValue(req, b.getUserField(id - 100), ((Integer)col[2]).intValue(), b);
                }
                else if (id == ID && !"com.other.Unarchive".equals(page))
                {
                    value = "<a href=\"<SUB URLADD>&page=com.other.ModifyBug&id=" + b.mId + "\">" + Project.getUniqueProjectId(b) + "</a>";
                }
                UserField uf = (UserField)col[3];
                if (uf != null && uf.mCumulative)
                {
                    cumulative = true;
                    try
                    {
                        totals[c] += Double.parseDouble(b.getUserField(uf.mId).toString());
                    }
                    catch (Exception e)
                    {
                    }
                }
                sb.append("<td" + col[4] + ">" + value + "</td>");
            }
            sb.append("</tr>\n");
        }
        // the totals of the cumulative number fields under their columns
        for (int c = 0; cumulative && c < cols.size(); c++)
        {
            Object[] col = (Object[])cols.elementAt(c);
            UserField uf = (UserField)col[3];
            sb.append((c == 0 ? "<tr><td><SUB sTotal></td>" : "") + "<td" + col[4] + ">" + (uf != null && uf.mCumulative ? formatNumber(uf, new Double(totals[c]), false) : "") + "</td>");
        }
        sb.append(cumulative ? "</tr>\n</table>\n" : "</table>\n");
        return sb.toString();
    }

    /** The user's columns as Integer field ids (custom fields id + 100), the defaults when none. */
    static Vector getColumns(UserProfile up)
    {
        Vector cols = new Vector();
        Vector menu = up == null || up.mMenu == null ? new Vector() : up.mMenu;
        for (int i = 0; i < menu.size(); i++)
        {
            try
            {
                cols.addElement(new Integer(menu.elementAt(i).toString().trim()));
            }
            catch (NumberFormatException e)
            {
            }
        }
        for (int i = 0; menu.isEmpty() && i < DEFAULT_COLUMNS.length; i++)
        {
            cols.addElement(new Integer(DEFAULT_COLUMNS[i]));
        }
        return cols;
    }

    /** The heading of field id: its strings key, or a custom field's name. */
    static String getTitle(int id, BugManager bm)
    {
        if (id < 100) return id > 0 && id < FIELDS.length ? "<SUB " + FIELDS[id][2] + ">" : "";
        UserField uf = bm.getField(id - 100);
        return uf == null ? "" : ModifyBug.escapeHTML(uf.mName, null, true);
    }

    /** The BugStruct field holding field id; null for computed and custom fields. */
    static Field getField(int id)
    {
        try
        {
            return id < FIELDS.length ? BugStruct.class.getField(FIELDS[id][0]) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The value of field id of b: the BugStruct field's, a custom field's stored value, or computed. */
    public static Object getValue(BugStruct b, int id)
    {
        if (id > 100) return b.getUserField(id - 100);
        if (id == ELAPSEDTIME) return b.mDateEntered == null ? null : new Integer(BugManager.getElapsedTime(b));
        if (id == ATTACHMENTS)
        {
            Vector v = BugManager.getInstance(b.mContextId).getAttachments(b.mId);
            return new Integer(v == null ? 0 : v.size());
        }
        if (id == FIRSTDESCRIPTION || id == LASTDESCRIPTION)
        {
            Vector h = getBugHistory(b);
            String desc = null;
            for (int i = 0; h != null && i < h.size(); i++)
            {
                String d = ((BugEntry)h.elementAt(id == FIRSTDESCRIPTION ? i : h.size() - 1 - i)).mDescription;
                if (d != null && d.length() > 0)
                {
                    desc = d;
                    break;
                }
            }
            return desc;
        }
        try
        {
            Field f = getField(id);
            return f == null ? null : f.get(b);
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    /** b's whole history, loaded from its file where it is not in memory (as BugSnapshotManager.copyBugUpTo). */
    public static Vector getBugHistory(BugStruct b)
    {
        if (b.mBugHistory != null) return b.mBugHistory;
        try
        {
            return ContextManager.getBugManager(b.mContextId).loadBug(b.mId).mBugHistory;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            return null;
        }
    }

    /** Field id of b as HTML text: descriptions with their line ends, others as plainValue escaped (<SUB> tags kept). */
    public static String displayValue(BugStruct b, int id, Request req, UserProfile up)
    {
        String s = plainValue(b, id, up, false);
        if (id == DESCRIPTION || id == FIRSTDESCRIPTION || id == LASTDESCRIPTION)
        {
            return ModifyBug.fixDescription(ModifyBug.escapeHTML(s, req, false));
        }
        return ModifyBug.escapeHTML(s, req, false);
    }

    /**
     * Field id of b as plain text, for a form (logins, dates as typed) or to be shown (user tags,
     * dates with times). Dates of custom fields (type 5) are stored as epoch ms.
     */
    public static String plainValue(BugStruct b, int id, UserProfile up, boolean forInput)
    {
        Object v = getValue(b, id);
        UserField uf = id > 100 ? BugManager.getInstance(b.mContextId).getField(id - 100) : null;
        int type = uf == null ? 0 : uf.mType;
        if (type == 5 && v != null && v.toString().length() > 0)
        {
            try
            {
                v = new Date(Long.parseLong(v.toString()));
            }
            catch (NumberFormatException e)
            {
            }
        }
        if (v == null || (id == PRIORITY && ((Integer)v).intValue() < 0) || (id == ID && b.mId < 0)) return "";
        if (v instanceof Date) return forInput ? ModifyBug.fixDateInput((Date)v, up) : ModifyBug.fixDate((Date)v, up);
        if (v instanceof Vector) v = v.toString().substring(1, v.toString().length() - 1); // a multiple list's values, "a, b"
        if (type == 4) return formatNumber(uf, v, forInput);
        if (!forInput && (id == ASSIGNEDTO || id == ENTEREDBY || id == LASTMODIFIEDBY || type == 6))
        {
            return UserProfile.getTagString(v.toString(), b.mContextId);
        }
        return v.toString();
    }

    /**
     * A number field's value with its decimal places: shown in the default locale's format (its
     * currency format for a currency field), for a form as a plain number; as it is when it is no
     * number.
     */
    static String formatNumber(UserField uf, Object v, boolean forInput)
    {
        NumberFormat nf = forInput ? NumberFormat.getNumberInstance(Locale.ENGLISH) : uf.mCurrency ? NumberFormat.getCurrencyInstance() : NumberFormat.getNumberInstance();
        nf.setGroupingUsed(!forInput);
        nf.setMinimumFractionDigits(uf.mDecimalPlaces);
        nf.setMaximumFractionDigits(uf.mDecimalPlaces);
        try
        {
            return nf.format(v instanceof Double ? (Double)v : new Double(v.toString()));
        }
        catch (NumberFormatException e)
        {
            return v.toString();
        }
    }

    /** The session's profile, else BugManager's for the signed-in login. */
    public static UserProfile getUserProfile(Request req)
    {
        Object up = req.mLongTerm.get("userProfile");
        if (up instanceof UserProfile) return (UserProfile)up;
        String login = req.getAttribute("login");
        return login.length() == 0 ? null : ContextManager.getBugManager(req).getUserProfile(login);
    }
}
