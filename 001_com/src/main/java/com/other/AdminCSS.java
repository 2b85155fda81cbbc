package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AdminCSS
{
    public static void addCssDefault(String a0, Hashtable a1, boolean a2, int a3) {
        
    }
}
