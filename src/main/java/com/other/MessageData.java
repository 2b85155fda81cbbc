package com.other;

import java.util.Vector;

/**
 * One message read from the mailbox, as the mail rules see it: the sender's address, the login of the
 * user with that address ("" when none), subject, body text (mContent) and attachments (Hashtables
 * "name", "type", "content" with the bytes as an ISO-8859-1 String). A rule that finds the issue
 * the message belongs to sets mUpdate, mBugId and mSeed (the entry date in milliseconds).
 */
public class MessageData
{
	public String mFrom = "";

	public String mUserId = "";

	public String mSubject = "";

	public Object mContent = "";

	public Vector mAttachments = new Vector();

	public boolean mUpdate;

	public String mBugId;

	public String mSeed;
}
