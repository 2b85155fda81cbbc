/*
 * Checks that what a BugManager stores survives a reload. Each test writes users, groups, mail
 * rules, fields, bugs, attachments, filters or reports through a BugManager. It then calls
 * restart, which resets ContextManager on the same temporary folder and returns a freshly built
 * BugManager, and compares the reloaded objects with the originals, often through
 * FileHelper.encodeFields. setUp creates the folder and seeds the users table before the first
 * BugManager exists, and tearDown removes it. Tests call WriteJob.waitFor(null) before reading
 * files directly, so that queued writes have landed.
 */
package com.other;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What BugManager keeps is in the context's folder and back after a restart (a new BugManager). */
public class StorageTest {

	/**
	 * Context 0's data folder from setUp on; tests that use contexts 1 or 2 create data1 or data2
	 * inside it.
	 */
	File mDir;
	/**
	 * Built in setUp; tests that restart go on with the BugManager that restart returns instead.
	 */
	BugManager mBm;

	@Before
	public void setUp() throws Exception {
		mDir = TempData.create("fitstorage");
		// The users table is filled before restart(0), so the BugManager built there starts with
		// "ann" as a known user.
		table(0, ConfigInfo.USERS, "ann");
		mBm = restart(0);
	}

	@After
	public void tearDown() {
		// Cleared here as well, so a value set during the duplicate-check test cannot carry into
		// the next test.
		ServerConstants.DUPLICATECHECK = false;
		TempData.remove(mDir);
	}

	/** Makes key the only entry of the table. */
	static void table(int ctx, String name, String key) throws Exception {
		// Each entry maps the key to itself, the form the config tables use here.
		Hashtable t = new DropdownHashtable();
		t.put(key, key);
		ContextManager.getConfigInfo(ctx).updateHashtable(name, t);
	}

	BugManager restart(int ctx) {
		// Drops every in-memory context and points context 0 at mDir again, so getBugManager
		// rebuilds everything from the files.
		ContextManager.reset(mDir.getPath());
		return ContextManager.getBugManager(ctx);
	}

	static String fields(Object o) {
		// Two objects count as equal here when their encoded fields match, even though the
		// reloaded one is a different instance.
		return FileHelper.encodeFields(o);
	}

