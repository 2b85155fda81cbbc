package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class EditTestRun
{
    public static Hashtable mBulkToStandardTable;

    public static Hashtable getAltFieldControl(Request a0) {
        return null;
    }
}
