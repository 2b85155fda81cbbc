/*
 * Handles the new-test-run form. When "save" is present and the name is not blank, it builds a
 * TestRun, stores it through the manager and forwards the request to the run's detail page.
 * Otherwise, or after a failed save, it fills in the form's project checkboxes and issue-field
 * inputs. BUG_FIELDS and BUG_FIELD_LABELS are read by the same index here and in TestRun, so the
 * two arrays must keep the same length and order.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.MainMenu;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SortedEnumeration;

import java.util.Date;
import java.util.Hashtable;

/**
 * New test run: a name, the projects of its test set (none: the whole spec) and the issue fields
 * it fills in for the issues raised from it. Saving shows the new run.
 */
public class EditTestRun implements Action
{
    /** The BugStruct fields a run can fill in, and their labels. */
    public static final String[] BUG_FIELDS = {"mProject", "mArea", "mEnvironment", "mVersion"};
    public static final String[] BUG_FIELD_LABELS = {"sFTSBugProject", "sFTSBugArea", "sFTSBugEnvironment", "sFTSBugVersion"};

    /** Bulk column (Integer, 1 to 4 as BUG_FIELDS) -> standard issue field id. */
    public static Hashtable mBulkToStandardTable = new Hashtable();
    static
    {
        // Keys are the array position plus one, so column 1 maps to the project field and column 4
        // to the version. A null standard id leaves its key out, because Hashtable does not accept
        // null values.
        Object[] standard = {MainMenu.PROJECT, MainMenu.AREA, MainMenu.ENVIRONMENT, MainMenu.VERSION};
        for (int i = 0; i < standard.length; i++)
        {
            if (standard[i] != null)
                mBulkToStandardTable.put(new Integer(i + 1), standard[i]);
        }
    }

    /** A new field-control table ("<groupId>-<fieldId>" -> control) for an issue form of a run. */
    public static Hashtable getAltFieldControl(Request req)
    {
        return new Hashtable();
    }

    public void process(Request req)
    {
        // Stops before any form work when the manager's access check refuses the request.
        if (TestCaseManager.checkNoAccess(req, true))
            return;
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        if (req.mCurrent.get("save") != null)
        {
            String name = req.getAttribute("name").trim();
            if (name.length() == 0)
                req.mCurrent.put("errorMessage", "<SUB sFTSTestRunNameRequired>");
            else
            {
                try
                {
                    TestRun tr = new TestRun();
                    // The run id is drawn from the manager's IDCOUNT counter and narrowed from
                    // long to int, as TestRun.setId also does.
                    tr.mId = (int)tcm.getGenericId(TestCaseManager.IDCOUNT);
                    tr.mName = name;
                    tr.mCreatedBy = req.getAttribute("login");
                    tr.mCreateDate = new Date();
                    // Each checked project box submits its project id as a "testSet" value. With
                    // none checked the set stays empty, which TestRun.belongsToTestSet treats as
                    // the whole spec.
                    String[] set = req.getAttributes("testSet");
                    for (int i = 0; set != null && i < set.length; i++)
                        tr.mTestSet.addElement(set[i]);
                    // Every field is stored, even when blank. TestRun skips empty values when it
                    // summarises them and when it fills in issues.
                    for (int i = 0; i < BUG_FIELDS.length; i++)
                        tr.mBugFields.put(BUG_FIELDS[i], req.getAttribute(BUG_FIELDS[i]).trim());
                    tcm.addTestRun(tr);
                    tcm.storeObject(tr);
                    // Forwards to the new run's detail page and returns, so the form below is not
                    // built after a successful save.
                    req.mCurrent.put("page", "selroria.fts.TestRunDetail");
                    req.mCurrent.put("id", "" + tr.mId);
                    HttpHandler.getInstance().processChain(req);
                    return;
                }
                catch (Exception e)
                {
                    // A failed save falls through and shows the form again with the manager's data
                    // access error.
                    ExceptionHandler.handleException(e);
                    req.mCurrent.put("errorMessage", tcm.getDataAccessError());
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        // Projects are listed in ProjectComparator order, by name ignoring case.
        SortedEnumeration projects = new SortedEnumeration(tcm.getProjects().elements(), new ProjectComparator());
        while (projects.hasMoreElements())
        {
            Project p = (Project)projects.nextElement();
            sb.append("<input type=checkbox name=testSet value=" + p.mId + "> " + ModifyBug.escapeHTML(p.mProjectName, req, false) + "<br>");
        }
        req.mCurrent.put("testSetChoices", sb.toString());
        sb = new StringBuffer();
        for (int i = 0; i < BUG_FIELDS.length; i++)
            sb.append("<tr><td><SUB " + BUG_FIELD_LABELS[i] + ">:</td><td><input name=" + BUG_FIELDS[i] + "></td></tr>");
        req.mCurrent.put("bugFieldInputs", sb.toString());
        req.mLongTerm.put("breadCrumb", ProjectNavigator.getBreadCrumb(-1, req));
    }
}
