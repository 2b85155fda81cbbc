package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ImportCheck
{
    public StringBuffer mCheckString;

    public StringBuffer mErrorString;

    public Object mHeaderCount;

    public int mLineCount;

    public Vector mPossibleHeaderValues;

    public Vector mRows;

    public void getImportInfo(Request a0) {
        
    }
}
