package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ConfigInfo
{
    public static Object ALT_FIELD_CONTROL;

    public static String AREA;

    public static String ENV;

    public static String FIELDORDER;

    public static String FIELDS;

    public static String GROUPS;

    public static String MAIL_SERVER;

    public static Object NO_CLONE;

    public static String PROJECT;

    public static String SERVER;

    public static String STATUS;

    public static String STRINGS;

    public static String TAB_CHARTS;

    public static String TAB_EDITPROFILE;

    public static String TAB_FILTERS;

    public static String TAB_HELP;

    public static String TAB_LOGOUT;

    public static String TAB_MAINMENU;

    public static String TAB_NEWBUG;

    public static String TAB_REPORTS;

    public static String USERS;

    public CfgFileHelper mCfgStorageHelper;

    public int mContextId;

    public DropdownHashtable mUserTagsDropdownHashtable;

    public static Hashtable decodeCfgInfo(BufferedReader a0, Hashtable a1) {
        return null;
    }

    public void enableDB() {
        
    }

    public Object getDropdown(String a0, String a1, Object a2, Object a3) {
        return null;
    }

    public Hashtable getHashtable(String a0) {
        return null;
    }

    public static ConfigInfo getInstance(int a0) {
        return null;
    }

    public static BufferedReader getProperBufferedReader(FileInputStream a0) {
        return null;
    }

    public void initializeUserTagsHash() {
        
    }

    public void loadOneConfigFile(String a0) {
        
    }

    public void refreshRegisteredTitle() {
        
    }

    public void updateHashtable(String a0, Hashtable a1) {
        
    }
}
