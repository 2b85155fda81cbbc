package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ChartStruct
{
    public long mChartId;

    public Object mChartName;

    public String mChartOwner;

    public boolean mSystemChart;
}
