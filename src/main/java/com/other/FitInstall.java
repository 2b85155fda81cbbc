/*
 * Creates a context's first administrator from the install form, then signs that user in by
 * handing the same request to the sign-in page. Once any user exists, the page only redirects to
 * sign-in. Errors put a message in mCurrent and return, so the install template is shown again.
 */
package com.other;

import java.util.*;

/**
 * The first-run page: while a context has no user, every request comes here to create its first
 * administrator, who is then signed in.
 */
public class FitInstall implements Action
{
	public void process(Request req)
	{
		int ctx = ContextManager.getContextId(req);
		ConfigInfo ci = ContextManager.getConfigInfo(ctx);
		Hashtable users = ci.getHashtable(ConfigInfo.USERS);
		// Checking first means this page can never add a second administrator after install.
		if (!users.isEmpty())
		{
			req.mCurrent.put("page", HttpHandler.LOGINPAGE);
			return;
		}
		// Without the "install" parameter the request only displays the form.
		if (req.mCurrent.get("install") == null) return;
		String login = req.getAttribute("newLogin").trim();
		String password = req.getAttribute("newPassword");
		if (login.length() == 0 || password.length() == 0 || login.indexOf("||") >= 0)
		{
			req.mCurrent.put("errorMessage", "<SUB sInstallMissing>");
			return;
		}
		if (!password.equals(req.getAttribute("confirmPassword")))
		{
			req.mCurrent.put("errorMessage", "<SUB sConfirmPasswordError>");
			return;
		}
		new AdminUsers().addUser(req, users, login, password, req.getAttribute("userTag"),
			req.getAttribute("email"), Login.ADMINSTRING, null, null, ContextManager.getBugManager(ctx));
		// Success is judged by finding the login in users afterwards, not by a value returned from
		// addUser.
		if (users.get(login) == null)
		{
			req.mCurrent.put("errorMessage", "<SUB sInstallFailed>");
			return;
		}
		// With the credentials in mCurrent, processChain runs the sign-in Action within this
		// request, so no second form post is needed.
		req.mCurrent.put("login", login);
		req.mCurrent.put("password", password);
		req.mCurrent.put("page", HttpHandler.LOGINPAGE);
		HttpHandler.getInstance().processChain(req);
	}
}
