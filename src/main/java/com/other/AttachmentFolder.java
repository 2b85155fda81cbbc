package com.other;

import java.util.Vector;

/**
 * A folder of an issue's attachments (kept in "Attachment/F<id>.fol", see AttachmentFileHelper),
 * and in a folder tree the folders (mFolderList) and attachments (mAttachmentList) under it. The
 * root of an issue's tree has the id; a folder directly under it has mParentFolderId 0.
 */
public class AttachmentFolder
{
    public long mFolderId;
    public long mParentFolderId;
    public long mBugId;
    public String mName = "";
    public transient int mContextId;
    public transient Vector mFolderList = new Vector();
    public transient Vector mAttachmentList = new Vector();

    public AttachmentFolder(long folderId)
    {
        mFolderId = folderId;
    }

    public void addFolder(AttachmentFolder folder)
    {
        if (!mFolderList.contains(folder)) mFolderList.addElement(folder);
    }

    public void addAttachment(AttachmentDescriptor att)
    {
        mAttachmentList.addElement(att);
    }
}
