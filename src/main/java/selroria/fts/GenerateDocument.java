/*
 * Builds a test plan document for one test run, project, module or test case, chosen by the
 * request's "id" and "type". It settles on a row or column layout, either from the link the user
 * clicked or from a choice remembered in the long-term request map. The overloaded generateTable
 * methods walk down the hierarchy from test run to projects, modules, sub-modules, test cases and
 * sub-test-cases, appending table rows to one shared buffer. When a test run is given, each level
 * keeps only the items in that run's test set. The page HTML goes into "REPORT", and on export a
 * full HTTP response with inlined CSS also goes into "RAW".
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.MailManager;
import com.other.ModifyBug;
import com.other.Report;
import com.other.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

/**
 * Generate a test plan document, shown as a report or exported
 * for Excel or Word
 */

public class GenerateDocument implements Action
{

	public void process(Request req) 
	{
		// A missing or non-numeric id makes Integer.parseInt throw a NumberFormatException before
		// any output is built.
		int id = Integer.parseInt((String)req.mCurrent.get("id"));
		String type = req.getAttribute("type");

		// rowFormat stores a flag in mLongTerm and columnFormat removes it, so the chosen layout
		// carries over to later requests that name neither one.
		boolean rows = false;
		if(req.mCurrent.get("rowFormat") != null)
		{
			// user clicked show in rows
			req.mLongTerm.put("FTS_REPORT_AS_ROWS", "1");
			rows = true;
		}
		else if(req.mCurrent.get("columnFormat") != null)
		{
			// user clicked to show in columns
			req.mLongTerm.remove("FTS_REPORT_AS_ROWS");
			rows = false;
		}
		else
		{
			rows = (req.mLongTerm.get("FTS_REPORT_AS_ROWS")) != null;
		}
		
		// The type is URL-encoded once and reused in every link below, so the generated query
		// strings stay well formed.
		String urlType = urlEncode(type);

		// Each link repeats the id and type, so following it rebuilds this same document with only
		// the layout or export flag changed.
		String reportOptions="";
		if(rows)
			reportOptions = "<A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id="+id+"&type="+urlType+"&columnFormat=1\"><SUB sFTSSwitchToColumn></a>";
		else
			reportOptions = "<A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id="+id+"&type="+urlType+"&rowFormat=1\"><SUB sFTSSwitchToRow></a>";
		
		// The export links carry no layout flag, so an export uses whichever layout is currently
		// stored in mLongTerm.
		reportOptions+="<br><A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id="+id+"&type="+urlType+"&exportExcel=1\"><SUB sFTSExportExcel></a>";		
		reportOptions+="<br><A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id="+id+"&type="+urlType+"&exportWord=1\"><SUB sFTSExportWord></a>";
		req.mCurrent.put("reportOptions",reportOptions);

		// The outer table draws only the bottom and right borders; the export CSS adds top and
		// left borders to each reportcell, and together they form a full grid.
		String html = "<table style='border-collapse: collapse; " +
			"border-bottom: 2px solid black; border-right: 2px solid black' cellpadding=3>";

		// Column mode has five header cells and row mode has two; the colSpan of "5" or "2" used
		// by the generateTable methods must match these counts.
		if(!rows)
			html += "\n<tr class=ftsTitle>"+
				"<td class=reportcell><NOBR><b><SUB sFTSTestCase>"+
				"</b></NOBR></td><td class=reportcell><b><SUB sFTSAction></b></td><td class=reportcell><b>"+
				"<SUB sFTSExpectedResult></b></td><td class=reportcell><b><SUB sFTSInfo></b></td>"+
				"<td class=reportcell><b><SUB sFTSTestResultComment></b></td></tr>";
		else
			html += "\n<tr class=ftsheader><td class=reportcell><NOBR><b><SUB sFTSTestCase>"+
			"</b></NOBR></td><td class=reportcell><b><SUB sFTSReportDetails></b></td></tr>";

		StringBuffer table = new StringBuffer(2000);

		// An unrecognised type leaves the table empty and sets no reportTitle.
		if(type.equals("testrun"))
		{
			// Only the test run branch passes a test run down; the other branches pass null, which
			// switches off membership filtering at every level.
			TestRun tr = TestCaseManager.getInstance(req).getTestRun(id);	
			
			req.mCurrent.put("reportTitle", "<SUB sFTSDocumentFor> "+tr);
			generateTable(table, tr, rows, req);
		}
		else if(type.equals("project"))
		{
			Project p = TestCaseManager.getInstance(req).getProject(id);
			req.mCurrent.put("reportTitle", "<SUB sFTSDocumentFor> "+p);
			generateTable(table, p, rows, req, null); 
		}
		else if(type.equals("module"))
		{
			Module m = TestCaseManager.getInstance(req).getModule(id);
			req.mCurrent.put("reportTitle", "<SUB sFTSDocumentFor> "+m);
			generateTable(table, m, rows, req, null);
		}
		else if(type.equals("testcase"))
		{
			TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);
			req.mCurrent.put("reportTitle", "<SUB sFTSDocumentFor> "+tc.toString(req));
			generateTable(table, tc, rows, req, null);
		}

