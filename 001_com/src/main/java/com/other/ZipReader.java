package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ZipReader
{
    public void addJar(String a0) {
        
    }

    public Enumeration getAllZipEntries() {
        return null;
    }

    public static ZipReader getInstance() {
        return null;
    }

    public static ZipReader getInstance(String a0) {
        return null;
    }

    public Class loadClass(String a0) {
        return null;
    }
}
