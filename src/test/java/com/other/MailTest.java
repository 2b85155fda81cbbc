/*
 * Tests mail in both directions against an in-process GreenMail server that offers SMTP and POP3
 * on free ports. setUp writes mailserver.cfg into a temporary data folder, pointing the SMTP and
 * POP3 settings at those ports and at the mailbox login. Tests write rule files named mr<n>.rul
 * before MailManager.checkMail reads the mailbox, then inspect the stored issues and any mail sent
 * back out. MailRule and SystemMessage are also called directly.
 */
package com.other;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import javax.mail.internet.MimeMessage;

import org.junit.*;

import com.icegreen.greenmail.util.*;

/** Mail in through the mail rules from a POP3 mailbox, mail out over SMTP (GreenMail in-process), and MailRule.main. */
public class MailTest {

	GreenMail mMail;
	File mDir;

	void write(String name, String text) throws IOException {
		// Written as ISO-8859-1 bytes.
		Files.write(new File(mDir, name).toPath(), text.getBytes("ISO-8859-1"));
	}

	@Before
	public void setUp() throws Exception {
		mMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mMail.start();
		// The mailbox account that pop3User and pop3Password in the config log into.
		mMail.setUser("fit@localhost", "fit", "secret");
		mDir = TempData.create("fitmail");
		// Written after TempData.create, so the file lands in the new folder.
		write("mailserver.cfg", "smtpHost=localhost\nsmtpPort=" + mMail.getSmtp().getPort() + "\nfromAddress=fit@localhost\n"
			+ "pop3Host=localhost\npop3Port=" + mMail.getPop3().getPort() + "\npop3User=fit\npop3Password=secret\n");
	}

	@After
	public void tearDown() throws Exception {
		mMail.stop();
		TempData.remove(mDir);
	}

	@Test
	public void mailBecomesIssueThroughRuleAndIgnoringRuleDropsIt() throws Exception {
		// Rule 1 drops any mail that matches "lottery" regardless of case. The second mail's body
		// also starts with "Crash", which rule 2 matches, yet it is still dropped.
		write("mr1.rul", "Id: 1\nRuleName: spam\nExpression: (?i)lottery\nIgnore: true\n");
		write("mr2.rul", "Id: 2\nRuleName: crash\nExpression: ^Crash\nAssignType: com.other.AssignTypeHandler\nAssignedTo: bob,carol\n"
			+ "Project: Web\nPriority: 2\nReturnMessage: Issue <SUB bugId>\n");
		BugManager bm = BugManager.getInstance(0);
		GreenMailUtil.sendTextEmail("fit@localhost", "ann@localhost", "Server down", "Crash at noon\nafter the update", mMail.getSmtp().getServerSetup());
		GreenMailUtil.sendTextEmail("fit@localhost", "spam@localhost", "You won", "Crash the LOTTERY", mMail.getSmtp().getServerSetup());
		// Both messages are handled on the first pass. The second pass finds nothing left in the
		// mailbox and returns 0.
		assertEquals(2, new MailManager(0).checkMail());
		assertEquals(0, new MailManager(0).checkMail());

		assertEquals(1, bm.getBugList().size());
		BugStruct bug = bm.loadBug(((BugStruct) bm.getBugList().elements().nextElement()).mId);
		assertEquals("Server down", bug.mSubject);
		assertEquals("ann@localhost", bug.mEnteredBy);
		// The first name in the rule's AssignedTo list becomes the assignee.
		assertEquals("bob", bug.mCurrentAssignedTo);
		assertEquals("Web", bug.mProject);
		assertEquals("Open", bug.mCurrentStatus);
		assertTrue(((BugEntry) bug.mBugHistory.elementAt(0)).mDescription.startsWith("Crash at noon"));
		// the rule's return message went back to the sender
		MimeMessage[] out = mMail.getReceivedMessagesForDomain("ann@localhost");
		assertEquals(1, out.length);
		// The rule's ReturnMessage is mailed back, with <SUB bugId> replaced by the new issue's
		// id.
		assertEquals("Issue " + bug.mId, GreenMailUtil.getBody(out[0]).trim());
	}

	@Test
	public void mailCarryingFieldValueUpdatesTheIssueThatHasIt() throws Exception {
		// UpdateByFieldValue 103 refers to the field with mId 3 (3 + 100). The captured group from
		// the "Ticket:" line is matched against that field's value on existing issues.
		write("mr1.rul", "Id: 1\nRuleName: ticket\nExpression: ^Ticket: (\\w+)$\nAssignType: com.other.AssignTypeHandler\nUpdateByFieldValue: 103\n");
		BugManager bm = BugManager.getInstance(0);
		UserField field = new UserField(0);
		field.mId = 3;
		field.mName = "Ticket";
		bm.addField(field);
		BugStruct bug = new BugStruct(0);
		bug.mSubject = "Old";
		BugStruct.setUserField(bug.mUserFields, field, "T42");
		bug.addBugEntry(new BugEntry("ann", "Open", "bob", "first"));
		bm.storeBug(bug);
		GreenMailUtil.sendTextEmail("fit@localhost", "carol@localhost", "Re: Old", "More\nTicket: T42\nbye", mMail.getSmtp().getServerSetup());
		new MailManager(0).checkMail();
		// No new issue was made. The matching issue gained a second history entry from the sender,
		// containing the mail text.
		assertEquals(1, bm.getBugList().size());
		Vector history = bm.loadBug(bug.mId).mBugHistory;
		assertEquals(2, history.size());
		assertEquals("carol@localhost", ((BugEntry) history.lastElement()).mEnteredBy);
		assertTrue(((BugEntry) history.lastElement()).mDescription.contains("Ticket: T42"));
	}

	@Test
	public void ruleThatCannotMakeTheIssueSaysSo() throws Exception {
		MailRule rule = new MailRule(0);
		rule.decodeMailRuleInfo(new BufferedReader(new StringReader("Id: 1\nExpression: crash\nAssignType: com.other.NoSuchHandler\n")));
		// A rule naming a handler class that cannot be loaded answers with instructions starting
		// with UPDATEERROR.
		assertTrue(rule.instructions("ann@localhost", "Down", "A crash", new Vector(), "").startsWith("UPDATEERROR"));
	}

	@Test
	public void systemMessageArrivesAsHtml() throws Exception {
		Request req = new Request();
		// SystemMessage needs ADMIN in the long-term values. The message's newline becomes <br> in
		// the HTML mail.
		req.mLongTerm.put("ADMIN", "1");
		req.mCurrent.put("message", "Down at <b>noon</b>\ntoday");
		req.mCurrent.put("mNotifyList", "ann@localhost");
		new SystemMessage().process(req);
		MimeMessage[] got = mMail.getReceivedMessages();
		assertEquals(1, got.length);
		assertTrue(got[0].getContentType().startsWith("text/html"));
		assertEquals("System message", got[0].getSubject());
		assertTrue(GreenMailUtil.getBody(got[0]).contains("Down at <b>noon</b><br>"));

		// With no smtpHost, the second send delivers nothing; the count stays 1 and the result
		// explains why.
		ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.MAIL_SERVER).remove("smtpHost");
		new SystemMessage().process(req);
		assertEquals(1, mMail.getReceivedMessages().length);
		assertTrue(req.getAttribute("resultString").startsWith("<SUB sNoSMTPServer>"));
	}

	@Test
	public void mailRuleMainPrintsTheNumberItsRegexFinds() throws Exception {
		// System.out is swapped to capture what main prints, and restored in finally because it is
		// JVM-wide.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			MailRule.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("5552123", out.toString().trim());
	}
}
