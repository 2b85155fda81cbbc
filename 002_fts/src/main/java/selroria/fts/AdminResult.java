package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AdminResult
{
    public static Object getResultButtons(int a0, int a1) {
        return null;
    }
}
