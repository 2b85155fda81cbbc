/*
 * Serves HTTP/1.0 from a ServerSocket. start opens the socket, and run hands each accepted
 * connection to a daemon thread that reads one request, writes one response and closes the
 * connection. respond parses the head and a url-encoded or multipart body into one parameter
 * table. It answers any path other than "/" with a static file; otherwise it finds or creates a
 * session and passes a Request to handle. handle picks the page (install, sign-in or the one asked
 * for), runs its Action through processChain and fills the page's template through subst. An
 * Action may change mCurrent["page"] and call processChain again, with nesting bounded by
 * CHAINDEPTH.
 */
package com.other;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;

import selroria.fts.TestSpecObject;

/**
 * The web server: a thread per connection, one request per connection. "?page=<class>" runs that
 * Action's process, then the template of mCurrent["page"] ("a.b.C" -> resource "a/b/C.html") is
 * filled through subst. Static files (gif, png, jpg, css, js, ico) come from the jar/classpath.
 */
public class HttpHandler implements Runnable
{
	public static String HTTP_OK = "HTTP/1.0 200 OK\r\n";

	public static String LOGINPAGE = "com.other.Login";

	public static String ERRORPAGE = "com.other.error";

	/** The session cookie, also accepted as the URL/form parameter "sid". */
	public static String SESSIONCOOKIE = "FITSID";

	/**
	 * For example, "css/site.css" matches. ignorePage reuses this same pattern.
	 */
	private static String STATICFILE = "[A-Za-z0-9_./-]+\\.(gif|png|jpg|jpeg|css|js|ico)";

	private static HttpHandler mInstance = new HttpHandler();

	/**
	 * Set by start and read by run. Closing it in stop ends run's accept loop.
	 */
	private ServerSocket mServerSocket;

	public static HttpHandler getInstance()
	{
		return mInstance;
	}

	/** Opens the listener on port (0: any free port) and serves in a new thread; returns the port. */
	public synchronized int start(int port) throws IOException
	{
		// Port 0 lets the system pick a free port, and getLocalPort reports the one chosen.
		mServerSocket = new ServerSocket(port);
		// The socket must be assigned before this thread starts, because run reads mServerSocket
		// once at its start.
		new Thread(this, "HttpHandler").start();
		ExceptionHandler.addMessage(ServerConstants.PRODNAME + " listening on port " + mServerSocket.getLocalPort());
		return mServerSocket.getLocalPort();
	}

