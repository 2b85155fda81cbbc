package selroria.fts;

import com.other.ContextManager;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The result buttons: one per status of the context's "results" table (status = label).
 */
public class AdminResult
{
    /**
     * Submit buttons "TC<tcId>_<status>" for one test case, or "bulk<status>" for the checked
     * ones when tcId is -2.
     */
    public static String getResultButtons(int tcId, int contextId)
    {
        Hashtable results = ContextManager.getConfigInfo(contextId).getHashtable(TestCaseManager.RESULT);
        StringBuffer sb = new StringBuffer();
        Enumeration e = results.keys();
        while (e.hasMoreElements())
        {
            Object status = e.nextElement();
            sb.append("<input type=submit name=\"" + (tcId == -2 ? "bulk" : "TC" + tcId + "_") + status
                + "\" value=\"" + results.get(status) + "\"> ");
        }
        return sb.toString();
    }
}
