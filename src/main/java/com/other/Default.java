package com.other;

/**
 * The landing page: links to the issue list, a new issue, the test spec (when the context has
 * it and the user may open it) and, for administrators, the admin pages.
 */
public class Default implements Action
{
	public void process(Request req)
	{
		AdminMenu.setupMenu(req);
		req.mCurrent.put("testSpecLink", AdminMenu.isTestSpecPresent(req)
			&& !"NOACCESS".equals(HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.getTestSpecType", req, null))
			? "<li>" + AdminMenu.link("selroria.fts.ProjectList", "sFTSTestSpec") + "</li>" : "");
	}
}
