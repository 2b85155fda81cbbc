package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class LicenseKey
{
    public static LicenseKey getInstance() {
        return null;
    }

    public boolean hasDatabaseModule() {
        return false;
    }
}
