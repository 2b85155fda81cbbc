package com.other;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Changes several issues at once: shows the issues checked in the list ("bug<id>") with the
 * fields to change (CHECKLIST); "bulkSave" sets each field checked ("check<field id>") from its
 * input on each issue checked, adds mDescription as the comment, then runs the session's
 * submitHook or shows the list.
 */
public class BulkModifyBug extends ModifyBug
{
    void show(Request req) throws Exception
    {
        BugManager bm = ContextManager.getBugManager(req);
        Vector ids = new Vector();
        Vector fields = new Vector();
        for (Enumeration e = req.mCurrent.keys(); e.hasMoreElements();)
        {
            String key = e.nextElement().toString();
            try
            {
                if (key.startsWith("bug")) ids.addElement(new Long(key.substring(3)));
                if (key.startsWith("check")) fields.addElement(new Integer(key.substring(5)));
            }
            catch (NumberFormatException ex)
            {
            }
        }
        ids = new SortedEnumeration(ids.elements()).getAsVector();
        if (req.mCurrent.get("bulkSave") == null)
        {
            req.mLongTerm.remove("submitHook");
            Vector bugs = new Vector();
            for (int i = 0; i < ids.size(); i++)
            {
                BugStruct b = bm.getBugFromBugTable(((Long)ids.elementAt(i)).longValue());
                if (b != null) bugs.addElement(b);
            }
            req.mCurrent.put("BUGTABLE", bugs.isEmpty() ? "<SUB sErrNoBugsChecked>" : MainMenu.generateBugTable(0, bugs, "com.other.BulkModifyBug", req));
            req.mCurrent.put("CHECKLIST", populateChecklist(req));
            return;
        }
        String error = isReadonly(req) ? "<SUB sErrorNoPermission>" : ids.isEmpty() ? "<SUB sErrNoBugsChecked>" : null;
        int saved = 0;
        for (int i = 0; error == null && i < ids.size(); i++)
        {
            BugStruct old = bm.getBug(((Long)ids.elementAt(i)).longValue());
            BugStruct b = (BugStruct)old.clone();
            for (int f = 0; error == null && f < fields.size(); f++)
            {
                error = SubmitBug.readField(req, b, ((Integer)fields.elementAt(f)).intValue());
            }
            WorkflowStruct wf = WorkflowStruct.matchNewEntryWf(req, b, null, false);
            if (error == null) error = SubmitBug.checkBug(req, b, wf);
            if (error != null)
            {
                error = "<SUB sBug> " + b.mId + ": " + error;
                break;
            }
            SubmitBug.storeBug(req, b, old, req.getAttribute("mDescription"), wf);
            req.mCurrent.put("bugId", "" + b.mId);
            saved++;
        }
        if (error == null && SubmitBug.callSubmitHook(req)) return;
        req.mCurrent.put("infoMessage", "<SUB sBulkSaved>: " + saved + " " + (error == null ? "" : "<br>" + error));
        req.mCurrent.put("page", "com.other.MainMenu");
        HttpHandler.getInstance().processChain(req);
    }

    /**
     * The rows of the fields to change: a checkbox "check<field id>", the field's title and its
     * input (custom fields of type 11 and fields hidden or read-only for the user's groups left
     * out), then the comment.
     */
    public static String populateChecklist(Request req)
    {
        BugManager bm = ContextManager.getBugManager(req);
        BugStruct blank = new BugStruct(ContextManager.getContextId(req));
        Vector ids = getEditableIds(bm.mContextId, false);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.size(); i++)
        {
            int id = ((Integer)ids.elementAt(i)).intValue();
            String control = NewBug.controlVal(req, id, null, null, null, false);
            if (control != null && !control.equals(AdminFieldControl.REQUIRED)) continue;
            sb.append("<tr><td><input type=\"checkbox\" name=\"check" + id + "\"></td><td class=\"label\">" + MainMenu.getTitle(id, bm)
                + "</td><td class=\"in\">" + fieldInput(req, blank, id, false) + "</td></tr>\n");
        }
        sb.append("<tr><td></td><td class=\"label\"><SUB sComment></td><td class=\"in\">" + fieldInput(req, blank, MainMenu.DESCRIPTION, false) + "</td></tr>\n");
        return sb.toString();
    }
}
