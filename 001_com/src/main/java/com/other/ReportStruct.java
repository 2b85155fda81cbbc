package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class ReportStruct
{
    public long mReportId;

    public Object mReportName;

    public String mReportOwner;

    public boolean mSystemReport;
}
