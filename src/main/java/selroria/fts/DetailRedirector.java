package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.Request;

/**
 * Shows the detail page of the test-spec object "id", whatever its type (the project list when
 * there is none).
 */
public class DetailRedirector implements Action
{
    public void process(Request req)
    {
        TestSpecObject obj = null;
        try
        {
            obj = TestCaseManager.getInstance(req).getObject(Integer.parseInt(String.valueOf(req.mCurrent.get("id"))));
        }
        catch (NumberFormatException e)
        {
        }
        String page = "ProjectList";
        if (obj instanceof Project)
            page = "ProjectDetail";
        else if (obj instanceof Module)
            page = "ModuleDetail";
        else if (obj instanceof TestCase)
            page = "TestCaseDetail";
        else if (obj instanceof TestRun)
            page = "TestRunDetail";
        req.mCurrent.put("page", "selroria.fts." + page);
        HttpHandler.getInstance().processChain(req);
    }
}
