package com.other;

import java.security.MessageDigest;
import java.util.*;

/**
 * The sign-in page. A user signs in to the request's context against its USERS table
 * (login -> encrypted password, then "||admin" or "||readonly" for those types).
 * "logout" signs the session out.
 */
public class Login implements Action
{
	public static String ADMINSTRING = "admin";

	public void process(Request req)
	{
		if (req.mCurrent.get("logout") != null)
		{
			signOut(req);
			return;
		}
		Object login = req.mCurrent.get("login");
		Object password = req.mCurrent.remove("password");
		if (login == null || password == null) return;
		int ctx = ContextManager.getContextId(req);
		String stored = (String)ContextManager.getConfigInfo(ctx).getHashtable(ConfigInfo.USERS).get(login);
		if (stored == null || !stored.split("\\|\\|")[0].equals(getEncryptedPassword(password.toString())))
		{
			req.mCurrent.put("errorMessage", "<SUB sLoginFailed>");
			return;
		}
		signOut(req);
		UserProfile up = ContextManager.getBugManager(ctx).getUserProfile(login.toString());
		req.mLongTerm.put("login", login);
		req.mLongTerm.put("CONTEXT", new Integer(ctx));
		req.mLongTerm.put("VALIDSESSION", "1");
		if (ADMINSTRING.equals(getUserType(req, login.toString(), ctx))) req.mLongTerm.put("ADMIN", "1");
		Vector groups = up == null ? null : up.getGroups();
		req.mLongTerm.put("group", groups == null ? new Vector() : new Vector(groups));
		if (up != null) req.mLongTerm.put("userProfile", up);
		String skin = SessionTable.getSkin(req);
		HookupManager.getInstance().callHookup("com.other.Login.skinCheck", req, skin == null ? (Object)up : skin);
		// The test spec (where a context has it) gives the session its test-spec type and menu.
		Object testSpecType = HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.getTestSpecTypeForUser", req, up);
		if (testSpecType != null) req.mLongTerm.put("TESTSPEC_TYPE", testSpecType);
		HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.setupTestSpecMenu", req, null);
		req.mCurrent.put("page", ServerConstants.DEFAULTPAGE);
		HttpHandler.getInstance().processChain(req);
	}

	/** Empties the session but for its id. */
	private static void signOut(Request req)
	{
		Object id = req.mLongTerm.get("SESSIONID");
		req.mLongTerm.clear();
		if (id != null) req.mLongTerm.put("SESSIONID", id);
	}

	/** The one-way form of a password kept in USERS: the hex SHA-256 digest of its UTF-8 bytes. */
	public static String getEncryptedPassword(String password)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) sb.append(Integer.toHexString(0x100 | (d[i] & 0xff)).substring(1));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/** "admin", "readonly" or "normal" as login's USERS entry in context ctx says; "" for no such login. */
	public static String getUserType(Request req, String login, int ctx)
	{
		Object value = ContextManager.getConfigInfo(ctx).getHashtable(ConfigInfo.USERS).get(login);
		if (value == null) return "";
		String s = value.toString();
		int i = s.indexOf("||");
		return i < 0 ? "normal" : s.substring(i + 2);
	}
}
