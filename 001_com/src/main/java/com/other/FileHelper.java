package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class FileHelper
{
    public BugManager mBugManager;

    public FileHelper(BugManager a0, String a1) {
    }

    public FileHelper(BugManager a0, String a1, String a2) {
    }

    public void deleteExtensionData() {
        
    }

    public void deleteFile(String a0) {
        
    }

    public BufferedReader getBufferedReader(String a0) {
        return null;
    }

    public long getGenericIdNoIncrement(String a0) {
        return 0;
    }

    public void init() {
    }

    public void setGenericId(String a0, long a1, String a2) {
        
    }

    public void trashFile(int a0, String a1) {
        
    }
}
