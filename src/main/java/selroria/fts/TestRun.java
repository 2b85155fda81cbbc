package selroria.fts;

import com.other.BugStruct;
import com.other.ExceptionHandler;
import com.other.Request;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A test run: a named pass over the test set (ids of projects, modules and test cases; empty for
 * the whole spec) collecting one TestResult per test case, and the values (BugStruct field
 * name -> text) put into the issues raised from it.
 */
public class TestRun implements TestSpecObject, Cloneable
{
    public int mId = -1;
    public int mContextId = 0;
    public String mName;
    public String mCreatedBy;
    public Date mCreateDate;
    public Vector mTestResults = new Vector();
    public Vector mTestSet = new Vector();
    public Hashtable mBugFields = new Hashtable();

    /** Test case id (Integer) -> TestResult, rebuilt from mTestResults. */
    private transient Hashtable mLookup;

    /**
     * For a detail page of object id (typeKey its label): with a run active, says whether the
     * object is in the run's test set and offers to show only the test set or everything (the
     * request's "testset" = 1 or 0 switches it); refreshes the active run's banner.
     */
    public static void populateTestSetOptions(Request req, int id, String typeKey)
    {
        if ("1".equals(req.mCurrent.get("testset")))
            req.mLongTerm.put("testrun-testset", "1");
        else if ("0".equals(req.mCurrent.get("testset")))
            req.mLongTerm.remove("testrun-testset");
        TestRunDetail.setTestRunDetails(req);
        TestRun tr = (TestRun)req.mLongTerm.get("testrun");
        if (tr == null)
            return;
        String page = (String)req.mCurrent.get("page");
        boolean showing = TestSetOptions.showingTestSet(req);
        req.mCurrent.put("testSetOptions", "<div class=testSetOptions><SUB " + typeKey + "> <SUB "
            + (tr.belongsToTestSet(req, id) ? "sFTSInTestSet" : "sFTSNotInTestSet") + "> "
            + com.other.ModifyBug.escapeHTML(String.valueOf(tr.mName), req, false)
            + ". <A HREF=\"<SUB URLADD>&page=" + page + "&id=" + id + "&testset=" + (showing ? "0\"><SUB sFTSShowAll>" : "1\"><SUB sFTSShowTestSet>")
            + "</A></div>");
    }

    /** True when the test set is empty, or holds objId, one of its ancestors or descendants. */
    public boolean belongsToTestSet(Request req, int objId)
    {
        if (mTestSet == null || mTestSet.isEmpty())
            return true;
        TestCaseManager tcm = TestCaseManager.getInstance(mContextId);
        for (int i = 0; i < mTestSet.size(); i++)
        {
            int setId = Integer.parseInt((String)mTestSet.elementAt(i));
            if (setId == objId || tcm.isChildOf(objId, setId) || tcm.isChildOf(setId, objId))
                return true;
        }
        return false;
    }

    public void generateLookup()
    {
        Hashtable lookup = new Hashtable();
        for (int i = 0; i < mTestResults.size(); i++)
        {
            TestResult r = (TestResult)mTestResults.elementAt(i);
            lookup.put(new Integer(r.mTestCaseId), r);
        }
        mLookup = lookup;
    }

    public TestResult getTestResult(int testCaseId)
    {
        if (mLookup == null)
            generateLookup();
        return (TestResult)mLookup.get(new Integer(testCaseId));
    }

    public void addTestResult(TestResult result)
    {
        mTestResults.addElement(result);
        generateLookup();
    }

    /** Puts result in place of the run's result for the same test case. */
    public void editTestResult(TestResult result)
    {
        for (int i = 0; i < mTestResults.size(); i++)
        {
            if (((TestResult)mTestResults.elementAt(i)).mTestCaseId == result.mTestCaseId)
                mTestResults.setElementAt(result, i);
        }
        generateLookup();
    }

    /** The number of results and the count of each status, e.g. "3 result(s): Pass 2, Fail 1". */
    public String getTestRunSummary()
    {
        Hashtable tally = new Hashtable();
        Vector order = new Vector();
        for (int i = 0; i < mTestResults.size(); i++)
        {
            String status = ((TestResult)mTestResults.elementAt(i)).mStatus;
            Integer n = (Integer)tally.get(status);
            if (n == null)
                order.addElement(status);
            tally.put(status, new Integer(n == null ? 1 : n.intValue() + 1));
        }
        StringBuffer sb = new StringBuffer(mTestResults.size() + " <SUB sFTSResultCount>");
        for (int i = 0; i < order.size(); i++)
            sb.append((i == 0 ? ": " : ", ") + order.elementAt(i) + " " + tally.get(order.elementAt(i)));
        return sb.toString();
    }

    /** The issue fields this run fills in, e.g. "Version: 2.1", or "". */
    public String getAutoPopulationSummary(Request req)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < EditTestRun.BUG_FIELDS.length; i++)
        {
            String value = (String)mBugFields.get(EditTestRun.BUG_FIELDS[i]);
            if (value != null && value.length() > 0)
                sb.append((sb.length() == 0 ? "" : ", ") + "<SUB " + EditTestRun.BUG_FIELD_LABELS[i] + ">: "
                    + com.other.ModifyBug.escapeHTML(value, req, false));
        }
        return sb.toString();
    }

    /** Sets this run's issue field values on bs. */
    public BugStruct autopopulateBug(BugStruct bs)
    {
        Enumeration e = mBugFields.keys();
        while (e.hasMoreElements())
        {
            String name = (String)e.nextElement();
            try
            {
                if (((String)mBugFields.get(name)).length() > 0)
                    BugStruct.class.getField(name).set(bs, mBugFields.get(name));
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
        return bs;
    }

    public String toString()
    {
        return "<SUB sFTSTestRun>: " + mName;
    }

    public int getId() { return mId; }
    public void setId(long id) { mId = (int)id; }
    public int getParentId() { return -1; }
    public void setParentId(int id) { }
    public String getType() { return TestCaseManager.TESTRUN; }
    public Vector getChildIds(String type) { return null; }
    public void addChild(String id, String type) { }
    public void detachChild(String id, String type) { }
    public void clearChildren() { }
    public Object getCustomField(CustomField cf) { return null; }
    public Object getCustomField(int id) { return null; }
    public void setCustomField(CustomField cf, String value) { }

    public TestSpecObject getCopy() throws Exception
    {
        TestRun tr = (TestRun)clone();
        tr.mTestResults = (Vector)mTestResults.clone();
        tr.mTestSet = (Vector)mTestSet.clone();
        tr.mBugFields = (Hashtable)mBugFields.clone();
        tr.mLookup = null;
        return tr;
    }
}
