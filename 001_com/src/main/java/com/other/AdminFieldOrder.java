package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AdminFieldOrder
{
    public static void addToOrder(String a0, String a1, int a2) {
        
    }

    public static boolean isFieldHidden(Hashtable a0, Integer a1) {
        return false;
    }

    public static void removeFromOrder(String a0, int a1) {
        
    }

    public static void renameInOrder(String a0, String a1, String a2, int a3) {
        
    }
}
