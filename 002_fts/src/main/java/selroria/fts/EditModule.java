package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class EditModule
{
    public static void appendProjectModules(Request a0, selroria.fts.Project a1, boolean a2) {
        
    }

    public static void getAttachmentsHtml(Request a0, TestSpecObject a1, boolean a2) {
        
    }
}
