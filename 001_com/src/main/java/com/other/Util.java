package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Util
{
    public static Object hash2String(Object a0) {
        return null;
    }

    public static String replaceString(String a0, String a1, String a2) {
        return null;
    }

    public static Object string2Vector(String a0) {
        return null;
    }

    public static Object string2hash(String a0) {
        return null;
    }

    public static Object vector2String(Object a0) {
        return null;
    }
}
