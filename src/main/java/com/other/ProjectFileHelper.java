/*
 * Moves projects between their files and the manager's project list: doReset empties the list and
 * doLoad adds each loaded project, while storeProject and loadProject handle one project at a
 * time.
 */
package com.other;

/**
 * Keeps each Project of a context in "P<id>.prj" in the context's folder (ids from PCount).
 */
public class ProjectFileHelper extends FileHelper implements IProjectStorageHelper
{
    private ProjectFileHelper(BugManager bugManager)
    {
        super(bugManager, ".prj");
    }

    public static ProjectFileHelper getInstance(BugManager bugManager)
    {
        return new ProjectFileHelper(bugManager);
    }

    public void doReset()
    {
        mBugManager.resetProjectList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws Exception
    {
        mBugManager.addProject((Project)loadStruct(id, Project.class));
    }

    public void storeProject(Project o)
    {
        // A negative id means the project was never stored, so it gets the next counter value
        // before the file is written under that id.
        if (o.mId < 0) o.mId = (int)newId(BugManager.PROJECT_FILE);
        storeObject(o.mId, o);
    }

    public Project loadProject(long id)
    {
        try
        {
            return (Project)loadStruct(id, Project.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            throw new SelroriaDataAccessException("Load " + id + ": Project Data Access Exception");
        }
    }
}
