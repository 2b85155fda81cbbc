package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class EditProfile
{
    public static void prepareNewUserFields(Request a0, Object a1) {
        
    }

    public static void prepareNewUserSettings(Request a0, boolean a1) {
        
    }
}
