package selroria.fts;

import com.other.Request;

/**
 * Whether the user's view of the test spec is restricted to the active test run's test set.
 */
public class TestSpecAccess
{
    public static boolean isRestricted(Request req)
    {
        return TestSetOptions.showingTestSet(req);
    }
}
