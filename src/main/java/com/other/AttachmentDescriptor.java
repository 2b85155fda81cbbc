package com.other;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * An attachment of an issue (mBugId): its descriptor is kept in mAttachmentFilename
 * ("A<n>.att") and its content beside it (see AttachmentFileHelper). An older version of an
 * attachment is a descriptor too, kept in the attachment's version folder.
 */
public class AttachmentDescriptor
{
    public String mAttachmentFilename;
    public long mBugId;
    public transient int mContextId;
    public int mFolderId;
    public String mName;
    public String mContentType;
    public String mDescription;
    public String mEnteredBy;
    public String mVersion;
    public long mSize;
    public Date mDateEntered = new Date();

    /** A new attachment of issue bugId: its file name is given when it is stored. */
    public AttachmentDescriptor(long bugId, String name, String contentType, String description, String enteredBy, String version, long size, BugManager manager)
    {
        mBugId = bugId;
        mName = name;
        mContentType = contentType;
        mDescription = description;
        mEnteredBy = enteredBy;
        mVersion = version;
        mSize = size;
        if (manager != null) mContextId = manager.mContextId;
    }

    /** The text's ISO-8859-1 bytes (the encoding of every stored file). */
    public static byte[] getByteArray(String text)
    {
        try
        {
            return text.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            return text.getBytes();
        }
    }
}
