/*
 * Scans each context's bug folder for project, group and user files that share a project name,
 * group name or login id. For each such pair it prints which id is to be trashed and which kept.
 * main readies each context's BugManager before the three checks run in turn on that context's
 * directory listing. Every matching file name is appended to the shared static fileOrder.
 */
package com.other;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class DuplicateCheck
{
    /**
     * Never cleared, so each print in main repeats the names from earlier contexts as well.
     */
    static String fileOrder = new String();
    public static void main(String[] args)
    {
    	ContextManager.getGlobalProperties(0);
    	Vector contextList = BugTrack.getContextList();
		for (int i=0; i<contextList.size(); i++)
		{
	    	int contextId = Integer.parseInt((String)contextList.elementAt(i));
	        String dirName = ContextManager.getBugDir(contextId);
	        File dir = new File(dirName);
	    	String[] fileList = dir.list();
	    	ServerConstants.DUPLICATECHECK = true;
	        BugManager bugMgr = ContextManager.getBugManager(contextId);
	        // Handed out uninitialised, the manager still needs its folder for the helpers.
	        bugMgr.setupBugDir();
	        checkProjects(bugMgr, dirName, fileList, "P", ".prj");
	        checkGroups(bugMgr, dirName, fileList, "G", ".grp");
	        checkUsers(bugMgr, dirName, fileList, "U", ".use");
	        System.out.println("File Order: \n"+fileOrder);
		}
    }

    /**
     * Loads every project file keyed by name. When a name repeats, the project with the higher id
     * stays in the map and the lower id is reported as the one to trash. Equal ids take the else
     * branch and keep the project just loaded.
     */
    public static void checkProjects(BugManager bugMgr, 
    	String dirName, String[] fileList, String filePrefix, String fileExt)
    {
    	System.out.println("Checking Projects");
    	Hashtable projMap = new Hashtable();
    	int prefixLen = filePrefix.length();
    	for (int i=0; i<fileList.length; i++)
    	{
	    	if (fileList[i].endsWith(fileExt))
	    	{
	    		fileOrder += (fileList[i]+"\n");
	    		try {
					// The id is the text between the prefix and the extension, so with prefix P
					// and .prj, P12.prj yields 12. A name that does not parse or fails to load is
					// reported with its file name and the loop moves on.
					int dotIdx = fileList[i].indexOf(fileExt);
					long projectId = Long.parseLong(
						fileList[i].substring(prefixLen, dotIdx));
					
					Project thisProject = ProjectFileHelper.getInstance(bugMgr).
						loadProject(projectId);

					Project existingProject = (Project)projMap.get(thisProject.mName);
					if (existingProject != null) {
						Project zapProj = null;
						// When the higher id came first in the listing the two are swapped so the
						// higher one is still kept, and the line is tagged incorrect order;
						// P12.prj then P5.prj reports trash 5 with 12.
						if (existingProject.mId > thisProject.mId) {
							zapProj = thisProject;
							thisProject = existingProject;
							System.out.println("PROJECT: " + thisProject.mName +
								" trash " + zapProj.mId + " with " + thisProject.mId +
								 " (incorrect order)");
						} else {
							zapProj = existingProject;
							System.out.println("PROJECT: " + thisProject.mName +
								" trash " + zapProj.mId + " with " + thisProject.mId);
						} 
					}
					projMap.put(thisProject.mName, thisProject);
					
				} catch (Exception fe) {
					ExceptionHandler.handleException(fe);
					ExceptionHandler.addMessage("FileList: " + fileList[i]);
				}
	    	}
    	}
    }

    /**
     * Same scheme as checkProjects for user files, keyed by login id and compared by uid.
     */
    public static void checkUsers(BugManager bugMgr, 
    	String dirName, String[] fileList, String filePrefix, String fileExt)
    {
    	System.out.println("Checking Users");
    	Hashtable userMap = new Hashtable();
    	int prefixLen = filePrefix.length();
    	for (int i=0; i<fileList.length; i++)
    	{
	    	if (fileList[i].endsWith(fileExt))
	    	{
	    		fileOrder += (fileList[i]+"\n");
	    		try {
	    			int dotIdx = fileList[i].indexOf(fileExt);
					long userId = Long.parseLong(
						fileList[i].substring(prefixLen, dotIdx));
					
					UserProfile thisUser = UserFileHelper.getInstance(bugMgr)
						.loadUser(userId); 
					
					UserProfile existingUser = (UserProfile)userMap.get(thisUser.mLoginId);
					if (existingUser != null) {
						UserProfile zapUser = null;
						if (existingUser.mUid > thisUser.mUid) {
							zapUser = thisUser;
							thisUser = existingUser;
							System.out.println("USER: " + thisUser.mLoginId +
								" trash " + zapUser.mUid + " with " + thisUser.mUid +
								 " (incorrect order)");
						} else {
							zapUser = existingUser;
							System.out.println("USER: " + thisUser.mLoginId +
								" trash " + zapUser.mUid + " with " + thisUser.mUid);
						} 
					}
					userMap.put(thisUser.mLoginId, thisUser);
					
				} catch (Exception fe) {
					ExceptionHandler.handleException(fe);
					ExceptionHandler.addMessage("FileList: " + fileList[i]);
				}
	    	}
    	} 
    }

    /**
     * Same scheme for group files, keyed by group name and compared by group id.
     */
    public static void checkGroups(BugManager bugMgr, 
    	String dirName, String[] fileList, String filePrefix, String fileExt)
    {
    	System.out.println("Checking Groups");
    	Hashtable groupMap = new Hashtable();
    	int prefixLen = filePrefix.length();
    	for (int i=0; i<fileList.length; i++)
    	{
	    	if (fileList[i].endsWith(fileExt))
	    	{
	    		fileOrder += (fileList[i]+"\n");
	    		try {
					int dotIdx = fileList[i].indexOf(fileExt);
					long groupId = Long.parseLong(
						fileList[i].substring(prefixLen, dotIdx));
					
					Group thisGroup = GroupFileHelper.getInstance(bugMgr)
						.loadGroup(groupId);
					
					Group existingGroup = (Group)groupMap.get(thisGroup.mGroupName);
					if (existingGroup != null) {
						Group zapGroup = null;
						if (existingGroup.mGroupId > thisGroup.mGroupId) {
							zapGroup = thisGroup;
							thisGroup = existingGroup;
							System.out.println("GROUP: " + thisGroup.mGroupName +
								" trash " + zapGroup.mGroupId + " with " + thisGroup.mGroupId +
								 " (incorrect order)");
						} else {
							zapGroup = existingGroup;
							System.out.println("GROUP: " + thisGroup.mGroupName +
								" trash " + zapGroup.mGroupId + " with " + thisGroup.mGroupId);
						} 
					}
					groupMap.put(thisGroup.mGroupName, thisGroup);
					
				} catch (Exception fe) {
					ExceptionHandler.handleException(fe);
					ExceptionHandler.addMessage("FileList: " + fileList[i]);
				}
	    	}
    	}
    }
}
