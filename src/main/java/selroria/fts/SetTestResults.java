/*
 * Records test results submitted for the test run held in long-term session state, either in bulk
 * for the checked test cases or one at a time from parameters named TC<id>_<status>. For a single
 * result, the resultAction<id> dropdown can send the user to a new-bug form or to the bulk bug
 * modify page instead of saving right away. In that case the run, the result, the originating id
 * and this object as "submitHook" are stored in long-term state, and callHook later reads them
 * back, links the bug id, stores the run and redirects. Otherwise process stores the run itself
 * and redirects to the detail page.
 */
package selroria.fts;

import com.other.Action;
import com.other.AdminFieldControl;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.BulkModifyBug;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.FilterStruct;
import com.other.Group;
import com.other.HttpHandler;
import com.other.IHookable;
import com.other.MainMenu;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SetDefinition;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SetTestResults implements Action, IHookable
{
	
	/**
	 * Values of the resultAction<id> select, matched in createTestResult to choose between
	 * recording the result and opening a bug page.
	 */
	public static final String NONE = "none";
	public static final String UPDATE = "update";
	public static final String CREATE = "create";
	
	public static String getResultActionDropdown(String id, boolean update)
	{
		return getResultActionDropdown(id, update, false);
	}
	
	/**
	 * Builds the select named resultAction plus the id, so createTestResult can read it back per
	 * test case; the Update option appears only when update is true.
	 */
	public static String getResultActionDropdown(String id, boolean update, boolean edit)
	{
		String ret = "\n<select name=resultAction" + id + ">";
		ret += "\n  <option value=" + NONE + ">None";
		ret += "\n  <option value=" + CREATE+ ">Create <SUB sBug>";
		if(update)
			ret += "\n  <option value=" + UPDATE + ">Update <SUB sBug>(s)";
		ret += "\n</select>";
		
		return ret;
	}
	
	/**
	 * Reads each key "check<n>" with n below 100, maps n through EditTestRun.mBulkToStandardTable
	 * to a field index, gets that field's name and its value from h, and sets the value on bs by
	 * reflection. A key whose suffix is not a number throws, is printed, and the loop goes on.
	 */
	public void copyFieldsToBug(Hashtable h, BugStruct bs)
	{
		Enumeration e = h.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
            if(key.indexOf("check") == 0)
            {
  				try
				{
					// "check" has five characters, so "check7" gives 7.
					int checkVal = Integer.parseInt(key.substring(5));
					if(checkVal < 100)
					{
						System.err.println("checkVal: " + checkVal);
						Integer lookup = (Integer)EditTestRun.mBulkToStandardTable.get(new Integer(checkVal));
						String valKey = (String)MainMenu.mFieldNameTable.get(lookup);
						System.err.println("valKey: " + valKey);
						String val = (String)h.get(valKey);
						Field fld = (Field)MainMenu.mFieldTable.get(lookup);
						if(fld != null)
							fld.set(bs, val);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}            	
            }
		}
	}

	public boolean callHook(Request req)
	{
		// Reads the run and result left by updateBugs or createBug; if either is missing, the
		// exception is printed and the redirect below still runs.
		TestResult result = (TestResult)req.mLongTerm.get("currentTestResult");
		TestRun tr = (TestRun)req.mLongTerm.get("currentTestRun");
		try
		{
			String id = (String)req.mCurrent.get("bugId");
			if(id != null)
			{
				if(result.mBugIds == null)
					result.mBugIds = new Vector<String>();
				
				// The id is skipped if already linked, so the same bug is never listed twice on
				// one result.
				if(!result.mBugIds.contains(id))
					result.mBugIds.addElement(id);
			}
			
			// Replaces the existing result for this test case if the run has one, otherwise adds
			// it.
			if(tr.getTestResult(result.mTestCaseId) != null)
			{
				tr.editTestResult(result);
			}
			else
			{
				tr.addTestResult(result);
			}

			TestCaseManager.getInstance(req).storeObject(tr);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Returns to the detail page of the id that was saved as fromId before leaving for the bug
		// page.
		req.mCurrent.put("page", "selroria.fts.DetailRedirector");
		req.mCurrent.put("id", req.mLongTerm.get("fromId"));
		HttpHandler.getInstance().processChain(req);
		return true;
	}

	/**
	 * Limits a filter to the given bug ids, with closed bugs included, keeps the session's
	 * security filters, and sets up the bulk modify page for those bugs. An id that is not a
	 * number throws NumberFormatException to the caller.
	 */
	public void updateBugs(Vector bugIds, Request req, TestRun tr, TestResult result)
	{
        FilterStruct fs = new FilterStruct(ContextManager.getContextId(req));
        fs.mHideClosed = false;
        fs.mBugList = new Vector<Long>();
        for(int c = 0; c < bugIds.size(); c++)
        {
        	fs.mBugList.addElement(new Long((String)bugIds.elementAt(c)));
        }
        
        SetDefinition sd = new SetDefinition();
		sd.mFilterStruct = fs;
		SetDefinition realSetDefinition = (SetDefinition)req.mLongTerm.get("SetDefinition");
		if(realSetDefinition != null && realSetDefinition.mSecFilterVector != null)
			sd.mSecFilterVector = realSetDefinition.mSecFilterVector;
		req.mCurrent.put("BULK", "1");
        Vector buglist = ContextManager.getBugManager(req).getBugList(sd, req);
 		req.mCurrent.put("BUGTABLE", MainMenu.generateBugTable(0, buglist,
 			"com.other.BulkModifyBug", req));
        String checklist = BulkModifyBug.populateChecklist(req);
        req.mCurrent.put("CHECKLIST", checklist);
        req.mCurrent.put("page", "com.other.BulkModifyBug");
        
        // The run and result are parked here because they are not yet saved; callHook completes
        // the save.
        req.mCurrent.put(ConfigInfo.NO_CLONE, "1");
		req.mLongTerm.put("currentTestRun", tr);
		req.mLongTerm.put("currentTestResult", result);
		req.mLongTerm.put("submitHook", this);
		req.mLongTerm.put("fromId", req.mCurrent.get("fromId"));

	}
	
	/**
	 * Fills a new bug from the run's autopopulated values and puts a link to the test case, its
	 * long description and expected result into the description, then shows the new-bug page.
	 */
	public void createBug(int tcid, Request req, TestRun tr, TestResult result)
	{
        BugStruct bs = new BugStruct(ContextManager.getContextId(req));
		bs.mId = -1;
        TestCase currentTestCase = TestCaseManager.getInstance(req)
        	.getTestCase(tcid);
        
        req.mCurrent.put(ConfigInfo.NO_CLONE, "1");
        req.mCurrent.put("suppressionCheckbox", "<input name=\"suppress\" type=\"checkbox\"<SUB suppressChecked>><SUB sSuppressNotification>&nbsp;&nbsp;&nbsp;&nbsp;");
        req.mCurrent.put("topSubmitButton", "<input type=\"submit\" name=\"topSave\" value=\"<SUB sSave>\">");
        req.mCurrent.put("bottomSubmitButton", "<input style=\"margin: 5\" type=submit value=\"<SUB sSave>\">");
        Hashtable fieldControl = EditTestRun.getAltFieldControl(req);
        bs = tr.autopopulateBug(bs);
        // Unless allowEditingOfNewBugStatus is set, the status is forced to the default and made
        // read-only for each of the user's groups, or under "-1-" when there are no groups.
        if(ContextManager.getGlobalProperties(req).getProperty("allowEditingOfNewBugStatus") == null)
        {
			bs.mCurrentStatus = "<SUB sDefaultStatus>";

			Vector groups = (Vector)req.mLongTerm.get("group");
			if(groups != null)
			{
				BugManager bm = ContextManager.getBugManager(req);
				Enumeration e = groups.elements();
				while(e.hasMoreElements())
				{
					String groupname = (String)e.nextElement();
					Group g = bm.getGroup(groupname);
					fieldControl.put(g.mGroupId + "-" + MainMenu.STATUS, AdminFieldControl.READONLY);
				}			
			}
			else
				fieldControl.put("-1-" + MainMenu.STATUS, AdminFieldControl.READONLY);
		}

        req.mCurrent.put(ConfigInfo.ALT_FIELD_CONTROL, fieldControl);
		Hashtable strings =  ContextManager.getConfigInfo(req).
			getHashtable(ConfigInfo.STRINGS);

		// A priority of -1 is treated as unset; if the substituted default is not a number the
		// exception is ignored and -1 remains.
		if(bs.mPriority == -1)
		{
			String priorityDefault = HttpHandler.subst("<SUB sDefaultPriority>",
				req, strings);
			try
			{
				bs.mPriority = Integer.parseInt(priorityDefault);
			}
			catch(Exception ex)
			{
			}
		}

 		
		if(bs.mCurrentStatus.equals(""))
		{
			bs.mCurrentStatus = HttpHandler.subst("<SUB sDefaultStatus>", req,
				strings);
		}
		
		req.mCurrent.put("FOR_PAGE", "NEWBUG");
        req.mCurrent.put("prepopulateDescription", "<FORCE_HTML><A HREF=\"<FBTNOSUB><SUB URLADD></FBTNOSUB>&page="
        	+ "selroria.fts.DetailRedirector&id=" + currentTestCase.mId + "&CONTEXT="
        	+ req.getAttribute("CONTEXT") + "\">" + currentTestCase.getLabel() + ": " 
        	+ TestCaseManager.getInstance(req).getPublicId(currentTestCase.mId) 
        	+ "</A></FORCE_HTML>\n\n" + currentTestCase.mLongDesc 
        	+ "\n" + currentTestCase.mExpectedResult);
		// SECFILTER is taken out while the detail table is built and put back afterwards, so the
		// session keeps it.
		Object secFilters = req.mLongTerm.remove("SECFILTER");
        ModifyBug.setupBugDetailTable(bs, req);
        if(secFilters != null)
			req.mLongTerm.put("SECFILTER", secFilters);
        
		req.mLongTerm.put("currentTestRun", tr);
		req.mLongTerm.put("currentTestResult", result);
		req.mLongTerm.put("submitHook", this);
		req.mLongTerm.put("fromId", req.mCurrent.get("fromId"));
        req.mCurrent.put("page", "com.other.ModifyBug");
	}
	
	/**
	 * Runs any requested bulk updates first, then each individual result; a result that leads to a
	 * bug page ends processing at once.
	 */
	public void process(Request req)
	{
		try
		{
			TestRun tr = (TestRun)req.mLongTerm.get("testrun");
			if(tr != null)
			{
				boolean found = false;
				
				Hashtable h = ContextManager.getConfigInfo(req).getHashtable("results");
				Enumeration e = h.keys();
				while(e.hasMoreElements())
				{
					Object key = e.nextElement();
					// A bulk<key> parameter for a configured result key records that key as the
					// status for every checked test case.
					if(req.mCurrent.get("bulk" + key) != null)
					{
						found = bulkUpdateTestRun(req, tr, "" + key);
					}
				}
				
				// Individual results arrive as keys of the form TC<id>_<status>
				Enumeration e1 = req.mCurrent.keys();
				while(e1.hasMoreElements())
				{
					String key = e1.nextElement().toString();
					if(key.indexOf("TC") == 0)
					{
						String tcidStr = null;
						String status = null;
						int tcid = -1;
						try
						{
							// For "TC12_pass" this gives tcidStr "12" and status "pass"; a key
							// without "_" or with a non-numeric id is skipped.
							tcidStr = key.substring(2,key.indexOf("_"));
							status = key.substring(key.indexOf("_") + 1);
							tcid = Integer.parseInt(tcidStr);
						}
						catch(Exception ex)
						{
							continue;
						}
						
						// True means the request has been sent to a bug page, so the run is
						// neither stored nor redirected here and the remaining keys are not
						// handled.
						if(createTestResult(req, tr, tcid, status))
						{
							return;
						}
						found = true;
					}
				}
				
				try
				{
					// The run is stored and its details refreshed only when something was
					// recorded; otherwise the user is told to check boxes.
					if(found)
					{
						TestCaseManager.getInstance(req).storeObject(tr);
						TestRunDetail.setTestRunDetails(req);
					}
					else
					{
						req.mCurrent.put("errorMessage","<p><center><b>No updates made - When updating "
							+ "multiple <SUB sFTSTestCase>s,<br>you must check the boxes for the "
							+"<SUB sFTSTestCase>s that you want to update.</b></center></p>");
					}
					req.mCurrent.put("page", "selroria.fts.DetailRedirector");
					req.mCurrent.put("id", req.mCurrent.get("fromId"));

					HttpHandler.getInstance().processChain(req);
				}
				catch(Exception ex)
				{
					ExceptionHandler.handleException(ex);
				}
			}
			else
			{
				// Without an active run nothing is recorded and the user is sent back with an
				// error.
				req.mCurrent.put("errorMessage","<p><center><b>Sorry, your <SUB sFTSTestRun> had been deactivated."
						+"  You must activate it again to add <SUB sFTSTestResult>s.</b></center></p>");
				req.mCurrent.put("page", "selroria.fts.DetailRedirector");
				try
				{
					req.mCurrent.put("id", req.mCurrent.get("fromId"));
				}
				catch(Exception ex)
				{
				}
				
				HttpHandler.getInstance().processChain(req);				
			}
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Records one result with the given status and the shared bulkComment for each "check<id>"
	 * key. found becomes true for any check key, even one whose id fails to parse and is skipped.
	 */
	public boolean bulkUpdateTestRun(Request req, TestRun tr, String status)
	{
		boolean found = false;
		Enumeration e = req.mCurrent.keys();
		
		while(e.hasMoreElements())
		{
			String keyName = e.nextElement().toString();
			if(keyName.indexOf("check") == 0)
			{
				found = true;
				
				String tcidStr = null;
				int tcid = -1;
				try
				{
					tcidStr = keyName.substring(5);
					tcid = Integer.parseInt(tcidStr);
				}
				catch(Exception ex)
				{
					continue;
				}
				createTestResult(req, tr, tcid, status, true);
			}
		}
		return found;
	}
	
	public boolean createTestResult(Request req, TestRun tr, int tcid, String status)
	{
		return createTestResult(req,tr,tcid,status,false);
	}
	
	/**
	 * Bulk results always go straight into the run, while single results first check the
	 * resultAction dropdown.
	 */
	public boolean createTestResult(Request req, TestRun tr, int tcid, String status, boolean bulk)
	{
		TestResult result = new TestResult();
		result.mTestCaseId = tcid;
		result.mStatus = status;
		result.mId = 0;
		result.mTestRunId = tr.mId;
		result.mCreatedBy = (String)req.mLongTerm.get("login");
		result.mCreateDate = new Date();
		
		if(bulk)
		{
			result.mComments = (String)req.mCurrent.get("bulkComment");
		}
		else
		{
			result.mComments = (String)req.mCurrent.get("comment" + tcid);
		}

		if(!bulk)
		{
			String resultAction = req.getAttribute("resultAction" + tcid);
			if(resultAction.equals(UPDATE))
			{
				Vector bugIds = TestCaseManager.getInstance(req).getBugsForTestCase(tcid);
				
				// Without bugs to update, the result is added below.
				if(bugIds != null && bugIds.size() > 0)
				{
					updateBugs(bugIds, req, tr, result);
					return true;
				}
			}
			else if(resultAction.equals(CREATE))
			{
				Hashtable fieldControl = EditTestRun.getAltFieldControl(req);
				req.mCurrent.put("ALT_FIELD_CONTROL", fieldControl);
	        
				createBug(tcid, req, tr, result);
				return true;
			}
		}
		// Only added to the run in memory; process stores the run afterwards.
		tr.addTestResult(result);
		return false;
	}
}
