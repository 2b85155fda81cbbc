package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class HttpHandler
{
    public static Object HTTP_OK;

    public static HttpHandler getInstance() {
        return null;
    }

    public static boolean ignorePage(String a0) {
        return false;
    }

    public static void populateObject(Hashtable a0, String a1, TestSpecObject a2, Object a3) {
        
    }

    public void processChain(Request a0) {
        
    }

    public static String subst(String a0, Request a1, Hashtable a2) {
        return null;
    }
}
