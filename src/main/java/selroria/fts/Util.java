package selroria.fts;

import com.other.Request;

import java.util.Vector;

/**
 * Navigation helpers of the detail pages.
 */
public class Util
{
    /** The id before id in siblings (id Strings), or -1. */
    public static int getPreviousChild(Request req, int id, Vector siblings)
    {
        int i = siblings.indexOf("" + id);
        return i > 0 ? Integer.parseInt((String)siblings.elementAt(i - 1)) : -1;
    }

    /** The id after id in siblings (id Strings), or -1. */
    public static int getNextChild(Request req, int id, Vector siblings)
    {
        int i = siblings.indexOf("" + id);
        return i >= 0 && i + 1 < siblings.size() ? Integer.parseInt((String)siblings.elementAt(i + 1)) : -1;
    }
}
