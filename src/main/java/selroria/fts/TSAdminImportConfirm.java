/*
 * Handles an admin's confirmation of an import that builds projects, modules and test cases in the
 * test specification. process checks admin rights and the data connection, has the inherited
 * getImportInfo parse the upload into rows, then hands those rows to addImportInfo. For each data
 * row, addImportInfo resolves the backslash-separated location column against existing objects'
 * "Original ID" custom field to find a parent. It then copies the row's recognised columns into
 * the request's current values, builds a new project, module or test case from them, links it to
 * its parent and stores it. Progress, warnings and the error that stops the import are gathered in
 * confirmString, which is handed back to the page.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ImportCheck;
import com.other.Request;
import com.other.SubmitBug;
import com.other.UserProfile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TSAdminImportConfirm extends ImportCheck implements Action {
    public TSAdminImportConfirm() {
    }

    String mTSObject = null;
    /**
     * Holds the header name last resolved by getSearchKey; each field read in addImportInfo sets
     * it just before using it, so its value only matters within that one step.
     */
    String sWorkingKey = "";
    /**
     * Row-by-row HTML log of the import; recreated at the start of each process call so text from
     * an earlier call on this instance is not carried over.
     */
    StringBuffer confirmString;

    public void process(Request req) {
        // Only sessions holding an ADMIN entry may import; others get the error page and nothing
        // is read.
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        // The inherited row and message buffers are reset here so nothing left from an earlier
        // call on this instance is reused.
        mRows = new Vector();
        mCheckString = new StringBuffer("");
        mErrorString = new StringBuffer("");
        confirmString = new StringBuffer("");

        String filename = req.getAttribute("IMPORT_FILENAME");

        TestCaseManager tcm = TestCaseManager.getInstance(req);
        // Without a data connection nothing is parsed or stored; the page is left as is and only
        // the error message is set.
        if (!tcm.mObjectStorageHelper.checkDataConnection()) {
            req.mCurrent.put("errorMessage", tcm.getDataAccessError());
            return;
        }
        // Must run before addImportInfo, which reads mRows, mLineCount and the header lists.
        getImportInfo(req);

        // A failing row ends the import at that row; rows before it are already stored, and the
        // message is appended to the log instead of propagating.
        try {
            addImportInfo(req);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            confirmString.append("<SUB sError>: " + ex.getMessage() + "<BR>\n");
        }

        // Both headers are inserted at position 0, so the later insert ends up first: the output
        // starts with the filename line, then the line and field counts, then the per-row entries.
        confirmString.insert(0, "<SUB sConfirmLines> ["
                + mLineCount + "] , <SUB sConfirmFields> ["
                + mHeaderCount + "]<BR>\n");
        confirmString.insert(0, "ReadImportFile --> "
                + filename + "<BR>\n");

        req.mCurrent.put("confirmString", confirmString.toString());
    }

    /**
     * Linear scan returning the first object whose "Original ID" custom field equals origId, or
     * null when none matches or the list is empty; objects without that field never match, and
     * origId must not be null.
     */
    public TestSpecObject getParentByOrigId(Request req, Vector objects,
                                            String origId) {
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        TestSpecObject tco;
        for (int i = 0; i < objects.size(); i++) {
            tco = (TestSpecObject) objects.elementAt(i);
            CustomField cf = tcm.getCustomField("Original ID");
            if (origId.equals(tco.getCustomField(cf))) {
                return tco;
            }
        }
        return null;
    }

    /**
     * Maps a ProjectList column constant to its display title with substitutions applied; that
     * title is the header name under which addImportInfo stored the row's value in the request.
     */
    public static String getSearchKey(Request req, Integer key) {
        String s = (String) ProjectList.mTitleTable.get(key);
        return HttpHandler.subst(s, req, null);
    }

    public static void populateCustomFields(Request req,
                                            TestSpecObject tco,
                                            UserProfile up)
            throws Exception {
        TestCaseManager tcm = TestCaseManager.getInstance(req);

        String value;
        // Every custom field the manager defines is read from the request by its field name;
        // fields with no value there are left unset on the object.
        Hashtable fieldList = tcm.getCustomFields();
        Enumeration e = fieldList.elements();

        CustomField cf;
        while (e.hasMoreElements()) {
            cf = (CustomField) e.nextElement();
            value = (String) req.mCurrent.get(cf.mName);
            // type 5: date field, stored as milliseconds
            if (cf.mType == 5) {
                Date date = SubmitBug.getDate(req,
                        cf.mName, cf.mName, up, "");
                // If the date cannot be parsed, the raw text from the request is kept as the
                // value.
                if (date != null) {
                    value = "" + date.getTime();
                }
            }
            if (value != null) {
                tco.setCustomField(cf, value);
            }
        }
    }

    public void addImportInfo(Request req) throws Exception {
        String sHeader = ""; // "[1] : Project Name"
        String sValue = "";

        // get header row, and loop through and explode each value
        Vector vHeaderRow = (Vector) mRows.elementAt(0);

        TestCaseManager tcm = TestCaseManager.getInstance(req);
        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        for (int row = 1; row < mLineCount; row++) {
            Vector vRow = (Vector) mRows.elementAt(row);

            confirmString.append("<SUB sAddingRow> ["
                    + row + "]<BR>\n");

            // Column 0 is a backslash-separated path of Original IDs, such as "P1\M1\TC7"; column
            // 1 is also copied through the header loop below like any other column.
            String location = (String) vRow.elementAt(0);
            String origId = (String) vRow.elementAt(1);
            TestSpecObject parent = null;

            // A blank location means the row creates a new top-level project, so no parent is
            // looked up.
            if (location.trim().length() != 0) {
                StringTokenizer st = new StringTokenizer(location, "\\");
                String projectId = st.nextToken();
                Vector projects = tcm.getProjects();
                parent = getParentByOrigId(req, projects, projectId);
                if (parent == null)
                    throw new Exception("Row " + row + ": Project ["
                            + projectId + "] does not exist?");

                // The first token must be a project and the second a module of that project; for
                // "P1\M1\TC7", P1 is found among all projects and M1 among P1's modules.
                if (st.hasMoreTokens()) {
                    Vector modules = tcm.getModules(parent.getChildIds("module"));
                    String moduleId = st.nextToken();

                    parent = getParentByOrigId(req, modules, moduleId);
                    if (parent == null)
                        throw new Exception("Row " + row + ": Module ["
                                + moduleId + "] does not exist?");
                    // Each further token is tried as a child module of the current parent first
                    // and only then as a child test case, so a module and a test case sharing an
                    // Original ID resolve to the module.
                    while (st.hasMoreTokens()) {
                        String childId = st.nextToken();
                        modules = tcm.getModules(parent.getChildIds("module"));
                        TestSpecObject moduleParent =
                                getParentByOrigId(req, modules,
                                        childId);
                        if (moduleParent == null) {
                            Vector testcases = tcm.getTestCases(parent.getChildIds("testcase"));
                            parent = getParentByOrigId(req, testcases,
                                    childId);
                        } else {
                            parent = moduleParent;
                        }
                        if (parent == null)
                            throw new Exception("Row " + row + ": Module or Test Case ["
                                    + childId + "] does not exist?");
                    }
                }
            }
            // test all header values
            for (int h = 1; h < vHeaderRow.size(); h++) {
                sHeader = (String) vHeaderRow.elementAt(h);
                if (h < vRow.size()) {
                    sValue = (String) vRow.elementAt(h);
                    if (mPossibleHeaderValues.contains(sHeader)) {
                        req.mCurrent.put(sHeader, sValue); //store sValue into
                        // req hash tab
                    } else {
                        confirmString.append("<SUB sConfirmWARNING>: ["
                                + sHeader
                                + "] <SUB sColumnSkipped><BR>\n");
                    }
                } else {
                    // Headers beyond the end of a short row are removed so a value from an earlier
                    // row does not leak into this one; with 5 headers and a 3-cell row, headers 3
                    // and 4 are cleared.
                    req.mCurrent.remove(sHeader);
                }
            }
            boolean module = req.getAttribute(getSearchKey(req, ProjectList.MODULENAME)).length() > 0;
            // A null parent gives a project; a module or test case parent gives a test case when
            // the module-name column is empty, otherwise a module; a project parent always gives a
            // module. For example, "P1\M1" with no module name adds a test case under M1, and "P1"
            // adds a module under P1.
            if (parent == null) {
                Project root = new Project();
                Project newProject = new Project();
                sWorkingKey = getSearchKey(req, ProjectList.PROJECTNAME);
                newProject.mProjectName = req.getAttribute(sWorkingKey);
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDDATE);
                newProject.mCreateDate = SubmitBug.getDate(req, sWorkingKey, up);
                // Missing or unparsable entry dates fall back to the current time, and a blank
                // creator falls back to the session's login.
                if (newProject.mCreateDate == null)
                    newProject.mCreateDate = new Date();
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDBY);
                newProject.mCreatedBy = req.getAttribute(sWorkingKey);
                if (newProject.mCreatedBy.length() == 0)
                    newProject.mCreatedBy = (String) req.mLongTerm.get("login");
                populateCustomFields(req, newProject, up);
                // The row's values go into a fresh object that is passed to update on the object
                // that is stored; projects, modules and test cases all draw their ids from the
                // same "FTSCount" counter.
                root.mId = (int) TestCaseManager.getInstance(req).getGenericId("FTSCount");
                root.update(req, newProject);
                tcm.addProject(root);
                tcm.storeObject(root);
                confirmString.append("<SUB sAddingRow> [" + row + "] -> " + root + "<BR>\n");
            } else if (!parent.getType().equals("project") && !module) {
                // Hitting the test case limit throws, which stops the whole import at this row.
                if (tcm.testCaseLimitHit())
                    throw new Exception("Row " + row + ": <SUB sFTSTestCaseLimit>");
                TestCase rootTestCase = new TestCase();
                TestCase newTestCase = new TestCase();

                sWorkingKey = getSearchKey(req, ProjectList.TCACTION);
                newTestCase.mLongDesc = req.getAttribute(sWorkingKey);
                sWorkingKey = getSearchKey(req, ProjectList.TCEXPECTEDRESULT);
                newTestCase.mExpectedResult = req.getAttribute(sWorkingKey);
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDDATE);
                newTestCase.mCreateDate = SubmitBug.getDate(req, sWorkingKey, up);
                if (newTestCase.mCreateDate == null)
                    newTestCase.mCreateDate = new Date();
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDBY);
                newTestCase.mCreatedBy = req.getAttribute(sWorkingKey);
                if (newTestCase.mCreatedBy.length() == 0)
                    newTestCase.mCreatedBy = (String) req.mLongTerm.get("login");

                populateCustomFields(req, newTestCase, up);
                rootTestCase.mId = (int) TestCaseManager.getInstance(req).getGenericId("FTSCount");
                // update copies the fields, sets creator and date only when the target has no
                // creation date yet, and keeps newTestCase in its history.
                rootTestCase.update(req, newTestCase);
                rootTestCase.mParentId = parent.getId();
                tcm.addTestCase(rootTestCase);

                // The parent id is looked up as a module first, then as a test case; the parent is
                // stored after the new id is added to its children.
                if (tcm.getModule(parent.getId()) != null) {
                    Module mod = tcm.getModule(parent.getId());
                    mod.addTestCase(rootTestCase);
                    tcm.storeObject(mod);
                } else if (tcm.getTestCase(parent.getId()) != null) {
                    TestCase parentTc = tcm.getTestCase(parent.getId());
                    parentTc.addTestCase(rootTestCase);
                    tcm.storeObject(parentTc);
                }

                tcm.storeObject(rootTestCase);
                confirmString.append("<SUB sAddingRow> [" + row + "] -> "
                        + rootTestCase.getLabelAndId() + "<BR>\n");
            } else {
                Module rootModule = new Module();
                Module newModule = new Module();
                sWorkingKey = getSearchKey(req, ProjectList.MODULENAME);
                newModule.mShortDesc = req.getAttribute(sWorkingKey);
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDDATE);
                newModule.mCreateDate = SubmitBug.getDate(req, sWorkingKey, up);
                if (newModule.mCreateDate == null)
                    newModule.mCreateDate = new Date();
                sWorkingKey = getSearchKey(req, ProjectList.ENTEREDBY);
                newModule.mCreatedBy = req.getAttribute(sWorkingKey);
                if (newModule.mCreatedBy.length() == 0)
                    newModule.mCreatedBy = (String) req.mLongTerm.get("login");

                populateCustomFields(req, newModule, up);
                rootModule.mId = (int) TestCaseManager.getInstance(req).getGenericId("FTSCount");
                rootModule.update(req, newModule);
                // mProjectId is set to the parent's id even when the parent is a module.
                rootModule.mProjectId = parent.getId();
                // parent is either a project or a module; the failed cast selects the module path,
                // and a store error goes to the caller
                try {
                    Project proj = (Project) parent;
                    if (proj != null) {
                        proj.addModule(rootModule);
                        tcm.addModule(rootModule);
                        tcm.storeObject(proj);
                    }
                } catch (ClassCastException ex) {
                    Module mod = (Module) parent;
                    if (mod != null) {
                        mod.addModule(rootModule);
                        tcm.addModule(rootModule);
                        tcm.storeObject(mod);
                    }
                }
                // The new module is stored after its parent has been updated and stored.
                tcm.storeObject(rootModule);
                confirmString.append("<SUB sAddingRow> ["
                        + row + "] -> "
                        + rootModule + "<BR>\n");
            }
        }
    }
}