	@Test
	public void everyKindComesBackAfterRestart() throws Exception {
		UserProfile up = new UserProfile(0);
		up.init("ann");
		// A non-ASCII letter checks that the user file keeps characters outside ASCII.
		up.mUserTag = "Ann \u0141ee";
		up.addToGroup("Devs");
		up.es1.recipient = "ann@example.com";
		up.mMenu.addElement("105");
		up.mTestSpecType = "TESTER";
		mBm.storeUser(up);

		Group g = new Group();
		g.mContextId = 0;
		g.mGroupName = "Devs";
		g.mProjectList.addElement("P1");
		g.mFilter = new FilterStruct(0);
		g.mFilter.mProject.addElement("P1");
		// An empty Vector under a user-field key checks that empty values in a filter reload as
		// well.
		g.mFilter.mUserFields.put("3", new Vector());
		g.mReadonly = true;
		g.mParentId = 4;
		g.mTestSpecProjectList.addElement("TS NormalBulkUpdate");
		mBm.storeGroup(g);

		MailRule mr = new MailRule(0);
		mr.mRuleName = "r1";
		// A regular expression with anchors and an escaped backslash must come back character for
		// character.
		mr.mExpression = "^Id: (\\d+)$";
		mr.mAssignedTo.addElement("ann");
		mBm.storeMailRule(mr);
		// A second rule with no other settings must get its own id, which is checked after the
		// restart.
		MailRule mr2 = new MailRule(0);
		mr2.mRuleName = "r2";
		mBm.storeMailRule(mr2);

		UserField f = new UserField(0);
		f.mName = "Size";
		f.mType = 2;
		f.mList.put("S", "S");
		// A value holding a comma and a space checks that list separators inside values survive,
		// and that load order is kept.
		f.mList.put("M, big", "M, big");
		f.mOtherTrackFields = new Vector();
		mBm.mFldStorageHelper.storeFld(f);

		BugStruct b = new BugStruct(0);
		// Mixes a newline, punctuation, a backslash and a non-ASCII sign, so the subject's round
		// trip covers escaping in both the bug file and the bug table.
		b.mSubject = "Two\nlines, = ] } \\ \u20ac";
		b.mProject = "P1";
		b.mEstimatedHours = 2.5;
		BugStruct.setUserField(b.mUserFields, f, "M, big");
		Vector rows = new Vector();
		Hashtable row = new Hashtable();
		row.put("1", "x");
		rows.addElement(row);
		// A table-type value keyed by the Integer 7: a Vector of row Hashtables, read back through
		// getUserField(7).
		b.mUserFields.put(new Integer(7), rows);
		b.addBugEntry(new BugEntry("ann", "Open", "ann", "first"));
		b.addBugEntry(new BugEntry("ann", "", "bob", "second"));
		mBm.storeBug(b);
		// storeBug leaves mBugHistory null. The next addBugEntry still works, and the reload
		// yields all three entries.
		assertNull(b.mBugHistory);
		// The entries are Open/ann, ""/bob and Closed/"". After reloading, the status is Closed
		// and the assignee is bob, so an empty value keeps the earlier one.
		b.addBugEntry(new BugEntry("bob", "Closed", "", "third"));
		mBm.storeBug(b);

		// a is version 2.0 and v is version 1.0 of the same file name; v's content is kept beside
		// a's.
		AttachmentDescriptor a = new AttachmentDescriptor(b.mId, "a.txt", "text/plain", "", "ann", "2.0", 0L, mBm);
		mBm.storeAttachment(a, "hello");
		mBm.addAttachment(a);
		AttachmentDescriptor v = new AttachmentDescriptor(b.mId, "a.txt", "text/plain", "", "ann", "1.0", 0L, mBm);
		mBm.storeAttachmentVersion(a, v, "old");
		AttachmentFolder fol = new AttachmentFolder(0);
		fol.mBugId = b.mId;
		fol.mName = "docs";
		mBm.storeAttachmentFolder(fol);

		// Everything below reads through the rebuilt BugManager, not mBm.
		BugManager bm = restart(0);
		assertEquals(fields(up), fields(bm.getUserProfile("ann")));
		assertEquals(up.mUid, bm.getUserProfile("ann").mUid);
		Group g2 = bm.getGroup("Devs");
		assertEquals(g.encodeGroupInfo(), g2.encodeGroupInfo());
		assertEquals(4, g2.mParentId);
		assertEquals("[TS NormalBulkUpdate]", g2.mTestSpecProjectList.toString());
		assertEquals(mr.toString(), bm.getMailRule("r1").toString());
		assertTrue(mr.mId != mr2.mId);
		assertEquals(mr2.toString(), bm.getMailRule("r2").toString());
		assertEquals(fields(f), fields(bm.getField("Size")));
		// getLoadOrder gives insertion order, S before "M, big", even though the key holds a
		// comma.
		assertEquals("[S, M, big]", bm.getField(f.mId).mList.getLoadOrder().toString());

		BugStruct b2 = bm.loadBug(b.mId);
		assertEquals(fields(b), fields(b2));
		// The bug table entry must carry the same subject as the full loaded bug.
		assertEquals(b.mSubject, bm.getBugFromBugTable(b.mId).mSubject);
		assertEquals("Closed", b2.mCurrentStatus);
		assertEquals("bob", b2.mCurrentAssignedTo);
		assertEquals(3, b2.mBugHistory.size());
		assertEquals("third", ((BugEntry) b2.mBugHistory.elementAt(2)).mDescription);
		assertEquals("M, big", b2.getUserField(f.mId));
		assertEquals("x", ((Hashtable) ((Vector) b2.getUserField(7)).elementAt(0)).get("1"));

		AttachmentDescriptor a2 = (AttachmentDescriptor) bm.getAttachments(b.mId).elementAt(0);
		assertEquals(fields(a), fields(a2));
		assertEquals("hello", bm.getAttachmentContent(a2));
		Hashtable versions = bm.getAttachmentVersionList(a2);
		// The version list is keyed by each version's attachment file name.
		AttachmentDescriptor v2 = (AttachmentDescriptor) versions.get(v.mAttachmentFilename);
		assertEquals("old", bm.getAttachmentVersionContent(a2, v2));
		// Swapping makes the stored old content current and gives a2 the version label 1.0.
		bm.swapAttachmentVersion(a2, v2);
		assertEquals("old", bm.getAttachmentContent(a2));
		assertEquals("1.0", a2.mVersion);
		// The folder tree is built from the attachment list. "docs" becomes a child folder, and
		// the attachment, which has no folder, sits at the root.
		AttachmentFolder root = bm.getAttachmentFolderRoot(b.mId, bm.getAttachments(b.mId));
		assertEquals("docs", ((AttachmentFolder) root.mFolderList.elementAt(0)).mName);
		assertEquals(a2, root.mAttachmentList.elementAt(0));
	}

