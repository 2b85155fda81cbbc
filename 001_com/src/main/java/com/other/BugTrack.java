package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class BugTrack
{
    public static Vector getContextList() {
        return null;
    }

    public static void getGlobalPropertiesX() {
        
    }

    public static void main(String[] a0) {
        
    }
}
