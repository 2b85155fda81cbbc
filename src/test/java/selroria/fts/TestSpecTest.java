/*
 * Drives the test-spec pages the way the server does. Each run call wraps the shared mSession
 * (admin "boss", context 0) in a Request, lets the page's process fill mCurrent, and the test
 * reads the chosen page, the generated HTML or the stored ids from it. setUp writes a server.cfg
 * naming a template jar before the first restart. restart waits for queued writes and resets both
 * ContextManager and TestCaseManager, so later reads come from the files. Most tests start by
 * importing SPEC, whose Location column places each row under a parent path.
 */
package selroria.fts;

import static org.junit.Assert.*;

import com.other.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test-spec pages run through their process with a session, in a temporary data folder; TestCaseManager.main too. */
public class TestSpecTest {

	File mDir;
	/**
	 * Shared by every call in a test. Pages write breadCrumb, testrun and submitHook into it, and
	 * tests change ADMIN and TESTSPEC_TYPE between calls.
	 */
	Hashtable mSession;

	@Before
	public void setUp() throws Exception {
		mDir = Files.createTempDirectory("fitfts").toFile();
		// Written before restart, so the reset context is built with this config present.
		Files.write(new File(mDir, "server.cfg").toPath(), "template=ftstemplate.jar\n".getBytes());
		restart();
		mSession = new Hashtable();
		mSession.put("login", "boss");
		mSession.put("ADMIN", "1");
		mSession.put("CONTEXT", new Integer(0));
	}

	@After
	public void tearDown() {
		// Points the contexts at a folder that does not exist, so nothing keeps mDir before it is
		// deleted.
		ContextManager.reset(mDir.getPath() + "/none");
		TestCaseManager.fullReset();
		TempData.delete(mDir);
	}

	/** Forgets everything in memory, as a restart does; the files stay. */
	TestCaseManager restart() {
		// Queued writes must finish before memory is dropped, or the reload could miss them.
		WriteJob.waitFor(null);
		ContextManager.reset(mDir.getPath());
		TestCaseManager.fullReset();
		return TestCaseManager.getInstance(0);
	}

	Request run(Action page, Object... kv) {
		return TempData.run(mSession, page, kv);
	}

	/**
	 * Tab-separated rows with a header. An empty Location makes project P1 ("Shop"), module M1
	 * ("Cart") sits under P1, T1 and T2 sit under P1\M1, and step S1 sits under T1. T2's quoted
	 * action holds a comma, and Colour is an extra column the report has to name.
	 */
	static final String SPEC = "Location\tOriginal ID\tProject name\tModule name\tAction\tExpected result\tColour\n"
		+ "\tP1\tShop\n"
		+ "P1\tM1\t\tCart\n"
		+ "P1\\M1\tT1\t\t\tAdd an item\tOne item\tred\n"
		+ "P1\\M1\\T1\tS1\t\t\tPress add\tCount 1\n"
		+ "P1\\M1\tT2\t\t\t\"Remove, then add\"\tTwo\n";

	Request importFile(String text) throws Exception {
		MBAOSMarker file = new MBAOSMarker();
		file.write(text.getBytes("UTF-8"));
		// The upload bytes go in under ImportCheck.IMPORT_FILE, with the file name the report is
		// expected to show.
		return run(new TSAdminImportConfirm(), ImportCheck.IMPORT_FILE, file, "IMPORT_FILENAME", "spec.txt");
	}

	static Module firstModule(TestCaseManager tcm) {
		// mModules holds module ids as strings, and getModules turns them into Module objects.
		return (Module)tcm.getModules(((Project)tcm.getProjects().elementAt(0)).mModules).elementAt(0);
	}

	@Test
	public void mainStoresAProjectAndLoadsItBack() throws Exception {
		// main stores a project named "Hello World" that reloads as id 1.
		TestCaseManager.main(new String[0]);
		assertEquals("Hello World", restart().getProject(1).mProjectName);
	}

