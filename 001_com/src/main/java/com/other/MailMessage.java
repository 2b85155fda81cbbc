package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class MailMessage
{
    public String mContent;

    public String mContentType;

    public String mSubject;

    public String mTo;

    public MailMessage(int a0) {
    }
}
