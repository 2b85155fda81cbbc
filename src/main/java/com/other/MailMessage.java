package com.other;

/**
 * One mail to send with MailManager.sendMail: the context whose mail settings send it, the
 * recipients (separated by MailManager.ADDRESSTOKE), subject, content and its type
 * ("text/html" for HTML; plain text otherwise).
 */
public class MailMessage
{
	public int mContextId;

	public String mTo;

	public String mSubject;

	public String mContentType;

	public String mContent;

	public MailMessage(int contextId)
	{
		mContextId = contextId;
	}
}
