/*
 * Runs the admin pages (custom fields, users, system info, system message and unarchive) through
 * their process methods with an admin session, using TempData.run. setUp creates a temporary data
 * folder, adds an admin account to context 0 and fills the session with the keys the pages read:
 * login, ADMIN, CONTEXT, VALIDSESSION and userProfile. tearDown deletes the folder, so each test
 * starts from empty tables. The tests check the values each page puts in req.mCurrent and the
 * config tables and BugManager the page changes; removing "ADMIN" checks that the pages refuse
 * anyone else.
 */
package com.other;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** The admin pages run through their process with a signed-in admin's session, in a temporary data folder. */
public class AdminPagesTest {

	/**
	 * Temporary data folder for context 0, created before each test and removed after it.
	 */
	File mDir;
	/**
	 * Session shared by every run call, so a change such as removing "ADMIN" applies to every page
	 * run after it.
	 */
	Hashtable mSession;
	BugManager mBm;

	@Before
	public void setUp() throws Exception {
		mDir = TempData.create("fitadmin");
		mBm = ContextManager.getBugManager(0);
		// The admin is added directly through addUser rather than through the page, so the profile
		// stored in the session below already exists.
		new AdminUsers().addUser(new Request(), table(0, ConfigInfo.USERS), "boss", "pw", "Boss", "boss@example.com", "admin", null, null, mBm);
		mSession = new Hashtable();
		mSession.put("login", "boss");
		mSession.put("ADMIN", "1");
		mSession.put("CONTEXT", new Integer(0));
		mSession.put("VALIDSESSION", "1");
		mSession.put("userProfile", mBm.getUserProfile("boss"));
	}

	@After
	public void tearDown() throws Exception {
		TempData.remove(mDir);
	}

	static Hashtable table(int ctx, String name) {
		return ContextManager.getConfigInfo(ctx).getHashtable(name);
	}

	/** Runs page with the parameters kv (name, value, ...) as the server does. */
	Request run(Action page, Object... kv) {
		return TempData.run(mSession, page, kv);
	}

	/**
	 * Builds an add post of eight fixed values followed by the extra pairs. field("Due", "5")
	 * posts action=add, add=1, key=Due, type=5 and returns the page's "existing" listing.
	 */
	String field(String name, String type, Object... more) {
		Object[] all = new Object[8 + more.length];
		System.arraycopy(new Object[] {"action", "add", "add", "1", "key", name, "type", type}, 0, all, 0, 8);
		System.arraycopy(more, 0, all, 8, more.length);
		return (String)run(new AdminField(), all).mCurrent.get("existing");
	}

	/**
	 * The field order table is keyed by the field id plus 100, as the checks below use it.
	 */
	Hashtable order() {
		return table(0, ConfigInfo.FIELDORDER);
	}

	@Test
	public void fieldsAddEachTypeEditRenameDeleteSort() throws Exception {
		// Each call adds one field, so the eight calls lead to the count of 8 checked below.
		field("Size", "1");
		field("Cost", "4", "decimalplaces", "2", "currency", "on");
		field("Due", "5");
		field("Colour", "2", "list", "red\r\nblue");
		field("Owner", "6", "notifySelectedUser", "on");
		field("Parent", "9", "parentTrack", "0", "parentFieldDisplay", "1 2", "parentFieldAttributes", "w=10");
		field("Child", "10", "childTrack", "0", "childFieldDisplay", "");
		String existing = field("Total", "11", "customClass", "com.other.FormulaCustomUserField", "customClassFormula", "1+2");
		assertTrue(existing.contains("Total") && existing.contains("Size"));
		assertEquals(8, table(0, ConfigInfo.FIELDS).size());
		UserField cost = mBm.getField("Cost"), colour = mBm.getField("Colour"), total = mBm.getField("Total");
		assertEquals(2, cost.mDecimalPlaces);
		assertTrue(cost.mCurrency);
		// The list is posted as CRLF-separated text, and each entry is stored under itself as its
		// key.
		assertEquals("blue", colour.mList.get("blue"));
		assertEquals("1+2", total.mCustomClassFormula);
		assertEquals(new Vector(java.util.Arrays.asList("1", "2")), mBm.getField("Parent").mOtherTrackFields);
		assertEquals("10", ((Hashtable)mBm.getField("Parent").mOtherTrackAttributes).get("w"));
		// An empty childFieldDisplay still leaves the Child field with the display fields "1 2 3 4
		// 5 6".
		assertEquals("1 2 3 4 5 6", Util.vector2String((Vector)mBm.getField("Child").mOtherTrackFields));
		assertTrue(order().containsKey("" + (total.mId + 100)));
		assertNotSame(cost.mId, total.mId);

		// Adding a name that already exists is refused, and the existing field keeps its type 4
		// instead of taking the posted type 1.
		assertEquals("<SUB sCustomFieldExists>", run(new AdminField(), "action", "add", "add", "1", "key", "Cost", "type", "1").mCurrent.get("errorMessage"));
		assertEquals(4, mBm.getField("Cost").mType);

		// Edit loads the field into the form markers, so the next add post with a different key
		// renames that field rather than creating a new one.
		Request edit = run(new AdminField(), "action", "edit", "key", "Cost");
		assertEquals("CHECKED", edit.mCurrent.get("TYPE4SELECTED"));
		assertEquals("CHECKED", edit.mCurrent.get("CURRENCY_CHECKED"));
		// After the rename, Cost's key is gone and the same UserField object sits under Price.
		// Posting again without centreAlign clears the flag, so an unchecked box counts as off.
		field("Price", "4", "centreAlign", "on");
		assertNull(table(0, ConfigInfo.FIELDS).get("Cost"));
		assertSame(cost, mBm.getField("Price"));
		assertTrue(cost.mCentreAlign);
		run(new AdminField(), "action", "edit", "key", "Price");
		field("Price", "4");
		assertFalse(cost.mCentreAlign);
		assertEquals("Price", order().get("" + (cost.mId + 100)));

		// Deleting removes both the field and its order entry.
		run(new AdminField(), "action", "delete", "category", "fields", "key", "Price");
		assertNull(table(0, ConfigInfo.FIELDS).get("Price"));
		assertFalse(order().containsKey("" + (cost.mId + 100)));

		// Seven fields remain (Size, Due, Colour, Owner, Parent, Child, Total). Moving Total up
		// takes it from index 6 to index 5 of the load order.
		Request sort = run(new AdminField(), "action", "sort", "sortorder", "2");
		assertEquals("checked", sort.mCurrent.get("sort2checked"));
		assertEquals(2, ((DropdownHashtable)table(0, ConfigInfo.FIELDS)).getSortOrder());
		run(new AdminField(), "action", "moveup", "key", "Total");
		assertEquals("Total", ((DropdownHashtable)table(0, ConfigInfo.FIELDS)).getLoadOrder().elementAt(5));

		// Without ADMIN, both admin pages send the user to the error page.
		mSession.remove("ADMIN");
		assertEquals("com.other.error", run(new AdminField()).mCurrent.get("page"));
		assertEquals("com.other.error", run(new AdminUsers()).mCurrent.get("page"));
	}

