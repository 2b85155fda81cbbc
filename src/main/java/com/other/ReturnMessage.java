package com.other;

/**
 * A message a mail rule sends back to the sender (MailRule.mReturnMessage names it), kept in
 * "R<id>.ret" (see RetFileHelper).
 */
public class ReturnMessage
{
    public long mId = -1;
    public transient int mContextId;
    public String mName = "";
    public String mSubject = "";
    public String mMessage = "";
}
