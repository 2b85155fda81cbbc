/*
 * Handles the admin page for one context's user accounts: it adds users one at a time, from an
 * uploaded CSV, into several contexts at once, or by import from other accessible contexts, and it
 * blocks deleting the last admin. Each login lives in two places, and addUser updates both
 * together. One is the config's USERS hashtable, which maps a login to a stored password with an
 * optional access suffix from getUserCfgValue. The other is a UserProfile stored through the
 * BugManager. process runs its steps in a fixed order (permission check, CSV rows, delete guard,
 * the base class's table actions, add, import, then page setup), so the page reflects this
 * request's changes. Errors either set the error page and return, or set errorString and rerun the
 * handler chain.
 */
package com.other;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AdminUsers extends AdminFormBase implements Action, ConfigurableAction
{
    /**
     * Stored in place of a password when addUser gets a null password; unlike a real password it
     * does not go through Login.getEncryptedPassword.
     */
    public static String NOPASSWORD = "XXXNOTSETXXX";
    
    /**
     * The storage helper deletes the profile by its mUid and the in-memory profile list drops it
     * by mLoginId; any exception is handed to ExceptionHandler, not rethrown.
     */
    public void deleteConfirmationCallback(Request request, String userName) {
        BugManager bm = ContextManager.getBugManager(request);
        try {
            UserProfile up = bm.getUserProfile(userName);
            
            bm.mUserStorageHelper.deleteUser(up.mUid);
            
            bm.getUserProfileList().remove(up.mLoginId);
        }
        catch (Exception e) {ExceptionHandler.handleException(e);}
    }

    public void process(Request request)
    {
        // Only sessions with ADMIN in long-term state get past here; others get the error page and
        // nothing below runs.
        if (request.mLongTerm.get("ADMIN") == null) {
            request.mCurrent.put("page", "com.other.error");
            request.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        AdminMenu.setupMenu(request);
        ConfigInfo configInfo = ContextManager.getConfigInfo(request);
        BugManager bm = ContextManager.getBugManager(request);

        Hashtable userHashtable = configInfo.getHashtable(ConfigInfo.USERS);
        String action         = request.getAttribute("action");
        String userName       = AdminFormBase.normalizeKey(request.getAttribute("key"));
        String password       = request.getAttribute("value");
        String confirm        = request.getAttribute("confirm");
        String userTag        = request.getAttribute("userTag");                 //null, if not adding
        String emailAddress   = request.getAttribute("emailAddress");            //null, if not adding
        String type           = request.getAttribute("userType");                //null, if not adding
        String[] groupNames   = request.getAttributes("groupName");                      //null, if not adding
        String[] contextsToAddTo = request.getAttributes("contextsToAddTo");             //null, if not adding
        // profileToCopy is read from mCurrent, not from the request attributes like the other
        // fields.
        String profileToCopy = (String)request.mCurrent.get("profileToCopy");            //null, if not adding
        String table          = ConfigInfo.USERS;
        String testSpecType   = request.getAttribute("testSpecType");
        

        //----------------------------
        // Handle uploading of CSV file
        //----------------------------
        Object uploadContents = request.mCurrent.get("upload");
        // The CSV upload is handled before anything else, and each row becomes an addUser call.
        // The loop assigns userTag, emailAddress, type, groupNames and profileToCopy, so after an
        // upload these hold the last row's values for any add further down.
        if (uploadContents != null) {
            String contents = "";
            // The extension check is case-sensitive, so a name ending in '.CSV' is rejected.
            if (!((String)request.mCurrent.get("uploadFilename")).endsWith(".csv")) {
                request.mCurrent.put("page", "com.other.error");
                request.mCurrent.put("errorMessage", "This feature requires a CSV file (Comma Delimited List).");
                return;
            }
            // An MBAOSMarker holds the bytes itself, so they are written into a byte buffer and
            // decoded; any other object is taken as text through toString.
            if (uploadContents instanceof MBAOSMarker) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    ((MBAOSMarker)uploadContents).write(dos);
                    // The upload is read as UTF-8, as the forms' text is.
                    contents = bos.toString("UTF-8");
                }
                catch (Exception e) {ExceptionHandler.handleException(e);}
            }
            else {
                contents = uploadContents.toString();
            }

            final int LOGINCOL    = 0;
            final int PASSWORDCOL = 1;
            final int USERTAGCOL  = 2;
            final int EMAILCOL    = 3;
            final int TYPECOL     = 4;
            final int GROUPCOL    = 5;
            // A row needs exactly NUMCOLS + 1 fields, seven in all, and the seventh (index
            // NUMCOLS) names the profile to copy.
            final int NUMCOLS     = 6;

            // With both CR and LF as delimiters, CRLF endings and blank lines yield no empty
            // tokens, so blank lines are skipped.
            StringTokenizer st = new StringTokenizer(contents, "\r\n");
            String line = null;
            Vector fields = null;
            while (st.hasMoreElements()) {
                line = (String)st.nextElement();
                fields = new Vector();
                String current = "";
                // Splits on every comma with no quoting, so a field cannot contain a comma.
                // Example: 'bob,pw,Bob,,admin,Dev,' gives seven fields with an empty email and an
                // empty last field, so no profile is copied.
                for (int i=0; i<line.length(); i++) {
                    char c = line.charAt(i);
                    if (c == ',') {
                        fields.addElement(current);
                        current = "";
                    }
                    else {
                        current = current + c;
                    }
                }
                fields.addElement(current);
                // Any count other than seven, too few or too many, ends the upload at this row
                // with the error page; rows before it have already been added and stay.
                if (fields.size()-1 != NUMCOLS) {
                    request.mCurrent.put("page", "com.other.error");
                    request.mCurrent.put("errorMessage", fields.size() + " : Not enough columns! " + line);
                    return;
                }

                String csvLogin    = (String)fields.elementAt(LOGINCOL);
                String csvPassword = (String)fields.elementAt(PASSWORDCOL);
                userTag         = (String)fields.elementAt(USERTAGCOL);
                emailAddress    = (String)fields.elementAt(EMAILCOL);
                type            = (String)fields.elementAt(TYPECOL);     
                groupNames      = new String[1];
                groupNames[0]   = (String)fields.elementAt(GROUPCOL);
                profileToCopy   = (String)fields.elementAt(NUMCOLS);

                // Rows use the overload that passes a null testSpecType; the password is encrypted
                // inside addUser.
                addUser(request, userHashtable, csvLogin, csvPassword, userTag, emailAddress, type, groupNames, profileToCopy, bm);
            }
        }

        //------------------------------------------------------------------------------------
        // Check to see if the user is trying to delete the only admin user.  If so, return an
        // error message. 
        //------------------------------------------------------------------------------------
        if ("delete".equals(action) && request.getAttribute("category").equals("users"))
        {
            // A delete goes ahead only if some other profile has user type admin in this context.
            // The user being deleted is skipped in the search, so an admin cannot delete the last
            // admin, themselves included.
            Hashtable userProfiles = bm.getUserProfileList();
            boolean goodToDelete = false;
            Enumeration theElements = userProfiles.elements();
            while (theElements.hasMoreElements()) {
                UserProfile up = (UserProfile)theElements.nextElement();
                if (up.mLoginId.equals(userName)) {
                    continue;
                }
                if ("admin".equals(Login.getUserType(request, up.mLoginId, bm.mContextId))) {
                    goodToDelete = true;
                    break;
                }
            }
            // With no other admin the action is cleared and the chain rerun, so the page redraws
            // with the error and the delete never reaches processTableActions.
            if (!goodToDelete) {
                request.mCurrent.put("errorString", "<SUB sCreateAdminBeforeDeleteError>");
                request.mCurrent.remove("action");
                HttpHandler.getInstance().processChain(request);
                return;
            }
        }

        // Runs the base class's handling of table actions on the USERS table, after the guard
        // above has had the chance to return for a blocked delete.
        processTableActions(request, userHashtable, table);
        if ("add".equals(action) && request.mCurrent.get("add") != null)
        {
            // The limit is checked once, against this context's counts, even when the user goes
            // into several contexts.
            if (userLimitHit(request, userHashtable.size(), bm.getBugList().size())) {
                HttpHandler.getInstance().processChain(request);
                return;
            }

            // A null password fails here, so a form add never reaches the NOPASSWORD path in
            // addUser.
            if (password == null || !password.equals(confirm)) {
                request.mCurrent.put("errorString", "<SUB sConfirmPasswordError>");
                request.mCurrent.remove("add");
                request.mCurrent.put("page", "com.other.AdminUsers");
                HttpHandler.getInstance().processChain(request);
                return;
            }
            // With no contexts chosen, the user goes into this context only. With some chosen, the
            // user goes only into those the admin can access, which may or may not include this
            // one.
            if (contextsToAddTo == null || contextsToAddTo.length == 0) {
                addUser(request, userHashtable, userName, password, userTag, emailAddress, type, groupNames, profileToCopy, bm, testSpecType);
            }
            else {
                for (int i=0; i<contextsToAddTo.length; i++) {
                    String contextStr = contextsToAddTo[i];
                    try {
                        // A non-numeric entry throws here and is reported, and the loop goes on
                        // with the next context.
                        int contextId = Integer.parseInt(contextStr);
                        if (!isAccessibleContext(request, contextId)) {
                            continue;
                        }
                        ConfigInfo innerCI = ContextManager.getConfigInfo(contextId);
                        BugManager innerBM = ContextManager.getBugManager(contextId);
                        // Each context's own hashtable and BugManager are passed, so the entry and
                        // profile land in that context.
                        addUser(request, innerCI.getHashtable(table), userName, password, userTag, emailAddress, type, groupNames, profileToCopy, innerBM, testSpecType);
                    }
                    catch (Exception e) {ExceptionHandler.handleException(e);}
                }
                // Re-read from the config so the import list and table below use the hashtable as
                // it stands after the adds.
                userHashtable = configInfo.getHashtable(table);
            }
        }



        //-----------------------------------------------------------------
        // Takes users from other contexts, copies their profiles over
        // and adds them to this instance.   Note that the users mUid values
        // are regenerated.
        //-----------------------------------------------------------------
        if ("importFromOtherContext".equals(action))
        {
            // Each value has the form contextId:loginId, as written by the checkboxes built at the
            // end of this method.
            String[] userNameList = request.getAttributes("addUserFromContext");
            for (int i=0; userNameList != null && i<userNameList.length; i++)
            {
                String user = userNameList[i];
                int sourceContext = -1;
                int colonIndex = -1;
                try
                {
                    // With no colon, indexOf gives -1 and substring throws, so that entry is
                    // skipped through the catch.
                    colonIndex = user.indexOf(':');
                    sourceContext = Integer.parseInt(user.substring(0, colonIndex));
                    if (!isAccessibleContext(request, sourceContext)) {
                        continue;
                    }
                    userName = user.substring(colonIndex+1);
                    
                    ConfigInfo innerCI = ContextManager.getConfigInfo(sourceContext);
                    BugManager innerBM = ContextManager.getBugManager(sourceContext);
                    Hashtable sourceUserHashtable = innerCI.getHashtable(ConfigInfo.USERS);
                    
                    // Checked per user against this context's count, which grows by one with each
                    // import, so the loop stops at the limit and keeps the earlier imports.
                    if (userLimitHit(request, userHashtable.size(), bm.getBugList().size())) {
                        HttpHandler.getInstance().processChain(request);
                        return;
                    }

                    //copy other user's profiles, if any
                    UserProfile sourceUP = innerBM.getUserProfile(userName);
                    if (sourceUP != null) {
                        // The clone gets this context's id, mUid -1 and only the master group
                        // before it is stored and added here.
                        UserProfile destUP = (UserProfile)sourceUP.clone();
                        destUP.mContextId = bm.mContextId;
                        destUP.mUid = -1;
                        destUP.moveToGroup(Group.MASTERGROUP);
                        bm.storeUser(destUP);
                        bm.addUserProfile(destUP);
                    }
                    //regardless, add the user name/pw to the userHashtable...
                    userHashtable.put(userName, (String)sourceUserHashtable.get(userName));
                    // The source's stored value, password and access suffix alike, is copied
                    // unchanged, so the user keeps the same login value here; the table is saved
                    // after each user.
                    configInfo.updateHashtable(ConfigInfo.USERS, userHashtable);
                }
                catch (Exception e) {ExceptionHandler.handleException(e);}
            }
        }

	   
        //---------------------------------------------------------------------
	// Display menu and table
        //---------------------------------------------------------------------
        DropdownHashtable userTagsDropdownHashtable = configInfo.mUserTagsDropdownHashtable;
	// This is the object held by the config, so setting the sort order changes it for later
	// requests too. Without the flag, whatever order was last set stays.
	if (table.equals(ConfigInfo.USERS) && ContextManager.getGlobalProperties(ContextManager.getContextId(request)).get("showUserTagsFirst") != null) {
	    userTagsDropdownHashtable.setSortOrder(DropdownHashtable.VALUE);
	}

        // Each row links to EditProfile with loadColumnOrder=1.
        String existing = buildExistingTable(userTagsDropdownHashtable, table, "com.other.EditProfile&loadColumnOrder=1", "<SUB sEditProfile>");
        request.mCurrent.put("userDropdown", configInfo.getDropdown(ConfigInfo.USERS, "", null, null));
        request.mCurrent.put("existing", existing);
        request.mCurrent.put("menu", userTagsDropdownHashtable.getDropdown(""));
        int checkedVal = userTagsDropdownHashtable.getSortOrder();
        // Sets the key sort<n>checked to ' checked', where n is the current sort order, so that
        // option can render as selected.
        request.mCurrent.put("sort"+checkedVal+"checked", " checked");
        request.mCurrent.put("groupDropdown", configInfo.getDropdown("group", Group.MASTERGROUP, null, null));

        //Handle the Add Users to Tracks section
        if (ContextManager.getAccessibleContextList(request).size() > 1) {
            // The multi-select that feeds contextsToAddTo appears only when the admin can reach
            // more than one context.
            request.mCurrent.put("addUsersToTracks", 
                "<tr><td valign=\"top\"><b><SUB sAddToTracks>:</b></td><td colspan=\"2\"><HR>" + 
                "<SELECT NAME=\"contextsToAddTo\" MULTIPLE SIZE=\"5\"> " +
                " <SUB contextOptionsUserAdmin>" +
                "</SELECT></td></tr>");
            request.mCurrent.put("contextOptionsUserAdmin", ContextManager.getInstance().getActiveContextsAsOptions(bm.mContextId));

        }

        //Prep new user settings
        EditProfile.prepareNewUserSettings(request, true);
        EditProfile.prepareNewUserFields(request, null);

        //----------------------
        // Add section for importing Users from accessible TRACKS that I can admin
        //----------------------
        StringBuffer contextSB = new StringBuffer();
        // For each other accessible context, lists as checkboxes the logins not yet in this
        // context's table; their values feed the import branch above on the next request.
        Vector contextIds = ContextManager.getAccessibleContextList(request);
        for (int i=0; i<contextIds.size(); i++)
        {
            Integer icontextId = (Integer)contextIds.elementAt(i);
            if (icontextId.intValue() == bm.mContextId) {
                continue;
            }
            ConfigInfo innerCI = ContextManager.getConfigInfo(icontextId.intValue());
            Hashtable innerUserHashtable = innerCI.getHashtable(ConfigInfo.USERS);
            Enumeration userKeys = innerUserHashtable.keys();
            while (userKeys.hasMoreElements()) {
                String loginId = (String)userKeys.nextElement();
                if (userHashtable.containsKey(loginId)) {
                    continue;
                }
                else {
                    Context context = ContextManager.getInstance().getContext(icontextId);
                    contextSB.append("<input type=\"checkbox\" name=\"addUserFromContext\" value=\"" + icontextId + ":" + loginId + "\">" + context.getTitleOrBugString() + ":" + loginId + "<br>");
                }
            }
        }
        // The submit button and the section are added only when at least one checkbox was written.
        if (contextSB.length() > 0) {
            contextSB.append("<INPUT type=\"submit\" name=\"importFromOtherContext\" value=\"<SUB sImport>\">");
            request.mCurrent.put("otherContextUsers", "<b><SUB sImportUsersFromOtherTrack></b><br>" + contextSB.toString());
        }
    }
    /**
     * False when the request has no accessible context list or the id is not in it.
     */
    private static boolean isAccessibleContext(Request request, int contextId) {
        Vector contextIds = ContextManager.getAccessibleContextList(request);
        return contextIds != null && contextIds.contains(Integer.valueOf(contextId));
    }
    /**
     * Builds the stored USERS value: 'admin' and 'readonly' append a '||' suffix, and any other
     * level leaves the password as it is. Example: 'h1' with admin gives 'h1||admin'; with 'user'
     * it stays 'h1'.
     */
    public static String getUserCfgValue(String password, String accessLevel) {
        if (accessLevel != null && accessLevel.equals("admin")) {
            password += "||admin";
        }
        else if (accessLevel != null && accessLevel.equals("readonly")) {
            password += "||readonly";
        }
        return password;
    }
    /**
     * Same as the full addUser, with no test spec type.
     */
    public void addUser(Request request, Hashtable userHashtable, String userName, String password, String userTag, String emailAddress, String type, String[] groupNames, String profileToCopy, BugManager bm) {
        addUser(request, userHashtable, userName, password, userTag, emailAddress, type, groupNames, profileToCopy, bm, null);
    }
    //-----------------------------------------------------------------
    // Add a user to the hashtable and create a profile for them.
    //-----------------------------------------------------------------
    public void addUser(Request request, Hashtable userHashtable, String userName, String password, String userTag, String emailAddress, String type, String[] groupNames, String profileToCopy, BugManager bm, String testSpecType) {
        // The hashtable entry is made first; if anything below throws, the catch reports it and
        // the updateHashtable call at the end is skipped.
        try {
            if (password == null) {
                password = NOPASSWORD;
            }
            else {
                password = Login.getEncryptedPassword(password);
            }
            userHashtable.put(userName, getUserCfgValue(password, type));

            //------------------------------
            // Create a profile for the user
            //------------------------------
            UserProfile up = null;
            // A copied profile is loaded from storage by the source's mUid. Its uid, login, group,
            // tag and last request are then reset, so the new user keeps only the copied settings.
            if (profileToCopy != null && profileToCopy.length() > 0 && bm.getUserProfile(profileToCopy) != null) {
                UserProfile sourceUP = bm.getUserProfile(profileToCopy);
                up = bm.mUserStorageHelper.loadUser(sourceUP.mUid);
                up.mUid = -1;
                up.mLoginId = userName;
                up.mGroupName = null;
                up.mUserTag = null;
                up.mLastRequest = null;
            }
            else {
                up = new UserProfile(bm.mContextId);
                up.init(userName);
            }
            
            if (emailAddress != null && emailAddress.length() > 0) {
                up.es1.recipient = emailAddress;
            }

            // No groups means the master group; otherwise each named group is added in turn,
            // including the single group from a CSV row, which may be an empty string.
            if (groupNames == null || groupNames.length == 0) {
                up.addToGroup(Group.MASTERGROUP);
            }
            else {
                for (int i=0; i<groupNames.length; i++) {
                    up.addToGroup(groupNames[i]);
                }
            }
            
            if (userTag != null && userTag.length() > 0) {
                up.mUserTag = userTag;
            }
            
            if (testSpecType != null && testSpecType.length() > 0) {
                up.mTestSpecType = testSpecType;
            }

            // enforcePasswordChangeOnReset counts only when it equals '1', while
            // newUsersAreLdapUsers counts when present with any value.
            Hashtable globalProperties = ContextManager.getGlobalProperties(request); 
            if ("1".equals(globalProperties.get("enforcePasswordChangeOnReset"))) {
                up.mEnforcePasswordReset = true;
            }
            
            if (globalProperties.get("newUsersAreLdapUsers") != null) {
                up.mAutoCreated = true;
            }    
            
            //-------------------------------------------------
            // Add the user to the bug manager and store the
            // user profile.
            //-------------------------------------------------
            if (up != null) {
                // The profile is stored first and then added to the BugManager's in-memory list.
                bm.storeUser(up);
                bm.addUserProfile(up);
            }    

            // Saves through the config of bm's own context, and every call in this class pairs bm
            // with that context's hashtable.
            ContextManager.getConfigInfo(bm.mContextId).updateHashtable(ConfigInfo.USERS, userHashtable);
        }
        catch (Exception e) {
            // The context id is recorded ahead of the exception, so a failure during a
            // multi-context add shows which context it came from.
            ExceptionHandler.addMessage("Context: " + bm.mContextId);
            ExceptionHandler.handleException(e);
        }
    }

    public static boolean userLimitHit(Request request, int numberOfUsers, int numberOfBugs) {
        // The message names the next user number: 25 existing users gives 'user #26'. Clearing
        // action and setting page to this class makes the caller's chain rerun show the form
        // instead of repeating the action.
        if (LicenseChecker.getInstance().userLimitExceeded(numberOfUsers, numberOfBugs)) {
            request.mCurrent.put("errorString",
                                 "<center><b>You are currently trying to add user #" + (numberOfUsers+1) + ", "
                                + "which exceeds the limit for your license." + "<br>  "
                                + "Please visit " + "<A HREF=\"" + ServerConstants.PRODURL +"\">" + ServerConstants.PRODURL + "</A> "
                                + "to upgrade your license, or remove a user before " + "adding a new one.</b></center>");
            request.mCurrent.remove("action");
            request.mCurrent.put("page", "com.other.AdminUsers");
            return true;
        }
        return false;
    }
}
