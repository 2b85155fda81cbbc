package selroria.fts;

import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SortedEnumeration;
import com.other.UserProfile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A custom field of the test spec's projects, modules and test cases (values are kept in each
 * object's mUserFields under the field's id). Type 5 holds a date as milliseconds, type 6 a login.
 */
public class CustomField extends com.other.UserField
{
    public CustomField(int contextId)
    {
        super(contextId);
    }

    /** Table rows "name: value" of the custom fields obj has a value for. */
    public static String getCustomRows(Request req, TestSpecObject obj, boolean display, Object unused)
    {
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
        StringBuffer sb = new StringBuffer();
        Enumeration e = new SortedEnumeration(tcm.getCustomFields().keys());
        while (e.hasMoreElements())
        {
            CustomField cf = tcm.getCustomField((String)e.nextElement());
            Object value = obj.getCustomField(cf);
            if (value == null || value.toString().length() == 0)
                continue;
            String text = ModifyBug.escapeHTML(value.toString(), req, false);
            try
            {
                if (cf.mType == 5)
                    text = ModifyBug.fixDate(new Date(Long.parseLong(value.toString())), up);
                else if (cf.mType == 6)
                    text = ModifyBug.escapeHTML(UserProfile.getTagString(value.toString(), cf.mContextId), req, false);
            }
            catch (Exception ex)
            {
            }
            sb.append("<tr class=menurow1><td><b>" + ModifyBug.escapeHTML(cf.mName, req, false) + ":</b></td><td>" + text + "</td></tr>");
        }
        return sb.toString();
    }

    /** Takes incoming's values into mine; an empty value removes the field. */
    public static void updateCustomFields(Request req, Hashtable mine, Hashtable incoming)
    {
        if (mine == null || incoming == null)
            return;
        Enumeration e = incoming.keys();
        while (e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object value = incoming.get(key);
            if (value.toString().length() == 0)
                mine.remove(key);
            else
                mine.put(key, value);
        }
    }

    /**
     * Creates each field named in the context's "customfield" table (name = UserField type) that
     * the manager does not have yet, with an id from TsCfCount.
     */
    public static void addConfigFields(TestCaseManager tcm)
    {
        Hashtable fields = ContextManager.getConfigInfo(tcm.mContextId).getHashtable(TestCaseManager.CUSTOMFIELD);
        Enumeration e = fields.keys();
        while (e.hasMoreElements())
        {
            String name = (String)e.nextElement();
            if (tcm.getCustomField(name) != null)
                continue;
            try
            {
                CustomField cf = new CustomField(tcm.mContextId);
                cf.mName = name;
                cf.mType = Integer.parseInt(((String)fields.get(name)).trim());
                cf.mId = (int)tcm.getGenericId(TestCaseManager.CFCOUNT);
                tcm.addCustomField(cf);
                tcm.storeCustomField(cf);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
    }
}