	@Test
	public void archiveUnarchiveAndDelete() throws Exception {
		BugStruct b = new BugStruct(0);
		b.mSubject = "old one";
		b.addBugEntry(new BugEntry("ann", "Open", "ann", "text"));
		mBm.storeBug(b);
		AttachmentDescriptor a = new AttachmentDescriptor(b.mId, "a.txt", "text/plain", "", "ann", "1.0", 0L, mBm);
		mBm.storeAttachment(a, "data");
		mBm.addAttachment(a);
		mBm.archiveBug(b.mId);
		// Archiving removes the bug from the bug table and its attachments from the bug's list at
		// once, before any restart.
		assertNull(mBm.getBugFromBugTable(b.mId));
		assertEquals(0, mBm.getAttachments(b.mId).size());

		BugManager bm = restart(0);
		assertNull(bm.getBugFromBugTable(b.mId));
		assertNull(bm.getAttachment(a.mAttachmentFilename));
		assertEquals("old one", ((BugStruct) bm.getArchivedBugs().elementAt(0)).mSubject);
		Request req = new Request();
		req.mLongTerm.put("login", "ann");
		bm.unarchiveBug(req, b.mId);
		// The first unarchive's writes are waited for. The second call must then throw, because
		// the bug is no longer archived.
		WriteJob.waitFor(null);
		try {
			bm.unarchiveBug(req, b.mId);
			fail("unarchived twice");
		} catch (Exception sentAgain) {
		}

		bm = restart(0);
		// The single stored entry has become two across the archive and unarchive.
		assertEquals(2, bm.loadBug(b.mId).mBugHistory.size());
		assertEquals("data", bm.getAttachmentContent(bm.getAttachment(a.mAttachmentFilename)));
		assertEquals(0, bm.getArchivedBugs().size());
		bm.archiveBug(b.mId);
		assertEquals("old one", bm.deleteArchivedBug(req, b.mId).mSubject);
		assertEquals(0, bm.getArchivedBugs().size());
		// Deleting the archived bug removes its .old file and both attachment files.
		assertFalse(new File(mDir, "b" + b.mId + ".old").exists());
		assertFalse(new File(mDir, a.mAttachmentFilename).exists());
		assertFalse(new File(mDir, a.mAttachmentFilename + ".dat").exists());
	}

