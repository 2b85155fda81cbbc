package selroria.fts;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class TestSpecAccess
{
    public static boolean isRestricted(Request a0) {
        return false;
    }
}
