package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ServerConstants
{
    public static String BUGS;

    public static String DEFAULTPAGE;

    public static boolean DUPLICATECHECK;

    public static String INSTALLPAGE;

    public static String JARFILENAME;

    public static boolean PASSIT;

    public static String PRODNAME;

    public static String PRODURL;

    public static String PRODVERSION;

    public static String SUPPORTURL;
}