	@Test
	public void usersLicenceRefusesAddCsvUploadDeleteOtherTracks() throws Exception {
		// With the admin already counted, a new user exceeds the licence limit. The user is not
		// stored, but the page still lists the existing users and its options.
		Request add = run(new AdminUsers(), "action", "add", "add", "1", "key", "ann", "value", "a", "confirm", "a");
		assertTrue(add.mCurrent.get("errorString").toString().contains("exceeds the limit for your license"));
		assertNull(table(0, ConfigInfo.USERS).get("ann"));
		assertTrue(add.mCurrent.get("existing").toString().contains("boss"));
		assertNotNull(add.mCurrent.get("userTypeOptions"));

		// CSV columns are login, password, name, email and type. The stored value is the encrypted
		// password, two separators and the type.
		Request csv = run(new AdminUsers(), "upload", "bob,pw,Bob,bob@example.com,normal,,\ncy,pw,Cy,cy@example.com,admin,,boss\n", "uploadFilename", "u.csv");
		assertEquals(Login.getEncryptedPassword("pw") + "||admin", table(0, ConfigInfo.USERS).get("cy"));
		assertEquals("bob@example.com", mBm.getUserProfile("bob").es1.recipient);
		assertTrue(csv.mCurrent.get("existing").toString().contains("Bob"));
		// A row with too few columns is reported with its text, and a file not named .csv is
		// refused with a message that mentions CSV.
		Request shortRow = run(new AdminUsers(), "upload", "dan,pw,Dan\n", "uploadFilename", "u.csv");
		assertEquals("3 : Not enough columns! dan,pw,Dan", shortRow.mCurrent.get("errorMessage"));
		assertTrue(run(new AdminUsers(), "upload", "x", "uploadFilename", "u.txt").mCurrent.get("errorMessage").toString().contains("CSV"));

		// The last admin cannot be deleted; the account stays and the page reports an error.
		run(new AdminUsers(), "action", "delete", "category", "users", "key", "bob");
		assertNull(table(0, ConfigInfo.USERS).get("bob"));
		assertNull(mBm.getUserProfile("bob"));
		run(new AdminUsers(), "action", "delete", "category", "users", "key", "cy");
		Request last = run(new AdminUsers(), "action", "delete", "category", "users", "key", "boss");
		assertEquals("<SUB sCreateAdminBeforeDeleteError>", last.mCurrent.get("errorString"));
		assertNotNull(table(0, ConfigInfo.USERS).get("boss"));

		// Context 1 gets its own data folder and users, so the users page lists other contexts'
		// users as "context:login" values.
		new File(mDir, "data1").mkdir();
		BugManager bm1 = ContextManager.getBugManager(1);
		new AdminUsers().addUser(new Request(), table(1, ConfigInfo.USERS), "boss", "pw", "", "", "admin", null, null, bm1);
		new AdminUsers().addUser(new Request(), table(1, ConfigInfo.USERS), "eve", "pw", "", "", "normal", null, null, bm1);
		Request page = run(new AdminUsers());
		assertTrue(page.mCurrent.get("otherContextUsers").toString().contains("value=\"1:eve\""));
		assertTrue(page.mCurrent.get("contextOptionsUserAdmin").toString().contains("value=\"1\""));
		assertNotNull(run(new AdminUsers(), "action", "importFromOtherContext").mCurrent.get("existing"));
		// Importing a user from context 1 and adding a user to several contexts both hit the
		// licence limit, and neither account appears afterwards.
		Request imp = run(new AdminUsers(), "action", "importFromOtherContext", "addUserFromContext", "1:eve");
		assertTrue(imp.mCurrent.get("errorString").toString().contains("exceeds the limit"));
		Request tracks = run(new AdminUsers(), "action", "add", "add", "1", "key", "fay", "value", "a", "confirm", "a", "contextsToAddTo", "1");
		assertTrue(tracks.mCurrent.get("errorString").toString().contains("exceeds the limit"));
		assertNull(table(0, ConfigInfo.USERS).get("eve"));
		assertNull(table(1, ConfigInfo.USERS).get("fay"));
	}

