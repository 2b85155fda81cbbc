package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Statics of the new-issue form: the control a field has for the user's groups, the CSS class of a
 * form cell and the options of a notify list.
 */
public class NewBug
{
    /**
     * The control (AdminFieldControl.HIDDEN, READONLY, REQUIRED) that fieldId (custom fields: id +
     * 100) has for the user's groups in the field-control table, the first found; null for none. A
     * REQUIRED field is added to required (when given). fieldValues and the last two arguments
     * are not read.
     */
    public static String controlVal(Request req, int fieldId, Vector required, Hashtable fieldValues, Object unused, boolean unused2)
    {
        Hashtable table = (Hashtable)req.mCurrent.get(ConfigInfo.ALT_FIELD_CONTROL);
        if (table == null) table = ContextManager.getConfigInfo(req).getHashtable(AdminFieldControl.TABLE);
        Object groups = req.mLongTerm.get("group");
        String control = null;
        if (!(groups instanceof Vector) || ((Vector)groups).isEmpty())
        {
            control = (String)table.get("-1-" + fieldId);
        }
        else
        {
            BugManager bm = ContextManager.getBugManager(req);
            for (Enumeration e = ((Vector)groups).elements(); control == null && e.hasMoreElements();)
            {
                Group g = bm.getGroup((String)e.nextElement());
                if (g != null) control = (String)table.get(g.mGroupId + "-" + fieldId);
            }
        }
        if (AdminFieldControl.REQUIRED.equals(control) && required != null) required.addElement(new Integer(fieldId));
        return control;
    }

    /** The CSS class of a form cell spanning span columns: base, or base + "wide". */
    public static String getFieldCSSClass(int span, String base)
    {
        return span > 1 ? base + "wide" : base;
    }

    /**
     * The options of a notify list: the users (login, shown by tag) and the groups shown in notify
     * lists; those in selected (a comma list) are selected.
     */
    public static String getNotifyList(Request req, String selected, Object unused, String unused2)
    {
        Vector selections = new Vector();
        for (StringTokenizer st = new StringTokenizer(selected == null ? "" : selected, ",;" + MailManager.ADDRESSTOKE); st.hasMoreTokens();)
        {
            selections.addElement(st.nextToken().trim());
        }
        StringBuffer sb = new StringBuffer(ContextManager.getConfigInfo(req).mUserTagsDropdownHashtable.getDropdown(null, selections, null));
        for (Enumeration e = ContextManager.getBugManager(req).getGroupList().elements(); e.hasMoreElements();)
        {
            Group g = (Group)e.nextElement();
            if (!g.mShowGroupInNotifyList || g.mGroupName == null) continue;
            String name = ModifyBug.escapeHTML(g.mGroupName, req, true);
            sb.append("<option value=\"" + name + "\"" + (selections.contains(g.mGroupName) ? " selected" : "") + ">" + name + "</option>\n");
        }
        return sb.toString();
    }
}
