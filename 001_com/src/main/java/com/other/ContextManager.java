package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ContextManager
{
    public static Vector getAccessibleContextList(Request a0) {
        return null;
    }

    public int getActiveContextCount() {
        return 0;
    }

    public Object getActiveContextsAsOptions(int a0) {
        return null;
    }

    public static String getBugDir(int a0) {
        return null;
    }

    public static BugManager getBugManager(Request a0) {
        return null;
    }

    public static BugManager getBugManager(int a0) {
        return null;
    }

    public static ConfigInfo getConfigInfo(Request a0) {
        return null;
    }

    public static ConfigInfo getConfigInfo(int a0) {
        return null;
    }

    public Context getContext(Integer a0) {
        return null;
    }

    public static int getContextId(Request a0) {
        return 0;
    }

    public static int getContextId(Object a0, Request a1) {
        return 0;
    }

    public static Properties getGlobalProperties(Request a0) {
        return null;
    }

    public static Properties getGlobalProperties(int a0) {
        return null;
    }

    public static ContextManager getInstance() {
        return null;
    }

    public static void invalidContextCheck(int a0) {
        
    }
}
