package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class SortedEnumeration implements Enumeration
{
    public SortedEnumeration(Enumeration a0) {
    }

    public SortedEnumeration(Enumeration a0, TestRunComparator a1) {
    }

    public SortedEnumeration(Enumeration a0, ProjectComparator a1) {
    }

    public SortedEnumeration(Enumeration a0, RequestDateComparator a1) {
    }

    public SortedEnumeration(Enumeration a0, BugComparer a1) {
    }

    public Vector getAsVector() {
        return null;
    }

    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        return null;
    }
}
