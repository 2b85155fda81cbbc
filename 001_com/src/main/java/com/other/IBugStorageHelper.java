package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IBugStorageHelper
{
    public void archiveBug(long a0);

    public void backupAll(String a0, Request a1);

    public void backupData(String a0, Request a1);

    public void deleteArchivedBug(long a0);

    public BugStruct getArchivedBug(long a0);

    public Vector getArchivedBugs();

    public long getBugIdNoIncrement();

    public String getDataAccessError();

    public long getGenericIdNoIncrement(String a0);

    public void init();

    public BugStruct loadBug(long a0);

    public void refresh();

    public void setBugId(long a0);

    public void setGenericId(String a0, long a1);

    public void storeBug(BugStruct a0);

    public void unarchiveBug(long a0);
}
