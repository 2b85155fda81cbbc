package selroria.fts;

import java.util.Hashtable;

/**
 * A tally of the results of the leaf test cases under a node: status -> Integer count.
 */
public class CountStruct
{
    public int mLeafCount = 0;
    public Hashtable mTally = new Hashtable();
}
