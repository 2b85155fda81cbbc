/*
 * Calls utility classes and services directly, without going through a page: sorting, regex
 * helpers, a chart parameter logger, JPEG helpers, the event scheduling log, page rendering with
 * its tracker, and past-date issue snapshots. Tests that need issue data or config call tempRoot
 * first; tearDown removes that folder only when one was made. Other tests write under the working
 * folder and delete what they wrote. They also delete the folder itself only if it did not exist
 * before the test.
 */
package com.other;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The services and public calls that no page shows. Files go to the working folder and are removed. */
public class ServicesTest {

	File mDir;

	/** Points context 0 at a new temporary folder. */
	void tempRoot() throws Exception {
		mDir = TempData.create("fitservices");
	}

	@After
	public void tearDown() {
		// Tests that never called tempRoot leave mDir null and have nothing to remove.
		if (mDir == null) return;
		TempData.remove(mDir);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	/** Deletes f, and its folder when the test made that folder. */
	static void remove(File f, boolean folderExisted) {
		f.delete();
		// Removes the parent folder only when the test created it.
		if (!folderExisted) f.getParentFile().delete();
	}

	@Test
	public void sortedEnumerationOrdersWithAndWithoutComparer() {
		Vector v = new Vector();
		v.addElement("beta"); v.addElement("Alpha"); v.addElement("gamma");
		// With no comparer, the natural String order applies. "Alpha" comes first because
		// uppercase 'A' sorts before lowercase 'b'.
		assertEquals("[Alpha, beta, gamma]", new SortedEnumeration(v.elements()).getAsVector().toString());
		SortedEnumeration e = new SortedEnumeration(v.elements(), new CaseInsensitiveReverseComparer());
		assertEquals("gamma", e.nextElement());
		// After one nextElement, getAsVector returns only what is left, and hasMoreElements stays
		// true afterwards.
		assertEquals("[beta, Alpha]", e.getAsVector().toString());
		assertTrue(e.hasMoreElements());
		Vector folders = new Vector();
		// Long.MAX_VALUE and a negative id test the ends of the long range; ascending order must
		// still put -5 first and MAX_VALUE last.
		long[] ids = {Long.MAX_VALUE, -5, 7};
		for (int i = 0; i < ids.length; i++) folders.addElement(new AttachmentFolder(ids[i]));
		Vector sorted = new SortedEnumeration(folders.elements(), new AttachmentFolderComparer(null)).getAsVector();
		assertEquals(-5, ((AttachmentFolder) sorted.elementAt(0)).mFolderId);
		assertEquals(Long.MAX_VALUE, ((AttachmentFolder) sorted.elementAt(2)).mFolderId);
	}

	@Test
	public void regexUtilsAsMailRuleUsesIt() {
		// No match returns an empty string rather than null.
		assertEquals("", RegexUtils.firstMatch("no phone here", "^Phone: (\\d+)$"));
		assertEquals("[ann, bob]", RegexUtils.split("ann,bob", ",").toString());
		// Splitting an empty string gives an empty list, not a list holding one empty string.
		assertTrue(RegexUtils.split("", ",").isEmpty());
	}

	@Test
	public void chartLoaderWritesItsParameters() throws Exception {
		File dir = new File("chartLogs");
		// Notes whether chartLogs existed before the test, so cleanup keeps a folder the test did
		// not make.
		boolean had = dir.exists();
		File f = new File(dir, "servicesTest.txt");
		try {
			ParameterLoggingChartLoader loader = new ParameterLoggingChartLoader();
			loader.setParameter("TITLECHART", "Bugs");
			loader.setParameter("WIDTH", "100");
			// Setting WIDTH again replaces 100 with 300, so the file holds exactly two lines.
			loader.setParameter("WIDTH", "300");
			loader.saveParameters("servicesTest.txt");
			String text = read(f);
			assertTrue(text.indexOf("TITLECHART=Bugs\n") >= 0);
			assertTrue(text.indexOf("WIDTH=300\n") >= 0);
			assertEquals(2, text.split("\n").length);
		} finally {
			remove(f, had);
		}
	}

	@Test
	public void imageComesBackAtSizeAndQuality() {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, (x * 37 + y * 91) % 256 * 0x10101 ^ (x * y));
		byte[] low = ImageUtils.toJpegBytes(img, 0.1f);
		byte[] high = ImageUtils.toJpegBytes(img, 0.95f);
		assertTrue(low.length < high.length);
		BufferedImage back = ImageUtils.readImage(high);
		assertEquals(64, back.getWidth());
		assertEquals(48, back.getHeight());
		// A quality of -1 is still accepted and returns an image of the same width.
		BufferedImage again = ImageUtils.recompressJpeg(img, -1f);
		assertEquals(64, again.getWidth());
		try {
			// Bytes that are not an image must throw a RuntimeException.
			ImageUtils.readImage(new byte[] {1, 2, 3});
			fail("not an image");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void eventLogKeepsTheLastThousand() throws Exception {
		tempRoot();
		EventSchedulingLog log = EventSchedulingLog.getInstance(0);
		File dir = new File("logs");
		boolean had = dir.exists();
		File f = new File(dir, "eventScheduling0.log");
		try {
			log.setLoggingEnabled(true);
			// Enabling logging records enableEventSchedulingLogging=1 in the temp folder's
			// server.cfg.
			assertTrue(read(new File(mDir, "server.cfg")).indexOf("enableEventSchedulingLogging=1") >= 0);
			// Logs 1001 events, 0 through 1000. The in-memory text keeps the last 1000, dropping
			// event 0, while the file still holds it.
			for (int i = 0; i <= 1000; i++) EventSchedulingLog.logForContext("event " + i, 0);
			String text = log.getLogText();
			assertEquals(1000, text.split("\n").length);
			assertTrue(text.indexOf("] - event 0\n") < 0 && text.startsWith("[") && text.endsWith("] - event 1000\n"));
			assertTrue(read(f).indexOf("] - event 0\n") > 0 && read(f).endsWith("] - event 1000\n"));
			log.setLoggingEnabled(false);
			// While logging is disabled, log adds nothing to the text.
			log.log("not logged");
			assertEquals(text, log.getLogText());
		} finally {
			// The log instance is shared, so it is disabled and cleared even when an assertion
			// fails.
			log.setLoggingEnabled(false);
			log.clear();
			remove(f, had);
		}
	}

	@Test
	public void pagesRenderAndTheTrackerWritesTheirLines() throws Exception {
		tempRoot();
		// The session's login needs an entry in context 0's users table.
		ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS).put("boss", "x||admin");
		ContextManager.getGlobalProperties(0).put("externalHostname", "demo.tracker.example.com");
		Hashtable session = new Hashtable();
		session.put("login", "boss");
		session.put("CONTEXT", new Integer(0));
		session.put("VALIDSESSION", "1");
		File f = new File("TrialTracker.txt");
		try {
			String[] pages = {"com.other.NoOpAction", "com.other.IgnoringAction"};
			for (int i = 0; i < pages.length; i++) {
				Request r = new Request(new Hashtable(), session);
				r.mCurrent.put("page", pages[i]);
				// Each page renders through HttpHandler into HTML that links main.css, and the
				// request's page is left unchanged.
				String html = HttpHandler.getInstance().handle(r);
				assertTrue(html, html.indexOf("main.css") > 0 && pages[i].equals(r.mCurrent.get("page")));
			}
			// A stylesheet request adds no tracker line, so the file holds exactly the two page
			// lines.
			TrialTracker.trackPage(new Request(), "com/other/main.css");
			assertTrue(read(f).matches("\\d+ Requested page : com.other.NoOpAction\n\\d+ Requested page : com.other.IgnoringAction\n"));
		} finally {
			// trackerStream is static, so it is closed and cleared so that the next use opens a
			// new file.
			if (TrialTracker.trackerStream != null) TrialTracker.trackerStream.close();
			TrialTracker.trackerStream = null;
			f.delete();
		}
	}

	@Test
	public void priorDataSetKeepsOnlyEntriesUpToTheDate() throws Exception {
		tempRoot();
		BugManager bm = ContextManager.getBugManager(0);
		long[] ids = new long[2];
		for (int b = 0; b < 2; b++) {
			BugStruct bug = new BugStruct(0);
			for (int i = 1; i <= 3; i++) {
				BugEntry e = new BugEntry("ann", "S" + i, "bob", "entry " + i);
				// Entries fall at 1, 2 and 3 seconds for the first issue and at 11, 12 and 13
				// seconds for the second.
				e.mWhen = new Date((b * 10 + i) * 1000L);
				bug.addBugEntry(e);
			}
			bm.storeBug(bug);
			ids[b] = bug.mId;
		}
		WriteJob.waitFor(null); // the snapshot lists the folder, which the write pool fills behind storeBug
		Request req = new Request();
		req.mLongTerm.put("login", "ann");
		try {
			// With a cutoff of 2500 ms, the first issue keeps its entries at 1000 and 2000 ms, and
			// its status is S2. The second issue has no entry that early, so it is left out of the
			// snapshot.
			BugSnapshotManager.getInstance().setTempBugLists(req, new Date(2500));
			Hashtable snapshot = (Hashtable) bm.mTempBugTableStore.get("ann");
			assertEquals(1, snapshot.size());
			BugStruct copy = (BugStruct) snapshot.get(new Long(ids[0]));
			assertEquals(2, copy.mBugHistory.size());
			assertEquals("S2", copy.mCurrentStatus);
			// The snapshot copy carries no user fields, and the request is marked read-only.
			assertNull(copy.mUserFields);
			assertEquals("1", req.mCurrent.get("READONLY"));
			assertTrue(req.mCurrent.get("StopDate").toString().indexOf("1969") > 0);
		} finally {
			// Clearing in finally removes the user's snapshot and the StopDate, which the checks
			// after it confirm.
			BugSnapshotManager.getInstance().clearTempBugLists(req);
		}
		assertNull(bm.mTempBugTableStore.get("ann"));
		assertNull(req.mCurrent.get("StopDate"));
	}
}
