package com.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mail out and in, by a context's mail settings (the MAIL_SERVER table, mailserver.cfg): smtpHost,
 * smtpPort (25), fromAddress; pop3Host, pop3Port (110), pop3User, pop3Password, period (seconds
 * between reads, 60); addFROM (adds a sender to a new issue's notify list); serverURL (the start of
 * links in mail, by default http://this host:port/). A context whose settings name a pop3Host has a
 * reader: each message of the mailbox goes through the context's mail rules and is deleted.
 */
public class MailManager implements Runnable
{
	/** The characters that separate addresses in a recipient list. */
	public static String ADDRESSTOKE = ",;";

	private int mContextId;

	public MailManager(int contextId)
	{
		mContextId = contextId;
	}

	/** A mail setting of the context, or dflt when it is absent or blank. */
	public static String getSetting(int contextId, String key, String dflt)
	{
		Object value = ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.MAIL_SERVER).get(key);
		return (value == null || value.toString().trim().length() == 0) ? dflt : value.toString().trim();
	}

	/** Sends mm through the SMTP server of its context's settings; false when there is none or it fails. */
	public static boolean sendMail(MailMessage mm)
	{
		String host = getSetting(mm.mContextId, "smtpHost", null);
		if (host == null || mm.mTo == null || mm.mTo.trim().length() == 0) return false;
		try
		{
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", getSetting(mm.mContextId, "smtpPort", "25"));
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(getSetting(mm.mContextId, "fromAddress", "fit@" + host)));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mm.mTo.replace(';', ',')));
			msg.setSubject(mm.mSubject == null ? "" : mm.mSubject, "UTF-8");
			msg.setSentDate(new Date());
			String type = (mm.mContentType != null && mm.mContentType.toLowerCase().indexOf("html") >= 0) ? "text/html" : "text/plain";
			String content = mm.mContent == null ? "" : mm.mContent;
			msg.setDataHandler(new DataHandler(new ByteArrayDataSource(content.getBytes("UTF-8"), type + "; charset=UTF-8")));
			Transport.send(msg);
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			return false;
		}
	}

	/**
	 * Makes the links of a mail or an exported page absolute: URL, REVISIONPREFIX and URLADD in req
	 * point at this server (serverURL, else http://this host:port/), without a session, in req's context.
	 */
	public static void populateNotificationLinks(Object bug, Request req)
	{
		int contextId = ContextManager.getContextId(req);
		String base = getSetting(contextId, "serverURL", null);
		if (base == null)
		{
			String host = "localhost";
			try
			{
				host = InetAddress.getLocalHost().getHostName();
			}
			catch (IOException e)
			{
				ExceptionHandler.handleException(e);
			}
			base = "http://" + host + ":" + ContextManager.getGlobalProperties(0).getProperty("port", "8080").trim() + "/";
		}
		req.mCurrent.put("URL", base);
		req.mCurrent.put("REVISIONPREFIX", base);
		req.mCurrent.put("URLADD", base + "?CONTEXT=" + contextId);
		req.mCurrent.put("HIDDENVAR", "");
	}

	/** Starts the mail reader of the context when its mail settings name a POP3 host. */
	public static void startReader(int contextId)
	{
		if (getSetting(contextId, "pop3Host", null) == null) return;
		Thread reader = new Thread(new MailManager(contextId), "MailReader" + contextId);
		reader.setDaemon(true);
		reader.start();
		ExceptionHandler.addMessage("Reading mail for context " + contextId);
	}

	public void run()
	{
		while (true)
		{
			long period = 60;
			try
			{
				checkMail();
				period = Long.parseLong(getSetting(mContextId, "period", "60"));
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			try
			{
				Thread.sleep(period * 1000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** Reads each message of the POP3 mailbox, hands it to the mail rules and deletes it; returns how many. */
	public int checkMail() throws MessagingException
	{
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		store.connect(getSetting(mContextId, "pop3Host", null), Integer.parseInt(getSetting(mContextId, "pop3Port", "110")),
			getSetting(mContextId, "pop3User", ""), getSetting(mContextId, "pop3Password", ""));
		try
		{
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_WRITE);
			Message[] messages = inbox.getMessages();
			for (int i = 0; i < messages.length; i++)
			{
				try
				{
					MessageData data = readMessage(messages[i]);
					ExceptionHandler.addMessage("Mail from " + data.mFrom + " [" + data.mSubject + "]: " + handleMessage(data));
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
				messages[i].setFlag(Flags.Flag.DELETED, true);
			}
			inbox.close(true);
			return messages.length;
		}
		finally
		{
			store.close();
		}
	}

	/** The sender, subject, first text part (the body) and the other parts (attachments) of a message. */
	public MessageData readMessage(Message message) throws MessagingException, IOException
	{
		MessageData data = new MessageData();
		Address[] from = message.getFrom();
		if (from != null && from.length > 0)
		{
			data.mFrom = (from[0] instanceof InternetAddress) ? ((InternetAddress)from[0]).getAddress() : from[0].toString();
		}
		if (message.getSubject() != null) data.mSubject = message.getSubject();
		StringBuffer body = new StringBuffer();
		readPart(message, body, data.mAttachments);
		data.mContent = body.toString();
		data.mUserId = getUserId(data.mFrom);
		return data;
	}

	private static void readPart(Part part, StringBuffer body, Vector attachments) throws MessagingException, IOException
	{
		if (part.isMimeType("multipart/*"))
		{
			Multipart multipart = (Multipart)part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) readPart(multipart.getBodyPart(i), body, attachments);
		}
		else if (part.getFileName() == null && part.isMimeType("text/*"))
		{
			// the first text part is the body; another (the HTML of a plain text) is left out
			if (body.length() == 0) body.append(part.getContent().toString());
		}
		else
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = part.getInputStream();
			for (int c; (c = in.read()) != -1;) bytes.write(c);
			Hashtable attachment = new Hashtable();
			attachment.put("name", part.getFileName() == null ? "attachment" : part.getFileName());
			attachment.put("type", new ContentType(part.getContentType()).getBaseType());
			attachment.put("content", new String(bytes.toByteArray(), "ISO-8859-1"));
			attachments.addElement(attachment);
		}
	}

	/** The login of the user whose mail address is address, or "". */
	private String getUserId(String address)
	{
		for (Enumeration e = ContextManager.getBugManager(mContextId).getUserProfileList().elements(); e.hasMoreElements();)
		{
			UserProfile up = (UserProfile)e.nextElement();
			if (hasAddress(up.es1, address) || hasAddress(up.es2, address)) return up.mLoginId;
		}
		return "";
	}

	private static boolean hasAddress(EmailSetting es, String address)
	{
		for (StringTokenizer st = new StringTokenizer(es == null || es.recipient == null ? "" : es.recipient, ADDRESSTOKE); st.hasMoreTokens();)
		{
			if (st.nextToken().trim().equalsIgnoreCase(address)) return true;
		}
		return false;
	}

	/**
	 * Hands a message to the context's mail rules in id order. The first rule that finds the issue the
	 * message carries a field value of adds the message to it ("UPDATED <id>"); else the first rule whose
	 * expression matches decides (MailRule.instructions: a new issue "<id>-<seed>", IGNORED, or an error),
	 * and its ReturnMessage goes back to the sender of a new issue. null when no rule takes the message.
	 */
	public String handleMessage(MessageData data) throws Exception
	{
		BugManager bm = ContextManager.getBugManager(mContextId);
		Vector rules = new SortedEnumeration(bm.getMailRuleList().elements(), new Comparer()
		{
			public int compare(Object a, Object b)
			{
				return ((MailRule)a).mId - ((MailRule)b).mId;
			}
		}).getAsVector();
		for (int i = 0; i < rules.size(); i++)
		{
			MailRule rule = (MailRule)rules.elementAt(i);
			if (rule.checkUpdateByFieldValue(data).mUpdate)
			{
				updateBug(bm, data);
				return "UPDATED " + data.mBugId;
			}
			String result = rule.instructions(data.mFrom, data.mSubject, data.mContent.toString(), data.mAttachments, data.mUserId);
			if (result == null) continue;
			if (rule.mReturnMessage.length() > 0 && result.matches("\\d+-\\d+"))
			{
				MailMessage reply = new MailMessage(mContextId);
				reply.mTo = data.mFrom;
				reply.mSubject = "Re: " + data.mSubject;
				Request req = new Request();
				req.mCurrent.put("bugId", result.substring(0, result.indexOf('-')));
				reply.mContent = HttpHandler.subst(rule.mReturnMessage, req, ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.STRINGS));
				sendMail(reply);
			}
			return result;
		}
		return null;
	}

	/** Adds the message to issue data.mBugId: an entry by the sender with the body, and its attachments. */
	private void updateBug(BugManager bm, MessageData data) throws Exception
	{
		BugStruct bug = bm.loadBug(Long.parseLong(data.mBugId));
		bug.addBugEntry(new BugEntry(data.mFrom, bug.mCurrentStatus, bug.mCurrentAssignedTo, data.mContent.toString()));
		bm.storeBug(bug);
		for (int i = 0; i < data.mAttachments.size(); i++)
		{
			Hashtable attachData = (Hashtable)data.mAttachments.elementAt(i);
			AttachmentDescriptor attachment = new AttachmentDescriptor(bug.mId, (String)attachData.get("name"),
				(String)attachData.get("type"), "", data.mFrom, "1.0", 0L, bm);
			attachment.mContextId = mContextId;
			bm.storeAttachment(attachment, attachData.get("content"));
			bm.addAttachment(attachment);
		}
		Request req = new Request();
		req.mLongTerm.put("VALIDSESSION", "1");
		req.mLongTerm.put("login", data.mFrom);
		req.mLongTerm.put("CONTEXT", new Integer(mContextId));
		req.mCurrent.put("FROMMAILRULE", "1");
		SubmitBug.sendNotifications(req, bm.loadBug(bug.mId), null, null, data.mFrom);
	}
}
