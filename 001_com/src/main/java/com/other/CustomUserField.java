package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class CustomUserField
{
    public Object customPrefix;

    public int mContextId;

    public Hashtable mFilterName;

    public Object mId;

    public Object mName;

    public Hashtable mTitles;

    public int mType;

    public UserField mUserField;

    public int rowMax;

    public CustomUserField(UserField a0, String a1) {
    }

    public boolean checkComplexNum(Hashtable a0, String a1, Double a2) {
        return false;
    }

    public String customQuickFormat(Hashtable a0, Request a1, Object a2, UserProfile a3) {
        return null;
    }

    public Vector getGeneralDataRowSets(Object a0) {
        return null;
    }
}
