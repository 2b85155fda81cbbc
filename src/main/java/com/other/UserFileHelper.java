/*
 * Stores user profiles in the bug directory of a context, one file per user named U plus the uid
 * plus .use, and keeps a uid counter in a UCount file. getInstance hands out one helper per
 * context id and refreshes that helper's bug manager on each call. doLoad reads a file through
 * loadUser, then either trashes the file or adds the profile to the bug manager, sorting out
 * deleted users and duplicate login ids. storeUser writes the encoded profile, assigning a uid
 * first when the profile has none. Read and write failures are logged and rethrown as
 * SelroriaDataAccessException.
 */
package com.other;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Use getInstance instead of instantiating directly!
 */

public class UserFileHelper extends FileHelper implements IUserStorageHelper {

    /**
     * Helpers keyed by Integer context id, one per context.
     */
    private static Hashtable	userFileHelpers	= new Hashtable();
    private int					mContextId;
    
    private UserFileHelper(BugManager bugManager)
        {
        // Passes .use to FileHelper as this helper's file extension.
        super(bugManager, ".use");
        
        this.mContextId = bugManager.mContextId;
        }

    public static UserFileHelper getInstance(BugManager bugManager)
        {
        Integer contextId = new Integer(bugManager.mContextId);
        
        // The first call for a context creates its helper; later calls reuse it but replace
        // mBugManager with the caller's manager, so the helper works against the most recently
        // passed one.
        if (userFileHelpers.get(contextId) == null)
            {
            UserFileHelper ufh = new UserFileHelper(bugManager);
            userFileHelpers.put(contextId, ufh);
            }

        UserFileHelper ufh = (UserFileHelper) userFileHelpers.get(contextId);
        ufh.mBugManager = bugManager;
        
        return ufh;
        }

    /**
     * @see com.other.IUserStorageHelper#doReset()
     */
    public void doReset() {
        mBugManager.resetUserProfileList();
    }

    /**
     * @see com.other.IUserStorageHelper#doLoad(long, boolean)
     */
    public void doLoad(long file, boolean trashTgzIfNeeded) throws IOException {
        UserProfile up = this.loadUser(file);

        Hashtable users = ContextManager.getConfigInfo(this.mContextId).getHashtable(ConfigInfo.USERS);
        // A file whose login id is missing from the context's users table counts as deleted. It is
        // trashed unless the table is empty, and in either case the profile is not added.
        if (users.get(up.mLoginId) == null) {
            System.out.println("Track : " + up.mContextId + " Removing Deleted User File : " + up.mUid + " - Name : " + up.mLoginId);

            // If this User file is not listed in the users table, it must have been deleted.
            try {
                if (users.size() != 0) // leave the file alone when the users table is empty
                    this.trashUser(up.mContextId, up.mUid);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return;
        }

        UserProfile up2 = this.mBugManager.getUserProfile(up.mLoginId);

        // If the manager's lookup returns a profile under a different login id, the loaded profile
        // is dropped without being added.
        if ((up2 != null) && !up2.mLoginId.equals(up.mLoginId)) {
            return;
        }

        if (up2 != null) {
                    // keep the file with the higher uid and trash the other one
                    String strReason = "";
                    UserProfile upOld = up2;

                    // Of two files with the same login id, the higher uid is kept. If the existing
                    // uid is 5 and the loaded one is 3, the two are swapped, 3 is trashed and
                    // "incorrect order" is logged. If the existing uid is 3 and the loaded one is
                    // 5, 3 is trashed and 5 is kept. The kept profile is then added.
                    if (up2.mUid > up.mUid) {
                        upOld = up;
                        up = up2;
                        strReason = " (incorrect order)";
                    }

                try {
                        System.out.println("Track : " + upOld.mContextId + " Removing Duplicate User File : " + upOld.mUid + " - Name : " + upOld.mLoginId + strReason);
                    this.trashUser(upOld.mContextId, upOld.mUid);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
        }

        this.mBugManager.addUserProfile(up);
    }

    /**
     * @see com.other.IUserStorageHelper#setUserId(long)
     */
    public synchronized void setUserId(long data) throws IOException {
        // Writes the counter under the name UCount in the bug directory. This method and
        // getUserIdNoIncrement both synchronize on this helper.
        setGenericId("UCount", data, this.mBugManager.mBugDir);
    }

    /**
     * @see com.other.IUserStorageHelper#getUserIdNoIncrement()
     */
    public synchronized long getUserIdNoIncrement() throws IOException {
        return getGenericIdNoIncrement("UCount");
    }

    /**
     * @see com.other.IUserStorageHelper#loadUser(long)
     */
    public UserProfile loadUser(long uid) throws SelroriaDataAccessException {
            try {
            // Reads U<uid>.use through FileHelper's reader, which is closed in finally even when
            // decoding fails. The uid is cast to int for decodeUserInfo.
            String filePath = "U" + uid + ".use";
            BufferedReader d = getBufferedReader(filePath);
            UserProfile up = new UserProfile(this.mContextId);
            try {
                up.decodeUserInfo(d, (int) uid);
            } finally {
                d.close();
            }
            return up;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw new SelroriaDataAccessException("Load " + uid + ": User Data Access Exception");
        }
    }

    /**
     * @see com.other.IUserStorageHelper#storeUser(UserProfile)
     */
    public void storeUser(UserProfile user) throws SelroriaDataAccessException {
        this.storeUser(user, null);
    }

    /**
     * @see com.other.IUserStorageHelper#storeUser(UserProfile, String)
     */
    public void storeUser(UserProfile user, String bugDir) throws SelroriaDataAccessException {
            try {
                // get a user id, if none given.
            if (user.mUid < 0) {
                    user.mUid = (int)this.mBugManager.getUserId();
                }

            String fileName = "U" + user.mUid + ".use";
                String saveDir = this.mBugManager.getBugDirectory();
                // A non-null bugDir replaces the bug manager's directory as the place the file is
                // written.
                if (bugDir != null)
                    saveDir = bugDir;
                File f = new File(saveDir, fileName);
            byte[] data = AttachmentDescriptor.getByteArray(user.encodeUserInfo());
                // The stream is closed in finally. Any failure here is logged and rethrown as
                // SelroriaDataAccessException, with the uid in the message.
                FilterOutputStream out = new DataOutputStream(new FileOutputStream(f));
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            throw new SelroriaDataAccessException("Store " + user.mUid + ": User Data Access Exception");
        }
    }

    /**
     * @see com.other.IUserStorageHelper#trashUser(int, long)
     */
    public void trashUser(int contextId, long uid) throws Exception
        {
            this.trashFile(contextId, "U" + uid + ".use");
        }

    /**
     * @see com.other.IUserStorageHelper#deleteUser(long)
     */
    public void deleteUser(long uid) throws Exception
        {
            this.deleteFile("U" + uid + ".use");
        }
    
    /**
     * @see com.other.IUserStorageHelper#deleteUserData()
     */
	public void deleteUserData() throws Exception
		{
			this.deleteExtensionData();
		// Also deletes the UCount counter file from the bug directory.
		new File(this.mBugManager.mBugDir, "UCount").delete();
		}

    
}
