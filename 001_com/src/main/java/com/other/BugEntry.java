package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class BugEntry
{
    public Date mWhen;

    public BugEntry(Object a0, Object a1, Object a2, String a3) {
    }

    public Object clone() {
        return null;
    }

    public void setTraceField(int a0, Object a1, String a2) {
        
    }
}
