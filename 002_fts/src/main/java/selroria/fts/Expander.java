package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Expander
{
    public static Hashtable getExpanded(Request a0, String a1) {
        return null;
    }

    public static void handleExpandCollapse(Request a0, String a1) {
        
    }

    public static Object toggleProject(Hashtable a0, selroria.fts.Project a1, String a2, boolean a3, Request a4) {
        return null;
    }
}
