package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class BugComparer
{
    public BugComparer(int a0) {
    }

    public void setReverse(boolean a0) {
        
    }

    public void setSort(int a0) {
        
    }
}
