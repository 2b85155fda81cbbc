/*
 * Storage contract for ChartStruct objects: setup, storing one, deleting one by id.
 */
package com.other;

public interface IChartStorageHelper
{
    public void init();
    public void storeChart(ChartStruct chart);
    public void delete(long chartId);
}