	/** System items leave the by-name index on delete; resetStorage reloads each kind (reports too); contexts use their own folder. */
	@Test
	public void registriesAndContexts() throws Exception {
		FilterStruct fs = new FilterStruct(0);
		fs.mFilterName = "mine";
		fs.mFilterOwner = "ann";
		fs.mSystemFilter = true;
		mBm.storeFlt(fs);
		mBm.addFilter(fs);
		// A system filter is found by name for another user, here bob.
		assertSame(fs, mBm.getSystemFilter("bob", "mine"));
		mBm.deleteFilter(fs.mFilterId);
		assertNull(mBm.getSystemFilter("bob", "mine"));

		ReportStruct rs = new ReportStruct();
		rs.mReportName = "weekly";
		mBm.storeRep(rs);
		// After disableEntireDB, the stored report is found again, while the deleted filter stays
		// gone.
		mBm.disableEntireDB();
		assertEquals("weekly", mBm.getReport(rs.mReportId).mReportName);
		assertNull(mBm.getFilter(fs.mFilterId));

		// The data2 folder is created before context 2's BugManager, so that context has its own
		// folder.
		new File(mDir, "data2").mkdir();
		table(2, ConfigInfo.USERS, "cy");
		BugManager bm2 = ContextManager.getBugManager(2);
		// Building context 2 writes its mail-rule counter, starting at 1.
		assertEquals("1", new String(Files.readAllBytes(new File(mDir, "data2/MRuleCount").toPath())));
		MailRule mr = new MailRule(2);
		mr.mRuleName = "two";
		bm2.storeMailRule(mr);
		BugStruct b = new BugStruct(2);
		bm2.storeBug(b);
		WriteJob.waitFor(null);
		assertTrue(new File(mDir, "data2/mr1.rul").exists());
		assertTrue(new File(mDir, "data2/b1.bug").exists());
		// Context 2's bug goes only to data2, not to context 0's folder.
		assertFalse(new File(mDir, "b1.bug").exists());
		assertEquals(1, restart(2).getBugList().size());
	}

	@Test(timeout = 30000)
	public void writePoolRunsEveryJobAndKeepsTheNewest() throws Exception {
		for (int i = 0; i < 2000; i++) {
			FileHelper.writeFile(new File(mDir, "w" + (i % 3)), ("" + i).getBytes());
		}
		WriteJob.waitFor(null);
		for (int i = 1997; i < 2000; i++) {
			assertEquals("" + i, new String(Files.readAllBytes(new File(mDir, "w" + (i % 3)).toPath())));
		}
	}

	@Test
	public void testBugGeneratorAndDuplicateCheck() throws Exception {
		// Single-entry status and project tables give the generator one choice each, so bug 12 is
		// expected to carry P1.
		table(0, ConfigInfo.STATUS, "Open");
		table(0, ConfigInfo.PROJECT, "P1");
		TestBugGenerator.main(new String[] {"12"});
		BugManager bm = restart(0);
		assertEquals(12, bm.getBugList().size());
		assertEquals("P1", bm.getBugFromBugTable(12).mProject);

		UserProfile up = new UserProfile(0);
		up.init("ann");
		bm.storeUser(up);
		// A copy of ann's user file under uid 9 makes two profiles for one login. The check keeps
		// 9 and moves the original to Trash.
		Files.copy(new File(mDir, "U" + up.mUid + ".use").toPath(), new File(mDir, "U9.use").toPath());
		new File(mDir, "data1").mkdir();
		Group g = new Group();
		g.mGroupName = "Devs";
		for (int i = 0; i < 2; i++) {
			// The id is reset before each store, so the same group is saved twice in context 1
			// with ids 1 and 2.
			g.mGroupId = -1;
			GroupFileHelper.getInstance(ContextManager.getBugManager(1)).storeGroup(g);
		}
		WriteJob.waitFor(null);
		// Resets before the check, so DuplicateCheck.main reads the state from the files.
		ContextManager.reset(mDir.getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured because the check reports each duplicate there.
		System.setOut(new PrintStream(buf));
		try {
			DuplicateCheck.main(new String[0]);
		} finally {
			System.setOut(out);
			ServerConstants.DUPLICATECHECK = false;
		}
		String s = buf.toString();
		assertTrue(s, s.contains("USER: ann trash " + up.mUid + " with 9"));
		assertTrue(s, s.contains("GROUP: Devs trash 1 with 2\n"));

		bm = restart(0);
		// After a restart, the login resolves to the surviving uid 9.
		assertEquals(9, bm.getUserProfile("ann").mUid);
		assertTrue(new File(mDir, "Trash/U" + up.mUid + ".use").exists());
	}
}