	@Test
	public void importBuildsTheTreeAndItAllComesBackAfterARestart() throws Exception {
		Request r = importFile(SPEC);
		String report = (String)r.mCurrent.get("confirmString");
		assertTrue(report, report.contains("spec.txt") && report.contains("[6]") && report.contains("[Colour]"));
		TestCaseManager tcm = restart();
		Project p = (Project)tcm.getProjects().elementAt(0);
		assertEquals("Shop", p.mProjectName);
		assertEquals("boss", p.mCreatedBy);
		Module m = tcm.getModule(Integer.parseInt((String)p.mModules.elementAt(0)));
		assertEquals("Cart", m.mShortDesc);
		TestCase t1 = tcm.getTestCase(Integer.parseInt((String)m.mSubTestCases.elementAt(0)));
		assertEquals("One item", t1.mExpectedResult);
		// T1, the first case of the first module, gets the public id "1.1".
		assertEquals("1.1", tcm.getPublicId(t1.mId));
		// The quoted cell is stored without its quotes.
		assertEquals("Remove, then add", tcm.getTestCase(Integer.parseInt((String)m.mSubTestCases.elementAt(1))).mLongDesc);
		TestCase s1 = tcm.getTestCase(Integer.parseInt((String)t1.mSubTestCases.elementAt(0)));
		assertTrue(s1.isTestStep());
		// The Original ID column becomes a custom field holding each row's id.
		assertEquals("S1", s1.getCustomField(tcm.getCustomField("Original ID")));
		// The import leaves one history entry holding the imported description.
		assertEquals(1, t1.mHistory.size());
		assertEquals("Add an item", ((TestCase)t1.mHistory.elementAt(0)).mLongDesc);
	}

	@Test
	public void importReportsWhatItCannotDo() throws Exception {
		// A Location naming no existing project is reported, not imported.
		assertTrue(importFile("Location\tOriginal ID\nP9\tM1\n").mCurrent.get("confirmString").toString().contains("Project [P9] does not exist"));
		assertTrue(run(new TSAdminImportConfirm()).mCurrent.get("importErrors").toString().contains("sImportNoFile"));
		mSession.remove("ADMIN");
		// Without ADMIN in the session, the import page switches to the error page.
		assertEquals("com.other.error", importFile(SPEC).mCurrent.get("page"));
		mSession.put("ADMIN", "1");
		StringBuffer many = new StringBuffer("Location\tOriginal ID\tProject name\tModule name\tAction\n\tP\tBig\nP\tM\t\tAll\n");
		// Thirty cases go under one module. Counting the header as row 0, T25 is row 28, the first
		// one refused, so 25 cases remain.
		for (int i = 0; i < 30; i++) many.append("P\\M\tT" + i + "\t\t\tStep " + i + "\n");
		String report = importFile(many.toString()).mCurrent.get("confirmString").toString();
		assertTrue(report, report.contains("Row 28: <SUB sFTSTestCaseLimit>"));
		assertEquals(25, firstModule(TestCaseManager.getInstance(0)).mSubTestCases.size());
	}

	static int child(Object v, int i) {
		// Reads the i-th entry of a Vector of id strings as an int.
		return Integer.parseInt((String)((java.util.Vector)v).elementAt(i));
	}

	@Test
	public void browseAndDocument() throws Exception {
		importFile(SPEC);
		TestCaseManager tcm = TestCaseManager.getInstance(0);
		Project p = (Project)tcm.getProjects().elementAt(0);
		int t1 = child(firstModule(tcm).mSubTestCases, 0);
		// expandAll renders the whole project tree, so the step under T1 appears as a
		// TestCaseDetail link.
		String tree = (String)run(new ProjectList(), "function", "expandAll", "id", "" + p.mId).mCurrent.get("projectTable");
		assertTrue(tree, tree.contains("TestCaseDetail&id=" + child(tcm.getTestCase(t1).mSubTestCases, 0)));
		assertTrue(((String)mSession.get("breadCrumb")).length() > 0);
		assertTrue(run(new TestCaseDetail(), "id", "" + t1).mLongTerm.get("breadCrumb").toString().contains("ModuleDetail&id="));
		String raw = (String)run(new GenerateDocument(), "id", "" + p.mId, "type", "project", "exportWord", "1").mCurrent.get("RAW");
		// With exportWord set, the page returns a raw HTTP response typed as a Word document.
		assertTrue(raw.startsWith(HttpHandler.HTTP_OK + "Content-Type: application/msword") && raw.contains("Press add"));
		String html = (String)run(new GenerateDocument(), "id", "" + t1, "type", "testcase", "rowFormat", "1").mCurrent.get("REPORT");
		assertTrue(html.contains("Count 1"));
		// The unparseable id is echoed in the error message with its angle bracket HTML-escaped.
		assertEquals("Error finding id: x&lt;y", run(new ModuleDetail(), "id", "x<y").mCurrent.get("errorMessage"));
	}

