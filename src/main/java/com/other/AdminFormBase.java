package com.other;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the admin pages that edit a config table (AdminField: FIELDS, AdminUsers: USERS): the
 * table actions they share and the list of the table's entries with edit and delete links.
 */
public class AdminFormBase
{
	/** A key as typed in a form, as it is stored: trimmed, "" when absent. */
	public static String normalizeKey(String key)
	{
		return key == null ? "" : key.trim();
	}

	/** Runs the shared table actions of the page's form (processTableActions). */
	public void loadForm(Request req, Hashtable table, String tableName)
	{
		processTableActions(req, table, tableName);
	}

	/**
	 * The actions on config table tableName that every admin table page shares, each saved at once:
	 * action=delete of key (with category=tableName; a ConfigurableAction is then told through
	 * deleteConfirmationCallback), action=sort to sortorder (0 by value, 1 by key, 2 in load
	 * order), action=moveup/movedown of key in the load order. Adding is the page's own job.
	 */
	public void processTableActions(Request req, Hashtable table, String tableName)
	{
		String action = req.getAttribute("action");
		String key = req.getAttribute("key");
		DropdownHashtable t = (DropdownHashtable)table;
		if (action.equals("delete") && tableName.equals(req.getAttribute("category")) && t.containsKey(key)) t.remove(key);
		else if (action.equals("sort")) t.setSortOrder(Integer.parseInt(req.getAttribute("sortorder")));
		else if (action.equals("moveup")) t.moveup(key);
		else if (action.equals("movedown")) t.movedown(key);
		else return;
		try
		{
			ContextManager.getConfigInfo(req).updateHashtable(tableName, t);
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
		}
		if (action.equals("delete") && this instanceof ConfigurableAction) ((ConfigurableAction)this).deleteConfirmationCallback(req, key);
	}

	/**
	 * A table row per key of table in its list order: the key, its value (when showValues) and its
	 * label from labels (same order), a link editLink&key=<key> labelled editLabel, and a delete
	 * link to this page; then the table's sort and move forms.
	 */
	public String buildSelectList(Hashtable table, String tableName, String editLink, String editLabel, boolean showValues, Vector labels)
	{
		StringBuffer sb = new StringBuffer("<table class=\"info\">\n");
		int i = 0;
		for (Enumeration e = ((DropdownHashtable)table).getKeysForList(null); e.hasMoreElements(); i++)
		{
			String key = (String)e.nextElement();
			String k = URLEncoder.encode(key);
			sb.append("<tr><td>" + key + "</td><td>" + (showValues ? table.get(key) : "") + (labels != null && i < labels.size() ? labels.elementAt(i) : "")
				+ "</td><td><a href=\"<SUB URLADD>&page=" + editLink + "&key=" + k + "\">" + editLabel + "</a></td><td><a href=\"<SUB URLADD>&page="
				+ getClass().getName() + "&action=delete&category=" + tableName + "&key=" + k + "\" onclick=\"return confirm('<SUB sDelete>?')\"><SUB sDelete></a></td></tr>\n");
		}
		return sb.append("</table>").append(tableForms()).toString();
	}

	/** The forms that sort the table (sort<n>checked marks the order) and move the entry chosen in menu. */
	String tableForms()
	{
		String form = "<form method=\"POST\" action=\"<SUB URL>\"><SUB HIDDENVAR><input type=\"hidden\" name=\"page\" value=\"" + getClass().getName() + "\">";
		return form + "<input type=\"hidden\" name=\"action\" value=\"sort\">\n<input type=\"radio\" name=\"sortorder\" value=\"0\" <SUB sort0checked>><SUB sSortByValue>"
			+ " <input type=\"radio\" name=\"sortorder\" value=\"1\" <SUB sort1checked>><SUB sSortByKey> <input type=\"radio\" name=\"sortorder\" value=\"2\" <SUB sort2checked>><SUB sSortByLoad>"
			+ " <input type=\"submit\" value=\"<SUB sSort>\"></form>\n" + form + "<select name=\"key\"><SUB menu></select>"
			+ " <button type=\"submit\" name=\"action\" value=\"moveup\"><SUB sMoveUp></button> <button type=\"submit\" name=\"action\" value=\"movedown\"><SUB sMoveDown></button></form>\n";
	}

	/** The entries of shown (e.g. login -> user tag) with their edit and delete links. */
	public String buildExistingTable(DropdownHashtable shown, String tableName, String editLink, String editLabel)
	{
		return buildSelectList(shown, tableName, editLink, editLabel, true, null);
	}
}
