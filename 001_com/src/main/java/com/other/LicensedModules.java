package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class LicensedModules
{
    public Object getAdditionalTrackUserLimits() {
        return null;
    }

    public Object getModule(String a0) {
        return null;
    }

    public Object getRegisteredTitle() {
        return null;
    }

    public Object getRegistration() {
        return null;
    }

    public Date getSupportExpiration() {
        return null;
    }

    public Object getUserLimit() {
        return null;
    }
}
