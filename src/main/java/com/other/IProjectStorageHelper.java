/*
 * Storage contract for Project objects, each deleted by its long project id.
 */
package com.other;

public interface IProjectStorageHelper
{
    public void init();
    public void storeProject(Project project);
    public void delete(long projectId);
}
