/*
 * Lists archived bugs and unarchives or deletes the ones picked on the form. process first handles
 * any submitted selection and builds a summary string of the handled bugs. It then filters and
 * sorts the archived bugs with the current set definition and renders them as a table with
 * Unarchive and Delete buttons.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Unarchive implements Action
	{
	public static boolean isOldBugFile(String fileName)
		{
		// True for names made of b, one or more digits and .old, for example b42.old.
		return (RegexUtils.matches(fileName, "^b\\d+\\.old$"));
		}

	/**
	 * This method is called when the action is to be performed.  
	 */
	public void process(Request request)
		{
		String returnString = "";
		AdminMenu.setupMenu(request);
		BugManager bm = ContextManager.getBugManager(request);
		String paramName = null;
		// When delete is present, the selected bugs are deleted, even if unarchive was also sent.
		boolean delete = request.mCurrent.get("delete") != null;
		if (request.mCurrent.get("unarchive") != null || delete)
			{
			returnString = "<SUB sUnarchivedBugs>: ";
			if (delete)
					returnString = "<SUB sDeletedBugs>: ";
			boolean thereAreAny = false;
			boolean bHaveFirst = false;

            Enumeration e = request.mCurrent.keys();
			// One issue that fails is logged and the others are still taken.
			while (e.hasMoreElements())
				{
				try
					{
					paramName = e.nextElement().toString();
					// Any parameter whose name starts with bug selects one bug, and the rest of
					// the name is its number, so bug123 gives 123. A non-numeric suffix throws,
					// and that failure is logged like any other.
					if (paramName.indexOf("bug") == 0)
						{
						BugStruct b = null;
						if (delete)
							b = bm.deleteArchivedBug(request, Long.parseLong(paramName.substring(3)));
						else
							b = bm.unarchiveBug(request, Long.parseLong(paramName.substring(3)));
						// These flags are set only after the call returns, so a bug that fails
						// adds nothing to the summary. bHaveFirst puts a comma before every entry
						// except the first.
						thereAreAny = true;
						
                        if (bHaveFirst)
                            {
							returnString = returnString + ", ";
                            }
						
                        bHaveFirst = true;
						returnString = returnString + "<SUB sBug> "+ Project.getUniqueProjectId(b);
						}
					}
				catch (SelroriaDataAccessException ex)
					{
					ExceptionHandler.handleException(ex);
					}
				catch (Exception ex2)
					{
					ExceptionHandler.handleException(ex2);
					}
				}

			if (thereAreAny)
				returnString = returnString + ".<br><br>";
			else
				returnString = returnString + "None.<br><br>";
			request.mCurrent.put("unarchivedString", returnString);
			}

            // now display the archived bugs
		Vector v = bm.getArchivedBugs();
		if (v == null || v.isEmpty())
			request.mCurrent.put("BUGTABLE", "<SUB sNoArchived>");
		else
			{
			// get the SetDefinition to use, and filter the bugs
			SetDefinition sd = MainMenu.getSetDefinition(request);
			Hashtable ht = sd.mFilterStruct.filterBugs(v.elements(), request, null);

			// Get the secondary filters
			if (sd.mSecFilterVector != null)
				ht = FilterStruct.filterBugs(sd, ht, request);

			Enumeration e = new SortedEnumeration(ht.elements(), sd.mBugComparer);
			
            Vector sortedBugs = ((SortedEnumeration)e).getAsVector();
			// An offset parameter is copied into mLongTerm as U-OFFSET, so it outlives this
			// request.
			if (request.mCurrent.get("offset") != null)
				{
				request.mLongTerm.put("U-OFFSET", request.mCurrent.get("offset"));
				}
			request.mCurrent.put("UNARCHIVE", "1");
			request.mCurrent.put("BUGTABLE", MainMenu.generateBugTable(0, sortedBugs, "com.other.Unarchive", request) + "<br><input type=\"submit\" name=\"unarchive\" value=\"<SUB sUnarchive>\"> <input type=\"submit\" name=\"delete\" value=\"<SUB sDelete>\">");
			}
		}
	}
