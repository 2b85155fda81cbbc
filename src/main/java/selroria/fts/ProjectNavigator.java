package selroria.fts;

import com.other.ModifyBug;
import com.other.Request;

import java.util.Hashtable;

/**
 * The way from the project list down to an object, and a project's whole tree.
 */
public class ProjectNavigator
{
    /** Links from the project list through each parent of object id to the object itself. */
    public static String getBreadCrumb(int id, Request req)
    {
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        String crumb = "";
        TestSpecObject obj = tcm.getObject(id);
        while (obj != null)
        {
            String page = "ProjectDetail";
            String label = String.valueOf(obj);
            if (obj instanceof Module)
                page = "ModuleDetail";
            else if (obj instanceof TestCase)
            {
                page = "TestCaseDetail";
                label = ((TestCase)obj).getLabelAndId();
            }
            else if (obj instanceof TestRun)
                page = "TestRunDetail";
            crumb = " &gt; <A HREF=\"<SUB URLADD>&page=selroria.fts." + page + "&id=" + obj.getId() + "\">"
                + ModifyBug.escapeHTML(label, req, false) + "</A>" + crumb;
            obj = tcm.getObject(obj.getParentId());
        }
        return "<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectList\"><SUB sFTSProjectList></A>" + crumb;
    }

    /** The rows of proj's tree (links for the project list), expanded all the way or collapsed. */
    public static String getProjectHtml(Project proj, boolean expanded)
    {
        Request req = new Request();
        req.mCurrent.put("CONTEXT", "" + proj.mContextId);
        Hashtable open = new Hashtable();
        if (expanded)
            Expander.expandTree(TestCaseManager.getInstance(proj.mContextId), proj, open);
        return Expander.toggleProject(open, proj, "html", true, req);
    }
}
