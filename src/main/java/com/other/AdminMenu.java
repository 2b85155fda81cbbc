package com.other;

/**
 * The admin pages' menu: AdminMenu.setupMenu puts it in mCurrent["adminMenu"] (empty for a
 * session that is not an administrator's).
 */
public class AdminMenu
{
	public static void setupMenu(Request req)
	{
		String menu = "";
		if (req.mLongTerm.get("ADMIN") != null)
		{
			menu = "<div class=\"adminmenu\"><b><SUB sAdminMenu>:</b>"
				+ link("com.other.AdminField", "sAdminFields") + link("com.other.AdminUsers", "sAdminUsers")
				+ link("com.other.SysInfo", "sSysInfo") + link("com.other.SystemMessage", "sSystemMessage")
				+ link("com.other.Unarchive", "sUnarchive")
				+ (isTestSpecPresent(req) ? link("selroria.fts.TSAdminMenu", "sFTSAdminMenu") : "") + "</div>";
		}
		req.mCurrent.put("adminMenu", menu);
	}

	/** A menu link to page, labelled with the string key label. */
	public static String link(String page, String label)
	{
		return " <a href=\"<SUB URLADD>&page=" + page + "\"><SUB " + label + "></a>";
	}

	/** Whether the request's context has the test spec (its template is ftstemplate.jar). */
	public static boolean isTestSpecPresent(Request req)
	{
		return HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.isTestSpecPresent", req, null) != null;
	}
}
