package com.other;

/**
 * Keeps each EventStruct of a context in "E<id>.evt" in the context's folder (ids from
 * EventCount); each event loaded is also queued in the EventQueue.
 */
public class EventFileHelper extends FileHelper implements IEventStorageHelper
{
    private EventFileHelper(BugManager bugManager)
    {
        super(bugManager, ".evt");
    }

    public static EventFileHelper getInstance(BugManager bugManager)
    {
        return new EventFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetEventList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        EventStruct e = (EventStruct)loadStruct(id, EventStruct.class);
        e.catchUp(new java.util.Date());
        mBugManager.addEvent(e);
        EventQueue.getInstance(mBugManager.mContextId).addEvent(e);
    }

    public void storeEvent(EventStruct o)
    {
        if (o.mEventId < 0) o.mEventId = newId(BugManager.EVENT_FILE);
        storeObject(o.mEventId, o);
    }
}
