/*
 * Renders a test run's detail page and switches which run is active in the session. process finds
 * the run from the "id" parameter and sends a missing or non-numeric id to the error page. It then
 * applies any "activate" or "deactivate" request to the long-term "testrun" entry before it builds
 * the page, so the banner from setTestRunDetails and the button label match the new state. The
 * page values go into req.mCurrent: the run's test-set names, one table row per result (with
 * getBugList's issue links) and the activate, deactivate and document buttons.
 */
package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

/**
 * A test run: its test set, the issue fields it fills in and its results. "activate" makes it the
 * session's active run (lt "testrun"), whose results the detail pages then record;
 * "deactivate" ends that.
 */
public class TestRunDetail implements Action
{
    /** Links to the issues raised for result, "" when there are none. */
    public static String getBugList(TestResult result)
    {
        // The null test sits in the loop condition, so a null mBugIds yields "" just as an empty
        // one does. Each id becomes a link followed by a space; ids 4 and 9 give two anchors
        // reading "4" and "9".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; result.mBugIds != null && i < result.mBugIds.size(); i++)
            sb.append("<A HREF=\"<SUB URLADD>&page=com.other.ModifyBug&id=" + result.mBugIds.elementAt(i) + "\">"
                + result.mBugIds.elementAt(i) + "</A> ");
        return sb.toString();
    }

    /** lt "TESTRUNDETAILS": the banner of the active run with its tally (none without a run). */
    public static void setTestRunDetails(Request req)
    {
        // The banner is rebuilt from the session's run on every call, and removing it when there
        // is no run keeps a deactivated run's banner from staying on screen.
        TestRun tr = (TestRun)req.mLongTerm.get("testrun");
        if (tr == null)
            req.mLongTerm.remove("TESTRUNDETAILS");
        else
            req.mLongTerm.put("TESTRUNDETAILS", "<div class=activeRun><SUB sFTSActiveTestRun>: <A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id="
                + tr.mId + "\">" + ModifyBug.escapeHTML(tr.mName, req, false) + "</A> - " + tr.getTestRunSummary() + "</div>");
    }

    public void process(Request req)
    {
        // This first check turns away users with no access at all, before any run is looked up.
        if (TestCaseManager.checkNoAccess(req))
            return;
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        TestRun tr = null;
        try
        {
            // A missing id (parseInt of null) and a non-numeric id both throw
            // NumberFormatException, which leaves tr null so the error branch below handles them.
            tr = tcm.getTestRun(Integer.parseInt((String)req.mCurrent.get("id")));
        }
        catch (NumberFormatException e)
        {
        }
        if (tr == null)
        {
            // The id comes from the request and is echoed into the page, so it is escaped first.
            req.mCurrent.put("errorMessage", "Error finding id: " + ModifyBug.escapeHTML((String)req.mCurrent.get("id"), req, true));
            req.mCurrent.put("page", "com.other.error");
            return;
        }
        // Switching the session's run is no save: a TESTER may, READONLY may not (NOACCESS is refused above).
        if ((req.mCurrent.get("activate") != null || req.mCurrent.get("deactivate") != null)
            && !"TESTER".equals(TestCaseManager.getTestSpecType(req)) && TestCaseManager.checkNoAccess(req, true))
            return;
        // The session holds the TestRun object itself, and the detail pages record results against
        // it.
        if (req.mCurrent.get("activate") != null)
            req.mLongTerm.put("testrun", tr);
        else if (req.mCurrent.get("deactivate") != null)
        {
            // Removing "testrun-testset" too ends the test-set restriction, since
            // TestSetOptions.showingTestSet needs both keys.
            req.mLongTerm.remove("testrun");
            req.mLongTerm.remove("testrun-testset");
        }
        // This runs after the switch, so the banner already shows the run just activated, or no
        // banner after a deactivation.
        setTestRunDetails(req);
        HttpHandler.populateObject(req.mCurrent, "tr.", tr, null);
        req.mCurrent.put("testRunSummary", tr.getTestRunSummary());
        req.mCurrent.put("autoPopulation", tr.getAutoPopulationSummary(req));
        StringBuffer set = new StringBuffer();
        // The test set holds id Strings. Ids whose object no longer exists are skipped, and the
        // names are joined with ", ".
        for (int i = 0; i < tr.mTestSet.size(); i++)
        {
            TestSpecObject obj = tcm.getObject(Integer.parseInt((String)tr.mTestSet.elementAt(i)));
            if (obj != null)
                set.append((set.length() == 0 ? "" : ", ") + ModifyBug.escapeHTML(String.valueOf(obj), req, false));
        }
        // An empty set, whether it has no ids or none of its ids were found, is shown as the whole
        // spec.
        req.mCurrent.put("testSet", set.length() == 0 ? "<SUB sFTSWholeSpec>" : set.toString());
        UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
        StringBuffer sb = new StringBuffer();
        // Row classes alternate menurow1, menurow2 by i % 2 + 1. A result whose test case is gone
        // shows its bare id without a link.
        for (int i = 0; i < tr.mTestResults.size(); i++)
        {
            TestResult r = (TestResult)tr.mTestResults.elementAt(i);
            TestCase tc = tcm.getTestCase(r.mTestCaseId);
            sb.append("<tr class=menurow" + (i % 2 + 1) + "><td>" + (tc == null ? "" + r.mTestCaseId
                : "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + tc.mId + "\">" + tc.getLabelAndId() + "</A>")
                + "</td><td>" + ModifyBug.escapeHTML(r.mStatus, req, false) + "</td><td>" + ModifyBug.escapeHTML(String.valueOf(r.mComments), req, false)
                + "</td><td>" + ModifyBug.fixHistoryDate(r.mCreateDate, up) + "</td><td>" + ModifyBug.escapeHTML(String.valueOf(r.mCreatedBy), req, false)
                + "</td><td>" + getBugList(r) + "</td></tr>");
        }
        req.mCurrent.put("resultRows", sb.toString());
        // Matching by id means the result doesn't depend on the session holding the same object
        // that getTestRun returns.
        boolean active = req.mLongTerm.get("testrun") != null && ((TestRun)req.mLongTerm.get("testrun")).mId == tr.mId;
        // READONLY users get no button. Everyone else sees deactivate on the run that is currently
        // active and activate on any other run.
        if (!"READONLY".equals(TestCaseManager.getTestSpecType(req)))
            req.mCurrent.put("activateButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.TestRunDetail&id=" + tr.mId
                + (active ? "&deactivate=1'\" value=\"<SUB sFTSDeactivate>\">" : "&activate=1'\" value=\"<SUB sFTSActivate>\">"));
        req.mCurrent.put("documentButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + tr.mId
            + "&type=testrun'\" value=\"<SUB sFTSGenerateDocument>\">");
        // The breadcrumb is kept in the long-term session, not in the per-request values.
        req.mLongTerm.put("breadCrumb", ProjectNavigator.getBreadCrumb(tr.mId, req));
    }
}
