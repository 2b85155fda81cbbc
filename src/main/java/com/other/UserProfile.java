package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * A user's profile in one context, kept in "U<uid>.use" (see UserFileHelper): the login, the
 * groups (mGroupName, a Vector of group names), the user tag (display name), e-mail settings,
 * the columns of the issue list (mMenu) and of reports (mRepMenu), as field ids in Strings
 * (custom fields as id + 100; empty means the default columns), the default filter and the
 * test spec access type.
 */
public class UserProfile implements Cloneable
{
    public transient int mUid = -1;
    public transient int mContextId;
    public String mLoginId;
    public String mUserTag = "";
    public Object mGroupName = new Vector();
    public EmailSetting es1 = new EmailSetting();
    public EmailSetting es2 = new EmailSetting();
    public Vector mMenu = new Vector();
    public Vector mRepMenu = new Vector();
    public long mDefFilterId = -1;
    public String mTestSpecType;
    public boolean mEnforcePasswordReset;
    public boolean mAutoCreated;
    public transient Object mLastRequest;
    public transient long mLastRequestDate;

    public UserProfile(int contextId)
    {
        mContextId = contextId;
    }

    public void init(String login)
    {
        mLoginId = login;
    }

    /** The group names; an empty Vector when the user is in none. */
    public Vector getGroups()
    {
        if (!(mGroupName instanceof Vector)) mGroupName = new Vector();
        return (Vector)mGroupName;
    }

    public void addToGroup(String group)
    {
        if (!getGroups().contains(group)) getGroups().addElement(group);
    }

    /** Makes group the user's only group. */
    public void moveToGroup(String group)
    {
        mGroupName = new Vector();
        addToGroup(group);
    }

    public Object clone()
    {
        try
        {
            UserProfile up = (UserProfile)super.clone();
            up.mGroupName = getGroups().clone();
            up.mMenu = (Vector)mMenu.clone();
            up.mRepMenu = (Vector)mRepMenu.clone();
            up.es1 = new EmailSetting();
            up.es1.recipient = es1.recipient;
            up.es2 = new EmailSetting();
            up.es2.recipient = es2.recipient;
            return up;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /** The user's tag (display name) in the context, or the login when there is none. */
    public static String getTagString(String login, int contextId)
    {
        UserProfile up = BugManager.getInstance(contextId).getUserProfile(login);
        if (up == null || up.mUserTag == null || up.mUserTag.length() == 0) return login;
        return up.mUserTag;
    }

    /** The profile as "name: value" lines (FileHelper.encodeFields). */
    public String encodeUserInfo()
    {
        return FileHelper.encodeFields(this);
    }

    public void decodeUserInfo(BufferedReader in, int uid) throws IOException
    {
        FileHelper.decodeFields(this, in);
        mUid = uid;
    }
}