	@Test
	public void sysInfoShowsPropertiesSessionsCountsNoLicence() {
		// Setting a recent request time makes the session table list the admin.
		mBm.getUserProfile("boss").mLastRequestDate = System.currentTimeMillis();
		Request r = run(new SysInfo(), "refreshLicense", "1");
		assertTrue(r.mCurrent.get("CommonProperties").toString().contains("java.version="));
		assertTrue(r.mCurrent.get("sessionTable").toString().contains("boss: "));
		String info = r.mCurrent.get("additionalGeneralInfo").toString();
		assertTrue(info.contains("<SUB sSysInfoTotalUsers>:</b> </td><td>1<") && info.contains("Boss"));
		assertNull(r.mCurrent.get("registeredInfo"));
	}

	@Test
	public void systemMessageMailsUsersAndAddresses() throws Exception {
		// With no SMTP host set, the page reports the missing server and does not try to send.
		assertEquals("<SUB sNoSMTPServer>", run(new SystemMessage(), "message", "Hi", "mNotifyList", "boss").mCurrent.get("resultString"));
		// Binding port 0 picks a free port. The socket is closed before GreenMail binds that port.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		GreenMail mail = new GreenMail(new ServerSetup(free.getLocalPort(), "localhost", "smtp"));
		free.close();
		mail.start();
		try {
			Hashtable settings = table(0, ConfigInfo.MAIL_SERVER);
			settings.put("smtpHost", "localhost");
			settings.put("smtpPort", "" + mail.getSmtp().getPort());
			// One login and one plain address make two messages. The result lists the address
			// first and then the login's email, and the newline becomes "<br>" in the HTML body.
			Request r = run(new SystemMessage(), "message", "Hi\nall", "mNotifyList", "boss,x@example.org");
			assertTrue(r.mCurrent.get("resultString").toString().contains("Message sent to: x@example.org,boss@example.com"));
			assertTrue(mail.waitForIncomingEmail(5000, 2));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(2, got.length);
			assertTrue(got[0].getContentType().startsWith("text/html"));
			assertTrue(got[0].getContent().toString().contains("Hi<br>"));
		} finally {
			mail.stop();
		}
		// Without ADMIN, the system message page goes to the error page.
		mSession.remove("ADMIN");
		assertEquals("com.other.error", run(new SystemMessage()).mCurrent.get("page"));
	}

	@Test
	public void unarchiveListsUnarchivesAndDeletes() throws Exception {
		// An empty archive shows only the "no archived" marker.
		assertEquals("<SUB sNoArchived>", run(new Unarchive()).mCurrent.get("BUGTABLE"));
		long[] ids = new long[2];
		// The ids are saved because the unarchive and delete posts name their checkboxes "bug" +
		// id.
		for (int i = 0; i < 2; i++) {
			BugStruct b = new BugStruct(0);
			b.mSubject = "Issue " + i;
			mBm.storeBug(b);
			ids[i] = b.mId;
			mBm.archiveBug(b.mId);
		}
		assertTrue(run(new Unarchive()).mCurrent.get("BUGTABLE").toString().contains("Issue 1"));
		// The first issue comes back into the bug table. Deleting the second leaves the archive
		// empty again.
		Request un = run(new Unarchive(), "unarchive", "1", "bug" + ids[0], "on");
		assertTrue(un.mCurrent.get("unarchivedString").toString().startsWith("<SUB sUnarchivedBugs>: <SUB sBug> "));
		assertNotNull(mBm.getBugFromBugTable(ids[0]));
		Request del = run(new Unarchive(), "delete", "1", "bug" + ids[1], "on");
		assertTrue(del.mCurrent.get("unarchivedString").toString().startsWith("<SUB sDeletedBugs>: "));
		assertEquals("<SUB sNoArchived>", del.mCurrent.get("BUGTABLE"));
	}
}
