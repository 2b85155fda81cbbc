package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class MailRuleSubmitter
{
    public static String submit(Request a0, BugStruct a1, MailRule a2, String a3, String a4, String a5, String a6, String a7) {
        return null;
    }
}
