package selroria.fts;

import com.other.Comparer;

/**
 * Orders test runs newest first (by id, which grows with each new run).
 */
public class TestRunComparator implements Comparer
{
    public int compare(Object aObj1, Object aObj2)
    {
        return ((TestRun)aObj2).mId - ((TestRun)aObj1).mId;
    }
}
