package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ExceptionHandler
{
    public static void addMessage(String a0) {
        
    }

    public static void appendMessage(String a0) {
        
    }

    public static void handleException(ClassFormatError a0) {
        
    }

    public static void handleException(Exception a0) {
        
    }

    public static void shrinkLogFile(String a0) {
        
    }
}
