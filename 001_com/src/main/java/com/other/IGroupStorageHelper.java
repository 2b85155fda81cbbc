package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IGroupStorageHelper
{
    public void init();

    public void storeGroup(Group a0);
}
