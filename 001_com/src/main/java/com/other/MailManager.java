package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class MailManager
{
    public static String ADDRESSTOKE;

    public static void populateNotificationLinks(Object a0, Request a1) {
        
    }

    public static boolean sendMail(MailMessage a0) {
        return false;
    }
}
