/*
 * Builds the main menu's HTML: an expandable tree of projects, modules and test cases, and a
 * sorted table of test runs, both stored in the request's current values. process applies any
 * expand or collapse command first, then generateProjectList renders each project fully open or
 * through Expander using the expanded-state table. The row helpers render single tree rows: they
 * indent by getTabs, add toggle icons, choose a link target from a type string and fill two side
 * columns. Static tables map numeric field codes to column titles and to object field names.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SortedEnumeration;
import com.other.UserField;
import com.other.UserProfile;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ProjectList implements Action {

	/**
	 * Indent depth, in getTabs units, used for project rows; module and test case rows receive
	 * their depth from the caller.
	 */
	public static final int PROJ_TABS = 0;
	public static final int MOD_TABS = 1;
	public static final int TC_TABS = 2;

	public static final int TS_TAB_INCREMENT = 1;


	public static final int NUM_FIELDS = 11;
	
	/**
	 * Field codes used as keys in the tables below; ATTACHMENTS appears in neither table.
	 */
	public static Integer ID = new Integer(1);
	public static Integer ENTEREDDATE = new Integer(2);
	public static Integer ENTEREDBY = new Integer(3);
	public static Integer DATELASTMODIFIED = new Integer(4);
	public static Integer LASTMODIFIEDBY = new Integer(5);
	public static Integer PROJECTNAME = new Integer(6);
	public static Integer MODULENAME = new Integer(7);
	public static Integer TCACTION = new Integer(8);
	public static Integer TCEXPECTEDRESULT = new Integer(9);
	public static Integer ATTACHMENTS = new Integer(10);
	public static Integer TYPE = new Integer(11);
	public static Integer TESTRUNNAME = new Integer(12);

	
	/**
	 * Field code to column title, mostly substitution tags; ID, ATTACHMENTS and TYPE are left out
	 * of the field-name table.
	 */
	public static Hashtable mTitleTable = new Hashtable();
	public static Hashtable mFieldNameTable = new Hashtable();
	
	/**
	 * Ordered list of five text field codes, each of which also has an entry in both tables.
	 */
	public static Vector mHistoryFields = new Vector();
	static {
	    mTitleTable.put(ID,"<SUB sColumnBugId>");
	    mTitleTable.put(DATELASTMODIFIED,"<SUB sColumnDateLastModified>");
	    mTitleTable.put(ENTEREDDATE,"<SUB sColumnDateEntered>");
	    mTitleTable.put(ENTEREDBY,"<SUB sColumnEnteredBy>");
	    mTitleTable.put(LASTMODIFIEDBY,"<SUB sColumnLastModifiedBy>");
	    mTitleTable.put(PROJECTNAME,"<SUB sFTSProjectName>");
	    mTitleTable.put(MODULENAME,"<SUB sFTSModuleName>");
	    mTitleTable.put(TCACTION,"<SUB sFTSAction>");
	    mTitleTable.put(TCEXPECTEDRESULT,"<SUB sFTSExpectedResult>");
	    mTitleTable.put(TYPE,"Type");
	    mTitleTable.put(TESTRUNNAME,"<SUB sFTSTestRunName>");

	    mFieldNameTable.put(ENTEREDDATE,"mCreateDate");
	    mFieldNameTable.put(ENTEREDBY,"mCreatedBy");
	    mFieldNameTable.put(DATELASTMODIFIED,"mLastModifiedDate");
	    mFieldNameTable.put(LASTMODIFIEDBY,"mLastModifiedBy");
	    mFieldNameTable.put(PROJECTNAME,"mProjectName");
	    mFieldNameTable.put(MODULENAME,"mShortDesc");
	    mFieldNameTable.put(TCACTION,"mLongDesc");
	    mFieldNameTable.put(TCEXPECTEDRESULT,"mExpectedResult");
	    mFieldNameTable.put(TESTRUNNAME,"mName");
	    
	    mHistoryFields.addElement(PROJECTNAME);
	    mHistoryFields.addElement(MODULENAME);
	    mHistoryFields.addElement(TESTRUNNAME);
	    mHistoryFields.addElement(TCACTION);
	    mHistoryFields.addElement(TCEXPECTEDRESULT);		
	}
	
	public void process(Request request) {
		if( TestCaseManager.checkNoAccess(request) )
			return;
		String type = TestCaseManager.getTestSpecType(request);
		String buttons = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.NewProject'\" value=\"<SUB sFTSNewProject>\">";
		// TESTER and READONLY users get no new-project button; type is used without a null check,
		// so getTestSpecType must return a value here.
		if( type.equals("TESTER") || type.equals("READONLY") )
			buttons = "";
		// Applying expand or collapse commands before building means the rendered tree already
		// reflects them; on failure the error page is selected and nothing else is built.
		try {
			Expander.handleExpandCollapse(request, "PROJECT_LIST");
		} catch(Exception e) {
			ExceptionHandler.handleException(e);
			request.mCurrent.put("errorMessage","Error: Invalid id or function.  See Exception Log for details.");
			request.mCurrent.put("page","com.other.error");
			return;
		}
		Hashtable expanded = Expander.getExpanded(request,"PROJECT_LIST");
		generateProjectList(request,expanded,"html",buttons);
		Vector testruns = TestCaseManager.getInstance( request ).getTestRuns();
		// List of test runs
		String testRunButton = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestRun'\" value=\"<SUB sFTSNewTestRun>\">";
		// Only READONLY users lose the new-test-run button; testers keep it.
		if( type.equals("READONLY") )
			testRunButton = "";
		StringBuffer trTable = new StringBuffer("<table class=menu border=0 cellspacing=0 width=100%>");
		trTable.append(new StringBuffer().append( "<tr class=ftsTitle><th><SUB sFTSTestRunList></th><th></th>" ).
								append( "<th width=70%><div align=right>" ).append( testRunButton ).append( "</div></th></tr>" ).toString() );

		if ( testruns.isEmpty() )
			trTable.append("<TR class=menurow1><TD colspan=3>Test Run List is currenty empty.  Use <b>\"" +
							"Create New Test Run\"</b> button to add a Test Run.</TD></TR>");
		else
		{
			// Test runs appear in TestRunComparator order, each row showing a linked escaped name,
			// a run summary and an auto-population summary, with row classes alternating menurow1
			// and menurow2 by the counter.
			SortedEnumeration sorter = new SortedEnumeration( testruns.elements(), new TestRunComparator() );

			TestRun testrun;
			int rowNum = 0;
			while ( sorter.hasMoreElements() )
			{
				testrun = (TestRun)sorter.nextElement();
				trTable.append(new StringBuffer().append("<tr class=menurow").append(rowNum % 2 + 1).
								append("><td><A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id=").append( testrun.mId ).
								append("\">").append(ModifyBug.escapeHTML(String.valueOf(testrun.mName), request, false)).append("</A></td><td>").
								append( testrun.getTestRunSummary() ).append("</td><td>").
								append( testrun.getAutoPopulationSummary( request ) ).append("</td></tr>").toString() );
				 rowNum++;
			}
		}
		trTable.append("</table>");
		request.mCurrent.put( "testRunTable", trTable.toString() );
		// Stored long-term, unlike the tables, which go in the current values.
		request.mLongTerm.put("breadCrumb","Main Menu");
	}

	/**
	 * Leaves get three blank spacer images so their labels line up with nodes that have icons.
	 * Other nodes get expand-all, collapse-all and a single expand or collapse link chosen by
	 * open. Each link returns to the current page, or to ProjectList when no page is set, passing
	 * the function name and the node id.
	 */
	public static String getHtmlForButtons(Request request,String id,boolean open,boolean leaf) {
		String page = (String) request.mCurrent.get("page");
		if (page==null||page.length()==0)
			page = "selroria.fts.ProjectList";
		if (leaf)
			return "<IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/no-expand.gif\" border=0 align=absbottom><IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/no-expand.gif\" border=0 align=absbottom><IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/no-expand.gif\" border=0 align=absbottom> ";

		String toggle;
		if (open) {
			toggle = "<A href=\"<SUB URLADD>&page="+page+"&function=collapse&id=" + id + "\">"+
			"<IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/collapse.gif\" border=0 align=absbottom title='Collapse' alt='Collapse'>"+
			"</A>";
		} else {
			toggle = "<A href=\"<SUB URLADD>&page="+page+"&function=expand&id=" + id + "\">"+
			"<IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/expand.gif\" border=0 align=absbottom title='Expand' alt='Expand'>"+
			"</A>";
		}
		// Expand-all and collapse-all are placed first, so the single toggle sits last, right
		// before the row label.
		toggle = "" +
			 "<A href=\"<SUB URLADD>&page="+page+"&function=expandAll&id=" + id + "\">"+
			 "<IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/expand-all.gif\" border=0 align=absbottom title='Expand All' alt='Expand All'>"+
			 "</A>"+
			 "<A href=\"<SUB URLADD>&page="+page+"&function=collapseAll&id=" + id + "\">"+
			 "<IMG SRC=\"<SUB REVISIONPREFIX>selroria/fts/collapse-all.gif\" border=0 align=absbottom title='Collapse All' alt='Collapse All'>"+
			 "</A>" + toggle;

		return (toggle+" ");
	}

	/**
	 * When a test-set filter is active, projects outside the run's test set render as an empty
	 * string. "html" links to the detail page, "html_change_dates" calls the page's submitForm
	 * script with the id, and "html_copy_mod" links to the copy destination with copyTo set to the
	 * id. Any other type drops the link entirely.
	 */
	public static String getHtmlForProject(Request request,Project proj, String type, boolean open) {
		// The flag is read from "testrun-testset" but the run itself from "testrun", so both keys
		// must be set together or the next call fails.
		if (request.mLongTerm.get("testrun-testset") != null) {
			TestRun testrun = (TestRun)request.mLongTerm.get("testrun");
			if (!testrun.belongsToTestSet( request, proj.mId ))
				return "";
		}
		String linkPage = "selroria.fts.ProjectDetail&id=";
		String link = "<A HREF=\"<SUB URLADD>&page=";
		String linkend = proj.mId + "\">";
		String linkClose ="</A>";

		if (!"html".equals(type)) {
			if ("html_change_dates".equals(type)) {
				linkPage = "";
				link = "<A HREF=\"javascript: submitForm("+proj.mId+")\">";
				linkend = "";
			} else if ("html_copy_mod".equals(type)) {
				linkPage = "selroria.fts.CopyDestination&copyTo=";
			} else {
				linkPage = "";
				link = "";
				linkend = "";
				linkClose = "";
			}
		}
		// A project with no modules is drawn as a leaf, with spacers instead of expand controls.
		String toggle = getHtmlForButtons(request,proj.mId+"",open,proj.mModules.isEmpty());
		Properties gprops = ContextManager.getGlobalProperties(0);
		StringBuffer sb = new StringBuffer();
		sb.append("\n<TR class=projectList><TD>")
		.append(getTabs(PROJ_TABS)).append(toggle)
		.append(link).append(linkPage).append(linkend)
		.append(ModifyBug.escapeHTML(String.valueOf(proj), request, false))
		.append(linkClose)
		.append("</td><td style='border-left: 1px dashed gray;' width=30%><div style='margin-left: 10px; margin-right: 10px;'>")
		.append(getColumnValue(request,gprops,"testspecProjectCol1",proj))
		.append("</div></td>")
		.append("<td style='border-left: 1px dashed gray;' width=30%><div style='margin-left: 10px; margin-right: 10px;'>")
		.append(getColumnValue(request,gprops,"testspecProjectCol2",proj))
		.append("</div></td>")
		.append("</tr>");
		return sb.toString();
	}
	/**
	 * Link types differ from projects. In "html_copy_mod" mode the copy link is removed when
	 * disableModulesAsChildren is set. Every other non-html type, not only the copy mode, links to
	 * the copy destination. The tab argument sets the indent depth.
	 */
	public static String getHtmlForModule(Request request,Module mod, String type, int tab, boolean open) {
		if (request.mLongTerm.get("testrun-testset") != null) {
			TestRun testrun = (TestRun)request.mLongTerm.get("testrun");
			if (!testrun.belongsToTestSet( request, mod.mId ))
				return "";
		}

		String linkPage = "selroria.fts.ModuleDetail&id=";
		String link = "<A HREF=\"<SUB URLADD>&page=";
		String linkend = mod.mId + "\">";
		String linkClose ="</A>";
		
		if (!"html".equals(type)) {
			if ("html_change_dates".equals(type)) {
				linkPage = "";
				link = "<A HREF=\"javascript: submitForm("+mod.mId+")\">";
				linkend = "";
			} else if ("html_copy_mod".equals(type)) {
				Hashtable gprops = ContextManager.getGlobalProperties(request);
				if (gprops.get("disableModulesAsChildren") != null) {
					linkPage = "";
					link = "";
					linkend = "";
					linkClose ="";
				} else {
					linkPage = "selroria.fts.CopyDestination&copyTo=";				
				}
			} else {
				linkPage = "selroria.fts.CopyDestination&copyTo=";				
			}
		}
		Hashtable gprops = ContextManager.getGlobalProperties(0);
		String pre = "";
		String post = "";
		if (gprops.get("disableTSFixDesc") != null) {
			pre = "<FORCE_HTML>";
			post = "</FORCE_HTML>";
		}
		// A module counts as a leaf only when it has neither sub test cases nor child modules.
		String toggle = getHtmlForButtons(request,mod.mId+"",open,(mod.mSubTestCases.isEmpty()&&mod.mModules.isEmpty()));		
		Properties gprops2 = ContextManager.getGlobalProperties(0);		
		StringBuffer sb = new StringBuffer();
		sb.append("\n<TR class=projectList><TD>")
		.append(getTabs(tab)).append(toggle)
		.append(link).append(linkPage).append(linkend)
		.append(ModifyBug.escapeHTML(String.valueOf(mod), request, false))
		.append(linkClose)
		.append("</td><td style='border-left: 1px dashed gray;' width=30%><div style='margin-left: 10px; margin-right: 10px;'>")
		.append(getColumnValue(request,gprops2,"testspecModuleCol1",mod))
		.append("</div></td>")
		.append("<td style='border-left: 1px dashed gray;' width=30%><div style='margin-left: 10px; margin-right: 10px;'>")
		.append(getColumnValue(request,gprops2,"testspecModuleCol2",mod))
		.append("</div></td>")
		.append("</tr>");
		return sb.toString();
	}
	/**
	 * The property named by propName holds a custom field id; a missing or non-numeric value
	 * leaves id at -1 and gives an empty cell, as does an unknown field.
	 */
	public static String getColumnValue(Request request,Properties gprops, String propName,TestSpecObject tso) {
		int id = -1;
		try {
			id = Integer.parseInt((String)gprops.get(propName));
		} catch (Exception e) { }
		if (id == -1)
			return "";
		UserField uf = TestCaseManager.getInstance(ContextManager.getContextId(request)).getCustomField(id);
		if (uf==null)
			return "";
		
		UserProfile up = (UserProfile) request.mLongTerm.get("userProfile");
		Hashtable systemProps = ContextManager.getGlobalProperties(0);
		String pre = "";
		String post = "";
		if (systemProps.get("disableTSFixDesc") != null) {
			pre = "<FORCE_HTML>";
			post = "</FORCE_HTML>";
		}
		// The value is escaped and formatted, wrapped in FORCE_HTML tags when disableTSFixDesc is
		// set; a null value leaves an empty string.
		Object value = tso.getCustomField(id);
		String resp= "";
		if (value != null)
			resp = ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+value+post,request,false));
		// date field: stored as milliseconds
		if (uf.mType == 5) {
			try {
				Date d = new Date(Long.parseLong(resp+""));
				resp = ModifyBug.fixDate(d,up);
			} catch (Exception e) {}
		// tag field
		} if (uf.mType == 6) {
			// Type 6 text is passed through getTagString for the current context.
			resp = UserProfile.getTagString(resp+"",ContextManager.getContextId(request));
		}
		
		return resp+"";
	}
	/**
	 * Only "html_copy_tc" links to the copy destination here; other non-html types other than
	 * "html_change_dates" drop the link. The label is the short label plus the public id. The two
	 * columns show the escaped action and expected result, wrapped in FORCE_HTML tags when
	 * disableTSFixDesc is set.
	 */
	public static String getHtmlForTestCase(Request request,TestCase tc,String type, int tab, boolean open) {
		if (request.mLongTerm.get("testrun-testset") != null) {
			TestRun testrun = (TestRun)request.mLongTerm.get("testrun");
			if (!testrun.belongsToTestSet( request, tc.mId ))
				return "";
		}
		String linkPage = "selroria.fts.TestCaseDetail&id=";
		String link = "<A HREF=\"<SUB URLADD>&page=";
		String linkend = tc.mId + "\">";
		String linkClose ="</A>";

		if (!"html".equals(type)) {
			if ("html_change_dates".equals(type)) {
				linkPage = "";
				link = "<A HREF=\"javascript: submitForm("+tc.mId+")\">";
				linkend = "";
			} else if ("html_copy_tc".equals(type)) {
				linkPage = "selroria.fts.CopyDestination&copyTo=";
			} else {
				linkPage = "";
				link = "";
				linkend = "";
				linkClose = "";			
			}
		}		
		Hashtable gprops = ContextManager.getGlobalProperties(0);
		String pre = "";
		String post = "";
		if (gprops.get("disableTSFixDesc") != null) {
			pre = "<FORCE_HTML>";
			post = "</FORCE_HTML>";
		}
		// Whether the row shows expand controls is decided by the test case's own isLeaf.
		String toggle = getHtmlForButtons(request,tc.mId+"",open,tc.isLeaf());
		StringBuffer sb = new StringBuffer();
		sb.append("\n<TR class=projectList><TD valign=top>")
		.append(getTabs(tab)).append(toggle)
		.append(link).append(linkPage).append(linkend)
		.append(tc.getLabelShort())
		.append(" ")
		.append(TestCaseManager.getInstance(tc.mContextId).getPublicId(tc.mId))		
		.append(linkClose)
		.append("</td><td valign=top width=30%  style='border-left: 1px dashed gray;'>")
		.append("<div style='margin-left: 10px; margin-right: 10px;'>")
		.append(ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mLongDesc+post,request,false)))
		.append("</div></td>")
		.append("<td valign=top width=30% style='border-left: 1px dashed gray;'>")
		.append("<div style='margin-left: 10px; margin-right: 10px;'>")
		.append(ModifyBug.fixDescription(ModifyBug.escapeHTML(pre+tc.mExpectedResult+post,request,false)))
		.append("</div></td>")
		.append("</tr>");

		return sb.toString();
	}

	/**
	 * Adds two non-breaking spaces per level, so getTabs(2) gives four; zero or a negative count
	 * gives an empty string.
	 */
	public static String getTabs(int tabs) {
		String tab = "";
		while (tabs--  > 0)
			tab += "&nbsp;&nbsp;";
		return (tab);
	}

	/**
	 * Projects are emitted in ProjectComparator order, and buttons fill the right cell of the
	 * title row.
	 */
	public static void generateProjectList(Request request,Hashtable expanded,String type,String buttons) {
		TestCaseManager mgr = TestCaseManager.getInstance(request);
		Vector projs = mgr.getProjects();

		StringBuffer projTable = new StringBuffer("<table class=menu border=0 cellspacing=0 width=100%>");

		projTable.append(new StringBuffer().append( "<tr class=ftsTitle><th colspan=1><SUB sFTSProjectList></th>" ).
					append( "<td colspan=2 align=right><div align=right>" ).append( buttons ).append( "</div></td></tr>" ).toString() );


		Project proj = null;
		SortedEnumeration sorter = new SortedEnumeration( projs.elements(), new ProjectComparator() );
		while ( sorter.hasMoreElements() )
		{
			proj = (Project)sorter.nextElement();
			// With expandAll in the current values, each project is rendered fully open by
			// ProjectNavigator and the expanded table is ignored.
			if (request.mCurrent.get("expandAll") != null) {
	   			projTable.append(ProjectNavigator.getProjectHtml(proj,true));
				continue;
			}
			projTable.append( new StringBuffer().append( "" ).
									append( Expander.toggleProject( expanded, proj, type, true, request ) ).
									append( "" ).toString() );
		}
		// The empty-list row is added after the loop, so it replaces the project rows only when no
		// projects exist.
		if ( projs.size() == 0 )
			projTable.append("<TR><TD>Project List is currenty empty.  Use <b>\"" +
			                 "Create New Project\"</b> button to add a Project.</TD></TR>");

		projTable.append("</table>");
		request.mCurrent.put( "projectTable", projTable.toString());
	}
}
