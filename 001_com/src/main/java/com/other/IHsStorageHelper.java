package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IHsStorageHelper
{
    public void deleteHs(int a0);

    public void init();

    public void storeHs(HierarchyStruct a0);
}
