package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class RelativeDate
{
    public String relFormula;

    public RelativeDate(long a0) {
    }

    public RelativeDate(String a0) {
    }

    public Object getDate() {
        return null;
    }
}
