package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class Login
{
    public static Object ADMINSTRING;

    public static String getEncryptedPassword(String a0) {
        return null;
    }

    public static String getUserType(Request a0, String a1, int a2) {
        return null;
    }
}
