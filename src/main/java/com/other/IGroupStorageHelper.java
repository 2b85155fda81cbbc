/*
 * Storage contract for Group objects; deletion takes the Group itself rather than an id.
 */
package com.other;

public interface IGroupStorageHelper
{
    public void init();
    public void storeGroup(Group group);
    public void deleteGroup(Group group);
}
