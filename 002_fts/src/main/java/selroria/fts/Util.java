package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Util
{
    public static Object getBread(int a0, Request a1) {
        return null;
    }

    public static int getNextChild(Request a0, int a1, Vector a2) {
        return 0;
    }

    public static int getPreviousChild(Request a0, int a1, Vector a2) {
        return 0;
    }
}
