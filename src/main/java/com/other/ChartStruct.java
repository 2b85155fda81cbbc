package com.other;

/**
 * A saved chart, kept in "C<id>.cht" (see ChartFileHelper). System charts are shared by all users.
 */
public class ChartStruct
{
    public long mChartId = -1;
    public transient int mContextId;
    public String mChartName = "";
    public String mChartOwner = "";
    public boolean mSystemChart;
}
