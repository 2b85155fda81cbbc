package selroria.fts;

import com.other.Request;

/**
 * Whether the detail pages show only the active test run's test set (switched by
 * TestRun.populateTestSetOptions).
 */
public class TestSetOptions
{
    public static boolean showingTestSet(Request req)
    {
        return req.mLongTerm.get("testrun") != null && req.mLongTerm.get("testrun-testset") != null;
    }
}
