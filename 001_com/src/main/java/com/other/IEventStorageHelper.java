package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IEventStorageHelper
{
    public void delete(long a0);

    public void init();

    public void storeEvent(EventStruct a0);
}
