package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IObjectStorageHelper
{
    public void archiveObject(long a0);

    public boolean checkDataConnection();

    public long getNextId();

    public void init();

    public void loadObject(long a0);

    public void setObjectManager(TestCaseManager a0);

    public void storeObject(Object a0);
}
