package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ProjectComparator implements Comparer
{
    /** Orders projects by name, ignoring case. */
    public int compare(Object a0, Object a1) {
        return String.valueOf(((Project) a0).mProjectName).compareToIgnoreCase(String.valueOf(((Project) a1).mProjectName));
    }

}
