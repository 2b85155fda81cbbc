package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class UserProfile
{
    public EmailSetting es1;

    public EmailSetting es2;

    public boolean mAutoCreated;

    public int mContextId;

    public long mDefFilterId;

    public boolean mEnforcePasswordReset;

    public Object mGroupName;

    public Object mLastRequest;

    public long mLastRequestDate;

    public String mLoginId;

    public Vector mMenu;

    public Vector mRepMenu;

    public String mTestSpecType;

    public int mUid;

    public String mUserTag;

    public UserProfile(int a0) {
    }

    public void addToGroup(String a0) {
        
    }

    public Object clone() {
        return null;
    }

    public void decodeUserInfo(BufferedReader a0, int a1) {
        
    }

    public String encodeUserInfo() {
        return null;
    }

    public Vector getGroups() {
        return null;
    }

    public static String getTagString(String a0, int a1) {
        return null;
    }

    public void init(String a0) {
        
    }

    public void moveToGroup(String a0) {
        
    }
}
