package com.other;

import java.util.*;

/**
 * A custom field's plug-in. A UserField of type 11 names its class (mCustomClass, loaded by name
 * through its (UserField) constructor, see getCustomUserField) and a parameter for it
 * (mCustomClassFormula). The issue pages call the custom* methods; each column of the plug-in has a
 * number (the keys of mTitles) and, where it can be filtered, a filter name (mFilterName).
 * A field with rows posts its cells as <customPrefix>Row<i>Cell<column> and a hidden field<id>; its
 * value in the issue is a Vector of Hashtables, one a row, column number as a String -> text.
 * A saved filter holds, under "<id>_CustomUF", a Hashtable of <filter name>[_Op|_2|_2Op|_AndOr] and
 * INTERNALV:<filter name> (a Vector of the values chosen in a multiple select).
 */
public class CustomUserField
{
	public static final int TYPE = 11;

	public static final String[] FILTER_SUFFIXES = { "", "_Op", "_2", "_2Op", "_AndOr" };

	public String customPrefix;

	public UserField mUserField;

	public int mId;

	public String mName;

	public int mType;

	public int mContextId;

	/** Column number (Integer) -> title. */
	public Hashtable mTitles = new Hashtable();

	/** Column number (Integer) -> filter name, for the columns that can be filtered. */
	public Hashtable mFilterName = new Hashtable();

	/** How many rows a field with rows takes from the form. */
	public int rowMax = 10;

	public CustomUserField(UserField uf, String prefix)
	{
		mUserField = uf;
		customPrefix = prefix;
		mId = uf.mId;
		mName = uf.mName;
		mType = uf.mType;
		mContextId = uf.mContextId;
		setupTitles();
	}

	/** The plug-in of a field of type 11, or null for another field or a class that can't be made. */
	public static CustomUserField getCustomUserField(UserField uf)
	{
		if (uf == null || uf.mType != TYPE || uf.mCustomClass == null || uf.mCustomClass.trim().length() == 0) return null;
		try
		{
			Class c = ZipReader.getInstance().loadClass(uf.mCustomClass.trim());
			return (CustomUserField)c.getConstructor(new Class[] { UserField.class }).newInstance(new Object[] { uf });
		}
		catch (Throwable t)
		{
			ExceptionHandler.addMessage("Custom field " + uf.mName + ": class " + uf.mCustomClass + " can't be used");
			ExceptionHandler.handleException(t);
			return null;
		}
	}

	public void setupTitles()
	{
	}

	/** The value as HTML for a summary (mail, history). */
	public String customQuickFormat(Request req, Object data, UserProfile up)
	{
		return customQuickFormat(mTitles, req, data, up);
	}

	/** A table of the rows under the titles; "" without rows. */
	public String customQuickFormat(Hashtable titles, Request req, Object data, UserProfile up)
	{
		Vector rows = getGeneralDataRowSets(data);
		if (rows.isEmpty()) return "";
		StringBuffer sb = new StringBuffer("<FORCE_HTML><table border=1 cellpadding=5 cellspacing=0><tr>");
		for (int c = 1; c <= titles.size(); c++) sb.append("<th>" + ModifyBug.escapeHTML("" + titles.get(new Integer(c)), null, true) + "</th>");
		for (int i = 0; i < rows.size(); i++)
		{
			sb.append("</tr><tr>");
			for (int c = 1; c <= titles.size(); c++) sb.append("<td>" + cells(rows.elementAt(i), c, "") + "</td>");
		}
		return sb.append("</tr></table></FORCE_HTML>").toString();
	}

	/** The issue page's cells (<td>...) for the field; readOnly false gives the inputs to edit it. */
	public void customFormatting(Request req, BugStruct bug, boolean readOnly, boolean b2, boolean b3, Object data, int n, String s1, UserProfile up, String s2, WorkflowStruct ws, StringBuffer html, StringBuffer unused)
	{
		html.append("<td class=label>" + mName + "</td><td colspan=1 class=in><DIV class=in>" + customQuickFormat(req, data, up) + "</DIV></td>");
	}

	public String customColumnHeading(int col)
	{
		return mName;
	}

	/** The list cell (HTML) of column col: the rows' cells of that column. */
	public String customColumnValue(Request req, Object data, int col, BugStruct bug)
	{
		return cells(data, col, "<br>");
	}

	/** Whether the list offers each column (1..mTitles.size()) as a column of its own. */
	public boolean showSeparateFieldsForColumnPrefs()
	{
		return false;
	}

	/** Sort order of two issues by column col. */
	public int customCompare(BugStruct a, BugStruct b, double col)
	{
		return cells(a.getUserField(mId), (int)col, "\n").compareTo(cells(b.getUserField(mId), (int)col, "\n"));
	}

	/** Whether the issue passes the filter's values for this field. */
	public boolean customBugPass(Request req, Object data, FilterStruct filter, BugStruct bug)
	{
		return true;
	}

	/** The filter form's rows (<tr>...) for the field; data is customFilterRows' Hashtable. */
	public void customForFilter(Request req, boolean b1, boolean b2, Object data, int n, String s1, UserProfile up, String s2, WorkflowStruct ws, StringBuffer rows, StringBuffer unused)
	{
	}

	/** Puts a saved filter's values into req.mCurrent for the form's <SUB> keys. */
	public void customSetupFilterValues(Request req, FilterStruct filter, UserProfile up)
	{
	}