		html += table.toString();

		html += "\n</table>";

		if(req.mCurrent.get("exportExcel") != null || req.mCurrent.get("exportWord") != null)
		{

			// we need to load the css and make this inline

			Properties props = ContextManager.getGlobalProperties(req);

			// The global styleName property selects which stylesheet Report.getInlineCss embeds,
			// since an exported file cannot load the site's CSS.
			String css = (String)props.get("styleName");

			String cssContents = Report.getInlineCss(req, css);


			String content = cssContents+
				"<style type=\"text/css\">"+
				"TD.reportcell {border-top: 2px solid black; border-left: 2px solid black;}"+
				"</style>"+
				"<SUB sReportHead><b><SUB reportTitle></b><br><br>" +
				html+
				"<SUB sReportFoot>";

			MailManager.populateNotificationLinks(null, req);

			// Placeholders are substituted only on this export path; the on-screen "REPORT" value
			// below keeps its <SUB> tags for later processing.
			content = HttpHandler.subst(content, req, null);

			String data = null;


			if(req.mCurrent.get("exportExcel") != null)
			{
				// A hand-built raw HTTP response: the status line from HTTP_OK, the headers, a
				// blank line, then the body. If both export flags are present, Excel wins.
				data = HttpHandler.HTTP_OK+
					"Content-Type: application/vnd.ms-excel\r\n"+
					"Content-Disposition: attachment; filename=testspecdocument.xls\r\n"+
					"Content-Length: "+content.length()+"\r\n\r\n"+
					content;
			}
			else
			{
				data = HttpHandler.HTTP_OK+
					"Content-Type: application/msword\r\n"+
					"Content-Disposition: attachment; filename=testspecdocument.doc\r\n"+
					"Content-Length: "+content.length()+"\r\n\r\n"+
					content;

			}

			req.mCurrent.put("RAW", data);
		}

		req.mCurrent.put("REPORT", html);
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception can only be rewrapped and
	 * is not expected in practice.
	 */
	private static String urlEncode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks every known project and keeps those in the run's test set, writing a project header
	 * row and then recursing with the run so that deeper levels are filtered too.
	 */
	private void generateTable(StringBuffer ret, TestRun tr, boolean rows, Request req)
	{

		String colSpan = "5";
		
		if(rows)
			colSpan="2";
		
		Vector projects = TestCaseManager.getInstance(req).getProjects();

		Project p = null;

		// loop over all projects. If a project belongs to this test run,
		// print out a header and then list
		// all of the test cases within it

		for(int i=0; i<projects.size(); i++)
		{
			p = (Project)projects.elementAt(i);

			if(tr.belongsToTestSet(req,p.mId) )
			{
				ret.append("\n<tr class=menurow2><td class=reportcell colspan="+colSpan+"><b>"+
						p+"</b></td>");
						
				generateTable(ret, p, rows, req, tr);
			}
		}
	}