	@Test
	public void testRunRecordsResultsThatOutlastARestart() throws Exception {
		importFile(SPEC);
		TestCaseManager tcm = TestCaseManager.getInstance(0);
		Module m = firstModule(tcm);
		int t1 = child(m.mSubTestCases, 0), t2 = child(m.mSubTestCases, 1), s1 = child(tcm.getTestCase(t1).mSubTestCases, 0);
		Request r = run(new EditTestRun(), "save", "1", "name", "Smoke", "mVersion", "2.1");
		int runId = Integer.parseInt((String)r.mCurrent.get("id"));
		// Activating stores the TestRun in the session, where later result pages find it.
		run(new TestRunDetail(), "id", "" + runId, "activate", "1");
		assertEquals(runId, ((TestRun)mSession.get("testrun")).mId);
		String table = (String)run(new ModuleDetail(), "id", "" + m.mId).mCurrent.get("testCaseTable");
		assertTrue(table, table.contains("name=\"TC" + t2 + "_Fail\"") && table.contains("name=\"bulkBlocked\""));
		// The bulk status is applied only to checked cases, here T2, together with the bulk
		// comment, and the flow returns to the module page.
		r = run(new SetTestResults(), "fromId", "" + m.mId, "bulkBlocked", "Blocked", "check" + t2, "on", "bulkComment", "later");
		assertEquals("selroria.fts.ModuleDetail", r.mCurrent.get("page"));
		// Failing S1 with "create" sends the user to a bug form prefilled with the step's action
		// and the run's version 2.1.
		r = run(new SetTestResults(), "fromId", "" + t1, "TC" + s1 + "_Fail", "Fail", "comment" + s1, "broken", "resultAction" + s1, "create");
		assertEquals("com.other.ModifyBug", r.mCurrent.get("page"));
		String form = (String)r.mCurrent.get("BUGDETAIL");
		assertTrue(form, form.contains("Press add") && form.contains("value=\"2.1\""));
		r = new Request(new Hashtable(), mSession);
		r.mCurrent.put("bugId", "7");
		// The hook left in the session links bug 7 to S1's result and sends the user back to the
		// test case page.
		assertTrue(((IHookable)mSession.remove("submitHook")).callHook(r));
		assertEquals("selroria.fts.TestCaseDetail", r.mCurrent.get("page"));
		TestRun tr = restart().getTestRun(runId);
		assertEquals("Blocked", tr.getTestResult(t2).mStatus);
		assertEquals("later", tr.getTestResult(t2).mComments);
		assertEquals("[7]", tr.getTestResult(s1).mBugIds.toString());
		assertEquals("2.1", tr.mBugFields.get("mVersion"));
		// The summary counts the single failed step.
		assertTrue(tr.getTestRunSummary().contains("Fail 1"));
	}

