/*
 * Fills the current-page values for one project's detail view. It reads the project id from the
 * request, loads the project through the manager, copies its fields under the "proj." prefix and
 * builds an HTML table of its modules. It then adds action buttons chosen by the user's test-spec
 * type. getModTable renders module rows with either a checkbox or a reorder column, and
 * getEmptyDetailTable wraps one message in the same table style.
 */
package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;

import java.util.Vector;

public class ProjectDetail implements Action
{
	public void process( Request request )
	{
		// Returns at once when the access check fails, so nothing is put into the request.
		if( TestCaseManager.checkNoAccess(request) )
			return;

		// The id must be a numeric string in the current values; a missing or non-numeric id
		// throws instead of returning.
		int projectId = Integer.parseInt( ( String )request.mCurrent.get( "id" ) );

		TestCaseManager mgr = TestCaseManager.getInstance( request );
		Project proj = mgr.getProject( projectId );
		TestRun.populateTestSetOptions( request, projectId, "sFTSProject" );
		HttpHandler.populateObject( request.mCurrent, "proj.", proj, null );
		// Turns the project's stored module list into module objects; an empty result selects the
		// placeholder table below.
		Vector modules = mgr.getModules( proj.mModules );
		
		if ( modules.size() > 0 )
		{
			String modTable = getModTable( request, projectId, modules );
			request.mCurrent.put( "modTable", modTable );
		}
		else
		{
			request.mCurrent.put( "modTable", getEmptyDetailTable("<SUB sFTSNoModulesForProject>") );			
		}
		
		request.mLongTerm.put("breadCrumb", ProjectNavigator.getBreadCrumb(projectId, request));

		// The document button needs at least one module; the null check guards the size call.
		if (proj.mModules != null && proj.mModules.size() > 0) {
			String generateButton = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + proj.mId + "&type=project'\" value=\"<SUB sFTSGenerateDocument>\">";
			request.mCurrent.put("documentButton", generateButton);
		}
		String type = TestCaseManager.getTestSpecType(request);
		if ("ADMIN".equals(type)) {
			String deleteButton = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=" + proj.mId +"&type=project'\" value=\"<SUB sFTSDeleteProject>\">";					
			request.mCurrent.put( "deleteButton", deleteButton );
		}


		// Every type except TESTER and READONLY gets the edit and new-module buttons; the copy
		// button also needs existing modules.
		if( !"TESTER".equals(type) && !"READONLY".equals(type) ) {
			request.mCurrent.put( "newModuleButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditModule&projectId=<SUB id>'\" value=\"<SUB sFTSNewModule>\">" );
			if( !proj.mModules.isEmpty() )
				request.mCurrent.put( "copyModuleButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB id>&copyModule=1'\" value=\"<SUB sFTSCopyModules>\">" );
			request.mCurrent.put( "editButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.NewProject&id=<SUB proj.mId>'\" value=\"<SUB sFTSEditProject>\">" );
		}
		
		request.mCurrent.put("customFields", CustomField.getCustomRows(request, proj, true, null) );
		
		EditModule.appendProjectModules( request, proj, true );
	}

	/**
	 * Defaults to the reorder column rather than checkboxes.
	 */
	public static String getModTable( Request request, int projectId, Vector modules ) { return getModTable( request, projectId, modules, false ); }
	/**
	 * The first column holds a checkbox string when checkField is true, or a reorder control
	 * otherwise. Next come the public id, linked to the module page, and the escaped short
	 * description. Row classes alternate by list index: i=0 gives menurow1 and i=1 gives menurow2.
	 */
	public static String getModTable( Request request, int projectId, Vector modules, boolean checkField )
	{
		TestCaseManager mgr = TestCaseManager.getInstance( request );

		StringBuffer modTable = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
		modTable.append("<tr  class=ftsHeader style='text-align: left'><th>&nbsp;</th><th><SUB sFTSId></th><th><SUB sFTSModuleName></th></tr>");
		TestRun tr = (TestRun)request.mLongTerm.get("testrun");
		for (int i = 0; i < modules.size(); i++)
		{
			Module mod = (Module) modules.elementAt(i);
			// When a test run is stored and access is restricted, modules outside that run's test
			// set are left out.
			if ((tr!=null) && (TestSpecAccess.isRestricted(request))  && !tr.belongsToTestSet( request, mod.mId)) continue;
			String checkString = "";
			if( checkField )
				checkString = ModuleDetail.getCheckString( request, mod.mId );
			else
				checkString = ModuleDetail.getReorderString( projectId, mod.mId );
			modTable.append("<tr class=menurow" +
							(i%2 + 1) + "><td width=1%>" +
							checkString + "</td>" +
							"<td width=1%><A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" +
							mod.mId + "\">" +
							mgr.getPublicId(mod.mId) +
							"</a></td><td>" +
							ModifyBug.escapeHTML(String.valueOf(mod.mShortDesc), request, false) +
							"</td>" + "</tr>");
		}
		modTable.append("</table>");
		return modTable.toString();
	}

	public static String getEmptyDetailTable( String message )
	{
			return "<table class=info border=0 cellspacing=0 width=100%>" +
							"<tr class=menurow1><td>" +
							message +
							"</td></tr>" +
							"</table>";
	}
}
