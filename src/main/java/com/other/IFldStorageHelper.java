package com.other;

public interface IFldStorageHelper
{
    public void init();
    /** Stores the custom field; a new one (mId < 0) gets the next field id first. */
    public void storeFld(UserField field);
}
