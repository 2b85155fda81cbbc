package com.other;

import java.util.Date;

/**
 * A scheduled event of a context, kept in "E<id>.evt" (see EventFileHelper). At mNextRun the
 * EventQueue runs it: it calls the hookup named mHookup (HookupManager) with the event, then
 * schedules it mInterval ms later (an interval of 0 runs it once).
 */
public class EventStruct
{
    public long mEventId = -1;
    public transient int mContextId;
    public String mEventName = "";
    public Date mNextRun;
    public long mInterval;
    public String mHookup = "";

    /** Moves a repeating event's next run past now, skipping the runs missed. */
    public void catchUp(Date now)
    {
        if (mNextRun == null || mInterval <= 0 || mNextRun.after(now)) return;
        long missed = (now.getTime() - mNextRun.getTime()) / mInterval + 1;
        mNextRun = new Date(mNextRun.getTime() + missed * mInterval);
    }
}
