package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Report
{
    public static String getInlineCss(Request a0, String a1) {
        return null;
    }
}
