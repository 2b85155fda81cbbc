package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Request
{
    public Hashtable mCurrent;

    public Hashtable mLongTerm;

    public String getAttribute(String a0) {
        return null;
    }

    public String[] getAttributes(String a0) {
        return null;
    }
}
