package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class FilterStruct
{
    public static String SYSTEM;

    public Vector mBugList;

    public long mFilterId;

    public Object mFilterName;

    public String mFilterOwner;

    public boolean mHideClosed;

    public Vector mProject;

    public boolean mReadonly;

    public String mSearchString;

    public boolean mSystemFilter;

    public Hashtable mUserFields;

    public Object mUserProfile;

    public static Request reqGettingFilter;

    public FilterStruct(int a0) {
    }

    public FilterStruct(int a0, boolean a1) {
    }

    public static boolean checkDate(RelativeDate a0, RelativeDate a1, int a2, int a3, int a4, Date a5, TimeZone a6) {
        return false;
    }

    public static boolean complexFieldDoublePass(Double a0, Double a1, int a2, Double a3, int a4, int a5) {
        return false;
    }

    public void decodeFltInfo(BufferedReader a0) {
        
    }

    public Object encodeFltInfo() {
        return null;
    }

    public static Hashtable filterBugs(SetDefinition a0, Hashtable a1, Request a2) {
        return null;
    }

    public Hashtable filterBugs(Enumeration a0, Request a1, Object a2) {
        return null;
    }

    public void setUserField(UserField a0, Vector a1) {
        
    }
}
