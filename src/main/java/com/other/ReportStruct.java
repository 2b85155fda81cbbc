package com.other;

/**
 * A saved report, kept in "R<id>.rep" (see RepFileHelper). System reports are shared by all users.
 */
public class ReportStruct
{
    public long mReportId = -1;
    public transient int mContextId;
    public String mReportName = "";
    public String mReportOwner = "";
    public boolean mSystemReport;
}
