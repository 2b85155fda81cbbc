package com.java4less.rchart;

/**
 * Stand-in for the commercial RChart chart loader, which no public repository serves. It keeps
 * only the call that this program makes (setParameter) so that code built on it compiles and runs;
 * it draws no chart.
 */
public class ChartLoader
{
    /**
     * Takes a chart parameter. This stand-in renders nothing, so the value is not used.
     */
    public void setParameter(String name, String value) {
    }
}
