package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class RegexUtils
{
    public static String firstMatch(String a0, String a1) {
        return null;
    }

    public static boolean matches(String a0, String a1) {
        return false;
    }

    public static String replace(String a0, String a1, String a2) {
        return null;
    }

    public static Vector split(String a0, String a1) {
        return null;
    }
}
