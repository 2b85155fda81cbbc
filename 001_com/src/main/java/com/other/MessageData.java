package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class MessageData
{
    public String mBugId;

    public Object mContent;

    public String mSeed;

    public boolean mUpdate;
}
