package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class LicenseChecker
{
    public Object getFeatureLicense(String a0) {
        return null;
    }

    public static LicenseChecker getInstance() {
        return null;
    }

    public static LicensedModules getLicensedModules() {
        return null;
    }

    public static void refresh() {
        
    }

    public boolean userLimitExceeded(int a0, int a1) {
        return false;
    }
}
