package com.other;

import java.util.Hashtable;

/**
 * The users' dashboards, kept for the whole server (context 0 resets it with its storage).
 */
public class DashboardManager
{
    private static DashboardManager mInstance = null;
    private Hashtable mDashboards = new Hashtable();

    public static synchronized DashboardManager getInstance()
    {
        if (mInstance == null) mInstance = new DashboardManager();
        return mInstance;
    }

    /** Drops the dashboards held, so they are built again from the storage now in use. */
    public synchronized void resetStorage()
    {
        mDashboards = new Hashtable();
    }
}
