/*
 * Storage contract for HierarchyStruct entries, each deleted by its int child id.
 */
package com.other;

public interface IHsStorageHelper
{
    public void init();
    public void storeHs(HierarchyStruct hs);
    public void deleteHs(int childId);
}
