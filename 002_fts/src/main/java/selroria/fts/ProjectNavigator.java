package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ProjectNavigator
{
    public static Object getBreadCrumb(int a0, Request a1) {
        return null;
    }

    public static Object getProjectHtml(selroria.fts.Project a0, boolean a1) {
        return null;
    }
}
