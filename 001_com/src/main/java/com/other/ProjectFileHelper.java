package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ProjectFileHelper
{
    public static ProjectFileHelper getInstance(BugManager a0) {
        return null;
    }

    public com.other.Project loadProject(long a0) {
        return null;
    }
}
