package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class UserField
{
    public static Object[] TYPES;

    public boolean mAddBlank;

    public boolean mAlphabetical;

    public boolean mCentreAlign;

    public boolean mCommentField;

    public boolean mCommentFieldHistory;

    public int mContextId;

    public boolean mCumulative;

    public boolean mCurrency;

    public String mCustomClass;

    public String mCustomClassFormula;

    public int mDecimalPlaces;

    public boolean mFullLine;

    public boolean mHistory;

    public boolean mHistoryOnly;

    public int mId;

    public Hashtable mList;

    public boolean mMultiSelect;

    public String mName;

    public boolean mNotifySelectedUser;

    public int mOtherTrack;

    public Object mOtherTrackAttributes;

    public Object mOtherTrackFields;

    public boolean mRightAlign;

    public int mType;

    public boolean mUniqueValue;

    public UserField(int a0) {
    }

    public static Vector getActiveUserFields(int a0) {
        return null;
    }

    public static Object getFilterOps(String a0) {
        return null;
    }

    public static Object getFilterOps(String a0, String a1, String a2, String a3, String a4) {
        return null;
    }
}
