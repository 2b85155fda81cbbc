package selroria.fts;

import com.other.BugStruct;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Test Case object (child of module in test spec)
 */
public class TestCase implements TestSpecObject, Cloneable{
  /** Test Case id */
  public int mId = -1;

  /** Flag indicating to which project this object belongs to */
  public int mContextId = 0;

  /** Test case description */
  public String mLongDesc;

  /** Test case expected result */
  public String mExpectedResult;

  /** Sub test cases (children) for this test case (contains the ids of the objects) */
  public Vector mSubTestCases = new Vector();

  /** Created by */
  public String mCreatedBy;
  public String mLastModifiedBy;
  /** Creation date */
  public Date mCreateDate;
  public Date mLastModifiedDate;

  /** Holds other objects to hold last few versions of this object */
  public Vector mHistory = new Vector();

  /**
   * Holds the custom/user fields
   */
  public Hashtable mUserFields = new Hashtable();

  /** Parent object id */
  public int mParentId;

  /**
   * Returns a vector holding all test cases that are children for this
   * test case (type String - only ids)
   * @return reference to internal vector (do NOT modify)
   */
  public Vector getTestCases() {
    return mSubTestCases;
  }

  /**
   * Adds a test case into this test case (as a subtest)
   * @param tc test case
   */
  public void addTestCase(TestCase tc) {
    // Children are kept as id strings, so id 42 is stored as "42". Adding the same id twice has no
    // effect.
    String str = "" + tc.mId; //store the id
    if (!mSubTestCases.contains(str))
      mSubTestCases.addElement(str);
  }

  /**
   * Removes test case from the this test case (as a subtest)
   */
  public void removeTestCase(int id) {
    // Removes the first match only. addTestCase never stores duplicates.
    for (int c = 0; c < mSubTestCases.size(); c++) {
      String tcId = (String) mSubTestCases.elementAt(c);
      if (tcId.equals("" + id)) {
        mSubTestCases.removeElementAt(c);
        return;
      }
    }
  }

  /**
   * Update the test case with values from the argument
   *
   * @param tc arg test case
   */
  public void update(Request req, TestCase tc) {
    // Description, expected result and last-modified data always come from tc. Creation data is
    // taken only while this object has none. tc itself is then appended to the history.
    mLongDesc = tc.mLongDesc;
    mExpectedResult = tc.mExpectedResult;
    mLastModifiedBy = tc.mCreatedBy;
    mLastModifiedDate = tc.mCreateDate;
    if (mCreateDate == null) {
      mCreatedBy = tc.mCreatedBy;
      mCreateDate = tc.mCreateDate;
    }

    CustomField.updateCustomFields(req, mUserFields,tc.mUserFields);

    mHistory.addElement(tc);
  }

  /** Returns true if this test case has no sub test cases */
  public boolean isLeaf() {
    return mSubTestCases.size() == 0;
  }

  /** Returns the number of sub test cases */
  public int getChildCount() {
    return mSubTestCases.size();
  }


  /**
   * toString(Request) gives the display form.
   */
  public String toString() {
    return "HERE";
  }

  public String toString(Request req) {
    return getLabelShort() + TestCaseManager.getInstance(mContextId).getPublicId(mId) + " " + ModifyBug.fixDescription(ModifyBug.escapeHTML(mLongDesc,req,false));
  }

  /**
   * Chop the end off and append '...' - used for the len of the test case description displayed
   * @param max max size to truncate to
   * @return String
   */
  public String getTruncatedDesc(int max) {
    // The result never exceeds max characters. A 10-character description with max 8 becomes its
    // first 5 characters plus "...".
    String displayDesc = mLongDesc;
    if (displayDesc == null)
      displayDesc = "";
    if (displayDesc.length() > max) {
      displayDesc = displayDesc.substring(0, max - 3) + "...";
    }
    return displayDesc;
  }

