package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class HookupManager
{
    public void addHookup(String a0, Method a1) {
        
    }

    public void addHookup(String a0, Class a1, String a2) {
        
    }

    public void callHookup(String a0, Request a1, Vector a2) {
        
    }

    public static HookupManager getInstance() {
        return null;
    }
}
