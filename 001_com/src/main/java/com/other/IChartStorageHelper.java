package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IChartStorageHelper
{
    public void delete(Long a0);

    public void init();

    public void storeChart(ChartStruct a0);
}
