package selroria.fts;

import java.util.Date;
import java.util.Vector;

/**
 * The result of one test case in one test run: a status of the "results" table, a comment and
 * the ids (Strings) of the issues raised for it.
 */
public class TestResult
{
    public int mId;
    public int mTestCaseId;
    public int mTestRunId;
    public String mStatus;
    public String mComments;
    public String mCreatedBy;
    public Date mCreateDate;
    public String mModifiedBy;
    public Date mModifyDate;
    public Vector mBugIds = new Vector();
}
