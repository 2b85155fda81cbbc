package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class GroupFileHelper
{
    public static GroupFileHelper getInstance(BugManager a0) {
        return null;
    }

    public Group loadGroup(long a0) {
        return null;
    }
}
