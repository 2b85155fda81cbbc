/*
 * Drives the issue pages (SubmitBug, ModifyBug, MainMenu, BulkModifyBug, AdminField) by calling
 * them through TempData.run with a session map, with no HTTP server involved. setUp makes a
 * temporary data folder, adds an admin and a read-only user, and builds the admin's session. Tests
 * submit or edit issues, then check two things: the HTML the pages leave in the request's mCurrent
 * table, and the BugStruct the BugManager stores. Several tests call ContextManager.reset to
 * reload from disk, showing the saved values survive. The mail checks start an in-process SMTP
 * server and point context 0's mail settings at its port.
 */
package com.other;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** The issue pages run through their process with a signed-in user's session, in a temporary data folder. */
public class IssuePagesTest {

	/**
	 * Folder from TempData.create; tearDown passes it to TempData.remove, and the restart checks
	 * reload context 0 from its path.
	 */
	File mDir;
	/**
	 * Session that run hands to every page, so sort, filter and hook state carry from one call to
	 * the next. Tests replace it with session(...) to act as another user or to start from an
	 * empty session.
	 */
	Hashtable mSession;
	/**
	 * Bug manager for context 0, fetched after the folder is created. Tests that call
	 * ContextManager.reset fetch the manager again rather than keep using this one.
	 */
	BugManager mBm;
	/**
	 * Written by the hook from hook(): the bugId found in the request when SubmitBug or
	 * BulkModifyBug ran the hook.
	 */
	String mHookBugId;

