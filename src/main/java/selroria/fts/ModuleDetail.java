/*
 * Renders the detail page for one module. process parses the "id" request value and loads the
 * module, its child test cases and its child modules through TestCaseManager. It then stores HTML
 * fragments in req.mCurrent under named keys: the module table, the test case table, the action
 * buttons and the previous/next links. getTestCaseTable builds the test case listing; when a
 * TestRun is stored under "testrun" in req.mLongTerm, it adds result info, per-case result
 * controls and a form posting to SetTestResults. In select mode each row instead gets a checkbox,
 * and no form or result controls are produced.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ModuleDetail implements Action
{
    /**
     * Builds the TOP, UP, DOWN and BOTTOM links that send rootId as parentId and childId to
     * selroria.fts.ReorderData, one link per action.
     */
    public static String getReorderString(int rootId, int childId)
    {
        // The <SUB ...> tokens are emitted literally; this method only fills in the numeric ids,
        // so rootId 4 and childId 9 yield "parentId=4&childId=9" in each of the four links.
        return "<NOBR><A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId + "&childId=" + childId + "&action=TOP\"><img src=\"<SUB REVISIONPREFIX>com/other/top_black.gif\" alt=\"top\" border=0></A> " +
        "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId + "&childId=" + childId + "&action=UP\"><img src=\"<SUB REVISIONPREFIX>com/other/up_black.gif\" alt=\"up\" border=0></A> " +
        "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId + "&childId=" + childId + "&action=DOWN\"><img src=\"<SUB REVISIONPREFIX>com/other/down_black.gif\" alt=\"down\" border=0></A> " +
        "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId + "&childId=" + childId + "&action=BOTTOM\"><img src=\"<SUB REVISIONPREFIX>com/other/bottom_black.gif\" alt =\"bottom\" border=0></A> </NOBR>";
    }

    /**
     * Returns null for null input so optional text can be passed straight through; any other text
     * goes to ModifyBug.escapeHTML with the flag false.
     */
    private static String escapeText(Request req, String s)
    {
        if (s == null)
            return null;
        return ModifyBug.escapeHTML(s, req, false);
    }

    /**
     * Produces a checkbox named "check" plus the id, pre-checked only when the COPY_CHECKED_VALUES
     * table in req.mLongTerm has that key; for id 12 and a stored key "check12" the result is
     * "<input type=checkbox name=check12 checked>". With no table, every box is unchecked.
     */
    public static String getCheckString(Request req, int id)
    {
        String checked = "";
        Hashtable checkedValues = (Hashtable)req.mLongTerm.get("COPY_CHECKED_VALUES");
        if (checkedValues != null)
        {
            if (checkedValues.get("check" + id) != null)
                checked = " checked";
        }
        return "<input type=checkbox name=check" + id + checked + ">";
    }

    /**
     * Module view in non-select mode: the empty message is the module variant and rows get reorder
     * links.
     */
    public static String getTestCaseTable(Request req, int rootId, Vector tcs)
    {
        return getTestCaseTable(req, rootId, tcs, true, false);
    }

    /**
     * forModule only picks the empty-list message; select swaps the reorder links for checkboxes
     * and turns off the result form, result info and per-case controls.
     */
    public static String getTestCaseTable(Request req, int rootId, Vector tcs, boolean forModule, boolean select)
    {
        int contextId = ContextManager.getContextId(req);
        // An empty list returns early with just the empty-detail table, so no table or form tags
        // are opened.
        if ( tcs.size() == 0)
        {
            if (forModule)
                return ProjectDetail.getEmptyDetailTable("<SUB sFTSNoTestCasesForModule>");
            else
                return ProjectDetail.getEmptyDetailTable("<SUB sFTSNoTestCasesForTestCase>");
        }
        StringBuffer testcasetable = new StringBuffer();
        boolean addBulkModify = false;
        // The test run comes from long-term session state; null means no run is active, which
        // turns off all result columns, controls and the form.
        TestRun tr = (TestRun)req.mLongTerm.get("testrun");
        testcasetable.append( "<table class=info border=0 cellspacing=0>" );
        if (!select)
        {
            // The form is opened under the same condition (run present, not select) that closes it
            // after the table, so the tags stay balanced.
            if (tr != null)
            {
                testcasetable.append("<form name=entry_form action=\"<SUB URL>\" method=\"POST\" ENCTYPE=\"multipart/form-data\">" +
                "<SUB HIDDENVAR><input type=\"hidden\" name=\"page\" value=\"selroria.fts.SetTestResults\">" +
                "<input type=\"hidden\" name=\"fromId\" value=\"" + rootId + "\">");
            }
        }
        Vector v;
        for ( int c = 0; c < tcs.size(); c++ )
        {
            TestCase tc = (TestCase)tcs.elementAt(c);
            // A row is shown when there is no run, when the test-set filter is off, or when the
            // run reports the case as part of its test set.
            if ( tr == null || !TestSetOptions.showingTestSet(req) || (tr != null && tr.belongsToTestSet(req, tc.mId)) )
            {
                String type = "Case";
                if (tc.isTestStep())
                    type = "Step";
                String editLink = " <A HREF=\"<SUB URLADD>&page=selroria.fts.EditTestCase&id=" + tc.mId + "\"><SUB sFTSEditTest" + type + "></a>";
                String userType = TestCaseManager.getTestSpecType(req);
                // READONLY and TESTER users get no edit link, while the rest of the row is still
                // rendered.
                if ("READONLY".equals(userType) || "TESTER".equals(userType))
                    editLink = "";
                String info = "";
                String ids = "";
                String controls = "";
                String editResultLink = "";
                String checkbox = "";
                if ( !select && tr != null )
                {
                    TestResult result = tr.getTestResult(tc.mId);
                    // Leaf case with no result in the current run: summarise its earlier results
                    // and offer controls to record a new one.
                    if ( result == null && tc.isLeaf() )
                    {
                        v  = TestCaseManager.getInstance(req).getTestResultsForTestCase(tc.mId);
                        if (v != null && v.size() > 0)
                        {
                            // The first element of the returned results is the one reported as
                            // "Last Run".
                            TestResult otherTr = (TestResult)v.elementAt(0);
                            String comment = "";
                            if ( otherTr.mComments.trim().length() != 0 )
                                comment = ", Comment: " + escapeText(req, otherTr.mComments.trim());
                            Date date = otherTr.mModifyDate;
                            String by = otherTr.mModifiedBy;
                            // A result that was never modified falls back to its creation date and
                            // creator.
                            if (date == null)
                            {
                                date = otherTr.mCreateDate;
                                by = otherTr.mCreatedBy;
                            }
                            UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
                            String dateString = ModifyBug.fixHistoryDate(date, up);
                            // With three earlier results this reads "3 Run(s), Last Run: "
                            // followed by that result's status, comment, date and user.
                            info = v.size() + " Run(s), Last Run: " + otherTr.mStatus + comment + ", Date: " + dateString + ", User: " + escapeText(req, by);

                            // Bug lists from every earlier result are concatenated into one string
                            // for the associated-bugs cell.
                            for (int d = 0; d < v.size(); d++)
                            {
                                ids = ids + TestRunDetail.getBugList((TestResult)v.elementAt(d));
                            }
                        }
                        // update is true when any earlier result lists bugs; it is passed to the
                        // result action dropdown.
                        boolean update = ids.length() > 0;
                        controls +="\n<tr class=menurow1><td colspan=2></td>" +
                             "<td><b><SUB sFTSTestResultComment>: </b></td><td><input name=\"comment" + tc.mId + "\"></td>" +
                             "<td><b><SUB sFTSTestResultAction>: </b></td>" +
                             "<td>" + SetTestResults.getResultActionDropdown("" + tc.mId, update);
                        controls += "</td><td width=40%>" + 
                            AdminResult.getResultButtons(tc.mId, contextId) +
                            "</td></tr>";
                        // Only these rows get a bulk-update checkbox, and one such row is enough
                        // to add the bulk panel after the table.
                        checkbox = "<input type=checkbox name=check" + tc.mId + ">";
                        addBulkModify = true;
                    } else if (result != null) {
                        String comment = "";
                        if ( result.mComments.trim().length() != 0 )
                            comment = ", Comment: " + escapeText(req, result.mComments.trim());
                        editResultLink = " [<A HREF=\"<SUB URLADD>&page=selroria.fts.EditTestResult&id=" + result.mTestCaseId + "\"><SUB sFTSEditTestResult></a>]";
                        Date date = result.mModifyDate;
                        String by = result.mModifiedBy;
                        if (date == null)
                        {
                            date = result.mCreateDate;
                            by = result.mCreatedBy;
                        }
                        UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
                        String dateString = ModifyBug.fixHistoryDate(date, up);
                        info = "Current Run: " + result.mStatus + ", Date: " + dateString + ", User: " + escapeText(req, by) + comment + editResultLink + "</td>";
                        v  = TestCaseManager.getInstance(req).getTestResultsForTestCase(tc.mId);
                        if (v != null && v.size() > 0)
                        {
                            for (int d = 0; d < v.size(); d++)
                            {
                                ids = ids + TestRunDetail.getBugList((TestResult)v.elementAt(d));
                            }
                        }
                    } else if (!tc.isLeaf())
                        info = tc.getTestResultString(tr, contextId);
                }
                String options = "";
                // First column: a copy-selection checkbox in select mode, otherwise the
                // TOP/UP/DOWN/BOTTOM reorder links.
                if (select)
                    options = getCheckString(req, tc.mId);
                else
                    options = getReorderString(rootId, tc.mId);
                // The header row spans seven columns: options, checkbox, a two-column id cell and
                // a three-column bug cell, matching the colspan=7 spacer row.
                testcasetable.append("\n<tr class=menurow2><td width=1%>" + 
    				options +
    				"</td><td width=1% style='text-align: right; padding: 0'>" +
                    checkbox +
                    "</td><td colspan=2> <b><SUB sFTSId>: </b> " + 
    				"<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + tc.mId + "\">" +
                    TestCaseManager.getInstance(req).getPublicId(tc.mId) + "</A>" +
                    editLink);
                // With no associated bugs an empty three-column cell is still written so the row
                // keeps seven columns.
                if (ids.length() > 0)
                    testcasetable.append("</td><td colspan=3><b><SUB sFTSAssociatedBugs>:</b> " + ids);
                else
                    testcasetable.append("</td><td colspan=3></td>");
                testcasetable.append("</td></tr>");
                // The action and expected result text are escaped first and then passed through
                // fixDescription.
                testcasetable.append("\n<tr class=menurow1><td width=1% colspan=2><NOBR><b><SUB sFTSAction>:</b></NOBR></td>" +
                    "<td colspan=5 width=80%>" +
                    ModifyBug.fixDescription(ModifyBug.escapeHTML(tc.mLongDesc, req, false)) + "</td></tr>" +
                    "\n<tr class=menurow1><td width=1% colspan=2><NOBR><b><SUB sFTSExpectedResult>:</b></NOBR></td>" + 
    				"<td colspan=5 width=80%>" +
    				ModifyBug.fixDescription(ModifyBug.escapeHTML(tc.mExpectedResult, req, false)) + "</td></tr>" );
                // The info row is added only when result info was produced, which never happens in
                // select mode or without a run.
                if (info.length() > 0)
                {
                    testcasetable.append("\n<tr class=menurow1><td width=1% colspan=2><NOBR><b><SUB sFTSInfo>:</b></NOBR></td>" + 
    					"<td colspan=5 width=80%>" + info + "</td></tr>");
                }
                if (controls.length() > 0)
                    testcasetable.append(controls);
                testcasetable.append("<tr class=menurow1><td colspan=7><br></td></tr>");
            }
        }
        testcasetable.append( "</table>" );
        // The bulk panel appears once after the table, with a shared comment field and result
        // buttons built with -2 in place of a test case id.
        if (addBulkModify)
        {
            testcasetable.append("<table class=ftsTitle >" + 
    			"<tr><td><SUB sFTSUpdateSelected></td></tr></table>" +
    			"<table class=menu width=100%><tr class=menurow1><td>" + 
    			"<input type=button value=\"<SUB sSelectAll>\" onclick=\"return SelectAll();\">" + 
    			"<input type=button value=\"<SUB sClearAll>\" onclick=\"return ClearAll();\">" + 
    			"</td><td>" +
    			"<b><SUB sFTSTestResultComment>:</b> " + 
    			"<input name=bulkComment> " + 
    			AdminResult.getResultButtons(-2, contextId) +
    			"</td></tr></table>" );
        }
        // Closes the form opened before the rows, under the same condition.
        if ( tr != null && !select )
            testcasetable.append("</form>");
        return testcasetable.toString();
    }

    /**
     * Fills the module detail page; a failure anywhere in the outer block, such as a missing or
     * non-numeric id, switches the page to com.other.error with an escaped message.
     */
    public void process(Request req)
    {
        // checkNoAccess returning true ends processing before anything is put in the request.
        if (TestCaseManager.checkNoAccess(req))
            return;
        String idString = (String)req.mCurrent.get("id");
        try
        {
            int tpId = Integer.parseInt(idString);
            Module tp = TestCaseManager.getInstance(req).getModule(tpId);
            // The "tp." prefix matches the <SUB tp.mId> tokens used in the button markup below.
            HttpHandler.populateObject(req.mCurrent, "tp.", tp, null);
            TestRun.populateTestSetOptions(req, tpId, "sFTSModule");
            Vector tcs = TestCaseManager.getInstance(req).getTestCases(tp.mSubTestCases);
            Vector mods = TestCaseManager.getInstance(req).getModules(tp.mModules);
            // modTable is always set, either to the child module table or to an empty-list
            // message.
            if (mods.size() > 0)
                req.mCurrent.put("modTable", ProjectDetail.getModTable(req, tpId, mods));
            else
                req.mCurrent.put("modTable", ProjectDetail.getEmptyDetailTable("<SUB sFTSNoChildModules>"));
            // moduleSection holds only <SUB> tokens for modTable and the module buttons, so it
            // does not depend on those keys being set before this call.
            populateChildModuleList(req, mods);
            req.mCurrent.put("testCaseTable", getTestCaseTable(req, tpId, tcs));
            req.mLongTerm.put("breadCrumb", ProjectNavigator.getBreadCrumb(tpId, req));
            // The generate-document button is offered only when the module has at least one test
            // case or child module.
            if ((tp.mSubTestCases != null && tp.mSubTestCases.size() > 0) ||
                (tp.mModules != null && tp.mModules.size() > 0))
                req.mCurrent.put("documentButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + tp.mId + "&type=module'\" value=\"<SUB sFTSGenerateDocument>\">");
            String type = TestCaseManager.getTestSpecType(req);
            // Only ADMIN users get the delete button.
            if ("ADMIN".equals(type))
                req.mCurrent.put("deleteButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=" + tp.mId + "&type=module'\" value=\"<SUB sFTSDeleteModule>\">");

            // TESTER and READONLY users get none of the create, copy or edit buttons.
            if (!"TESTER".equals(type) && !"READONLY".equals(type))
            {
                Properties props = ContextManager.getGlobalProperties(req);
                // Setting disableModulesAsChildren in the global properties hides the new and copy
                // module buttons; the copy button also needs an existing child module.
                if (props.get("disableModulesAsChildren") == null)
                {
                    req.mCurrent.put("newModuleButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditModule&projectId=<SUB tp.mId>'\" value=\"<SUB sFTSNewChildModule>\">");
                    if (!tp.mModules.isEmpty())
                        req.mCurrent.put("copyModuleButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB tp.mId>&copyModule=1'\" value=\"<SUB sFTSCopyModules>\">");
                }
                String copyTestCases = "";
                // The copy test cases button is added only when there is something to copy.
                if (!tp.mSubTestCases.isEmpty())
                    copyTestCases = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB tp.mId>&copyTestCase=1'\" value=\"<SUB sFTSCopyTestCases>\">";
                req.mCurrent.put("newTestCaseButtons", 
                    "<input type=submit value=\"<SUB sFTSNewTestCases>\">" + copyTestCases +
                    "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.AutoImport&parentId=<SUB id>'\" value=\"<SUB sFTSAutoImportTestCases>\">");
                req.mCurrent.put("editButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditModule&id=<SUB tp.mId>'\" value=\"<SUB sFTSEditModule>\">");
            }
            req.mCurrent.put("customFields", CustomField.getCustomRows(req, tp, true, null));
            EditModule.getAttachmentsHtml(req, tp, true);
            // Navigation errors are handled here so the page still renders without previous/next
            // links instead of failing.
            try
            {
                TestCaseManager tcm = TestCaseManager.getInstance(req);
                Vector children = null;
                try
                {
                    // The parent may be a project or a module: any exception from the project
                    // lookup makes it retry the parent id as a module.
                    children = tcm.getProject(tp.mProjectId).getModules();
                }
				catch (Exception ex)
                { 
                    children = tcm.getModule(tp.mProjectId).getModules();
                }
                int prev = Util.getPreviousChild(req, tp.mId, children);
                int next = Util.getNextChild(req, tp.mId, children);
                // A -1 from the sibling lookup leaves that link out.
                if (prev != -1)
                    req.mCurrent.put("prevLink", "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + prev + "\"><SUB sFTSPreviousModule></a>");
                if (next != -1)
                    req.mCurrent.put("nextLink", "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + next + "\"><SUB sFTSNextModule></a>");
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            req.mCurrent.put("errorMessage", "Error finding id: " + ModifyBug.escapeHTML(idString, req, true));
            req.mCurrent.put("page", "com.other.error");
        }
    }

    /**
     * Builds the child module section from <SUB> tokens; it is skipped only when modules as
     * children are disabled and the list is empty, so existing children stay visible.
     */
    public static void populateChildModuleList(Request req, Vector modules)
    {
        Properties props = ContextManager.getGlobalProperties(req);
        if (props.get("disableModulesAsChildren") != null && modules.size() == 0)
            return;
		String html = "<table class=ftsTitle cellspacing=0 style='border-bottom: 0px;'>" + 
            "<tr><td><SUB sFTSModuleList></td>" +
            "<td align=right><SUB newModuleButton><SUB copyModuleButton></td></tr></table>" +
            "<SUB modTable>";
        req.mCurrent.put("moduleSection", html);
    }
}
