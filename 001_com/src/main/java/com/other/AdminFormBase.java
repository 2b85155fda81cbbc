package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AdminFormBase
{
    public String buildExistingTable(DropdownHashtable a0, String a1, String a2, String a3) {
        return null;
    }

    public String buildSelectList(Hashtable a0, String a1, String a2, String a3, boolean a4, Vector a5) {
        return null;
    }

    public void loadForm(Request a0, Hashtable a1, String a2) {
        
    }

    public static String normalizeKey(String a0) {
        return null;
    }

    public void processTableActions(Request a0, Hashtable a1, String a2) {
        
    }
}
