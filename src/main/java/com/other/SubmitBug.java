package com.other;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Saves the issue form of ModifyBug: "id" (-1 or none for a new issue) and the fields' inputs.
 * A new issue gets the next id of its project or of the track; each save adds a BugEntry with
 * the description and the changed fields. Then the notify list and the assignee are mailed
 * (unless "suppress"), and the session's submitHook runs; without one the saved issue is shown.
 */
public class SubmitBug extends ModifyBug
{
    void show(Request req) throws Exception
    {
        BugManager bm = ContextManager.getBugManager(req);
        if (isReadonly(req))
        {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        String id = req.getAttribute("id");
        BugStruct old = id.length() == 0 || id.equals("-1") ? null : bm.getBug(Long.parseLong(id));
        BugStruct b = old == null ? new BugStruct(ContextManager.getContextId(req)) : (BugStruct)old.clone();
        Vector ids = getEditableIds(bm.mContextId, true);
        String error = null;
        for (int i = 0; i < ids.size(); i++)
        {
            int field = ((Integer)ids.elementAt(i)).intValue();
            String control = NewBug.controlVal(req, field, null, null, null, false);
            if (AdminFieldControl.READONLY.equals(control) || (AdminFieldControl.HIDDEN.equals(control) && req.mLongTerm.get("ADMIN") == null)) continue;
            String err = readField(req, b, field);
            if (error == null) error = err;
        }
        if (old == null && b.mCurrentStatus.length() == 0) b.mCurrentStatus = HttpHandler.subst("<SUB sDefaultStatus>", req, null);
        WorkflowStruct wf = WorkflowStruct.matchNewEntryWf(req, b, null, old == null);
        if (error == null) error = checkBug(req, b, wf);
        if (error != null)
        {
            req.mCurrent.put("errorMessage", error);
            req.mCurrent.put("page", "com.other.ModifyBug");
            setupBugDetailTable(b, req);
            return;
        }
        storeBug(req, b, old, req.getAttribute("mDescription"), wf);
        req.mCurrent.put("bugId", "" + b.mId);
        if (callSubmitHook(req)) return;
        req.mCurrent.put("page", "com.other.ModifyBug");
        req.mCurrent.put("infoMessage", "<SUB sBugSaved>");
        req.mCurrent.remove("mDescription");
        setupBugDetailTable(bm.getBug(b.mId), req);
    }

    /** Runs the session's submitHook (taken out of the session first); true when it has set up the page. */
    public static boolean callSubmitHook(Request req)
    {
        Object hook = req.mLongTerm.remove("submitHook");
        return hook instanceof IHookable && ((IHookable)hook).callHook(req);
    }

    /**
     * Sets field id of b (custom fields id + 100) from its form input, when the form holds it.
     * Returns an error text for a value that does not read, else null.
     */
    public static String readField(Request req, BugStruct b, int id)
    {
        UserField uf = id > 100 ? ContextManager.getBugManager(req).getField(id - 100) : null;
        String name = uf != null ? "field" + uf.mId : (String)MainMenu.mFieldNameTable.get(new Integer(id));
        if (name == null || req.mCurrent.get(name) == null || (id > 100 && uf == null)) return null;
        String s = req.getAttribute(name).trim();
        String title = uf != null ? uf.mName : "<SUB " + MainMenu.FIELDS[id][2] + ">";
        UserProfile up = MainMenu.getUserProfile(req);
        try
        {
            if (uf != null)
            {
                Object v = s;
                int type = uf.mCommentField ? 1 : uf.mType; // a comment field's note is kept as typed
                if (uf.mType == CustomUserField.TYPE)
                {
                    CustomUserField cuf = CustomUserField.getCustomUserField(uf);
                    v = cuf == null ? null : cuf.customSubmitValue(req);
                    if (req.mCurrent.remove("dateError") != null) return "<SUB sErrBadDate>: " + ModifyBug.escapeHTML(title, req, true);
                    if (v == null) return null;
                }
                else if (type == 8)
                {
                    v = "off";
                    String[] all = req.getAttributes(name);
                    for (int i = 0; all != null && i < all.length; i++)
                    {
                        if ("on".equals(all[i])) v = "on";
                    }
                }
                else if (type == 5 && s.length() > 0)
                {
                    Date d = getDate(req, name, uf.mName, up, "");
                    if (d == null) return "<SUB sErrBadDate>: " + ModifyBug.escapeHTML(title, req, true);
                    v = "" + d.getTime();
                }
                else if (type == 4 && s.length() > 0)
                {
                    Double.parseDouble(s); // a number field takes numbers only
                }
                else if (type == 2 && uf.mMultiSelect)
                {
                    Vector all = FilterStruct.values(req, name);
                    v = all.isEmpty() ? null : all;
                }
                if (v == null || v.toString().length() == 0) b.mUserFields.remove(new Integer(uf.mId));
                else b.mUserFields.put(new Integer(uf.mId), v);
                return null;
            }
            Field f = MainMenu.getField(id);
            Class t = f.getType();
            if (t == Date.class)
            {
                Date d = getDate(req, name, title, up, "");
                if (d == null && s.length() > 0) return "<SUB sErrBadDate>: " + title;
                f.set(b, d);
            }
            else if (t == Integer.TYPE)
            {
                f.set(b, new Integer(s.length() == 0 ? (id == MainMenu.PRIORITY ? -1 : 0) : Integer.parseInt(s)));
            }
            else if (t == Double.TYPE)
            {
                f.set(b, new Double(s.length() == 0 ? 0 : Double.parseDouble(s)));
            }
            else
            {
                f.set(b, s);
            }
        }
        catch (NumberFormatException e)
        {
            return "<SUB sErrBadNumber>: " + title;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            return "<SUB sErrBadValue>: " + title;
        }
        return null;
    }

    /**
     * Checks b before it is stored: a subject, the required fields, the values of unique value fields
     * no other issue has, the workflow. An error text, or null.
     */
    public static String checkBug(Request req, BugStruct b, WorkflowStruct wf)
    {
        if (b.mSubject == null || b.mSubject.trim().length() == 0) return "<SUB sErrSubjectRequired>";
        Vector required = new Vector();
        Vector ids = getEditableIds(ContextManager.getContextId(req), true);
        ids.addElement(new Integer(MainMenu.DESCRIPTION));
        for (int i = 0; i < ids.size(); i++)
        {
            NewBug.controlVal(req, ((Integer)ids.elementAt(i)).intValue(), required, null, null, false);
        }
        for (int i = 0; i < required.size(); i++)
        {
            int id = ((Integer)required.elementAt(i)).intValue();
            String v = id == MainMenu.DESCRIPTION ? req.getAttribute("mDescription") : MainMenu.plainValue(b, id, null, true);
            if (v.trim().length() == 0) return "<SUB sErrRequired>: " + MainMenu.getTitle(id, ContextManager.getBugManager(req));
        }
        BugManager bm = ContextManager.getBugManager(req);
        for (Enumeration e = UserField.getActiveUserFields(bm.mContextId).elements(); e.hasMoreElements();)
        {
            UserField uf = (UserField)e.nextElement();
            Object v = b.getUserField(uf.mId);
            for (Enumeration o = bm.getBugList().elements(); uf.mUniqueValue && v != null && o.hasMoreElements();)
            {
                BugStruct other = (BugStruct)o.nextElement();
                if (other.mId != b.mId && v.equals(other.getUserField(uf.mId)))
                {
                    return "<SUB sErrUniqueValue>: " + ModifyBug.escapeHTML(uf.mName, req, true) + " (<SUB sBug> " + Project.getUniqueProjectId(other) + ")";
                }
            }
        }
        if (wf != null)
        {
            wf.validateWorkflow(req, b, null, null, false);
            if (req.mCurrent.get("wfErrorMessage") != null) return req.getAttribute("wfErrorMessage");
        }
        return null;
    }

    /**
     * Stores b with a new entry (description, and the changed fields against old; old null for a
     * new issue, which gets its id here), sets or clears the closed date, then mails the change.
     * A custom field without history is left out of the entry; the value of a history-only or
     * comment field goes into the entry alone. An unchanged issue with no description is not stored.
     */
    public static void storeBug(Request req, BugStruct b, BugStruct old, String description, WorkflowStruct wf) throws Exception
    {
        BugManager bm = ContextManager.getBugManager(req);
        String login = req.getAttribute("login");
        BugEntry entry = new BugEntry(login, b.mCurrentStatus, b.mCurrentAssignedTo, description);
        Vector ids = getEditableIds(bm.mContextId, false);
        for (int i = 0; i < ids.size(); i++)
        {
            int id = ((Integer)ids.elementAt(i)).intValue();
            UserField uf = id > 100 ? bm.getField(id - 100) : null;
            String n = MainMenu.plainValue(b, id, null, false);
            if (uf != null && (uf.mHistoryOnly || uf.mCommentField))
            {
                // the value (or note) goes into the history entry alone
                b.mUserFields.remove(new Integer(uf.mId));
                if (n.length() > 0) entry.setTraceField(b.mContextId, "" + id, n);
            }
            else if (old != null && (uf == null || uf.mHistory))
            {
                String o = MainMenu.plainValue(old, id, null, false);
                if (!o.equals(n)) entry.setTraceField(b.mContextId, "" + id, o + " -> " + n);
            }
        }
        if (old != null && entry.mTraceFields.isEmpty() && description.trim().length() == 0 && old.mUserFields.equals(b.mUserFields)) return;
        String closed = HttpHandler.subst("<SUB sClosedStatus>", req, null);
        if (!closed.equals(b.mCurrentStatus)) b.mClosedDate = null;
        else if (b.mClosedDate == null) b.mClosedDate = entry.mWhen;
        if (old == null)
        {
            b.mEnteredBy = login;
            b.mId = bm.nextBugId(b);
            Project p = bm.getProject(b.mProject);
            if (p != null && p.mUniqueId) bm.setGenericId(p.getCounterFile(), b.mId);
            else bm.setBugId(b.mId);
        }
        b.addBugEntry(entry);
        bm.storeBug(b);
        if (!"on".equals(req.getAttribute("suppress")))
        {
            sendNotifications(req, bm.getBug(b.mId), old, wf, login);
        }
    }

    /**
     * Mails the notify list, assignee, users chosen in user-list fields that notify them
     * (and mCurrent "mAssignedTo", as MailRule sets it; users and groups resolved to addresses) a summary of the issue and its last entry. old (the
     * issue before the change, null for a new one) and wf are not read.
     */
    public static void sendNotifications(Request req, BugStruct b, Object old, WorkflowStruct wf, String enteredBy)
    {
        String more = b.mCurrentAssignedTo + "," + req.getAttribute("mAssignedTo");
        for (Enumeration e = UserField.getActiveUserFields(b.mContextId).elements(); e.hasMoreElements();)
        {
            UserField uf = (UserField)e.nextElement();
            if (uf.mType == 6 && uf.mNotifySelectedUser && b.getUserField(uf.mId) != null) more += "," + b.getUserField(uf.mId);
        }
        String list = BugStruct.extractNotifyElements(req, b.mContextId, b.mNotifyList, more);
        Vector to = SystemMessage.resolveRecipients(req, list);
        if (to.isEmpty()) return;
        Hashtable strings = ConfigInfo.getInstance(b.mContextId).getHashtable(ConfigInfo.STRINGS);
        // the mail's links point at this server, without the session; the page drawn after keeps its own
        Request mailReq = new Request((Hashtable)req.mCurrent.clone(), req.mLongTerm);
        MailManager.populateNotificationLinks(b, mailReq);
        StringBuffer sb = new StringBuffer("<SUB sBug> <a href=\"<SUB URLADD>&page=com.other.ModifyBug&id=" + b.mId + "\">" + Project.getUniqueProjectId(b) + "</a> (" + ModifyBug.escapeHTML(enteredBy, null, true) + ")<br>\n");
        int[] ids = {MainMenu.SUBJECT, MainMenu.STATUS, MainMenu.ASSIGNEDTO, MainMenu.PROJECT, MainMenu.PRIORITY};
        for (int i = 0; i < ids.length; i++)
        {
            sb.append("<SUB " + MainMenu.FIELDS[ids[i]][2] + ">: " + ModifyBug.escapeHTML(MainMenu.plainValue(b, ids[i], null, false), null, true) + "<br>\n");
        }
        if (b.mBugHistory != null && !b.mBugHistory.isEmpty())
        {
            BugEntry e = (BugEntry)b.mBugHistory.lastElement();
            sb.append("<br>\n" + ModifyBug.fixDescription(ModifyBug.escapeHTML(e.mDescription, null, false)));
        }
        String content = HttpHandler.subst(sb.toString(), mailReq, strings);
        String subject = HttpHandler.subst("<SUB sBug> ", req, strings) + Project.getUniqueProjectId(b) + ": " + b.mSubject;
        for (int i = 0; i < to.size(); i++)
        {
            MailMessage mm = new MailMessage(b.mContextId);
            mm.mSubject = subject;
            mm.mTo = (String)to.elementAt(i);
            mm.mContentType = "text/html";
            mm.mContent = content;
            MailManager.sendMail(mm);
        }
    }

    public static Date getDate(Request req, String key, UserProfile up)
    {
        return getDate(req, key, key, up, "");
    }

    /**
     * The date typed in key (as ModifyBug.DATEFORMAT_INPUT, a time "HH:mm" may follow); null when
     * empty or unreadable (then mCurrent "dateError" names label). extra is not read.
     */
    public static Date getDate(Request req, String key, String label, UserProfile up, String extra)
    {
        String s = req.getAttribute(key).trim();
        if (s.length() == 0) return null;
        SimpleDateFormat f = ModifyBug.getDateFormatInput(up);
        f.setLenient(false);
        try
        {
            if (s.indexOf(':') > 0)
            {
                f.applyPattern(ModifyBug.DATEFORMAT_INPUT + " HH:mm");
            }
            return f.parse(s);
        }
        catch (ParseException e)
        {
            req.mCurrent.put("dateError", label);
            return null;
        }
    }
}
