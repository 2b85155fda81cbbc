/*
 * Storage contract for EventStruct objects, each deleted by its long event id.
 */
package com.other;

public interface IEventStorageHelper
{
    public void init();
    public void storeEvent(EventStruct event);
    public void delete(long eventId);
}
