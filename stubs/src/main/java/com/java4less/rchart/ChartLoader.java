package com.java4less.rchart;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ChartLoader
{
    public void setParameter(String a0, String a1) {
        
    }
}
