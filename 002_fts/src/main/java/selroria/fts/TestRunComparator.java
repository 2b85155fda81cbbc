package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class TestRunComparator implements Comparer
{
    /** Orders test runs by id. */
    public int compare(Object a0, Object a1) {
        int id0 = ((TestRun) a0).mId, id1 = ((TestRun) a1).mId;
        return (id0 < id1) ? -1 : ((id0 == id1) ? 0 : 1);
    }

}