	public synchronized void stop()
	{
		try
		{
			if (mServerSocket != null) mServerSocket.close();
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	public void run()
	{
		// Kept in a local variable so that a later start, which replaces the field, does not
		// change the socket this loop watches.
		ServerSocket ss = mServerSocket;
		while (!ss.isClosed())
		{
			try
			{
				// accept blocks until a client connects. After stop closes the socket, it throws,
				// and the isClosed test then ends the loop.
				final Socket s = ss.accept();
				Thread t = new Thread(new Runnable() {
					public void run()
					{
						serve(s);
					}
				});
				// Daemon threads do not keep the JVM alive after the main threads end.
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// An exception on a closed socket is the normal way the loop shuts down, so only
				// errors while the socket is open are reported.
				if (!ss.isClosed()) ExceptionHandler.handleException(e);
			}
		}
	}

	private void serve(Socket s)
	{
		try
		{
			// Sets a 120000 ms (two-minute) read timeout. A client that stops sending makes a read
			// throw, and the catch below reports it.
			s.setSoTimeout(120000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			// A null result (empty or oversized head) writes nothing, but finally still closes the
			// socket.
			byte[] response = respond(in);
			if (response != null) out.write(response);
			out.flush();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private byte[] respond(InputStream in) throws IOException
	{
		String head = readHead(in);
		if (head == null) return null;
		String[] lines = head.split("\r\n");
		// "GET /?page=x HTTP/1.0" splits into method, target and version, and at least the target
		// is needed.
		String[] first = lines[0].split(" ");
		if (first.length < 2) return status("400 Bad Request");
		Hashtable headers = new Hashtable();
		for (int i = 1; i < lines.length; i++)
		{
			int c = lines[i].indexOf(':');
			// Names are lowercased, so the lookups below use lowercase keys. A line without a
			// colon, or starting with one, is skipped.
			if (c > 0) headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
		}
		byte[] body = new byte[0];
		if (headers.get("content-length") != null)
		{
			// Exactly content-length bytes are read. Without that header the body is ignored, and
			// a non-numeric length throws, which serve reports.
			body = new byte[Integer.parseInt((String)headers.get("content-length"))];
			new DataInputStream(in).readFully(body);
		}
		String path = first[1];
		Hashtable current = new Hashtable();
		int q = path.indexOf('?');
		if (q >= 0)
		{
			// Query parameters are added before body parameters, so with "a=1" in the URL and
			// "a=2" in the body, the value of a is "1".
			parseQuery(path.substring(q + 1), current);
			path = path.substring(0, q);
		}
		String type = (String)headers.get("content-type");
		if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, current);
		else if (body.length > 0) parseQuery(new String(body, "ISO-8859-1"), current);

		// Any path longer than "/" is a static file, e.g. "/img/logo.gif" becomes "img/logo.gif".
		// Pages are chosen only by the "page" parameter.
		if (path.length() > 1) return staticFile(path.substring(1));

		// The session is looked up by the "sid" parameter first, then the cookie; only if both
		// fail is a new session made.
		Hashtable session = SessionTable.getInstance().getSession((String)current.get("sid"));
		if (session == null) session = SessionTable.getInstance().getSession(getCookie((String)headers.get("cookie")));
		if (session == null) session = SessionTable.getInstance().newSession();
		Request req = new Request(current, session);
		String page = handle(req);
		// An Action that sets RAW supplies the entire response, headers included. It is encoded
		// ISO-8859-1, one byte per char.
		if (req.mCurrent.get("RAW") != null) return req.mCurrent.get("RAW").toString().getBytes("ISO-8859-1");
		byte[] html = page.getBytes("UTF-8");
		// Content-Length counts UTF-8 bytes, not chars. The session cookie is sent again with
		// every page.
		String h = HTTP_OK + "Content-Type: text/html; charset=UTF-8\r\nContent-Length: " + html.length
			+ "\r\nCache-Control: no-cache\r\nSet-Cookie: " + SESSIONCOOKIE + "=" + session.get("SESSIONID")
			+ "; Path=/; HttpOnly\r\nConnection: close\r\n\r\n";
		return concat(h.getBytes("ISO-8859-1"), html);
	}

	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, state = 0;
		// state counts progress through CR LF CR LF. An even state needs '\r' and an odd one needs
		// '\n'; any other byte resets to 1 if it is '\r', else to 0. "\r\n\r\n" gives 1, 2, 3, 4
		// and stops, while "\r\r" stays at 1.
		while (state < 4 && (c = in.read()) >= 0)
		{
			b.write(c);
			state = (c == '\r' && state % 2 == 0) || (c == '\n' && state % 2 == 1) ? state + 1 : (c == '\r' ? 1 : 0);
			// A head over 65536 bytes yields null, so nothing is answered.
			if (b.size() > 65536) return null;
		}
		String head = b.toString("ISO-8859-1").trim();
		// An empty or blank head, e.g. from a connection closed without data, also yields null.
		return head.length() == 0 ? null : head;
	}

	private static String getCookie(String cookies)
	{
		if (cookies == null) return null;
		StringTokenizer st = new StringTokenizer(cookies, ";");
		while (st.hasMoreTokens())
		{
			String c = st.nextToken().trim();
			// "a=1; FITSID=abc" gives "abc". The first matching cookie wins.
			if (c.startsWith(SESSIONCOOKIE + "=")) return c.substring(SESSIONCOOKIE.length() + 1);
		}
		return null;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] status(String status) throws IOException
	{
		return ("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n" + status).getBytes("ISO-8859-1");
	}

	private byte[] staticFile(String name) throws IOException
	{
		// A name failing the pattern, holding "..", or not found gives null data and so a 404.
		byte[] data = name.matches(STATICFILE) && name.indexOf("..") < 0 ? ZipReader.getInstance().getBytes(name) : null;
		if (data == null) return status("404 Not Found");
		String ext = name.substring(name.lastIndexOf('.') + 1);
		// gif, png and jpeg map to image/<ext>, and jpg maps to image/jpeg.
		String type = ext.equals("css") ? "text/css" : ext.equals("js") ? "application/javascript"
			: ext.equals("ico") ? "image/x-icon" : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
		return concat((HTTP_OK + "Content-Type: " + type + "\r\nContent-Length: " + data.length
			+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"), data);
	}

	/** Adds a parameter; a repeated name keeps its first value and all values in INTERNALV:<name>. */
	private static void addParameter(Hashtable current, String name, Object value)
	{
		// Tracing "a=1&a=2&a=3": a stays "1". The second value creates INTERNALV:a=[1,2], and the
		// third appends, giving [1,2,3]. A single value creates no INTERNALV entry.
		Vector all = (Vector)current.get("INTERNALV:" + name);
		if (all == null && current.get(name) != null)
		{
			all = new Vector();
			all.addElement(current.get(name));
			current.put("INTERNALV:" + name, all);
		}
		if (all != null) all.addElement(value);
		else current.put(name, value);
	}

	private static void parseQuery(String query, Hashtable current) throws UnsupportedEncodingException
	{
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens())
		{
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			// A pair without '=' gets the value "", and pairs with an empty name are dropped.
			// URLDecoder turns '+' into a space.
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (name.length() > 0) addParameter(current, name, value);
		}
	}

	/** Text parts become Strings; a file part an MBAOSMarker plus "<name>Filename". */
	private static void parseMultipart(byte[] body, String type, Hashtable current) throws IOException
	{
		int b = type.indexOf("boundary=");
		if (b < 0) return;
		// 'multipart/form-data; boundary="xyz"; x=y' gives xyz: quotes are removed and anything
		// after ';' is cut.
		String boundary = type.substring(b + 9).replaceAll("\"", "").split(";")[0].trim();
		// ISO-8859-1 maps each byte to one char, so binary file data survives the string search
		// and getBytes("ISO-8859-1") restores it exactly.
		String all = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		int pos = all.indexOf(delimiter);
		while (pos >= 0)
		{
			int start = pos + delimiter.length();
			// Each part ends at the CRLF before the next delimiter. A delimiter followed by "--"
			// is the closing one and ends the loop.
			int next = all.indexOf("\r\n" + delimiter, start);
			if (next < 0 || all.startsWith("--", start)) break;
			// start + 2 skips the CRLF after the delimiter.
			String part = all.substring(start + 2, next);
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0)
			{
				String partHead = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				String name = headerParam(partHead, "name");
				String filename = headerParam(partHead, "filename");
				// Text fields are decoded again as UTF-8. A file input with an empty filename (no
				// file chosen) is dropped.
				if (name != null && filename == null) addParameter(current, name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
				else if (name != null && filename.length() > 0)
				{
					MBAOSMarker m = new MBAOSMarker();
					m.write(content.getBytes("ISO-8859-1"));
					current.put(name, m);
					// Only the last path segment is kept, e.g. "C:\docs\a.txt" gives "a.txt". File
					// parts bypass addParameter, so a repeated name overwrites the earlier one.
					current.put(name + "Filename", filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1));
				}
			}
			// next points at the CRLF before the delimiter, and + 2 lands on the delimiter itself.
			pos = next + 2;
		}
	}

	private static String headerParam(String head, String param)
	{
		// Requiring a space or ';' before the parameter keeps "name" from matching inside
		// "filename".
		int i = head.indexOf(" " + param + "=\"");
		if (i < 0) i = head.indexOf(";" + param + "=\"");
		if (i < 0) return null;
		// + 3 skips that leading char, '=' and '"'.
		int start = i + param.length() + 3;
		return new String(head.substring(start, head.indexOf('"', start)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Runs a request and returns the page's HTML (or leaves mCurrent["RAW"]). Until a user exists
	 * every request goes to the install page; without a signed-in session for the request's
	 * context, to the sign-in page.
	 */
	public String handle(Request req)
	{
		String page = (String)req.mCurrent.get("page");
		if (page == null || page.length() == 0) page = ServerConstants.DEFAULTPAGE;
		req.mCurrent.put("page", page);
		try
		{
			int ctx = ContextManager.getContextId(req);
			ContextManager.invalidContextCheck(ctx);
			// With no users, every request goes to install, whatever page was asked for.
			if (ContextManager.getConfigInfo(ctx).getHashtable(ConfigInfo.USERS).isEmpty())
			{
				req.mCurrent.put("page", page = ServerConstants.INSTALLPAGE);
			}
			else if (!isSignedIn(req, ctx) && !page.equals(LOGINPAGE))
			{
				req.mCurrent.put("page", page = LOGINPAGE);
			}
			// For signed-in requests, the profile's last-request time and per-user state are
			// updated before the Action runs.
			if (isSignedIn(req, ctx))
			{
				UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
				if (up != null) up.mLastRequestDate = System.currentTimeMillis();
				BugManager.setTempBugList(req.getAttribute("login"), req);
				SessionTable.customizeMenu(req);
			}
			TrialTracker.trackPage(req, page);
			// processChain may change mCurrent["page"]; the template below follows its final
			// value.
			processChain(req);
		}
		catch (Throwable t)
		{
			// Any Throwable, including those from Actions and the chain-depth limit, shows the
			// error page with the escaped message.
			ExceptionHandler.handleException(t);
			req.mCurrent.put("page", ERRORPAGE);
			req.mCurrent.put("errorMessage", "Error: " + ModifyBug.escapeHTML("" + t, req, true));
		}
		// RAW responses skip templates, and respond sends RAW as it is.
		if (req.mCurrent.get("RAW") != null) return null;
		String template = getTemplate((String)req.mCurrent.get("page"));
		// A page with no template falls back to the error template, with the escaped page name in
		// the message.
		if (template == null)
		{
			req.mCurrent.put("errorMessage", "Page not found: " + ModifyBug.escapeHTML((String)req.mCurrent.get("page"), req, true));
			req.mCurrent.put("page", ERRORPAGE);
			template = getTemplate(ERRORPAGE);
		}
		return subst(template, req, null);
	}

	private static boolean isSignedIn(Request req, int ctx)
	{
		// A session counts as signed in only for the context it signed into. A request for another
		// context goes to sign-in.
		return req.mLongTerm.get("VALIDSESSION") != null && new Integer(ctx).equals(req.mLongTerm.get("CONTEXT"));
	}

	/** The template of page, or null when it has none. */
	public static String getTemplate(String page)
	{
		try
		{
			// Only letters, digits, '_', '.' and '$' are allowed, so a page name cannot contain a
			// slash. "com.other.Login" reads "com/other/Login.html".
			if (page == null || !page.matches("[A-Za-z0-9_.$]+")) return null;
			byte[] b = ZipReader.getInstance().getBytes(page.replace('.', '/') + ".html");
			return b == null ? null : new String(b, "UTF-8");
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
			return null;
		}
	}

	/** Runs the Action of mCurrent["page"] (a page without a class is a template alone). */
	public void processChain(Request req)
	{
		String page = (String)req.mCurrent.get("page");
		// CHAINDEPTH counts nested processChain calls in this request. Above 20 it throws, and
		// handle shows the error page.
		int depth = req.mCurrent.get("CHAINDEPTH") == null ? 0 : ((Integer)req.mCurrent.get("CHAINDEPTH")).intValue();
		if (depth > 20) throw new IllegalStateException("Page chain too long at " + page);
		Class c;
		try
		{
			// Bad names, missing classes and non-Action classes return quietly, so a page made of
			// a template alone still renders.
			if (page == null || !page.matches("[A-Za-z0-9_.$]+")) return;
			c = ZipReader.getInstance().loadClass(page);
		}
		catch (ClassNotFoundException e)
		{
			return;
		}
		catch (LinkageError e)
		{
			return;
		}
		if (!Action.class.isAssignableFrom(c)) return;
		// The count is raised only while the Action runs and restored in finally, so chains run
		// one after another do not add up; only nesting does.
		req.mCurrent.put("CHAINDEPTH", new Integer(depth + 1));
		try
		{
			((Action)c.newInstance()).process(req);
		}
		catch (InstantiationException e)
		{
			throw new IllegalStateException(e.toString());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e.toString());
		}
		finally
		{
			req.mCurrent.put("CHAINDEPTH", new Integer(depth));
		}
	}

	/** Pages that are not counted as page views: static files and AJAX calls. */
	public static boolean ignorePage(String page)
	{
		// Also covers any page whose name contains "Ajax".
		return page == null || page.matches(STATICFILE) || page.indexOf("Ajax") >= 0;
	}

	/**
	 * Fills each "<SUB key>" of text: from req's mCurrent, then mLongTerm, then the special keys,
	 * then strings (null: the STRINGS table of req's context). Filled values are filled again;
	 * an unknown key gives "".
	 */
	public static String subst(String text, Request req, Hashtable strings)
	{
		if (text == null) return null;
		if (strings == null)
		{
			int ctx = ContextManager.getContextId(req);
			try
			{
				ContextManager.invalidContextCheck(ctx);
			}
			catch (IllegalArgumentException e)
			{
				// An invalid context falls back to context 0's strings, so error pages can still
				// be filled.
				ctx = 0;
			}
			strings = ConfigInfo.getInstance(ctx).getHashtable(ConfigInfo.STRINGS);
		}
		return subst(text, req, strings, 0);
	}

	private static String subst(String text, Request req, Hashtable strings, int depth)
	{
		int i = text.indexOf("<SUB ");
		if (i < 0) return text;
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		while (i >= 0)
		{
			// An unterminated "<SUB " stops the scan, and the rest of the text is copied as it is.
			int end = text.indexOf('>', i);
			if (end < 0) break;
			sb.append(text.substring(pos, i));
			String value = lookup(text.substring(i + 5, end).trim(), req, strings);
			// Values are filled again down to depth 10; deeper values are appended unfilled. An
			// unknown key appends nothing.
			if (value != null) sb.append(depth < 10 ? subst(value, req, strings, depth + 1) : value);
			pos = end + 1;
			i = text.indexOf("<SUB ", pos);
		}
		sb.append(text.substring(pos));
		return sb.toString();
	}

	private static String lookup(String key, Request req, Hashtable strings)
	{
		String sid = null;
		if (req != null)
		{
			Object o = req.mCurrent.get(key);
			// Only String, Number and StringBuffer count. Any other object in mCurrent, e.g. a
			// Vector, falls through to the session's value.
			if (!(o instanceof String || o instanceof Number || o instanceof StringBuffer)) o = req.mLongTerm.get(key);
			if (o instanceof String || o instanceof Number || o instanceof StringBuffer) return o.toString();
			sid = (String)req.mLongTerm.get("SESSIONID");
		}
		if (key.equals("NL")) return "\n";
		if (key.equals("REVISIONPREFIX") || key.equals("URL")) return "/";
		// URLADD and HIDDENVAR carry the session id in links and forms, so sessions work without
		// cookies.
		if (key.equals("URLADD")) return "/?" + (sid == null ? "" : "sid=" + sid);
		if (key.equals("HIDDENVAR")) return sid == null ? "" : "<input type=\"hidden\" name=\"sid\" value=\"" + sid + "\">";
		if (key.equals("HEADER") || key.equals("FOOTER")) return getTemplate("com.other." + key.toLowerCase());
		// The menu appears only in signed-in sessions.
		if (key.equals("MENU")) return req != null && req.mLongTerm.get("VALIDSESSION") != null ? getTemplate("com.other.menu") : "";
		if (key.equals("CONTEXTTITLE"))
		{
			Context c = ContextManager.getInstance().getContext(new Integer(ContextManager.getContextId(req)));
			return c == null ? "" : c.getTitleOrBugString();
		}
		if (key.equals("VERSION")) return ServerConstants.VERSION;
		if (key.equals("PRODVERSION")) return ServerConstants.PRODVERSION;
		if (key.equals("PRODNAME")) return ServerConstants.PRODNAME;
		// The strings table is consulted last, so request, session and special keys take
		// precedence over it.
		Object o = strings == null ? null : strings.get(key);
		return o == null ? null : o.toString();
	}

	/** Puts each public field of obj that holds a plain value into table as prefix+fieldName. */
	public static void populateObject(Hashtable table, String prefix, TestSpecObject obj, Object unused)
	{
		// getFields returns public fields, inherited ones included. Statics are skipped below.
		Field[] fields = obj.getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				if (Modifier.isStatic(fields[i].getModifiers())) continue;
				Object v = fields[i].get(obj);
				// Only plain values are copied, as strings. Fields holding null or other objects
				// are left out.
				if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character || v instanceof Date)
				{
					table.put(prefix + fields[i].getName(), v.toString());
				}
			}
			catch (IllegalAccessException e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}
}
