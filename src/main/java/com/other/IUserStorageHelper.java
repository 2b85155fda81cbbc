package com.other;

import java.io.IOException;

public interface IUserStorageHelper
{
    public void init();
    public UserProfile loadUser(long uid);
    /** Stores the profile; a new one (mUid < 0) gets the next user id first. */
    public void storeUser(UserProfile user);
    public void deleteUser(long uid) throws Exception;
    public void setUserId(long uid) throws IOException;
    public long getUserIdNoIncrement() throws IOException;
}
