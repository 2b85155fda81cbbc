package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class CustomField extends com.other.UserField
{
    public CustomField(int contextId) {
        super(contextId);
    }

    public int mContextId;

    public int mId;

    public Object mName;

    public static Object getCustomRows(Request a0, Module a1, boolean a2, Object a3) {
        return null;
    }

    public static Object getCustomRows(Request a0, selroria.fts.Project a1, boolean a2, Object a3) {
        return null;
    }

    public static String getCustomRows(Request a0, TestCase a1, boolean a2, Object a3) {
        return null;
    }

    public static void updateCustomFields(Request a0, Hashtable a1, Hashtable a2) {
        
    }
}
