package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Project
{
    public int mId;

    public Object mName;

    public boolean mUniqueId;

    public long getNextIdNoIncrement() {
        return 0;
    }

    public static Object getUniqueProjectId(BugStruct a0) {
        return null;
    }
}
