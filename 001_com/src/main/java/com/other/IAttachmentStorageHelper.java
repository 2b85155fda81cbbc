package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public interface IAttachmentStorageHelper
{
    public void archiveAttachment(AttachmentDescriptor a0);

    public void deleteArchivedAttachments(long a0);

    public void deleteAttachment(AttachmentDescriptor a0);

    public void deleteAttachmentFolder(AttachmentFolder a0);

    public void deleteAttachmentVersion(AttachmentDescriptor a0, AttachmentDescriptor a1);

    public AttachmentFolder getAttachmentFolder(long a0, AttachmentFolder a1);

    public void getAttachmentFolders(Hashtable a0, AttachmentFolder a1);

    public Hashtable getAttachmentVersionList(AttachmentDescriptor a0);

    public String getContent(AttachmentDescriptor a0);

    public InputStream getContentAsStream(AttachmentDescriptor a0);

    public String getVersionContent(AttachmentDescriptor a0, AttachmentDescriptor a1);

    public InputStream getVersionContentAsStream(AttachmentDescriptor a0, AttachmentDescriptor a1);

    public void init();

    public void storeAttachment(AttachmentDescriptor a0, Object a1);

    public void storeAttachmentFolder(AttachmentFolder a0);

    public void storeAttachmentVersion(AttachmentDescriptor a0, AttachmentDescriptor a1, Object a2);

    public void swapAttachmentVersion(AttachmentDescriptor a0, AttachmentDescriptor a1);

    public Vector unarchiveAttachment(long a0);

    public void updateAttachment(AttachmentDescriptor a0);
}
