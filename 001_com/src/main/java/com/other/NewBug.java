package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class NewBug
{
    public static String controlVal(Request a0, int a1, Vector a2, Hashtable a3, Object a4, boolean a5) {
        return null;
    }

    public static String getFieldCSSClass(int a0, String a1) {
        return null;
    }

    public static Object getNotifyList(Request a0, String a1, Object a2, String a3) {
        return null;
    }
}
