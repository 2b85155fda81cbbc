package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IWfStorageHelper
{
    public void deleteWf(Object a0);

    public void init();

    public WorkflowStruct loadWf(long a0);

    public void storeWf(WorkflowStruct a0);
}
