package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class MainMenu
{
    public static Object ACTUALCOMPLETIONDATE;

    public static Object ACTUALHOURS;

    public static Object AREA;

    public static Object ASSIGNEDTO;

    public static Object ATTACHMENTS;

    public static Object DATELASTMODIFIED;

    public static Object DESCRIPTION;

    public static Object ELAPSEDTIME;

    public static Object ENTEREDBY;

    public static Object ENTEREDDATE;

    public static Object ENVIRONMENT;

    public static Object ESTIMATEDHOURS;

    public static Object FIRSTDESCRIPTION;

    public static Object ID;

    public static Object LASTDESCRIPTION;

    public static Object LASTMODIFIEDBY;

    public static Object NOTES;

    public static Object NOTIFYLIST;

    public static Object PARENT;

    public static Object PERCENTCOMPLETE;

    public static Object PRIORITY;

    public static Object PROJECT;

    public static Object RANK;

    public static Object REQUESTEDDUEDATE;

    public static Object STATUS;

    public static Object SUBJECT;

    public static Object VERSION;

    public static Hashtable mFieldNameTable;

    public static Hashtable mFieldTable;

    public static Object generateBugTable(int a0, Vector a1, String a2, Request a3) {
        return null;
    }

    public static SetDefinition getSetDefinition(Request a0) {
        return null;
    }

    public static SetDefinition initSetDefinition(Request a0) {
        return null;
    }
}