	/**
	 * Project level: module ids are parsed from their string form. Modules that cannot be found,
	 * that are outside the run, or that have neither test cases nor sub-modules are skipped
	 * entirely, with no header row.
	 */
	private void generateTable(StringBuffer ret, Project p, boolean rows, Request req, 
		TestRun tr)
	{
		String colSpan = "5";
		
		if(rows)
			colSpan="2";

		for(int i=0; i<p.mModules.size(); i++)
		{
			int id = Integer.parseInt(""+p.mModules.elementAt(i));
			Module m = TestCaseManager.getInstance(req).getModule(id);
				
			if(m != null && (tr == null || tr.belongsToTestSet(req,m.mId)))
			{
				// only load non-empty modules

				if( (m.mSubTestCases != null && m.mSubTestCases.size() > 0) ||
					(m.mModules != null && m.mModules.size() > 0))
				{	
					ret.append("\n<tr class=menurow2><td class=reportcell colspan="+colSpan+"><b>"+
							m+"</b></td>");

					generateTable(ret, m, rows, req, tr);
				}
			}
		}
	}

	/**
	 * Module level: a module's own test cases are written before its sub-module sections. Unlike
	 * the project level, this method expects both child vectors to be non-null.
	 */
	private void generateTable(StringBuffer ret, Module m, boolean rows,
		Request req, TestRun tr)
	{

		String colSpan = "5";
		
		if(rows)
			colSpan="2";

		for(int i=0; i<m.mSubTestCases.size(); i++)
		{
			int id = Integer.parseInt(""+m.mSubTestCases.elementAt(i));
			TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);

			if(tc != null && (tr == null || tr.belongsToTestSet(req,tc.mId)))
				generateTable(ret, tc, rows, req, tr);
		}

