package com.other;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scheduled events of a context (see EventStruct) in a background thread, each at its
 * next run; the scheduling is logged to EventSchedulingLog.
 */
public class EventQueue implements Runnable
{
    private static Hashtable mInstances = new Hashtable();
    private int mContextId;
    private Vector mEvents = new Vector();
    private Thread mThread = null;

    private EventQueue(int contextId)
    {
        mContextId = contextId;
    }

    public static synchronized EventQueue getInstance(int contextId)
    {
        EventQueue q = (EventQueue)mInstances.get(new Integer(contextId));
        if (q == null)
        {
            q = new EventQueue(contextId);
            mInstances.put(new Integer(contextId), q);
        }
        return q;
    }

    /** Queues e (in place of a queued event of the same name); an event without a next run is dropped. */
    public synchronized void addEvent(EventStruct e)
    {
        for (int i = mEvents.size() - 1; i >= 0; i--)
        {
            if (((EventStruct)mEvents.elementAt(i)).mEventName.equals(e.mEventName)) mEvents.removeElementAt(i);
        }
        if (e.mNextRun == null) return;
        mEvents.addElement(e);
        EventSchedulingLog.getInstance(mContextId).log("Scheduled " + e.mEventName + " for " + e.mNextRun);
        if (mThread == null)
        {
            mThread = new Thread(this, "EventQueue-" + mContextId);
            mThread.setDaemon(true);
            mThread.start();
        }
        notifyAll();
    }

    public synchronized Vector getEvents()
    {
        return (Vector)mEvents.clone();
    }

    private synchronized EventStruct nextDueEvent() throws InterruptedException
    {
        while (true)
        {
            EventStruct next = null;
            for (int i = 0; i < mEvents.size(); i++)
            {
                EventStruct e = (EventStruct)mEvents.elementAt(i);
                if (next == null || e.mNextRun.before(next.mNextRun)) next = e;
            }
            long wait = next == null ? 0 : next.mNextRun.getTime() - System.currentTimeMillis();
            if (next != null && wait <= 0)
            {
                mEvents.removeElement(next);
                return next;
            }
            wait(wait);
        }
    }

    public void run()
    {
        while (true)
        {
            try
            {
                runEvent(nextDueEvent());
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /** Runs e if it is still the context's event of that name, then stores its next run. */
    private void runEvent(EventStruct e)
    {
        BugManager bm = BugManager.getInstance(mContextId);
        if (bm.getEvent(e.mEventName) != e) return;
        EventSchedulingLog.getInstance(mContextId).log("Running " + e.mEventName);
        if (e.mHookup != null && e.mHookup.length() > 0) HookupManager.getInstance().callHookup(e.mHookup, null, e);
        if (e.mInterval <= 0) e.mNextRun = null;
        bm.storeEvent(e);
    }
}
