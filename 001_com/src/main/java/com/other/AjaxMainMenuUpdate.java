package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AjaxMainMenuUpdate
{
    public void bugUpdated(BugStruct a0) {
        
    }

    public static AjaxMainMenuUpdate forContext(int a0) {
        return null;
    }
}
