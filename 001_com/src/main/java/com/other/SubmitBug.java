package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class SubmitBug
{
    public static Date getDate(Request a0, String a1, UserProfile a2) {
        return null;
    }

    public static Date getDate(Request a0, String a1, String a2, UserProfile a3, String a4) {
        return null;
    }

    public static void sendNotifications(Request a0, BugStruct a1, Object a2, WorkflowStruct a3, String a4) {
        
    }
}