	@Before
	public void setUp() throws Exception {
		// Runs before the bug manager and config are fetched, so both belong to the new temporary
		// folder.
		mDir = TempData.create("fitissues");
		mBm = ContextManager.getBugManager(0);
		Hashtable users = ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS);
		// Adds two users to context 0's users table: an admin, whose session is the default, and a
		// read-only user with an empty email, used to check what editing is refused.
		new AdminUsers().addUser(new Request(), users, "boss", "pw", "Boss", "boss@example.com", "admin", null, null, mBm);
		new AdminUsers().addUser(new Request(), users, "eve", "pw", "Eve", "", "readonly", null, null, mBm);
		mSession = session("boss");
	}

	@After
	public void tearDown() throws Exception {
		TempData.remove(mDir);
	}

	/**
	 * Gives the pages only what they read from a session: login, context 0, the VALIDSESSION flag
	 * and the user's profile. Because the map is new, it carries none of the filter, group or hook
	 * entries an earlier run left behind.
	 */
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
		// Every call uses whatever mSession holds at that moment, so assigning mSession switches
		// user for all later calls.
		return TempData.run(mSession, page, kv);
	}

	/** A local SMTP server, started, that the track's mail settings point at. */
	GreenMail startMail() {
		// dynamicPort lets GreenMail choose a free SMTP port; the chosen port is read back below
		// and written into the config.
		GreenMail mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {ServerSetup.SMTP}));
		mail.start();
		// The host and port go straight into context 0's MAIL_SERVER table, which the pages read
		// when they send mail; the port is stored as a string.
		ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("smtpHost", "localhost");
		ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("smtpPort", "" + mail.getSmtp().getPort());
		return mail;
	}

	Request add(String subject, String priority) {
		// id -1 submits a new issue, so issues are numbered 1, 2, 3 in order of these calls. The
		// description "about <subject>" is the text the search test later finds with "about".
		return run(new SubmitBug(), "id", "-1", "mSubject", subject, "mStatus", "Open", "mPriority", priority, "mDescription", "about " + subject);
	}

	void hook() {
		// The hook records the bug id and returns false. createViewEditAndRestart then asserts
		// that the key is gone from the session after the submit.
		mSession.put("submitHook", new IHookable() {
			public boolean callHook(Request req) {
				mHookBugId = (String)req.mCurrent.get("bugId");
				return false;
			}
		});
	}

	/**
	 * The rendered BUGTABLE HTML from MainMenu. Sort and filter parameters stay in the shared
	 * session, so each call builds on the previous one.
	 */
	String table(Object... kv) {
		return (String)run(new MainMenu(), kv).mCurrent.get("BUGTABLE");
	}

	@Test
	public void createViewEditAndRestart() throws Exception {
		// A user field with history on, saved through AdminField. Its changes appear in the
		// issue's trace fields under mId + 100.
		UserField colour = new UserField(0);
		colour.mName = "Colour";
		colour.mHistory = true;
		AdminField.saveField(mBm, colour, "", "Colour");
		hook();
		GreenMail mail = startMail();
		Request r;
		try {
			// Base of the link placed in the notification body; the expected link is this URL
			// followed by the CONTEXT, page and id query.
			ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).put("serverURL", "http://fit.example:9/");
			// New issue: priority 2, assigned to the admin, an extra notify address, a description
			// with HTML and a newline, and the Colour field set to blue.
			r = run(new SubmitBug(), "id", "-1", "mSubject", "Crash on save", "mStatus", "Open", "mPriority", "2", "mAssignedTo", "boss",
				"mNotifyList", "x@example.org", "mDescription", "It <b>crashes</b>\nalways", "field" + colour.mId, "blue");
			// Edits issue 1 to priority 1 with suppress on; this adds the second history entry
			// asserted below.
			run(new SubmitBug(), "id", "1", "mSubject", "Crash on save", "mPriority", "1", "suppress", "on");
			// Waits up to 5000 ms for two messages. The 300 ms sleep then gives a late third
			// message time to arrive before the exact count of 2 is checked.
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			Thread.sleep(300);
			assertEquals(2, mail.getReceivedMessages().length);
			assertEquals("Issue 1: Crash on save", mail.getReceivedMessages()[0].getSubject());
			assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("http://fit.example:9/?CONTEXT=0&page=com.other.ModifyBug&id=1"));
			assertNull(r.mCurrent.get("URLADD"));
		} finally {
			mail.stop();
		}
		// The hook ran with bug id "1", and SubmitBug removed it from the session after running
		// it.
		assertEquals("1", mHookBugId);
		assertNull(mSession.get("submitHook"));
		// A successful submit leaves the request pointing at ModifyBug for the saved issue.
		assertEquals("com.other.ModifyBug", r.mCurrent.get("page"));
		BugStruct b = mBm.getBug(1);
		assertEquals("Crash on save", b.mSubject);
		assertEquals("boss", b.mEnteredBy);
		assertEquals(1, b.mPriority);
		assertEquals("blue", b.getUserField(colour.mId));
		// One history entry per submit so far.
		assertEquals(2, b.mBugHistory.size());

		r = run(new ModifyBug(), "id", "1");
		String detail = (String)r.mCurrent.get("BUGDETAIL");
		assertTrue(detail.contains("value=\"Crash on save\"") && detail.contains("name=\"field" + colour.mId + "\" value=\"blue\""));
		// In HISTORY the description is HTML-escaped, and its newline becomes <br> followed by the
		// newline.
		assertTrue(((String)r.mCurrent.get("HISTORY")).contains("It &lt;b&gt;crashes&lt;/b&gt;<br>\nalways"));

		// Closes the issue, changes Colour to red and sets a due date. The reset that follows
		// reloads everything from the folder, proving these values were written to disk.
		run(new SubmitBug(), "id", "1", "mSubject", "Crash on save", "mStatus", "Closed", "mPriority", "1", "mDescription", "fixed",
			"field" + colour.mId, "red", "mRequestedDueDate", "02/03/2030", "suppress", "on");
		ContextManager.reset(mDir.getPath());
		b = ContextManager.getBugManager(0).getBug(1);
		assertEquals("Closed", b.mCurrentStatus);
		assertNotNull(b.mClosedDate);
		assertEquals("red", b.getUserField(colour.mId));
		// fixDateInput turns the stored due date back into the same text that was entered.
		assertEquals("02/03/2030", ModifyBug.fixDateInput(b.mRequestedDueDate, null));
		BugEntry last = (BugEntry)b.mBugHistory.lastElement();
		assertEquals("fixed", last.mDescription);
		// Trace fields are keyed by field number as a string: MainMenu.STATUS for status, mId +
		// 100 for a user field. Each value is "old -> new".
		assertEquals("Open -> Closed", last.mTraceFields.get("" + MainMenu.STATUS));
		assertEquals("blue -> red", last.mTraceFields.get("" + (colour.mId + 100)));
	}

	@Test
	public void listSortedAndFiltered() throws Exception {
		// Alpha has priority 3, Beta priority 1, and Gamma priority 2 but is closed.
		add("Alpha", "3");
		add("Beta", "1");
		run(new SubmitBug(), "id", "-1", "mSubject", "Gamma", "mStatus", "Closed", "mPriority", "2", "mDescription", "");
		// The first sort by priority gives Beta (1) before Alpha (3), and the default list hides
		// the closed Gamma.
		String t = table("sort", "" + MainMenu.PRIORITY);
		assertTrue(t.indexOf("Beta") < t.indexOf("Alpha") && !t.contains("Gamma"));
		// Asking for the same sort column again reverses the order: Alpha (3) now comes before
		// Beta (1).
		t = table("sort", "" + MainMenu.PRIORITY);
		assertTrue(t.indexOf("Alpha") < t.indexOf("Beta"));
		// The sort choice is also written to a per-user file in the data folder, named after the
		// user's mUid.
		assertTrue(new File(mDir, "b" + mBm.getUserProfile("boss").mUid + ".bc").exists());

		// "BET" matches Beta regardless of case. With closed issues hidden, the count is 1.
		assertEquals("1", run(new MainMenu(), "action", "setFilter", "mSearchString", "BET", "mHideClosed", "on").mCurrent.get("BUGCOUNT"));
		// An empty search without mHideClosed shows the closed Gamma. The reversed sort still
		// holds, so Gamma (2) comes before Beta (1).
		t = table("action", "setFilter", "mSearchString", "");
		assertTrue(t.indexOf("Gamma") < t.indexOf("Beta"));
		assertTrue(table("action", "clearFilter").contains("Alpha"));

		// In a fresh session the filter is gone but the reversed sort remains, read back from the
		// stored per-user state; Gamma is hidden again.
		mSession = session("boss");
		t = table();
		assertTrue(t.indexOf("Alpha") < t.indexOf("Beta") && !t.contains("Gamma"));

		// A group limited to project Web. A session carrying that group sees only the Webby issue,
		// so the count is 1.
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
		// Bulk edit with only the priority box checked, adding entries with empty descriptions.
		// The search for "about" still finds both issues, because it reads every history entry and
		// not only the latest.
		run(new BulkModifyBug(), "bug1", "on", "bug2", "on", "check" + MainMenu.PRIORITY, "on", "mPriority", "2", "mDescription", "", "suppress", "on", "bulkSave", "Save");
		assertEquals("2", run(new MainMenu(), "action", "setFilter", "mSearchString", "about", "mHideClosed", "on").mCurrent.get("BUGCOUNT"));
		// 6000 characters of padding push "zebra" deep into the description. After the reload,
		// both the search and the LASTDESCRIPTION column still reach it.
		char[] pad = new char[6000];
		java.util.Arrays.fill(pad, 'x');
		run(new SubmitBug(), "id", "-1", "mSubject", "Long", "mDescription", new String(pad) + " zebra", "suppress", "on");
		ContextManager.reset(mDir.getPath());
		mBm = ContextManager.getBugManager(0);
		mSession = session("boss");
		assertEquals("1", run(new MainMenu(), "action", "setFilter", "mSearchString", "zebra").mCurrent.get("BUGCOUNT"));
		// Issue 3 is the "Long" issue submitted above.
		assertTrue(MainMenu.plainValue(mBm.getBugFromBugTable(3), MainMenu.LASTDESCRIPTION, null, false).endsWith("zebra"));
	}

	@Test
	public void attachmentsListedByTheirNames() throws Exception {
		add("Alpha", "3");
		// The attachment is stored as bytes and then registered on issue 1. The detail page lists
		// it by its file name.
		AttachmentDescriptor a = new AttachmentDescriptor(1, "log.txt", "text/plain", "", "boss", "1.0", 0L, mBm);
		mBm.storeAttachment(a, "line".getBytes());
		mBm.addAttachment(a);
		assertTrue(((String)run(new ModifyBug(), "id", "1").mCurrent.get("BUGDETAIL")).contains(">log.txt<br>"));
	}

	/** Adds field key of type through AdminField, with the form's other values kv. */
	UserField field(String key, String type, String... kv) {
		// The caller's form values go first, then the fixed add-action pairs with key and type.
		// ADMIN in the session lets AdminField accept the form, and the new field is then looked
		// up by key.
		java.util.List<Object> all = new java.util.ArrayList<Object>(java.util.Arrays.asList((Object[])kv));
		all.addAll(java.util.Arrays.asList("action", "add", "add", "1", "key", key, "type", type));
		mSession.put("ADMIN", "1");
		run(new AdminField(), all.toArray());
		return mBm.getField(key);
	}

	/** The parameters of a multiple select named name: the hidden empty value, then values. */
	static Object[] multi(String name, String... values) {
		// The empty value is placed first in the vector, matching the hidden input the form sends
		// ahead of the selected options. INTERNALV:<name> carries the whole vector, while the
		// plain name carries "".
		Vector v = new Vector(java.util.Arrays.asList(values));
		v.insertElementAt("", 0);
		return new Object[] {name, "", "INTERNALV:" + name, v};
	}

	static Object[] join(Object[] a, Object... b) {
		// Copies a, then appends b after it, so multi(...) pairs can be followed by ordinary
		// name/value pairs.
		Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void fieldOptionsOnTheIssueForm() throws Exception {
		// Options b, a, c with alphabetical on are rendered as a, b, c.
		UserField tier = field("Tier", "2", "list", "b\na\nc", "alphabetical", "on");
		// addBlank puts an empty option before the users.
		UserField owner = field("Owner", "6", "addBlank", "on");
		UserField tags = field("Tags", "2", "list", "x\ny", "multiselect", "on");
		UserField notes = field("Notes", "3", "fullLine", "on");
		// commentField renders as a text area here. On the list-typed Pick below it renders as a
		// text input instead of a select.
		UserField why = field("Why", "3", "historyType", "commentField", "commentFieldHistory", "on");
		UserField pick = field("Pick", "2", "list", "p\nq", "historyType", "commentField");
		// Two decimal places: the entered 12.349 comes back as 12.35. Currency adds the locale's
		// symbol on the read-only view.
		UserField cost = field("Cost", "4", "decimalplaces", "2", "currency", "on");
		String form = (String)run(new ModifyBug()).mCurrent.get("BUGDETAIL");
		assertTrue(form.contains("<select name=\"field" + tier.mId + "\"><option value=\"a\">a</option>\n<option value=\"b\">"));
		assertTrue(form.contains("<select name=\"field" + owner.mId + "\"><option value=\"\"></option><option value=\"boss\""));
		assertTrue(form.contains("<input type=\"hidden\" name=\"field" + tags.mId + "\" value=\"\"><select name=\"field" + tags.mId + "\" multiple><option"));
		assertTrue(form.contains("<td class=\"in\" colspan=\"2\">Notes<br><textarea name=\"field" + notes.mId + "\""));
		assertTrue(form.contains("<textarea name=\"field" + why.mId + "\"") && form.contains("<input type=\"text\" name=\"field" + pick.mId + "\""));
		// Saves Tags as x and y along with the cost.
		run(new SubmitBug(), join(multi("field" + tags.mId, "x", "y"), "id", "-1", "mSubject", "Priced", "field" + cost.mId, "12.349"));
		assertTrue(((String)run(new ModifyBug(), "id", "1").mCurrent.get("BUGDETAIL")).contains("name=\"field" + cost.mId + "\" value=\"12.35\""));
		// The default locale is JVM-wide, so it is set to US only for the view that shows "$", and
		// restored in finally.
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.US);
		try {
			// The read-only user gets plain cells: the currency-formatted cost and the multiselect
			// values joined with ", ".
			mSession = session("eve");
			String view = (String)run(new ModifyBug(), "id", "1").mCurrent.get("BUGDETAIL");
			assertTrue(view.contains(">$12.35</td>") && view.contains(">x, y</td>"));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void fieldOptionsCheckedAndKeptOnSave() throws Exception {
		UserField hours = field("Hours", "4");
		UserField ticket = field("Ticket", "1", "uniqueValue", "on");
		UserField quiet = field("Quiet", "1", "historyType", "noHistory");
		UserField kept = field("Kept", "1", "historyType", "keepHistory");
		UserField seen = field("Seen", "1", "historyType", "historyOnly");
		UserField why = field("Why", "1", "historyType", "commentField");
		UserField tags = field("Tags", "2", "list", "x\ny\nz", "multiselect", "on");
		UserField owner = field("Owner", "6", "notifySelectedUser", "on");
		new AdminUsers().addUser(new Request(), ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS), "carl", "pw", "Carl", "carl@example.com", "normal", null, null, mBm);
		// A non-number in the Hours field is rejected, and the error names the field.
		assertEquals("<SUB sErrBadNumber>: Hours", run(new SubmitBug(), "id", "-1", "mSubject", "A", "field" + hours.mId, "two").mCurrent.get("errorMessage"));
		GreenMail mail = startMail();
		try {
			// The Owner field has notifySelectedUser on and names the newly added user, so that
			// user's address is the first recipient of the one message awaited.
			run(new SubmitBug(), join(multi("field" + tags.mId, "x", "z"), "id", "-1", "mSubject", "A", "field" + ticket.mId, "T-1",
				"field" + quiet.mId, "q1", "field" + kept.mId, "k1", "field" + owner.mId, "carl"));
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			assertEquals("carl@example.com", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
		// uniqueValue rejects a second T-1, and the message points at issue 1, which already holds
		// it.
		assertEquals("<SUB sErrUniqueValue>: Ticket (<SUB sBug> 1)", run(new SubmitBug(), "id", "-1", "mSubject", "B", "field" + ticket.mId, "T-1").mCurrent.get("errorMessage"));
		assertEquals(new Vector(java.util.Arrays.asList("x", "z")), mBm.getBug(1).getUserField(tags.mId));
		// multi with no values sends only the empty entry, clearing Tags. The same save also
		// changes each history-type field.
		run(new SubmitBug(), join(multi("field" + tags.mId), "id", "1", "mSubject", "A", "field" + ticket.mId, "T-1", "field" + quiet.mId, "q2",
			"field" + kept.mId, "k2", "field" + seen.mId, "s1", "field" + why.mId, "a note", "suppress", "on"));
		BugStruct b = mBm.getBug(1);
		BugEntry last = (BugEntry)b.mBugHistory.lastElement();
		// With noHistory, the value changes (asserted below) but no trace is recorded.
		assertNull(last.mTraceFields.get("" + (quiet.mId + 100)));
		assertEquals("k1 -> k2", last.mTraceFields.get("" + (kept.mId + 100)));
		// With historyOnly or commentField, the entered text goes only into the trace; the field
		// itself stays unset on the issue.
		assertEquals("s1", last.mTraceFields.get("" + (seen.mId + 100)));
		assertEquals("a note", last.mTraceFields.get("" + (why.mId + 100)));
		assertEquals("q2", b.getUserField(quiet.mId));
		assertNull(b.getUserField(seen.mId));
		assertNull(b.getUserField(why.mId));
		assertNull(b.getUserField(tags.mId));
	}

	@Test
	public void fieldOptionsInTheList() throws Exception {
		// cumulative adds a total row under the column; rightAlign and centreAlign become
		// text-align styles on the cells.
		UserField cost = field("Cost", "4", "decimalplaces", "2", "cumulative", "on", "rightAlign", "on");
		UserField tags = field("Tags", "2", "list", "x\ny\nz", "multiselect", "on", "centreAlign", "on");
		run(new SubmitBug(), join(multi("field" + tags.mId, "x", "z"), "id", "-1", "mSubject", "A", "field" + cost.mId, "1.5"));
		run(new SubmitBug(), join(multi("field" + tags.mId, "y"), "id", "-1", "mSubject", "B", "field" + cost.mId, "2.25"));
		String t = table();
		assertTrue(t.contains("<td style=\"text-align: right\">1.50</td><td style=\"text-align: center\">x, z</td>"));
		// The total row sums 1.5 + 2.25 = 3.75 with two decimals. Tags has no total, so its cell
		// is empty.
		assertTrue(t.contains("<tr><td><SUB sTotal></td>") && t.contains("<td style=\"text-align: right\">3.75</td><td style=\"text-align: center\"></td></tr>"));
		// Filtering Tags on z matches only issue A (x, z), giving a count of 1.
		Request r = run(new MainMenu(), join(multi("field" + tags.mId, "z"), "action", "setFilter"));
		assertEquals("1", r.mCurrent.get("BUGCOUNT"));
		// check<mId + 100> selects the Tags field for bulk edit. Both issues become y, z, so the
		// same z filter, still in the session, now counts 2.
		run(new BulkModifyBug(), join(multi("field" + tags.mId, "y", "z"), "bug1", "on", "bug2", "on", "check" + (tags.mId + 100), "on", "mDescription", "", "bulkSave", "Save"));
		assertEquals("2", run(new MainMenu(), "action", "setFilter").mCurrent.get("BUGCOUNT"));
		assertTrue(table().contains(">y, z</td>"));
	}

	@Test
	public void bulkEditTheCheckedIssues() throws Exception {
		add("Alpha", "3");
		add("Beta", "1");
		add("Delta", "1");
		// Without bulkSave, BulkModifyBug only renders the form, keeping the checked issues
		// checked and offering a checkbox per field.
		Request r = run(new BulkModifyBug(), "bug1", "on", "bug2", "on");
		assertTrue(((String)r.mCurrent.get("BUGTABLE")).contains("name=\"bug2\" checked"));
		assertTrue(((String)r.mCurrent.get("CHECKLIST")).contains("name=\"check" + MainMenu.STATUS + "\""));
		hook();
		// Only the status box is checked, so the new status and description apply but priority 5
		// is ignored. The hook last sees issue 2, and issue 3, not checked, stays Open.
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
		// A subject of only a space counts as missing. The form comes back on ModifyBug with the
		// typed description kept.
		Request r = run(new SubmitBug(), "id", "-1", "mSubject", " ", "mStatus", "Open", "mDescription", "typed text");
		assertEquals("<SUB sErrSubjectRequired>", r.mCurrent.get("errorMessage"));
		assertEquals("com.other.ModifyBug", r.mCurrent.get("page"));
		assertTrue(((String)r.mCurrent.get("BUGDETAIL")).contains(">typed text</textarea>"));
		r = run(new SubmitBug(), "id", "-1", "mSubject", "Late", "mRequestedDueDate", "13/45/2020");
		assertTrue(r.mCurrent.get("errorMessage").toString().startsWith("<SUB sErrBadDate>"));
		assertTrue(run(new SubmitBug(), "id", "-1", "mSubject", "Heavy", "mEstimatedHours", "lots").mCurrent.get("errorMessage").toString().startsWith("<SUB sErrBadNumber>"));
		// None of the three rejected submits stored an issue.
		assertTrue(mBm.getBugList().isEmpty());
		// Asking for an issue that does not exist leads to the error page.
		assertEquals("com.other.error", run(new ModifyBug(), "id", "7").mCurrent.get("page"));
		assertTrue(run(new BulkModifyBug(), "bulkSave", "Save").mCurrent.get("infoMessage").toString().contains("sErrNoBugsChecked"));
		// The read-only user is refused on submit and gets a form with no inputs.
		mSession = session("eve");
		assertEquals("com.other.error", run(new SubmitBug(), "id", "-1", "mSubject", "Mine").mCurrent.get("page"));
		assertFalse(((String)run(new ModifyBug()).mCurrent.get("BUGDETAIL")).contains("<input"));
		assertTrue(mBm.getBugList().isEmpty());

		// With false, escapeHTML escapes the plain <b> but keeps the FORCE_HTML content as HTML,
		// drops the FBTNOSUB markers and leaves SUB tags alone. fixDescription then turns the
		// newline into <br> plus newline.
		assertEquals("<SUB sBug>: &lt;b&gt; <A HREF=\"<SUB URLADD>&page=x\">y</A><br>\nz",
			ModifyBug.fixDescription(ModifyBug.escapeHTML("<SUB sBug>: <b> <FORCE_HTML><A HREF=\"<FBTNOSUB><SUB URLADD></FBTNOSUB>&page=x\">y</A></FORCE_HTML>\nz", null, false)));
		// With true, even SUB tags are escaped.
		assertEquals("&lt;SUB sBug&gt;", ModifyBug.escapeHTML("<SUB sBug>", null, true));
	}
}
