package com.other;

/**
 * The profile page (not part of FIT yet); here only the helpers that fill the new-user part of
 * the AdminUsers form.
 */
public class EditProfile
{
	public static String[] USERTYPES = {"normal", "admin", "readonly"};

	public static String[] TESTSPECTYPES = {"", "ADMIN", "NORMAL", "TESTER", "READONLY", "NOACCESS"};

	/**
	 * Puts the user-type options (userTypeOptions; for a new user "normal" unless one was posted)
	 * and, where the track has the test spec, the test-spec type row (testSpecTypeRow).
	 */
	public static void prepareNewUserSettings(Request req, boolean newUser)
	{
		String type = req.getAttribute("userType");
		req.mCurrent.put("userTypeOptions", options(USERTYPES, type.length() == 0 && newUser ? "normal" : type));
		if (AdminMenu.isTestSpecPresent(req))
			req.mCurrent.put("testSpecTypeRow", "<tr><td>Test spec:</td><td><select name=\"testSpecType\">"
				+ options(TESTSPECTYPES, req.getAttribute("testSpecType")) + "</select></td></tr>");
	}

	/** Puts up's name and e-mail address as the form's userTag and emailAddress (nothing for null). */
	public static void prepareNewUserFields(Request req, UserProfile up)
	{
		if (up == null) return;
		if (up.mUserTag != null) req.mCurrent.put("userTag", up.mUserTag);
		if (up.es1 != null && up.es1.recipient != null) req.mCurrent.put("emailAddress", up.es1.recipient);
	}

	private static String options(String[] values, String selected)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			sb.append("<option" + (values[i].equals(selected) ? " selected" : "") + ">" + values[i] + "</option>");
		return sb.toString();
	}
}
