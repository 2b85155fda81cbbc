package com.other;

import java.util.Date;

/**
 * Fills a new issue made by a mail rule: its status, assignee, entry date, and its first entry
 * (the sender, the status, the assignee and the message body).
 */
public class MailRuleSubmitter
{
	/** Returns "OK" (MailRule stores the issue only then). */
	public static String submit(Request request, BugStruct bug, MailRule rule, String subject, String from,
		String assignedTo, String status, String body)
	{
		bug.mSubject = subject;
		bug.mCurrentStatus = status;
		bug.mCurrentAssignedTo = assignedTo;
		if (bug.mDateEntered == null) bug.mDateEntered = new Date();
		bug.addBugEntry(new BugEntry(from, status, assignedTo, body));
		return "OK";
	}
}