		for(int i=0; i<m.mModules.size(); i++)
		{
			int id = Integer.parseInt(""+m.mModules.elementAt(i));
			Module childMod = TestCaseManager.getInstance(req).getModule(id);

			if(childMod != null && (tr == null || tr.belongsToTestSet(req,childMod.mId)))
			{
				// Same rule as the project level: a child module with no test cases and no
				// sub-modules gets no header row and no recursion.
				if(childMod.mSubTestCases.size() > 0 || childMod.mModules.size() > 0)
				{
					ret.append("\n<tr class=menurow2><td class=reportcell colspan="+colSpan+"><b>"+
						childMod+"</b></td>");

					generateTable(ret, childMod, rows, req, tr);
				}
			}
		}
	}

	/**
	 * A leaf test case gets one row with run statistics from its stored results. A non-leaf test
	 * case gets a row with empty result columns and then recurses into its sub-test-cases,
	 * filtered by trun.
	 */
	private void generateTable(StringBuffer ret, TestCase tc, boolean rows, Request req, TestRun trun)
	{
		// The separator splits the info parts: "<br>" stacks them inside a column cell, while ", "
		// keeps them on one line in row mode.
		String sep = "<br>";

		if(rows)
			sep=", ";
			
		// Reads the global properties of context 0, not the request's context, to decide on
		// FORCE_HTML wrapping.
		Properties props = ContextManager.getGlobalProperties(0);
		
		String pre = "";
		String post = "";
		
		// when configured, wrap the descriptions in FORCE_HTML so that
		// the description fixing does not alter them
	
		if(props.get("disableTSFixDesc") != null)
		{
			pre = "<FORCE_HTML>";
			post = "</FORCE_HTML>";
		}

		if(tc.isLeaf())
		{
			// get the last tr
			Vector v = TestCaseManager.getInstance(req).
				getTestResultsForTestCase(tc.mId);

			String info = "<SUB sFTSTestResultNoRuns>"; // No runs
			String comments = "";

			if(v != null && v.size() > 0)
			{
				// Element 0 is treated as the latest result and supplies the last status and the
				// comments.
				TestResult lastResult = (TestResult)v.elementAt(0);

				String bugIds = "";

				// Bug ids are gathered from every result, not just the latest one.
				for(int d=0; d<v.size(); d++)
					bugIds += TestRunDetail.getBugList((TestResult)v.elementAt(d));

				String bugString="";
				
				if(bugIds.length() > 0)
					bugString=sep+"<SUB sFTSBugIds>: "+bugIds;
				
				// With three results in column mode this gives "<SUB sFTSTestResultRuns>:
				// 3<br><SUB sFTSTestResultLastRun>: " followed by the status, then the bug part if
				// there is one.
				info = "<SUB sFTSTestResultRuns>: "+v.size()+sep
					+"<SUB sFTSTestResultLastRun>: "+lastResult.mStatus
					+bugString;

				comments = lastResult.mComments;

			}	

	
			ret.append("\n<tr class=menurow1><td class=reportcell><NOBR>"+
				tc.getLabelAndId()+"</NOBR></td>");
				
				
			if(rows)
			{
			
				ret.append("<td class=reportcell>"+
				
					"<table><tr><td><b><SUB sFTSAction>:</b> </NOBR></td><td>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mLongDesc+post,req,false))+
					"</td></tr><tr><td><NOBR><b><SUB sFTSExpectedResult>: </b></NOBR></td><td>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mExpectedResult+post,req,false))+
					"</td></tr><tr><td><NOBR><b><SUB sFTSInfo>: </b></NOBR></td><td>"+info);
					// In row mode the comment row is added only when the comment is not blank,
					// whereas column mode always writes the comment cell and leaves it empty for
					// null.
					if(comments != null && comments.trim().length() > 0)
					{
						ret.append("</td></tr><tr><td><NOBR><b><SUB sFTSTestResultComment>: </NOBR></b></td><td>"+
							ModifyBug.fixDescription(ModifyBug.escapeHTML(comments,req,false)));
					}
				ret.append("</td></tr></table>"+
				
				"</td></tr>");
			}
			else
			{
				ret.append("<td class=reportcell>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mLongDesc+post,req,false))+
					"</td><td class=reportcell>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mExpectedResult+post,req,false))+
					"</td><td class=reportcell>"+info+"</td><td class=reportcell>"+
					(comments == null ? "" : ModifyBug.fixDescription(ModifyBug.escapeHTML(comments,req,false)))+"</td></tr>");	
			}
		}
		else
		{
			// Row mode shows only the action and expected result for a non-leaf case; column mode
			// pads with two empty cells to keep five columns.
			if(rows)
			{
				ret.append("\n<tr class=menurow2><td class=reportcell><NOBR>"+
				
				tc.getLabelAndId()+"</NOBR></td>"+
				
				"<td class=reportcell>"+
				
					"<table><tr><td><b><SUB sFTSAction>:</b> </td><td>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mLongDesc+post,req,false))+
					"</td></tr><tr><td><b><SUB sFTSExpectedResult>: </b></td><td>"+
					ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mExpectedResult+post,req,false))+
					
				"</td></tr></table>"+
				"</td></tr>");
				
			}
			else
			{
				ret.append("\n<tr class=menurow2><td class=reportcell><NOBR>"+
				tc.getLabelAndId()+"</NOBR></td><td class=reportcell>"+
				
				ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mLongDesc+post,req,false))+"</td><td class=reportcell>"+
				ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mExpectedResult+post,req,false))+
				"</td><td class=reportcell></td><td class=reportcell></td></tr>");
			}

			// Children are filtered against trun with the same rule as at the module level, so
			// nested cases outside the run are left out.
			for(int i=0; i<tc.mSubTestCases.size(); i++)
			{
				int id = Integer.parseInt(""+tc.mSubTestCases.elementAt(i));
				TestCase ts = TestCaseManager.getInstance(req).getTestCase(id);

				if(ts != null && (trun == null || trun.belongsToTestSet(req,ts.mId)))
					generateTable(ret, ts, rows, req, trun);
			}
		}
	}
}