  /**
   * Returns true if this test case passeds for the passed in test run (contains the run and the results)
   * @param tr test run
   * @return true/false
   */
  public boolean pass(TestRun tr) {
    // A leaf passes only if it has a result with status "Pass". A non-leaf passes only if every
    // child passes, and checking stops at the first child that does not.
    if (isLeaf()) {
      TestResult result = tr.getTestResult(mId);
      if (result != null && result.mStatus.equals("Pass")) {
        return true;
      } else
        return false;
    } else {
      for (int c = 0; c < mSubTestCases.size(); c++) {
        // Child ids must parse as ints and resolve to stored test cases.
        int childtcid = Integer.parseInt((String) mSubTestCases.elementAt(c));
        TestCase childtc = TestCaseManager.getInstance(mContextId).getTestCase(childtcid);
        if (!childtc.pass(tr)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Get a Hashtable of results/status for the passed in test run
   * @param tr test run
   * @return CountStruct
   */
  public CountStruct getCountStruct(TestRun tr, CountStruct cs) {
    // Counts only leaf descendants, never this node itself, and adds to whatever cs already holds.
    // For example, three leaf children with Pass, Fail and no result add 3 to mLeafCount, and Pass
    // 1 and Fail 1 to the tally.
    for (int c = 0; c < mSubTestCases.size(); c++) {
      int childtcid = Integer.parseInt((String) mSubTestCases.elementAt(c));
      TestCase childtc = TestCaseManager.getInstance(mContextId).getTestCase(childtcid);
      if (childtc.isLeaf()) {
        cs.mLeafCount++;
        TestResult result = tr.getTestResult(childtc.mId);

        if (result != null) {
          if (cs.mTally.get(result.mStatus) == null) {
            cs.mTally.put(result.mStatus, new Integer(1));
          }
          else {
            Integer i = (Integer) cs.mTally.get(result.mStatus);
            cs.mTally.put(result.mStatus, new Integer(i.intValue() + 1));
          }
        }
      }
      else {
        childtc.getCountStruct(tr, cs);
      }
    }
    return cs;
  }



  /**
   * A test case's parent is a module. When the parent is another test case, this object is a test
   * step.
   */
  public boolean isTestCase() {
    return TestCaseManager.getInstance(mContextId).getModule(mParentId) != null;
  }

  public boolean isTestStep() {
    return !isTestCase();
  }

  public String getLabel() {
    if (isTestCase())
      return "<SUB sFTSTestCase>";
    return "<SUB sFTSTestStep>";
  }

  public String getLabelShort() {
    if (isTestCase())
      return "<SUB sFTSTestCaseShort>";
    return "<SUB sFTSTestStepShort>";
  }

  public String getLabelAndId() {
    String id = TestCaseManager.getInstance(mContextId).getPublicId(mId);
    return getLabelShort() + " " + id;
  }

  /**
   * The tally is seeded with every configured result at 0, so unused statuses still show as
   * TR_<status> = 0. TRTotal holds the leaf count.
   */
  public String getTestResultString(TestRun tr, int contextId) {
    CountStruct cs = new CountStruct();
    ConfigInfo ci = ContextManager.getConfigInfo(contextId);
    Hashtable h = ci.getHashtable("results");
    Enumeration e = h.keys();
    while (e.hasMoreElements()) {
      cs.mTally.put(e.nextElement(), new Integer(0));
    }
    cs = getCountStruct(tr, cs);

    Request tempReq = new Request();
    tempReq.mCurrent.put("CONTEXT", "" + mContextId);
    Enumeration e1 = cs.mTally.keys();
    while (e1.hasMoreElements()) {
      Object key = e1.nextElement();
      tempReq.mCurrent.put("TR_" + key, cs.mTally.get(key));
    }
    tempReq.mCurrent.put("TRTotal", "" + cs.mLeafCount);
    Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
    return HttpHandler.getInstance().subst("<SUB sFTSObjectSummaryForTestRun>", tempReq, strings);
  }

  // gets a custom field
  public Object getCustomField(CustomField cf) {
    if (mUserFields == null)
      return null;
    return mUserFields.get(new Integer(cf.mId));
  }

  // gets a custom field
  public Object getCustomField(int i) {
    if (mUserFields == null)
      return null;
    return mUserFields.get(new Integer(i));
  }

  // sets a custom field
  public void setCustomField(CustomField cf, String value) {
    if (mId == -1) {
      BugStruct.setUserField(mUserFields, cf, value);
    } else {
      BugStruct.setUserField(mUserFields, cf, value);

    }
  }
  /**
   * Returns a vector with older versions of the test case
   * @return vector
   */
  public Vector getHistory() {
    return mHistory;
  }

  /**
   * Returns the custom fields for this test case
   * @return hashtable, key is the UserField Id, value is value (as string)
   */
  public Hashtable getCustomFields() {
    return mUserFields;
  }
  
   /**
   * Returns the creation date
   * @return date
   */
  public java.util.Date getModified() {
    return mCreateDate;
  }

  /**
   * Returns the login name of the person who created this test case
   * @return login
   */
  public String getModifiedBy() {
    return mCreatedBy;
  }

  /**
   * Returns the default fields for this test case
   * @return string
   */
  public String getDefaultField(Integer i) {
    if (ProjectList.TCACTION.equals(i))
      return mLongDesc;
    if (ProjectList.TCEXPECTEDRESULT.equals(i))
      return mExpectedResult;
    if (ProjectList.ENTEREDBY.equals(i))
      return mCreatedBy;
    if (ProjectList.ENTEREDDATE.equals(i)) {
      SimpleDateFormat sdf = ModifyBug.getDateFormatInput(null);
      return sdf.format(mCreateDate);
    }
    return null;
  }

  /**
   * Returns the type of object (used with TestSpecObject interface) so I know
   * what I'm dealing with
   * @return String
   */
  public String getType() {
    return "testcase";
  }

  public int getId() {
    return mId;
  }

  /**
   * The type is ignored because test cases only hold test case children.
   */
  public void detachChild(String id, String type) {
    mSubTestCases.removeElement(id);
  }
  public void addChild(String id, String type) {
    if (!mSubTestCases.contains(id))
      mSubTestCases.addElement(id);
  }

  public void setParentId(int id) {
    mParentId = id;
  }

  public int getParentId() {
    return mParentId;
  }

  /**
   * The id is narrowed to int to match mId.
   */
  public void setId(long id) {
    mId = (int)id;
  }

  /**
   * Only "testcase" children exist. Any other type returns null.
   */
  public Vector getChildIds(String type) {
    if (type.equals("testcase"))
      return mSubTestCases;
    return null;
  }

  public TestSpecObject getCopy() throws Exception {
    return (TestSpecObject)clone();
  }

  //copy
  public Object clone() throws CloneNotSupportedException{
    TestCase tc = (TestCase)super.clone();
    if(mSubTestCases != null)
      tc.mSubTestCases = (Vector)mSubTestCases.clone();
    if(mHistory != null)
      tc.mHistory = (Vector)mHistory.clone();
    if(mUserFields != null)
      tc.mUserFields = (Hashtable)mUserFields.clone();
    return tc;
  }

  public void clearChildren() {
    mSubTestCases = new Vector();
  }
}
