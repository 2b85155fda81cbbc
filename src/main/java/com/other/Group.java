/*
 * Holds one user group's access settings and converts them to and from a line-based text record.
 * decodeGroupInfo reads what encodeGroupInfo writes: an id, a name, two bracketed lists of project
 * and group names, then optional flag, filter, parent and test-spec lines. The static helpers
 * merge several groups into one answer, where a null Vector means no restriction (all projects,
 * groups or users). getProjectSet and getFilter choose between the group's security filter and its
 * project list, with mSecurityFilterUsesProjectsVisible letting the project list feed the filter.
 * Group lookups by name, user lists and stored filters go through BugManager for the group's
 * context.
 */
package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Group 
{
    public String   mGroupName = null;
    public int      mGroupId = -1;
    /**
     * Context whose BugManager serves getFilter and getUsers and which is passed to each
     * FilterStruct built here; it is not part of the text record.
     */
    public int      mContextId = -1;
    /**
     * Visible project names; when empty, getProjectSet and getFilter impose no project
     * restriction.
     */
    public Vector   mProjectList;
    /**
     * Names of groups this group can see; empty, or the default group, maps to null in
     * getGroupSet.
     */
    public Vector   mGroupList;

    /**
     * DEFAULTID marks the master group, which getProjectSet, getGroupSet and getUserSetForGroups
     * treat as unrestricted; NOGROUPID marks the placeholder from getNoGroup.
     */
    static public int DEFAULTID= -1;
    static public int NOGROUPID= -2;
    static public int WFSHOWID= -3;

    static public String MASTERGROUP= "Master List";
    static public String NOGROUP = "XXXNOGROUPXXX";
    public boolean mCanSeeInternal = true;
    public boolean mShowGroupInNotifyList = true;
    /**
     * Security filter; when set it overrides mProjectList in getProjectSet unless
     * mSecurityFilterUsesProjectsVisible is true.
     */
    public FilterStruct mFilter = null;
    public boolean mSecurityFilterUsesProjectsVisible = false;
    public boolean mCannotCreateNew=false;
    public boolean mNormalBulkUpdate=false;
    public boolean mReadonly=false;
    public boolean mSecurityBypassAssignedTo=false;
    public boolean mSecurityBypassEnteredBy=false;
    public boolean mSecurityBypassNotifyList=false;
    public boolean mSecurityBypassAssignedToGroup=false;
    public boolean mSecurityBypassEnteredByGroup=false;
    public boolean mDisableUserInfo = false;
    public boolean mDisableEmailPrefs = false;
    public boolean mDisableUserPrefs = false;
    public boolean mDisableColPrefs = false;
    /**
     * Written to the record only when above 0, so 0 reads back as the default -1.
     */
    public int mParentId = -1;
    /**
     * Test-spec project names, each stored as one "TestSpecProjectList: " line.
     */
    public Vector mTestSpecProjectList;

    public Group() 
    {
	mProjectList = new Vector();
	mGroupList = new Vector();
	mTestSpecProjectList = new Vector();
    }

    static public Group getNoGroup()
    {
	// returns bogus group with group id and group name
	Group group = new Group();

	group.mGroupId = NOGROUPID;
	group.mGroupName = NOGROUP;
	return group;
    }
    
    /**
     * Placeholder carrying DEFAULTID, which the set methods treat as unrestricted.
     */
    static public Group getMasterGroup()
    {
	Group group = new Group();

	group.mGroupId = DEFAULTID;
	group.mGroupName = MASTERGROUP;
	return group;
    }
    
    public void decodeGroupInfo(BufferedReader input)
	throws IOException 
    {
	// A non-numeric first line throws NumberFormatException; a stream that ends early stops each
	// list loop at null.
	mGroupId = new Integer(input.readLine()).intValue();
	mGroupName = input.readLine();

	// The opening bracket is skipped without checking its text.
	String line = input.readLine(); // [
	line = input.readLine();
	while((line != null) && (!line.equals("]"))) 
	{
	    mProjectList.addElement(line);
	    line = input.readLine();
	}
	
	line = input.readLine(); // [ for group list
	line = input.readLine();
	while((line != null) && (!line.equals("]"))) 
	{
	    mGroupList.addElement(line);
	    line = input.readLine();
	}

	line = input.readLine();
	// The remaining lines may come in any order; lines matching no test, such as the blank line
	// written before the filter, are ignored.
	while (line!=null) 
	{ 
	    // Tried first, so an entry holding a flag word sets no flag.
	    if (line.indexOf("TestSpecProjectList: ")==0) {
		// 21 is the length of "TestSpecProjectList: "; the rest of the line is kept as the project
		// name.
		mTestSpecProjectList.addElement(line.substring(21));
	    } else if (line.indexOf("CanSeeInternalFalse")>=0) {
		mCanSeeInternal = false;
	    } else if (line.indexOf("ShowGroupInNotifyListFalse")>=0) {
		mShowGroupInNotifyList = false;
	    } else if (line.indexOf("CannotCreateNew")>=0) {
		mCannotCreateNew = true;
	    } else if (line.indexOf("NormalBulkUpdate")>=0) {
		mNormalBulkUpdate = true;
	    } else if (line.indexOf("Readonly")>=0) {
		mReadonly = true;
	    } else if (line.indexOf("SecurityFilterUsesProjectsVisible")>=0) {
		mSecurityFilterUsesProjectsVisible = true;

	    } else if (line.indexOf("SecurityBypassAssignedToGroup")>=0) {
		// Tests match substrings, so the ...ToGroup and ...EnteredByGroup words must be tested
		// before SecurityBypassAssignedTo and SecurityBypassEnteredBy, or those lines would set
		// the shorter flag instead.
		mSecurityBypassAssignedToGroup = true;
	    } else if (line.indexOf("SecurityBypassEnteredByGroup")>=0) {
		mSecurityBypassEnteredByGroup = true;
	    } else if (line.indexOf("SecurityBypassAssignedTo")>=0) {
		mSecurityBypassAssignedTo = true;
	    } else if (line.indexOf("SecurityBypassEnteredBy")>=0) {
		mSecurityBypassEnteredBy = true;
	    } else if (line.indexOf("SecurityBypassNotifyList")>=0) {
		mSecurityBypassNotifyList = true;
	    }
	    else if (line.indexOf("DisableUserPrefs")>=0) {
		mDisableUserPrefs = true;
	    }
	    else if (line.indexOf("DisableUserInfo")>=0) {
		mDisableUserInfo = true;
	    }
	    else if (line.indexOf("DisableColPrefs")>=0) {
		mDisableColPrefs = true;
	    }
	    else if (line.indexOf("DisableEmailPrefs")>=0) {
		mDisableEmailPrefs = true;
	    } 
	    else if (line.indexOf("Filter: ")==0) 
	    { 
		// Read off the filter's information

		mFilter = new FilterStruct(mContextId);
		// decodeFltInfo reads the filter's lines from the same reader, so this loop resumes after
		// whatever it consumed.
		mFilter.decodeFltInfo(input); 
	    } 
	    else if (line.indexOf("ParentId: ")>=0) {
		// Text after the 10-character "ParentId: " prefix must be an integer, or
		// NumberFormatException escapes.
		mParentId = new Integer(line.substring(10)).intValue();
	    } 

	    line = input.readLine();
	}
    }

    public String encodeGroupInfo()
	throws IOException 
    {
	StringBuffer buf = new StringBuffer();
	int i = 0;

	// Lines end in CRLF, which readLine in decodeGroupInfo accepts.
	buf.append(mGroupId+"\r\n");
	buf.append(mGroupName+"\r\n[\r\n");
	for(i=0; i<mProjectList.size(); ++i) 
	{
	    buf.append(mProjectList.elementAt(i)+"\r\n");
	}
	buf.append("]\r\n[\r\n");
	for(i=0; i<mGroupList.size(); ++i) 
	{
	    buf.append(mGroupList.elementAt(i)+"\r\n");
	}
	buf.append("]\r\n");
	
	// Only flags that differ from their defaults are written, each as a bare word that
	// decodeGroupInfo matches by substring.
	if (!mCanSeeInternal) {
	    buf.append("CanSeeInternalFalse\r\n");
	}
	if (!mShowGroupInNotifyList) {
	    buf.append("ShowGroupInNotifyListFalse\r\n");
	}
	if (mCannotCreateNew) {
	    buf.append("CannotCreateNew\r\n");
	}
	if (mNormalBulkUpdate) {
	    buf.append("NormalBulkUpdate\r\n");
	}
	if (mReadonly) {
	    buf.append("Readonly\r\n");
	}
	if (mSecurityFilterUsesProjectsVisible) {
	    buf.append("SecurityFilterUsesProjectsVisible\r\n");
	}
	if (mSecurityBypassAssignedTo) {
	    buf.append("SecurityBypassAssignedTo\r\n");
	}
	if (mSecurityBypassEnteredBy) {
	    buf.append("SecurityBypassEnteredBy\r\n");
	}
	if (mSecurityBypassNotifyList) {
	    buf.append("SecurityBypassNotifyList\r\n");
	}
	if (mSecurityBypassAssignedToGroup) {
	    buf.append("SecurityBypassAssignedToGroup\r\n");
	}
	if (mSecurityBypassEnteredByGroup) {
	    buf.append("SecurityBypassEnteredByGroup\r\n");
	}
	if (mDisableUserPrefs) {
	    buf.append("DisableUserPrefs\r\n");
	}
	if (mDisableUserInfo) {
	    buf.append("DisableUserInfo\r\n");
	}
	if (mDisableColPrefs) {
	    buf.append("DisableColPrefs\r\n");
	}
	if (mDisableEmailPrefs) {
	    buf.append("DisableEmailPrefs\r\n");
	}
	if (mFilter != null) 
	{
	    // The leading newline yields an empty line on reading, which decodeGroupInfo skips; the
	    // filter's encoded text and a closing marker line follow.
	    buf.append("\nFilter: start\r\n");
	    buf.append(mFilter.encodeFltInfo());
	    buf.append("<-- BREAK -- filter ends -->\r\n");
	}
	if (mParentId > 0) {
	    buf.append("ParentId: "+mParentId+"\r\n");
	}
	// Test-spec lines come last; decodeGroupInfo picks them up in any position.
	if (mTestSpecProjectList != null) {
	    Enumeration projects = mTestSpecProjectList.elements();
	    while(projects.hasMoreElements()) {
		Object project = projects.nextElement();
		buf.append("TestSpecProjectList: "+project+"\r\n");
	    }
	}
	return buf.toString();
    }

    /**
       getProjectSetForGroups returns the union of the groups' project sets
       null is returned if one of the groups returns a nil list
     */
    static public Vector getProjectSetForGroups(Vector groups)
    {
	// The union keeps first-seen order and skips duplicates: [p1, p2] and [p2, p3] give [p1, p2,
	// p3]. An empty groups Vector gives an empty Vector, not null.
	Vector union = new Vector();
	Enumeration groupsenum = groups.elements();
	
	while(groupsenum.hasMoreElements()) 
	{
	    Group g = (Group)groupsenum.nextElement();
	    
	    // get the project set
	    Vector projectset = g.getProjectSet();

	    if(projectset == null) 
	    {
		// map nil to "all projects"
		return null;
	    }
	    Enumeration projectsetenum = projectset.elements();

	    while(projectsetenum.hasMoreElements()) 
	    {
		Object projectname = projectsetenum.nextElement();
		if(!union.contains(projectname)) 
		{
		    union.addElement(projectname);
		}
	    }
	}
	return union;
    }

    public Vector getProjectSet()
    {
	// if we have a security filter, then this is used for selection
	// and the list of projects is ignored unless we use the projects as the value for the filter
	if(mFilter != null && !mSecurityFilterUsesProjectsVisible) 
	{

	    // A null mProject also comes back as null; a non-empty one is returned as the filter's own
	    // Vector, not a copy.
	    if(mFilter.mProject != null && mFilter.mProject.isEmpty()) 
	    {
		// it is possible to specify a filter that has no project set
		// as a convenience these are mapped to nil in the set
		return null;
	    }
	    return mFilter.mProject;
	}
	else {
	    if(DEFAULTID == mGroupId || mProjectList == null ||  mProjectList.size() == 0) 
	    {
		// default group maps to nil
		return null;
	    }
	    // A shallow copy, so callers can change the list without changing the group.
	    return (Vector)mProjectList.clone();
	}
    }
    
    /**
       getUserSetForGroups returns the union of user sets for that are a member of
       the groups passed in
     */
    static public Vector getUserSetForGroups(Vector groups, Request request)
    {
	// With PASSIT set, the lookup is handed to the hookup and the result is read from
	// request.mCurrent under "PassitGroupSet"; the checks below are not applied.
	if (ServerConstants.PASSIT) {
	    HookupManager.getInstance().callHookup("com.other.Group.getUserSetForGroups", request, groups);
	    return (Vector) request.mCurrent.get("PassitGroupSet");
	}
	Enumeration groupsenum = groups.elements();
	
	while(groupsenum.hasMoreElements()) 
	{
	    Group g = (Group)groupsenum.nextElement();
	    if(g.mGroupId == DEFAULTID) 
	    {
		// all users are in the default group
		return null;
	    }
	}

	// The request's login attribute is added when absent, so the result includes the requesting
	// user.
	BugManager bm = ContextManager.getBugManager(request);
	Vector union = bm.getUsersForGroups(groups);
	if (!union.contains(request.getAttribute("login"))) {
	    union.addElement(request.getAttribute("login"));
	}
	return union;
    }
	
    /**
       getGroupSetForGroups returns the union of the groups' group sets
       null is returned if one of the groups returns a nil list
     */
    static public Vector getGroupSetForGroups(Vector groups)
    {
	// Same union rule as getProjectSetForGroups, applied to group names.
	Vector union = new Vector();
	Enumeration groupsenum = groups.elements();
	
	while(groupsenum.hasMoreElements()) 
	{
	    Group g = (Group)groupsenum.nextElement();
	    
	    // get the group set
	    Vector groupset = g.getGroupSet();

	    if(groupset == null) 
	    {
		// map nil to "all groups"
		return null;
	    }
	    Enumeration groupsetenum = groupset.elements();

	    while(groupsetenum.hasMoreElements()) 
	    {
		Object groupname = groupsetenum.nextElement();
		if(!union.contains(groupname)) 
		{
		    union.addElement(groupname);
		}
	    }
	}
	return union;
    }

    public Vector getGroupSet()
    {
	if(DEFAULTID == mGroupId || mGroupList == null ||  mGroupList.size() == 0) 
	{
	    // default group maps to nil
	    return null;
	}
	return (Vector)mGroupList.clone();
    }

    public static Vector getGroupsFromGroupNames(Request request, Vector groupNames) {
	// convert listof groupnames to group objects
	Vector result = new Vector();
	
	if (groupNames == null) {
	    return result;
	}
	
	Enumeration enumeration = groupNames.elements();
    	while(enumeration.hasMoreElements()) {
	    String groupName = (String) enumeration.nextElement();
	    // Names that BugManager does not know are dropped, so the result can be shorter than the
	    // input.
	    Group group = ContextManager.getBugManager(request).getGroup(groupName);
	    if(group != null) {
		result.addElement(group);
	    }
	}
	return result;
    }

    /**
     * True once one named group lacks the CannotCreateNew flag; with no known groups the answer is
     * false.
     */
    public static boolean groupsCanCreateNewIssues(Request request, Vector groupNames) {
	boolean result = false;

	Vector groups = getGroupsFromGroupNames(request, groupNames);
	Enumeration enumeration = groups.elements();
	
    	while(enumeration.hasMoreElements()) {
	    Group group = (Group) enumeration.nextElement();
	    if(!group.mCannotCreateNew) {
		// Anyone with the right to create new is the entire "voting assembly" here
		return true;
	    }
	}
	return result;
    }

    /**
     * True if any group in the Vector is read-only; null or empty gives false.
     */
    public static boolean memberOfReadonlyGroup(Vector groupsOfUser) {
	if(groupsOfUser == null || groupsOfUser.isEmpty())
	    return false;

	Enumeration ee = groupsOfUser.elements();
	while(ee.hasMoreElements())
	{
	    Group g = (Group)ee.nextElement();
	    if(g.mReadonly)
		return true;
	}
	return false;
    }

    /**
     * Same test applied to a set definition's security filters, using each FilterStruct's own
     * mReadonly.
     */
    public static boolean memberOfReadonlyGroup(SetDefinition set) {
	if(set == null || set.mSecFilterVector == null )
	    return false;

	if(set.mSecFilterVector.isEmpty())
	    return false;

	Enumeration ee = set.mSecFilterVector.elements();
	while(ee.hasMoreElements())
	{
	    FilterStruct f = (FilterStruct)ee.nextElement();
	    if(f.mReadonly)
		return true;
	}

	return false;
    }

    /**
     * One flagged group is enough; unknown names and an empty list give false.
     */
    public static boolean groupsNormalBulkUpdate(Request request, Vector groupNames) {
	boolean result = false;

	Vector groups = getGroupsFromGroupNames(request, groupNames);
	Enumeration enumeration = groups.elements();
	
    	while(enumeration.hasMoreElements()) {
	    Group group = (Group) enumeration.nextElement();
	    if(group.mNormalBulkUpdate) {
		// one group with normal bulk update is enough
		return true;
	    }
	}
	return result;
    }

    public FilterStruct getFilter()
    {
	// Three cases in order: the group's security filter, no restriction, or a filter built from
	// mProjectList.
	if(mFilter != null) 
	{
	    // security filter takes care of all security worries
	    FilterStruct filter = 
		BugManager.getInstance(mContextId).getFilter(mFilter.mFilterId);

	    // The stored filter with the same id is preferred over the one decoded with the group;
	    // with projects-visible on, its project list is replaced by a copy of this group's list.
	    if(filter != null) 
	    {
		// this filter is good
		if(mSecurityFilterUsesProjectsVisible) 
		{
		    filter.mProject = (Vector)mProjectList.clone();
		}
		return filter;
	    }
	    
	    // With no stored filter, the decoded one is used and shares the group's own project Vector
	    // rather than a copy.
	    if(mSecurityFilterUsesProjectsVisible) 
	    {
		mFilter.mProject = mProjectList;
	    }
	    return mFilter;
	}
	else if (mProjectList == null || mProjectList.size()==0) 
	{
	    // A read-only group without projects gets a filter that carries only the read-only flag.
	    if(mReadonly)
	    {
		FilterStruct filter = new FilterStruct(mContextId, false);
		filter.mReadonly = true;
		return filter;
	    }
	    // no securty required
	    return null;
	}

	// build a security filter from the project list
	// we _do_ use the existing readonly field when a readonly filter is encountered

	FilterStruct filter = new FilterStruct(mContextId, false);

	// Projects are copied, so later edits to the filter leave the group unchanged.
	filter.mProject = (Vector)mProjectList.clone();
	filter.mReadonly = mReadonly;
	return filter;
    }
    
    public Vector getUsers() 
    {
	// Membership is worked out by the context's BugManager; it is not stored on the group.
	BugManager bugManager = ContextManager.getBugManager(mContextId);
	return bugManager.getUsersInGroup(this);
    }

    public String toString() {
	return "Group " + mGroupId + ": " + mGroupName;
    }
}
