package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ModifyBug
{
    public static String escapeHTML(String a0, Request a1, boolean a2) {
        return null;
    }

    public static String fixDate(Date a0, UserProfile a1) {
        return null;
    }

    public static Object fixDateInput(Date a0, UserProfile a1) {
        return null;
    }

    public static String fixDescription(String a0) {
        return null;
    }

    public static Object fixDescription(String a0, String a1) {
        return null;
    }

    public static String fixHistoryDate(Date a0, UserProfile a1) {
        return null;
    }

    public static SimpleDateFormat getDateFormatInput(UserProfile a0) {
        return null;
    }

    public static DateFormat getShortDateFormat(Object a0) {
        return null;
    }

    public static TimeZone getTimeZone(Object a0) {
        return null;
    }

    public static void setupBugDetailTable(BugStruct a0, Request a1) {
        
    }
}
