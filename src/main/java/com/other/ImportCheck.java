package com.other;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import selroria.fts.ProjectList;
import selroria.fts.TestCaseManager;

/**
 * Reads an uploaded import file (mCurrent "IMPORT_FILE") into rows of cells, the header row
 * first. The file is plain text (UTF-8), one row a line, cells separated by tabs, or by commas
 * when the header line holds no tab; a cell may be wrapped in double quotes ("" inside for one).
 * The header cells a subclass may take are the test-spec column titles and custom-field names.
 */
public class ImportCheck
{
	public static final String IMPORT_FILE = "IMPORT_FILE";

	public Vector mRows = new Vector();
	public int mLineCount;
	public int mHeaderCount;
	public Vector mPossibleHeaderValues = new Vector();
	public StringBuffer mCheckString = new StringBuffer();
	public StringBuffer mErrorString = new StringBuffer();

	/**
	 * Fills mRows (Vectors of Strings), mLineCount (rows, header included), mHeaderCount and
	 * mPossibleHeaderValues. What is wrong with the file goes into mErrorString (and mCurrent
	 * "importErrors"); the rows are then left with an empty header alone.
	 */
	public void getImportInfo(Request req)
	{
		Enumeration titles = ProjectList.mTitleTable.elements();
		while (titles.hasMoreElements())
			mPossibleHeaderValues.addElement(HttpHandler.subst((String)titles.nextElement(), req, null));
		Enumeration names = TestCaseManager.getInstance(req).getCustomFields().keys();
		while (names.hasMoreElements())
			mPossibleHeaderValues.addElement(names.nextElement());
		try
		{
			Object file = req.mCurrent.get(IMPORT_FILE);
			if (file == null)
				mErrorString.append("<SUB sImportNoFile><BR>\n");
			else
				readRows(new BufferedReader(new StringReader(((MBAOSMarker)file).toString("UTF-8"))));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			mErrorString.append(e.getMessage() + "<BR>\n");
		}
		if (mRows.isEmpty() && mErrorString.length() == 0)
			mErrorString.append("<SUB sImportEmpty><BR>\n");
		if (mErrorString.length() > 0)
		{
			mRows = new Vector();
			mRows.addElement(new Vector());
			mLineCount = 0;
		}
		mHeaderCount = ((Vector)mRows.elementAt(0)).size();
		req.mCurrent.put("importErrors", mErrorString.toString());
	}

	private void readRows(BufferedReader in) throws Exception
	{
		String line;
		char delimiter = '\t';
		while ((line = in.readLine()) != null)
		{
			if (mRows.isEmpty())
			{
				if (line.startsWith("\uFEFF")) line = line.substring(1);
				if (line.indexOf('\t') < 0) delimiter = ',';
			}
			if (line.trim().length() == 0) continue;
			Vector row = new Vector();
			StringBuffer cell = new StringBuffer();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') cell.append(line.charAt(i++));
				else if (c == '"' && (quoted || cell.length() == 0)) quoted = !quoted;
				else if (c == delimiter && !quoted)
				{
					row.addElement(cell.toString());
					cell.setLength(0);
				}
				else cell.append(c);
			}
			if (quoted) throw new Exception("<SUB sImportUnclosedQuote> [" + (mRows.size() + 1) + "]");
			row.addElement(cell.toString());
			mRows.addElement(row);
		}
		mLineCount = mRows.size();
	}
}