	/** Puts the default operators of a new filter into req.mCurrent. */
	public void customSetUserFieldOps(Request req, FilterStruct filter)
	{
	}

	/** A posted cell's value as it is stored. */
	public String cellAdjustments(Request req, int col, String value, int rowNo) throws Exception
	{
		return value;
	}

	/** Whether a cell's value makes its row worth keeping. */
	public boolean checkForData(int col, String value)
	{
		return value.length() > 0;
	}

	/** A fresh Vector of the rows (Hashtables) of a stored value; empty for none. */
	public Vector getGeneralDataRowSets(Object data)
	{
		return data instanceof Vector ? new Vector((Vector)data) : new Vector();
	}

	/**
	 * Whether value passes the saved number filter name (name, name_Op, name_2, name_2Op,
	 * name_AndOr); true when there is no such filter.
	 */
	public boolean checkComplexNum(Hashtable saved, String name, Double value)
	{
		Object v1 = saved == null ? null : saved.get(name);
		if (v1 == null || v1.toString().trim().length() == 0 || value == null) return true;
		try
		{
			Object v2 = saved.get(name + "_2");
			Double d2 = v2 == null || v2.toString().trim().length() == 0 ? null : new Double(v2.toString().trim());
			return FilterStruct.complexFieldDoublePass(value, new Double(v1.toString().trim()), toInt(saved.get(name + "_Op"), 3), d2,
				toInt(saved.get(name + "_2Op"), 3), toInt(saved.get(name + "_AndOr"), 1));
		}
		catch (NumberFormatException e)
		{
			return true;
		}
	}

	// ---- what the issue pages call beside the custom* methods ----

	/**
	 * The value of the field posted by the issue form (the Vector of its non-empty rows), or null
	 * when the form did not carry the field (no hidden field<id>).
	 */
	public Object customSubmitValue(Request req) throws Exception
	{
		if (req.mCurrent.get("field" + mId) == null) return null;
		Vector rows = new Vector();
		for (int i = 1; i <= rowMax; i++)
		{
			Hashtable row = new Hashtable();
			boolean data = false;
			for (Enumeration e = mTitles.keys(); e.hasMoreElements();)
			{
				int c = ((Integer)e.nextElement()).intValue();
				Object v = req.mCurrent.get(customPrefix + "Row" + i + "Cell" + c);
				if (v == null) continue;
				String value = cellAdjustments(req, c, v.toString().trim(), i);
				row.put("" + c, value);
				data |= checkForData(c, value);
			}
			if (data) rows.addElement(row);
		}
		return rows;
	}

	/** The filter form's rows for the field, showing filter's saved values (or the default operators). */
	public void customFilterRows(Request req, FilterStruct filter, UserProfile up, StringBuffer rows)
	{
		Hashtable saved = filter == null || filter.mUserFields == null ? null : (Hashtable)filter.mUserFields.get(mId + "_CustomUF");
		Hashtable byColumn = null;
		if (saved != null)
		{
			customSetupFilterValues(req, filter, up);
			byColumn = new Hashtable();
			for (Enumeration e = mFilterName.keys(); e.hasMoreElements();)
			{
				Object x = e.nextElement();
				String name = (String)mFilterName.get(x);
				for (int i = 0; i < FILTER_SUFFIXES.length; i++)
				{
					Object v = saved.get(name + FILTER_SUFFIXES[i]);
					if (v != null) byColumn.put(x + FILTER_SUFFIXES[i], v);
				}
				if (saved.get("INTERNALV:" + name) != null) byColumn.put("INTERNALV:" + x, saved.get("INTERNALV:" + name));
			}
		}
		else customSetUserFieldOps(req, filter);
		customForFilter(req, false, false, byColumn, 0, "", up, "", null, rows, new StringBuffer());
	}

	/**
	 * The filter values posted by the filter form for the field (mCustomUF<id>_...), to keep under
	 * "<id>_CustomUF" in FilterStruct.mUserFields; null when no value was given.
	 */
	public Hashtable customFilterValues(Request req)
	{
		String start = "mCustomUF" + mId + "_";
		Hashtable h = new Hashtable();
		boolean any = false;
		for (Enumeration e = req.mCurrent.keys(); e.hasMoreElements();)
		{
			String k = e.nextElement().toString();
			Object v = req.mCurrent.get(k);
			boolean multi = k.startsWith("INTERNALV:" + start);
			if (!multi && !k.startsWith(start) || v.toString().trim().length() == 0) continue;
			String name = multi ? "INTERNALV:" + k.substring(10 + start.length()) : k.substring(start.length());
			h.put(name, multi ? v : v.toString().trim());
			any |= !name.endsWith("Op") && !name.endsWith("_AndOr") && !name.endsWith("_RelativeDate");
		}
		return any ? h : null;
	}

	/** The cells of column col (1 when col < 1) of the stored rows, escaped, joined by separator. */
	String cells(Object data, int col, String separator)
	{
		Vector rows = data instanceof Hashtable ? new Vector(Collections.singleton(data)) : getGeneralDataRowSets(data);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++)
		{
			Object v = ((Hashtable)rows.elementAt(i)).get("" + Math.max(col, 1));
			sb.append((i > 0 ? separator : "") + ModifyBug.escapeHTML(v == null ? "" : v.toString(), null, true));
		}
		return sb.toString();
	}

	static int toInt(Object o, int dflt)
	{
		try
		{
			return Integer.parseInt(o.toString().trim());
		}
		catch (Exception e)
		{
			return dflt;
		}
	}
}
