/*
 * Tracks which nodes of a project tree are open and renders the tree from that state.
 * handleExpandCollapse changes the per-session table of open ids (String id -> "1") that
 * getExpanded keeps under a key the caller chooses. toggleProject then walks a project, its
 * modules, submodules and test cases, emitting a row for each node it reaches. It descends only
 * into nodes whose id is in the table. Ids are compared as strings, so the same decimal form must
 * be used when adding and reading them.
 */
package selroria.fts;

import com.other.Request;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The expanded rows of a project tree: the ids (Strings) of the open nodes, kept in the session
 * under a key per page.
 */
public class Expander
{
    /**
     * Applies the request's "function" (expand, collapse, expandAll, collapseAll) to the node
     * "id". Throws on an unknown function or id.
     */
    public static void handleExpandCollapse(Request req, String key) throws Exception
    {
        String function = (String)req.mCurrent.get("function");
        if (function == null || function.length() == 0)
            return;
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        // A missing or non-numeric "id" throws NumberFormatException from parseInt before the
        // table is touched.
        TestSpecObject obj = tcm.getObject(Integer.parseInt((String)req.mCurrent.get("id")));
        if (obj == null)
            throw new Exception("No test spec object " + req.mCurrent.get("id"));
        Hashtable expanded = getExpanded(req, key);
        Hashtable tree = new Hashtable();
        // The whole subtree is gathered for every function, though expand and collapse only use
        // obj's own id.
        expandTree(tcm, obj, tree);
        if (function.equals("expand"))
            expanded.put("" + obj.getId(), "1");
        else if (function.equals("collapse"))
            expanded.remove("" + obj.getId());
        else if (function.equals("expandAll"))
            expanded.putAll(tree);
        else if (function.equals("collapseAll"))
            expanded.keySet().removeAll(tree.keySet());
        else
            throw new Exception("Unknown function " + function);
    }

    /**
     * Creates and stores an empty table on first use, so changes callers make to the returned
     * table persist in the session.
     */
    public static Hashtable getExpanded(Request req, String key)
    {
        Hashtable expanded = (Hashtable)req.mLongTerm.get(key);
        if (expanded == null)
        {
            expanded = new Hashtable();
            req.mLongTerm.put(key, expanded);
        }
        return expanded;
    }

    /** Puts the id of obj and of everything under it into ids. */
    public static void expandTree(TestCaseManager tcm, TestSpecObject obj, Hashtable ids)
    {
        ids.put("" + obj.getId(), "1");
        // Modules are walked before test cases. A null child list for either type is skipped.
        String[] types = {TestCaseManager.MODULE, TestCaseManager.TESTCASE};
        for (int t = 0; t < types.length; t++)
        {
            Vector children = obj.getChildIds(types[t]);
            for (int i = 0; children != null && i < children.size(); i++)
            {
                // An id that no longer resolves to an object is skipped, along with everything
                // beneath it.
                TestSpecObject child = tcm.getObject(Integer.parseInt((String)children.elementAt(i)));
                if (child != null)
                    expandTree(tcm, child, ids);
            }
        }
    }

    /** The rows of proj and, where expanded, of its modules (and their test cases when showTestCases). */
    public static String toggleProject(Hashtable expanded, Project proj, String type, boolean showTestCases, Request req)
    {
        boolean open = expanded.get("" + proj.mId) != null;
        StringBuffer sb = new StringBuffer(ProjectList.getHtmlForProject(req, proj, type, open));
        // A closed project yields only its own row.
        if (open)
        {
            Vector mods = TestCaseManager.getInstance(proj.mContextId).getModules(proj.mModules);
            for (int i = 0; i < mods.size(); i++)
                toggleModule(expanded, (Module)mods.elementAt(i), type, ProjectList.MOD_TABS, showTestCases, req, sb);
        }
        return sb.toString();
    }

    private static void toggleModule(Hashtable expanded, Module mod, String type, int tab, boolean showTestCases, Request req, StringBuffer sb)
    {
        boolean open = expanded.get("" + mod.mId) != null;
        sb.append(ProjectList.getHtmlForModule(req, mod, type, tab, open));
        if (!open)
            return;
        TestCaseManager tcm = TestCaseManager.getInstance(mod.mContextId);
        Vector mods = tcm.getModules(mod.mModules);
        // Each nesting level adds TS_TAB_INCREMENT to the indent, starting from MOD_TABS for a
        // project's direct modules. For example, a submodule gets MOD_TABS plus one increment.
        // Submodule rows come before the module's own test cases.
        for (int i = 0; i < mods.size(); i++)
            toggleModule(expanded, (Module)mods.elementAt(i), type, tab + ProjectList.TS_TAB_INCREMENT, showTestCases, req, sb);
        // Test case rows appear only when showTestCases is set, as getProjectHtml does.
        if (showTestCases)
            toggleTestCases(expanded, tcm.getTestCases(mod.mSubTestCases), type, tab + ProjectList.TS_TAB_INCREMENT, req, sb);
    }

    private static void toggleTestCases(Hashtable expanded, Vector tcs, String type, int tab, Request req, StringBuffer sb)
    {
        for (int i = 0; i < tcs.size(); i++)
        {
            TestCase tc = (TestCase)tcs.elementAt(i);
            boolean open = expanded.get("" + tc.mId) != null;
            sb.append(ProjectList.getHtmlForTestCase(req, tc, type, tab, open));
            // An open test case recurses into its sub test cases one indent level deeper.
            if (open)
                toggleTestCases(expanded, TestCaseManager.getInstance(tc.mContextId).getTestCases(tc.mSubTestCases), type, tab + ProjectList.TS_TAB_INCREMENT, req, sb);
        }
    }
}
