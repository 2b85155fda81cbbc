/*
 * Builds the data for a system information page and stores each piece as a string in
 * request.mCurrent, under keys such as CommonProperties, SystemProperties, sessionTable,
 * additionalGeneralInfo and registeredInfo. process can first refresh the license. It then splits
 * the JVM system properties into a common list and an additional list, and lists users by their
 * last request time. Next it reports memory figures, the track totals and the administrator
 * logins. Last, and only when a registration exists, it builds a license table, which takes its
 * module rows from getLicensedModules and the static licensedModules map. Text inside <SUB ...>
 * tags is left for later substitution.
 */
package com.other;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class SysInfo implements Action
	{
	static String	bgColorAttribute	= " bgcolor=\"#D0D0D0\" ";
    /**
     * Maps a module key, as passed to the license's getModule, to the label shown on the page; it
     * is filled once by the static block below.
     */
    public static Hashtable licensedModules = new Hashtable();
    /**
     * Names of the system properties that go to CommonProperties instead of SystemProperties; the
     * match is exact and case-sensitive, through equals.
     */
    public static String[] commonPropertyNames = {
        "java.class.path",
        "java.version",
        "os.name",
        "lax.nl.current.vm",
        "lax.nl.java.option.java.heap.size.max",
        "user.timezone" };
    static{
        licensedModules.put("LDAP", "LDAP");
        licensedModules.put("ENTERPRISE", "Database");
        licensedModules.put("FTS", "TestSpec");
    }
   

	public void process(Request request)
		{
		AdminMenu.setupMenu(request);

        // Any non-null refreshLicense value reloads the license and then the registered title,
        // before any of the page data below is gathered.
        if (request.mCurrent.get("refreshLicense") != null)
            {
            LicenseChecker.refresh();
            ContextManager.getConfigInfo(request).refreshRegisteredTitle();
            }

        Hashtable ht = System.getProperties();
		Enumeration e = ht.keys();
		StringBuffer sbCommon = new StringBuffer("");
		StringBuffer sbAdditional = new StringBuffer("");

		Object o;
        Object key;
		// Each property lands in exactly one of the two buffers as a key=value line. The order
		// follows Hashtable enumeration, so neither list is sorted.
		while (e.hasMoreElements())
			{
			key = e.nextElement();
			o = ht.get(key);
			boolean found = false;
			for (int i = 0; i < commonPropertyNames.length; i++)
                {
				if (key.equals(commonPropertyNames[i]))
                    {
					found = true;
					break;
                    }
                }
			
            if (found)
                {
				sbCommon.append(key + "=" + o + "\n");
                }
            else
                {
				sbAdditional.append(key + "=" + o + "\n");
                }
            }

		request.mCurrent.put("SystemProperties", sbAdditional.toString());
		request.mCurrent.put("CommonProperties", sbCommon.toString());

		// add session information
		BugManager bm = ContextManager.getBugManager(request);
        Hashtable userList = bm.getUserProfileList();
        RequestDateComparator d = new RequestDateComparator();
		d.setReversed(false);
		StringBuffer sbSessionTable = new StringBuffer("<table><tr><td colspan=2><b><u><SUB sSysInfoAccessedRecently></u></b></td>");
		// Profiles come out in the order set by RequestDateComparator with reversing turned off.
		SortedEnumeration profiles = new SortedEnumeration(userList.elements(), d);
		
        while (profiles.hasMoreElements())
			{
			UserProfile p = (UserProfile) profiles.nextElement();
			// A profile whose mLastRequestDate is 0 is left out, so only users with a recorded
			// request time appear in the table.
			if (p.mLastRequestDate != 0)
				{
				sbSessionTable.append("<tr><td><b>" + p.mLoginId + ": </b></td><td>" + new Date(p.mLastRequestDate) + "</td></tr>");
				}
			}
			
            SessionTable.getInstance();
			sbSessionTable.append("</table>");
	    
        request.mCurrent.put("sessionTable", sbSessionTable.toString());

		ConfigInfo configInfo = ContextManager.getConfigInfo(request);

		StringBuffer sb = new StringBuffer("<table>");
		try
			{
			// Memory figures are raw byte counts from Runtime. Any exception while building them
			// is swallowed, and whatever rows were already appended stay in place.
			Runtime r = Runtime.getRuntime();
            // free memory before reporting
            r.gc();
            sb.append("<table>");
			sb.append("<tr><td><b>Total Memory:</b> </td><td>" + r.totalMemory() + "<td></tr>");
			// maxMemory is wrapped on its own, so an Error from that call drops only the Max
			// Memory row and the other rows still appear.
			try
                {
				sb.append("<tr><td><b>Max Memory:</b> </td><td>" + r.maxMemory() + "<td></tr>");
                }
			catch (Error ee)
                {
                }
            sb.append("<tr><td><b>Free Memory:</b> </td><td>" + r.freeMemory() + "<td></tr>");
            sb.append("</table>");
			
            sb.append("<P>");
			} catch (Exception ee)
			{
			}

		sb.append("<table>");
		// The heading appears only when more than one context is active, because the counts below
		// come from this context's config and bug manager.
		if (ContextManager.getInstance().getActiveContextCount() > 1)
            {
			sb.append("<tr><td colspan=2><b><u>Totals for this Track</u></b></td>");
            }

		Hashtable userTable = configInfo.getHashtable(ConfigInfo.USERS);
		sb.append("<tr><td><b><SUB sSysInfoTotalUsers>:</b> </td><td>" + userTable.size() + "<td></tr>");
		
		sb.append("<tr><td><b><SUB sSysInfoTotalGroups>:</b> </td><td>" + configInfo.getHashtable(ConfigInfo.GROUPS).size() + "<td></tr>");
		
		sb.append("<tr><td><b><SUB sSysInfoTotalBugs>:</b> </td><td>" + bm.getBugList().size() + "<td></tr>");

		sb.append("<tr><td><b><SUB sSysInfoTotalAttachments>:</b> </td><td>" + bm.getAttachmentList().size() + "<td></tr>");
		sb.append("</table><P><table>");
			
		sb.append("<tr height=20></tr><tr><td colspan=2><b><u><SUB sAdministratorUsers></u></b></td></tr>");
		e = userTable.keys();
		while (e.hasMoreElements())
			{
			o = e.nextElement();
			// A user counts as an administrator when the string form of its users-table entry
			// contains "||admin" at an index above 0; a match at index 0 is not listed.
			if (userTable.get(o).toString().indexOf("||admin") > 0)
				sb.append("<tr><td><b>" + UserProfile.getTagString(o.toString(), configInfo.mContextId) + "</b></td><td><td>");
			}
		sb.append("</table>");		
            
        request.mCurrent.put("additionalGeneralInfo", sb.toString());

        // registration info
        if (LicenseChecker.getLicensedModules().getRegistration() != null)
            {
            StringBuffer sbRegistration = new StringBuffer("<table cellpadding=10 style='border: 1px solid black;'>");
            sbRegistration.append("<tr><td><table>");
            sbRegistration.append("<tr><td colspan=2><b><u><SUB sSysInfoLicenseInformation></u></b> </td>");
            sbRegistration.append("<tr><td><b><SUB sSysInfoRegisteredTitle>:</b> </td><td>" + LicenseChecker.getLicensedModules().getRegisteredTitle() + "<td>");
            
            // The user limit is turned into text, and the value 999 is shown as Unlimited. Any
            // other number is shown as it is.
            String utext = "" + LicenseChecker.getLicensedModules().getUserLimit();
            if (utext.equals("999")) 
                utext = "Unlimited";
            sbRegistration.append("<tr><td><b><SUB sSysInfoUserLimit>:</b> </td><td>" + (utext) + "<td>");

            Date d2 = LicenseChecker.getLicensedModules().getSupportExpiration();
            if (d2 != null)
                {
                DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
                String text = df.format(d2);

                // The date is compared with the current time. A date already past gets the expired
                // label, and a later one gets the expires label; both use the MMM dd, yyyy
                // pattern.
                if (new Date().after(d2))
                    {
                    sbRegistration.append("<tr><td><b><SUB sSysInfoSupportExpired>:</b> </td><td>" + text + "<td>");
                    }
                else
                    {
                    sbRegistration.append("<tr><td><b><SUB sSysInfoSupportExpires>:</b> </td><td>" + text + "<td>");
                    }
                }

            sbRegistration.append(getLicensedModules());
            
            sbRegistration.append("<tr><td valign=top><b><SUB sSysInfoAdditionalTrackUserLimits>:</b> </td><td>");

            sbRegistration.append(LicenseChecker.getLicensedModules().getAdditionalTrackUserLimits());
            sbRegistration.append("<td>");

            sbRegistration.append("<tr height=100%><td></td><td></td></tr></table></td></tr></table>");

            request.mCurrent.put("registeredInfo", sbRegistration.toString());
            }

    	}

    /**
     * Returns one table row for each licensedModules key for which the license's getModule gives a
     * non-null result. The first row carries the "Licensed Modules:" label and later rows leave
     * that cell empty. When no key matches, a single row reading None is returned, and the row
     * order follows Hashtable enumeration.
     */
    public static String getLicensedModules()
        {
        StringBuffer sb = new StringBuffer("");
        Enumeration en = licensedModules.keys();
        String key;
        
        while (en.hasMoreElements())
            {
            key = (String)en.nextElement();
            
            if (LicenseChecker.getLicensedModules().getModule(key) != null)
                {
                // An empty buffer means this is the first licensed module found, so this row gets
                // the label.
                if (sb.toString().length() == 0)
                    {
                    sb.append("<tr><td><b>Licensed Modules:</b></td><td>" + licensedModules.get(key) + "</td></tr>");
                    continue;
                    }
        
                sb.append("<tr><td></td><td>" + licensedModules.get(key) + "</td></tr>");
                }
            }

        if (sb.toString().length() == 0)
            sb.append("<tr><td><b>Licensed Modules:</b></td><td>None</td></tr>");

        return sb.toString();
        }
    }
