/*
 * Sends an HTML system message by mail to a list of resolved recipients. process checks permission
 * and converts the message's line breaks. It then passes the notify list to resolveRecipients,
 * which expands user and group names through addUniqueTokens until only mail addresses remain.
 * Each address gets its own MailMessage.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SystemMessage implements Action
	{
	/**
	 * Splits tokens on MailManager.ADDRESSTOKE and queues each token not already in
	 * addressesEmitted, recording it there too, so a name reached twice is expanded only once.
	 * Tokens are compared before any trimming.
	 */
	public static void addUniqueTokens(Vector addressesEmitted, Vector addressesToEmit, String tokens)
		{
		StringTokenizer st = new StringTokenizer(tokens, MailManager.ADDRESSTOKE);

		while (st.hasMoreElements())
			{
			String token = (String)st.nextElement();
			if (!addressesEmitted.contains(token))
				{
				addressesToEmit.addElement(token);
				addressesEmitted.addElement(token);
				}
			}
		
		}

	public static Vector resolveRecipients(Request request, String recipientList)
		{
		Vector addressesEmitted = new Vector();
		Vector addressesToEmit = new Vector();
		Vector addressesMailTo = new Vector();
		String to;
		addUniqueTokens(addressesEmitted, addressesToEmit, recipientList);
    	
    	BugManager bm = ContextManager.getBugManager(request);
    	
		// Works as a queue. A user profile is replaced by its es1 and es2 recipient lists, and a
		// group by its users. A name with '@' after its first character is kept as an address, and
		// anything else is logged and dropped. The user lookup wins over the group lookup, so a
		// name that matches both is treated as a user.
		while (addressesToEmit.size() > 0)
			{
			to = ((String)addressesToEmit.elementAt(0)).trim();
			addressesToEmit.removeElementAt(0);
			
			UserProfile up = bm.getUserProfile(to);
			Group g = bm.getGroup(to);

			if (up != null)
				{
				if ((up.es1.recipient != null) && (up.es1.recipient.length() > 0))
					{
					addUniqueTokens(addressesEmitted, addressesToEmit, up.es1.recipient);
					}

				if ((up.es2.recipient != null) && (up.es2.recipient.length() > 0))
					{
					addUniqueTokens(addressesEmitted, addressesToEmit, up.es2.recipient);
					}
				}
			else
				{
				if (g != null)
					{
					// expand the group into its users
					Vector users = g.getUsers();
					for (int i = 0; i < users.size(); i++)
						{
						// Group members are queued directly, without passing through
						// addUniqueTokens.
						addressesToEmit.addElement((String)users.elementAt(i));
						}
					}
				else
					{
					if (to.indexOf('@') > 0)
						{
						addressesMailTo.addElement(to);
						}
					else
						{
						System.out.println("Info: Skipping " + to + " from message recipient list!");
						}
					}
				}
			}
		return addressesMailTo;
		}
	
	public void process(Request request)
		{
		// only administrators may send, unless normalSystemMessage is set
		if(request.mLongTerm.get("ADMIN") == null && ContextManager.getGlobalProperties(0).get("normalSystemMessage") == null)
			{
			request.mCurrent.put("page", "com.other.error");
			request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
			return;
			}
		AdminMenu.setupMenu(request);

		String s = (String)request.mCurrent.get("message");
		if (s != null && s.length() > 0)
			{
			// Newlines become <br> because each mail is sent as text/html.
			s = RegexUtils.replace(s, "\n", "<br>\n");
			Hashtable strings = ContextManager.getConfigInfo(request).getHashtable(ConfigInfo.STRINGS);
			Vector recipientList = resolveRecipients(request, BugStruct.extractNotifyElements(request, ContextManager.getContextId(request), request.getAttribute("mNotifyList"), ""));
			String to = "";
			
			// One mail goes out per recipient. Only addresses for which sendMail returns true join
			// the comma-separated to list, and if none succeed the result shows sNoSMTPServer.
			for (Enumeration e = recipientList.elements(); e.hasMoreElements(); )
				{
				MailMessage mm = new MailMessage(ContextManager.getContextId(request));
				mm.mSubject = HttpHandler.subst("<SUB sSystemMessage>", request, strings);
				mm.mTo = (String)e.nextElement();
				mm.mContentType = "text/html";
				mm.mContent = s;
				if (MailManager.sendMail(mm))
					{
					if (to.length() > 0)
						to += ",";
					to += mm.mTo;
					}
				}

			if (to.length() == 0)
				request.mCurrent.put("resultString", "<SUB sNoSMTPServer>");
			else
				request.mCurrent.put("resultString", "<HR><BR><SUB sSystemMessage>: " + s + "<P>" +
																"Message sent to: " + to);
			}
		
		request.mCurrent.put("SystemMessageOptions", NewBug.getNotifyList(request, "", null, ""));
		}
	}