	@Test
	public void testerActivatesAndRecordsReadonlyMayNotActivateNoAccessGetsNoLink() throws Exception {
		importFile(SPEC);
		int t2 = child(firstModule(TestCaseManager.getInstance(0)).mSubTestCases, 1);
		mSession.remove("ADMIN");
		// A TESTER without ADMIN may still create and activate runs and record results.
		mSession.put("TESTSPEC_TYPE", TestCaseManager.TESTER);
		String id = (String)run(new EditTestRun(), "save", "1", "name", "Smoke").mCurrent.get("id");
		assertEquals("selroria.fts.TestRunDetail", run(new TestRunDetail(), "id", id, "activate", "1").mCurrent.get("page"));
		run(new SetTestResults(), "fromId", "" + t2, "TC" + t2 + "_Pass", "Pass", "resultAction" + t2, "update");
		assertEquals("Pass", TestCaseManager.getInstance(0).getTestRun(Integer.parseInt(id)).getTestResult(t2).mStatus);
		// One Pass is recorded for T2, and it is the only result the run holds.
		assertEquals(1, TestCaseManager.getInstance(0).getTestRun(Integer.parseInt(id)).mTestResults.size());
		assertTrue(run(new Default()).mCurrent.get("testSpecLink").toString().contains("ProjectList"));
		mSession.remove("testrun");
		mSession.put("TESTSPEC_TYPE", "READONLY");
		// A READONLY user's activation goes to the error page and leaves no testrun in the
		// session.
		assertEquals("com.other.error", run(new TestRunDetail(), "id", id, "activate", "1").mCurrent.get("page"));
		assertNull(mSession.get("testrun"));
		mSession.put("TESTSPEC_TYPE", TestCaseManager.NOACCESS);
		// With NOACCESS, the home page shows no test-spec link.
		assertEquals("", run(new Default()).mCurrent.get("testSpecLink"));
	}

	@Test
	public void accessRules() {
		Request r = new Request(new Hashtable(), new Hashtable());
		r.mLongTerm.put("TESTSPEC_TYPE", TestCaseManager.NOACCESS);
		// NOACCESS is refused and the request is switched to the error page.
		assertTrue(TestCaseManager.checkNoAccess(r));
		assertEquals("com.other.error", r.mCurrent.get("page"));
		r = new Request(new Hashtable(), new Hashtable());
		r.mLongTerm.put("TESTSPEC_TYPE", "READONLY");
		assertFalse(TestCaseManager.checkNoAccess(r));
		// READONLY passes the one-argument check but is refused when the second argument is true.
		assertTrue(TestCaseManager.checkNoAccess(r, true));
		r = new Request(new Hashtable(), new Hashtable());
		r.mLongTerm.put("TESTSPEC_TYPE", TestCaseManager.TESTER);
		r.mCurrent.put("page", "selroria.fts.EditTestRun");
		// Under the same check, a TESTER may open EditTestRun but not NewProject.
		assertFalse(TestCaseManager.checkNoAccess(r, true));
		r.mCurrent.put("page", "selroria.fts.NewProject");
		assertTrue(TestCaseManager.checkNoAccess(r, true));
		assertEquals("ADMIN", TestCaseManager.getTestSpecType(new Request(new Hashtable(), mSession)));
		// A session with ADMIN set reads as "ADMIN", and an empty request defaults to "READONLY".
		assertEquals("READONLY", TestCaseManager.getTestSpecType(new Request()));
		UserProfile up = new UserProfile(0);
		up.init("tess");
		up.mTestSpecType = "TESTER";
		ContextManager.getBugManager(0).addUserProfile(up);
		// The users table holds the password in Login's encrypted form, which the login compares
		// against.
		ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS).put("tess", Login.getEncryptedPassword("pw"));
		Request tester = new Request();
		tester.mCurrent.put("login", "tess");
		tester.mCurrent.put("password", "pw");
		// Login copies the profile's test-spec type into the session and builds a menu that
		// matches that role.
		new Login().process(tester);
		assertEquals("TESTER", tester.mLongTerm.get("TESTSPEC_TYPE"));
		String menu = (String)tester.mLongTerm.get("FTSMENU");
		assertTrue(menu.contains("EditTestRun") && !menu.contains("NewProject"));
		// The admin menu refuses a TESTER.
		new TSAdminMenu().process(tester);
		assertEquals("com.other.error", tester.mCurrent.get("page"));
	}
}
