/*
 * Builds the detail page for one test case or test step by filling the request's current map with
 * field values, HTML fragments and substitution tags for a page template. The process method reads
 * the id and an optional history entry timestamp, then shows either the live record or a matching
 * history snapshot. Sub-item and result tables, action buttons, attachments and the history button
 * are added only for the live record. Previous and next links are worked out from the live
 * record's position among its parent's children. htmlText escapes the user-entered text placed in
 * the result table.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

import java.util.Properties;
import java.util.Vector;

public class TestCaseDetail implements Action {
    public void process(Request req) {
        // When the access check returns true, the method stops here and the map gets none of this
        // page's values.
        if (TestCaseManager.checkNoAccess(req)) {
            return;
        }
        try {

            // A missing or non-numeric id throws here; the outer catch only prints the trace, so
            // nothing further is placed in the map.
            int tcId = Integer.parseInt((String) req.mCurrent.get("id")); // Test Case id

            TestCase tc = TestCaseManager.getInstance(req).getTestCase(tcId);

            // -1 stands for "no entry requested". A missing or malformed entry keeps it, and since
            // only values above zero are searched, zero or negative entries also show the live
            // record.
            long historyEntry = -1;
            try {
                historyEntry = Long.parseLong((String) req.mCurrent.get("entry"));
            }
            catch (Exception ex) {
                // no valid history entry requested
            }

            // orig keeps the live record after tc may be swapped for a snapshot; it supplies the
            // creation fields and the sibling navigation below.
            TestCase orig = tc;
            boolean viewingEntry = false;
            if (historyEntry > 0) {
                Vector history = tc.mHistory;
                for (int i = 0; i < history.size(); i++) {
                    TestCase entry = (TestCase) history.elementAt(i);
                    // Snapshots are matched by exact creation time in milliseconds, and the first
                    // match wins. For example, entry=12345 selects only a snapshot whose
                    // mCreateDate.getTime() is 12345; with no match, viewingEntry stays false and
                    // the live record is shown.
                    if (entry.mCreateDate.getTime() == historyEntry) {
                        tc = entry;
                        viewingEntry = true;
                        break;
                    }
                }
            }

            if (viewingEntry) {
                // The four assignments go to the copy returned by clone, not to the stored
                // snapshot. The snapshot's creator and time are shown as the last modification,
                // while the original creator and creation date come from the live record.
                TestCase modified = (TestCase) tc.clone();
                modified.mLastModifiedBy = tc.mCreatedBy;
                modified.mLastModifiedDate = tc.mCreateDate;
                modified.mCreateDate = orig.mCreateDate;
                modified.mCreatedBy = orig.mCreatedBy;
                HttpHandler.populateObject(req.mCurrent, "tc.", modified, null);
            }
            else {
                HttpHandler.populateObject(req.mCurrent, "tc.", tc, null);
            }

            TestRun.populateTestSetOptions(req, tcId, "sFTSTestCase");

            // The word picks the substitution tag names, so a step yields <SUB
            // sFTSTestStepDetails> and a case yields <SUB sFTSTestCaseDetails>.
            String Case = "Case";
            if (tc.isTestStep()) {
                Case = "Step";
            }

            req.mCurrent.put("testCaseDetails", "<SUB sFTSTest" + Case + "Details>");

            req.mCurrent.put("editTestCase", "<SUB sFTSEditTest" + Case + ">");

            req.mCurrent.put("deleteTestCase", "<SUB sFTSDeleteTest" + Case + ">");

            // Sub-items, results and action buttons belong only to the live record and are left
            // out when viewing a snapshot.
            if (!viewingEntry) {
                Vector subtcs = TestCaseManager.getInstance(req).getTestCases(tc.mSubTestCases);
                req.mCurrent.put("testCaseTable", ModuleDetail.getTestCaseTable(req, tcId, subtcs, false, false));

                Vector results = TestCaseManager.getInstance(req).getTestResultsForTestCase(tcId);
                if (results.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<table class=ftsTitle style='border-bottom: 0px;'><tr><td><SUB sFTSTestResults></td></tr></table>");
                    sb.append("<table class=info border=0 cellspacing=0 width=100%>");
                    sb.append("<tr class=ftsHeader style='text-align: left'><th><SUB sFTSTestRun></th><th><SUB sFTSTestResultStatus></th><th><SUB sFTSTestResultComment></th><th><SUB sColumnDateEntered></th><th><SUB sColumnEnteredBy></th><th><SUB sFTSBugIds></th></tr>");
                    for (int c = 0; c < results.size(); c++) {
                        TestResult result = (TestResult) results.elementAt(c);
                        TestRun tr = TestCaseManager.getInstance(req).getTestRun(result.mTestRunId);
                        // Each row looks up its test run by id. The run name, status, comment and
                        // creator pass through htmlText, while the create date and bug list are
                        // appended as they are.
                        sb.append("<tr class=menurow1><td><A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id=" + tr.mId + "\">" + htmlText(tr.mName) +
                                  "</A></td><td>" + htmlText(result.mStatus) + "</td><td>" + htmlText(result.mComments) + "</td><td>" + result.mCreateDate +
                                  "</td><td>" + htmlText(result.mCreatedBy) + "</td><td>" + TestRunDetail.getBugList(result) + "</td></tr>");
                    }
                    sb.append("</table>");
                    sb.append("</td></tr></table>");
                    req.mCurrent.put("testCaseResults", sb.toString());
                }

                // The document button appears only when the record has at least one sub-item.
                if (tc.mSubTestCases != null && tc.mSubTestCases.size() > 0) {
                    req.mCurrent.put("documentButton",
                                     "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" +
                                     tc.mId + "&type=testcase'\" value=\"<SUB sFTSGenerateDocument>\">");
                }

                String userType = TestCaseManager.getTestSpecType(req);
                // Only the ADMIN spec type gets the delete button.
                if ("ADMIN".equals(userType)) {
                    req.mCurrent.put("deleteButton",
                                     "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=" + tc.mId +
                                     "&type=testcase'\" value=\"<SUB deleteTestCase>\">");
                }

                // Every spec type other than TESTER and READONLY, including null, gets the new,
                // import and edit buttons.
                if (!"TESTER".equals(userType) && !"READONLY".equals(userType)) {
                    String copyTestCases = "";
                    // The copy button is added only when there are child steps to copy.
                    if (!tc.mSubTestCases.isEmpty()) {
                        copyTestCases =
                                "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB tc.mId>&copyTestCase=1&step=1'\" value=\"<SUB sFTSCopyTestSteps>\">";
                    }

                    req.mCurrent.put("newTestCaseButtons",
                                     "<input type=submit value=\"<SUB sFTSNewTestSteps>\">" +
                                     copyTestCases +
                                     "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.AutoImport&parentId=<SUB tc.mId>'\" value=\"<SUB sFTSAutoImportTestSteps>\">");
                    req.mCurrent.put("editButton",
                                     "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestCase&id=<SUB tc.mId>'\" value=\"<SUB sFTSEditTestCase>\">");
                }
            }

            // The profile is used only to format the snapshot date in the entry note.
            UserProfile up = (UserProfile) (req.mLongTerm.get("userProfile"));

            if (viewingEntry) {
                req.mCurrent.put("entryNote",
                                 "<p><b><SUB testCaseDetails> as of " + ModifyBug.fixDate(tc.mCreateDate, up) +
                                 " [<a href=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + tcId + "\">View Current Details</a>]</b></p>");
            }

            req.mLongTerm.put("breadCrumb", ProjectNavigator.getBreadCrumb(tcId, req));

            Properties props = ContextManager.getGlobalProperties(0);
            String pre = "";
            String post = "";
            // The wrapping markers are added whenever disableTSFixDesc is present, whatever its
            // value.
            if (props.get("disableTSFixDesc") != null) {
                pre = "<FORCE_HTML>";
                post = "</FORCE_HTML>";
            }
            // These keys replace any values stored under the same names earlier, using text from
            // tc, which is the snapshot when one is shown. A null field is concatenated as the
            // text "null".
            req.mCurrent.put("tc.mExpectedResult", ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult + post, req, false)));
            req.mCurrent.put("tc.mLongDesc", ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc + post, req, false)));

            String customFields = CustomField.getCustomRows(req, tc, true, null);
            req.mCurrent.put("customFields", customFields);

            if (!viewingEntry) {
                // Attachments are loaded only for the live record.
                EditModule.getAttachmentsHtml(req, tc, true); // get attachments information
            }

            // The value is "none" for a snapshot and "block" for the live record.
            String showChildren = "none";

            if (!viewingEntry) {
                req.mCurrent.put("historyButton",
                                 "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.ViewHistory&id=<SUB tc.mId>'\" value=\"<SUB sFTSViewHistory>\">");
                showChildren = "block";
            }

            req.mCurrent.put("showChildren", showChildren);

            // This inner try lets a failure in building the navigation links go to
            // ExceptionHandler while keeping everything already put in the map.
            try {
                TestCaseManager tcm = TestCaseManager.getInstance(req);
                Vector children = null;
                // A test case's siblings come from its parent module, and a step's siblings come
                // from its parent test case. Using orig keeps the links tied to the live record
                // even while a snapshot is shown.
                if (orig.isTestCase()) {
                    children = tcm.getModule(orig.mParentId).mSubTestCases;
                }
                else {
                    children = tcm.getTestCase(orig.mParentId).mSubTestCases;
                }

                // set up prev/next links
                int prev = Util.getPreviousChild(req, orig.mId, children);
                int next = Util.getNextChild(req, orig.mId, children);
                // -1 means there is no sibling in that direction. Each link label uses the
                // sibling's own kind, so a step next to a case still reads as a step.
                if (prev != -1) {
                    String type = "Case";
                    TestCase prevTc = tcm.getTestCase(prev);
                    if (prevTc.isTestStep()) {
                        type = "Step";
                    }
                    req.mCurrent.put("prevLink",
                                     "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + prevTc.mId + "\"><SUB sFTSPreviousTest" + type +
                                     "></a>");
                }

                if (next != -1) {
                    String type = "Case";
                    TestCase nextTc = tcm.getTestCase(next);
                    if (nextTc.isTestStep()) {
                        type = "Step";
                    }
                    req.mCurrent.put("nextLink",
                                     "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + nextTc.mId + "\"><SUB sFTSNextTest" + type + "></a>");
                }
            }
            catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
        catch (Exception ex) {
            // Any other failure is only printed, so the page renders with whatever had been put in
            // the map up to that point.
            ex.printStackTrace();
        }

    }

    /**
     * Escapes the five HTML special characters for use in text and quoted attributes. A null value
     * becomes the text "null". For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String htmlText(Object value) {
        String s = String.valueOf(value);
        // The buffer starts at the input length and grows as entity references lengthen the
        // output.
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                // The single quote is escaped too because the generated onclick attributes use
                // single-quoted values inside double-quoted ones.
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }


}
