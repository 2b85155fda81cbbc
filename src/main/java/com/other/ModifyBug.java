package com.other;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The issue form: "id" opens that issue (its fields, custom fields, history and attachments),
 * no id opens a new one. It posts to SubmitBug. Read-only users (and read-only groups, and
 * snapshots) see the values without inputs. SubmitBug and BulkModifyBug are shown the same way
 * (show, with showError for an issue that can't be read or stored).
 */
public class ModifyBug implements Action
{
    /** The standard fields a user can change, as MainMenu field ids. */
    public static final int[] EDITABLE = {MainMenu.SUBJECT, MainMenu.ASSIGNEDTO, MainMenu.PROJECT, MainMenu.STATUS,
        MainMenu.PRIORITY, MainMenu.AREA, MainMenu.VERSION, MainMenu.ENVIRONMENT, MainMenu.NOTIFYLIST,
        MainMenu.REQUESTEDDUEDATE, MainMenu.ESTIMATEDHOURS, MainMenu.ACTUALCOMPLETIONDATE, MainMenu.ACTUALHOURS,
        MainMenu.PERCENTCOMPLETE, MainMenu.PARENT};

    public static String DATEFORMAT_INPUT = "MM/dd/yyyy";

    public void process(Request req)
    {
        try
        {
            show(req);
        }
        catch (Exception e)
        {
            showError(req, e);
        }
    }

    void show(Request req) throws Exception
    {
        // A form opened here is not one a submit hook (SetTestResults) waits for.
        req.mLongTerm.remove("submitHook");
        BugStruct b;
        String id = req.getAttribute("id");
        if (id.length() > 0 && !id.equals("-1"))
        {
            b = ContextManager.getBugManager(req).getBug(Long.parseLong(id));
        }
        else
        {
            b = new BugStruct(ContextManager.getContextId(req));
            b.mCurrentStatus = HttpHandler.subst("<SUB sDefaultStatus>", req, null);
            try
            {
                b.mPriority = Integer.parseInt(HttpHandler.subst("<SUB sDefaultPriority>", req, null).trim());
            }
            catch (NumberFormatException e)
            {
            }
        }
        setupBugDetailTable(b, req);
    }

    /** The field ids a user can change: EDITABLE and the active custom fields (id + 100; plug-in ones when plugins). */
    public static Vector getEditableIds(int ctx, boolean plugins)
    {
        Vector ids = new Vector();
        for (int i = 0; i < EDITABLE.length; i++)
        {
            ids.addElement(new Integer(EDITABLE[i]));
        }
        for (Enumeration e = UserField.getActiveUserFields(ctx).elements(); e.hasMoreElements();)
        {
            UserField uf = (UserField)e.nextElement();
            if (plugins || uf.mType != CustomUserField.TYPE) ids.addElement(new Integer(uf.mId + 100));
        }
        return ids;
    }

    /** Shows the error page for an issue that can't be read or stored. */
    static void showError(Request req, Exception e)
    {
        ExceptionHandler.handleException(e);
        req.mCurrent.put("page", "com.other.error");
        req.mCurrent.put("errorMessage", "<SUB sBug> " + escapeHTML(req.getAttribute("id"), req, true) + ": " + escapeHTML("" + e, req, true));
    }

    /** True when the user may only look: a snapshot (mCurrent READONLY), a read-only user or group. */
    public static boolean isReadonly(Request req)
    {
        return req.mCurrent.get("READONLY") != null
            || "readonly".equals(Login.getUserType(req, req.getAttribute("login"), ContextManager.getContextId(req)))
            || Group.memberOfReadonlyGroup((SetDefinition)req.mLongTerm.get("SetDefinition"));
    }

    /**
     * Puts the form of b into mCurrent: BUGTITLE, BUGID, BUGDETAIL (a row per field of the field
     * order not hidden for the user's groups), HISTORY, and the save buttons unless set already.
     */
    public static void setupBugDetailTable(BugStruct b, Request req)
    {
        BugManager bm = ContextManager.getBugManager(req);
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        UserProfile up = MainMenu.getUserProfile(req);
        boolean readonly = isReadonly(req);
        boolean isNew = b.mId < 0;
        DropdownHashtable order = (DropdownHashtable)ci.getHashtable(ConfigInfo.FIELDORDER);
        if (order.get("CUSTOM") == null)
        {
            bm.addFieldOrderDefault();
            order = (DropdownHashtable)ci.getHashtable(ConfigInfo.FIELDORDER);
        }
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = order.getLoadOrder().elements(); e.hasMoreElements();)
        {
            String key = e.nextElement().toString();
            if (key.startsWith("SECTION"))
            {
                sb.append("<tr><th colspan=\"2\" class=\"section\">" + order.get(key) + "</th></tr>\n");
                continue;
            }
            int id;
            try
            {
                id = Integer.parseInt(key);
            }
            catch (NumberFormatException ex)
            {
                continue;
            }
            String control = NewBug.controlVal(req, id, null, null, null, false);
            if (AdminFieldOrder.isFieldHidden(ContextManager.getGlobalProperties(req), new Integer(id))
                || (AdminFieldControl.HIDDEN.equals(control) && req.mLongTerm.get("ADMIN") == null)
                || id == MainMenu.RANK || (isNew && (id == MainMenu.FIRSTDESCRIPTION || id == MainMenu.LASTDESCRIPTION)))
            {
                continue;
            }
            boolean ro = readonly || AdminFieldControl.READONLY.equals(control);
            UserField uf = id > 100 ? bm.getField(id - 100) : null;
            if (id > 100 && uf == null) continue;
            if (uf != null && uf.mType == CustomUserField.TYPE)
            {
                CustomUserField cuf = CustomUserField.getCustomUserField(uf);
                StringBuffer html = new StringBuffer();
                try
                {
                    if (cuf != null) cuf.customFormatting(req, b, ro, false, false, b.getUserField(uf.mId), 0, req.getAttribute("login"), up, "", null, html, new StringBuffer());
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }
                sb.append("<tr>" + html + "</tr>\n");
                continue;
            }
            if (uf != null && uf.mFullLine) sb.append("<tr><td class=\"in\" colspan=\"2\">" + MainMenu.getTitle(id, bm) + "<br>" + fieldInput(req, b, id, ro) + "</td></tr>\n");
            else sb.append("<tr><td class=\"label\">" + MainMenu.getTitle(id, bm) + "</td><td class=\"in\">" + fieldInput(req, b, id, ro) + "</td></tr>\n");
        }
        req.mCurrent.put("BUGID", "" + b.mId);
        req.mCurrent.put("BUGTITLE", isNew ? "<SUB sNewIssue>" : "<SUB sBug> " + escapeHTML(Project.getUniqueProjectId(b) + ": " + b.mSubject, req, true));
        req.mCurrent.put("BUGDETAIL", sb.toString());
        req.mCurrent.put("HISTORY", isNew ? "" : getHistory(b, req, up));
        if (!readonly && req.mCurrent.get("bottomSubmitButton") == null)
        {
            req.mCurrent.put("bottomSubmitButton", "<input type=\"submit\" value=\"<SUB sSave>\">");
            req.mCurrent.put("suppressionCheckbox", "<input name=\"suppress\" type=\"checkbox\"> <SUB sSuppressNotification> ");
        }
    }

    /**
     * The cell of field id of b: an input named as MainMenu.mFieldNameTable says (custom fields
     * "field<id>"), or the value alone when read-only or not editable.
     */
    public static String fieldInput(Request req, BugStruct b, int id, boolean readonly)
    {
        BugManager bm = ContextManager.getBugManager(req);
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        UserProfile up = MainMenu.getUserProfile(req);
        if (id == MainMenu.DESCRIPTION)
        {
            String text = req.mCurrent.get("mDescription") != null ? req.getAttribute("mDescription") : req.getAttribute("prepopulateDescription");
            return readonly ? "" : "<textarea name=\"mDescription\" rows=\"8\" cols=\"80\">" + escapeHTML(text, req, true) + "</textarea>";
        }
        if (id == MainMenu.ATTACHMENTS)
        {
            Vector atts = bm.getAttachments(b.mId);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; atts != null && i < atts.size(); i++)
            {
                sb.append(escapeHTML(((AttachmentDescriptor)atts.elementAt(i)).mName, req, true) + "<br>");
            }
            return sb.toString();
        }
        UserField uf = id > 100 ? bm.getField(id - 100) : null;
        boolean editable = uf != null;
        for (int i = 0; i < EDITABLE.length; i++)
        {
            editable |= EDITABLE[i] == id;
        }
        if (readonly || !editable) return MainMenu.displayValue(b, id, req, up);
        String name = uf != null ? "field" + uf.mId : MainMenu.FIELDS[id][1];
        String text = MainMenu.plainValue(b, id, up, true);
        // a comment field is a note box: a line, or a text area with comment history
        int type = uf == null ? 0 : uf.mCommentField ? (uf.mCommentFieldHistory ? 3 : 1) : uf.mType;
        Hashtable list = null;
        if (id == MainMenu.STATUS) list = ci.getHashtable(ConfigInfo.STATUS);
        else if (id == MainMenu.AREA) list = ci.getHashtable(ConfigInfo.AREA);
        else if (id == MainMenu.ENVIRONMENT) list = ci.getHashtable(ConfigInfo.ENV);
        else if (id == MainMenu.PROJECT) list = ci.getHashtable(ConfigInfo.PROJECT);
        else if (id == MainMenu.ASSIGNEDTO || type == 6) list = ci.mUserTagsDropdownHashtable;
        else if (type == 2) list = uf.mList;
        if (list instanceof DropdownHashtable && !list.isEmpty())
        {
            String blank = id == MainMenu.STATUS || (uf != null && !uf.mAddBlank) ? "" : "<option value=\"\"></option>";
            if (type == 2 && uf.mMultiSelect)
            {
                // a multiple list's values are a Vector; the hidden empty value lets a save clear them
                Object v = b.getUserField(uf.mId);
                return "<input type=\"hidden\" name=\"" + name + "\" value=\"\"><select name=\"" + name + "\" multiple>" + blank
                    + ((DropdownHashtable)list).getDropdown(null, v instanceof Vector ? (Vector)v : null, null) + "</select>";
            }
            return "<select name=\"" + name + "\">" + blank + ((DropdownHashtable)list).getDropdown(text) + "</select>";
        }
        if (type == 8)
        {
            return "<input type=\"hidden\" name=\"" + name + "\" value=\"off\"><input type=\"checkbox\" name=\"" + name + "\" value=\"on\"" + ("on".equals(text) ? " checked" : "") + ">";
        }
        if (type == 3)
        {
            return "<textarea name=\"" + name + "\" rows=\"4\" cols=\"60\">" + escapeHTML(text, req, true) + "</textarea>";
        }
        return "<input type=\"text\" name=\"" + name + "\" value=\"" + escapeHTML(text, req, true) + "\" size=\""
            + (id == MainMenu.SUBJECT || id == MainMenu.NOTIFYLIST ? 60 : 20) + "\">";
    }

    /** The history of b: one row per entry (when, who, status, assignee, changed fields, description). */
    static String getHistory(BugStruct b, Request req, UserProfile up)
    {
        BugManager bm = ContextManager.getBugManager(req);
        StringBuffer sb = new StringBuffer("<h3><SUB sHistory></h3><table class=\"history\"><tr><th><SUB sHistoryDate></th><th><SUB sHistoryBy></th><th><SUB sFldStatus></th><th><SUB sFldAssignedTo></th><th><SUB sFldDescription></th></tr>\n");
        for (int i = 0; b.mBugHistory != null && i < b.mBugHistory.size(); i++)
        {
            BugEntry e = (BugEntry)b.mBugHistory.elementAt(i);
            sb.append("<tr><td>" + fixHistoryDate(e.mWhen, up) + "</td><td>" + escapeHTML(UserProfile.getTagString(e.mEnteredBy, b.mContextId), req, true)
                + "</td><td>" + escapeHTML(e.mStatus, req, true) + "</td><td>" + escapeHTML(UserProfile.getTagString(e.mAssignedTo, b.mContextId), req, true) + "</td><td>");
            for (Enumeration k = e.mTraceFields.keys(); k.hasMoreElements();)
            {
                Object key = k.nextElement();
                int id = Integer.parseInt(key.toString());
                sb.append("<i>" + MainMenu.getTitle(id, bm) + "</i>: " + escapeHTML(e.mTraceFields.get(key).toString(), req, true) + "<br>");
            }
            sb.append(fixDescription(escapeHTML(e.mDescription, req, false)) + "</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }

    /**
     * s with &amp;, &lt;, &gt; and &quot; escaped. Unless all, "<SUB key>" tags and
     * "<FORCE_HTML>...</FORCE_HTML>" sections (markers kept for fixDescription, "<FBTNOSUB>" tags
     * dropped) stay as they are.
     */
    public static String escapeHTML(String s, Request req, boolean all)
    {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer(s.length() + 16);
        int i = 0;
        while (i < s.length())
        {
            int end = s.indexOf('>', i);
            if (!all && s.startsWith("<FORCE_HTML>", i))
            {
                end = s.indexOf("</FORCE_HTML>", i);
                end = end < 0 ? s.length() : end + 13;
                sb.append(RegexUtils.replace(s.substring(i, end), "</?FBTNOSUB>", ""));
                i = end;
                continue;
            }
            if (!all && s.startsWith("<SUB ", i) && end > 0)
            {
                sb.append(s.substring(i, end + 1));
                i = end + 1;
                continue;
            }
            char c = s.charAt(i++);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    /** Text (as escapeHTML gives it) with line ends as "<br>" outside FORCE_HTML sections, the markers removed. */
    public static String fixDescription(String s)
    {
        return fixDescription(s, "<br>");
    }

    public static String fixDescription(String s, String br)
    {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i >= 0)
        {
            int f = s.indexOf("<FORCE_HTML>", i);
            sb.append(RegexUtils.replace(RegexUtils.replace(f < 0 ? s.substring(i) : s.substring(i, f), "\r", ""), "\n", br + "\n"));
            if (f < 0) break;
            int end = s.indexOf("</FORCE_HTML>", f);
            sb.append(s.substring(f + 12, end < 0 ? s.length() : end));
            i = end < 0 ? -1 : end + 13;
        }
        return sb.toString();
    }

    public static String fixDate(Date d, UserProfile up)
    {
        return format(d, DATEFORMAT_INPUT + " HH:mm");
    }

    /** A date as typed in a form. */
    public static String fixDateInput(Date d, UserProfile up)
    {
        return format(d, DATEFORMAT_INPUT);
    }

    public static String fixHistoryDate(Date d, UserProfile up)
    {
        return format(d, DATEFORMAT_INPUT + " HH:mm:ss");
    }

    private static String format(Date d, String pattern)
    {
        if (d == null) return "";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(getTimeZone(null));
        return f.format(d);
    }

    public static SimpleDateFormat getDateFormatInput(UserProfile up)
    {
        SimpleDateFormat f = new SimpleDateFormat(DATEFORMAT_INPUT);
        f.setTimeZone(getTimeZone(up));
        return f;
    }

    public static DateFormat getShortDateFormat(Object up)
    {
        return getDateFormatInput(null);
    }

    /** The zone dates are shown in: the server's. */
    public static TimeZone getTimeZone(Object up)
    {
        return TimeZone.getDefault();
    }
}
