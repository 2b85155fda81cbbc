package com.other;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** W7: the issue pages run through their process with a signed-in user's session, in a temporary data folder. */
public class IssuePagesTest {

	File mDir;
	Hashtable mSession;
	BugManager mBm;
	String mHookBugId;

	@Before
	public void setUp() throws Exception {
		mDir = TempData.create("fitissues");
		mBm = ContextManager.getBugManager(0);
		Hashtable users = ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS);
		new AdminUsers().addUser(new Request(), users, "boss", "pw", "Boss", "boss@example.com", "admin", null, null, mBm);
		new AdminUsers().addUser(new Request(), users, "eve", "pw", "Eve", "", "readonly", null, null, mBm);
		mSession = session("boss");
	}

	@After
	public void tearDown() throws Exception {
		TempData.remove(mDir);
	}

	Hashtable session(String login) {
		Hashtable s = new Hashtable();
		s.put("login", login);
		s.put("CONTEXT", new Integer(0));
		s.put("VALIDSESSION", "1");
		s.put("userProfile", mBm.getUserProfile(login));
		return s;
	}

	/** Runs page with the parameters kv (name, value, ...) as the server does. */
	Request run(Action page, Object... kv) {
		return TempData.run(mSession, page, kv);
	}

	Request add(String subject, String priority) {
		return run(new SubmitBug(), "id", "-1", "mSubject", subject, "mStatus", "Open", "mPriority", priority, "mDescription", "about " + subject);
	}

	void hook() {
		mSession.put("submitHook", new IHookable() {
			public boolean callHook(Request req) {
				mHookBugId = (String)req.mCurrent.get("bugId");
				return false;
			}
		});
	}

	String table(Object... kv) {
		return (String)run(new MainMenu(), kv).mCurrent.get("BUGTABLE");
	}

	@Test
	public void createViewEditAndRestart() throws Exception {
		UserField colour = new UserField(0);
		colour.mName = "Colour";
		AdminField.saveField(mBm, colour, "", "Colour");
		hook();
		GreenMail mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {ServerSetup.SMTP}));
		mail.start();
		Request r;
		try {
			ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("smtpHost", "localhost");
			ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("smtpPort", "" + mail.getSmtp().getPort());
			ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("serverURL", "http://fit.example:9/");
			r = run(new SubmitBug(), "id", "-1", "mSubject", "Crash on save", "mStatus", "Open", "mPriority", "2", "mAssignedTo", "boss",
				"mNotifyList", "x@example.org", "mDescription", "It <b>crashes</b>\nalways", "field" + colour.mId, "blue");
			run(new SubmitBug(), "id", "1", "mSubject", "Crash on save", "mPriority", "1", "suppress", "on");
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			Thread.sleep(300);
			assertEquals(2, mail.getReceivedMessages().length);
			assertEquals("Issue 1: Crash on save", mail.getReceivedMessages()[0].getSubject());
			assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("http://fit.example:9/?CONTEXT=0&page=com.other.ModifyBug&id=1"));
			assertNull(r.mCurrent.get("URLADD"));
		} finally {
			mail.stop();
		}
		assertEquals("1", mHookBugId);
		assertNull(mSession.get("submitHook"));
		assertEquals("com.other.ModifyBug", r.mCurrent.get("page"));
		BugStruct b = mBm.getBug(1);
		assertEquals("Crash on save", b.mSubject);
		assertEquals("boss", b.mEnteredBy);
		assertEquals(1, b.mPriority);
		assertEquals("blue", b.getUserField(colour.mId));
		assertEquals(2, b.mBugHistory.size());

		r = run(new ModifyBug(), "id", "1");
		String detail = (String)r.mCurrent.get("BUGDETAIL");
		assertTrue(detail.contains("value=\"Crash on save\"") && detail.contains("name=\"field" + colour.mId + "\" value=\"blue\""));
		assertTrue(((String)r.mCurrent.get("HISTORY")).contains("It &lt;b&gt;crashes&lt;/b&gt;<br>\nalways"));

		run(new SubmitBug(), "id", "1", "mSubject", "Crash on save", "mStatus", "Closed", "mPriority", "1", "mDescription", "fixed",
			"field" + colour.mId, "red", "mRequestedDueDate", "02/03/2030", "suppress", "on");
		ContextManager.reset(mDir.getPath());
		b = ContextManager.getBugManager(0).getBug(1);
		assertEquals("Closed", b.mCurrentStatus);
		assertNotNull(b.mClosedDate);
		assertEquals("red", b.getUserField(colour.mId));
		assertEquals("02/03/2030", ModifyBug.fixDateInput(b.mRequestedDueDate, null));
		BugEntry last = (BugEntry)b.mBugHistory.lastElement();
		assertEquals("fixed", last.mDescription);
		assertEquals("Open -> Closed", last.mTraceFields.get("" + MainMenu.STATUS));
		assertEquals("blue -> red", last.mTraceFields.get("" + (colour.mId + 100)));
	}

	@Test
	public void listSortedAndFiltered() throws Exception {
		add("Alpha", "3");
		add("Beta", "1");
		run(new SubmitBug(), "id", "-1", "mSubject", "Gamma", "mStatus", "Closed", "mPriority", "2", "mDescription", "");
		String t = table("sort", "" + MainMenu.PRIORITY);
		assertTrue(t.indexOf("Beta") < t.indexOf("Alpha") && !t.contains("Gamma"));
		t = table("sort", "" + MainMenu.PRIORITY);
		assertTrue(t.indexOf("Alpha") < t.indexOf("Beta"));
		assertTrue(new File(mDir, "b" + mBm.getUserProfile("boss").mUid + ".bc").exists());

		assertEquals("1", run(new MainMenu(), "action", "setFilter", "mSearchString", "BET", "mHideClosed", "on").mCurrent.get("BUGCOUNT"));
		t = table("action", "setFilter", "mSearchString", "");
		assertTrue(t.indexOf("Gamma") < t.indexOf("Beta"));
		assertTrue(table("action", "clearFilter").contains("Alpha"));

		mSession = session("boss");
		t = table();
		assertTrue(t.indexOf("Alpha") < t.indexOf("Beta") && !t.contains("Gamma"));

		Group g = new Group();
		g.mGroupName = "web";
		g.mContextId = 0;
		g.mProjectList.addElement("Web");
		mBm.addGroup(g);
		run(new SubmitBug(), "id", "-1", "mSubject", "Webby", "mProject", "Web", "mDescription", "");
		mSession = session("boss");
		mSession.put("group", new java.util.Vector(java.util.Arrays.asList("web")));
		Request r = run(new MainMenu(), "sort", "" + MainMenu.SUBJECT);
		assertEquals("1", r.mCurrent.get("BUGCOUNT"));
		assertNull(r.mCurrent.get("CHECK_BYPASS"));
	}

	@Test
	public void searchAndDescriptionColumnsReadTheWholeHistory() throws Exception {
		add("Alpha", "3");
		add("Beta", "1");
		run(new BulkModifyBug(), "bug1", "on", "bug2", "on", "check" + MainMenu.PRIORITY, "on", "mPriority", "2", "mDescription", "", "suppress", "on", "bulkSave", "Save");
		assertEquals("2", run(new MainMenu(), "action", "setFilter", "mSearchString", "about", "mHideClosed", "on").mCurrent.get("BUGCOUNT"));
		char[] pad = new char[6000];
		java.util.Arrays.fill(pad, 'x');
		run(new SubmitBug(), "id", "-1", "mSubject", "Long", "mDescription", new String(pad) + " zebra", "suppress", "on");
		ContextManager.reset(mDir.getPath());
		mBm = ContextManager.getBugManager(0);
		mSession = session("boss");
		assertEquals("1", run(new MainMenu(), "action", "setFilter", "mSearchString", "zebra").mCurrent.get("BUGCOUNT"));
		assertTrue(MainMenu.plainValue(mBm.getBugFromBugTable(3), MainMenu.LASTDESCRIPTION, null, false).endsWith("zebra"));
	}

	@Test
	public void attachmentsListedByTheirNames() throws Exception {
		add("Alpha", "3");
		AttachmentDescriptor a = new AttachmentDescriptor(1, "log.txt", "text/plain", "", "boss", "1.0", 0L, mBm);
		mBm.storeAttachment(a, "line".getBytes());
		mBm.addAttachment(a);
		assertTrue(((String)run(new ModifyBug(), "id", "1").mCurrent.get("BUGDETAIL")).contains(">log.txt<br>"));
	}

	@Test
	public void bulkEditTheCheckedIssues() throws Exception {
		add("Alpha", "3");
		add("Beta", "1");
		add("Delta", "1");
		Request r = run(new BulkModifyBug(), "bug1", "on", "bug2", "on");
		assertTrue(((String)r.mCurrent.get("BUGTABLE")).contains("name=\"bug2\" checked"));
		assertTrue(((String)r.mCurrent.get("CHECKLIST")).contains("name=\"check" + MainMenu.STATUS + "\""));
		hook();
		r = run(new BulkModifyBug(), "bug1", "on", "bug2", "on", "check" + MainMenu.STATUS, "on", "mStatus", "In Progress",
			"mPriority", "5", "mDescription", "moved", "bulkSave", "Save");
		assertEquals("2", mHookBugId);
		for (int id = 1; id <= 2; id++) {
			BugStruct b = mBm.getBug(id);
			assertEquals("In Progress", b.mCurrentStatus);
			assertEquals("moved", ((BugEntry)b.mBugHistory.lastElement()).mDescription);
			assertTrue(b.mPriority != 5);
		}
		assertEquals("Open", mBm.getBug(3).mCurrentStatus);
	}

	@Test
	public void errorsLeaveTheIssueUnsaved() throws Exception {
		Request r = run(new SubmitBug(), "id", "-1", "mSubject", " ", "mStatus", "Open", "mDescription", "typed text");
		assertEquals("<SUB sErrSubjectRequired>", r.mCurrent.get("errorMessage"));
		assertEquals("com.other.ModifyBug", r.mCurrent.get("page"));
		assertTrue(((String)r.mCurrent.get("BUGDETAIL")).contains(">typed text</textarea>"));
		r = run(new SubmitBug(), "id", "-1", "mSubject", "Late", "mRequestedDueDate", "13/45/2020");
		assertTrue(r.mCurrent.get("errorMessage").toString().startsWith("<SUB sErrBadDate>"));
		assertTrue(run(new SubmitBug(), "id", "-1", "mSubject", "Heavy", "mEstimatedHours", "lots").mCurrent.get("errorMessage").toString().startsWith("<SUB sErrBadNumber>"));
		assertTrue(mBm.getBugList().isEmpty());
		assertEquals("com.other.error", run(new ModifyBug(), "id", "7").mCurrent.get("page"));
		assertTrue(run(new BulkModifyBug(), "bulkSave", "Save").mCurrent.get("infoMessage").toString().contains("sErrNoBugsChecked"));
		mSession = session("eve");
		assertEquals("com.other.error", run(new SubmitBug(), "id", "-1", "mSubject", "Mine").mCurrent.get("page"));
		assertFalse(((String)run(new ModifyBug()).mCurrent.get("BUGDETAIL")).contains("<input"));
		assertTrue(mBm.getBugList().isEmpty());

		assertEquals("<SUB sBug>: &lt;b&gt; <A HREF=\"<SUB URLADD>&page=x\">y</A><br>\nz",
			ModifyBug.fixDescription(ModifyBug.escapeHTML("<SUB sBug>: <b> <FORCE_HTML><A HREF=\"<FBTNOSUB><SUB URLADD></FBTNOSUB>&page=x\">y</A></FORCE_HTML>\nz", null, false)));
		assertEquals("&lt;SUB sBug&gt;", ModifyBug.escapeHTML("<SUB sBug>", null, true));
	}
}
