package com.other;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps attachments (descriptor and content), their older versions and their folders, for an
 * AttachmentManager (a context's BugManager, or the test spec's manager).
 */
public interface IAttachmentStorageHelper
{
    public void init();
    public void storeAttachment(AttachmentDescriptor att, Object content) throws IOException;
    public void updateAttachment(AttachmentDescriptor att) throws IOException;
    public void deleteAttachment(AttachmentDescriptor att) throws IOException;
    public void archiveAttachment(AttachmentDescriptor att) throws IOException;
    /** Restores the archived attachments of an issue and returns them. */
    public Vector unarchiveAttachment(long bugId) throws IOException;
    public void deleteArchivedAttachments(long bugId) throws IOException;
    public String getContent(AttachmentDescriptor att) throws IOException;
    public InputStream getContentAsStream(AttachmentDescriptor att) throws IOException;
    /** Keeps version (an older content of att) with its content. */
    public void storeAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version, Object content) throws IOException;
    public void deleteAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException;
    /** Makes version the current content of att and keeps the current one as that version. */
    public void swapAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException;
    public String getVersionContent(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException;
    public InputStream getVersionContentAsStream(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException;
    /** The versions of att: file name -> AttachmentDescriptor. */
    public Hashtable getAttachmentVersionList(AttachmentDescriptor att);
    public void storeAttachmentFolder(AttachmentFolder folder) throws IOException;
    public void deleteAttachmentFolder(AttachmentFolder folder) throws IOException;
    /** The stored folder, or notFound. */
    public AttachmentFolder getAttachmentFolder(long folderId, AttachmentFolder notFound) throws IOException;
    /** Adds to the tree under root the stored folders of root's issue not yet in folders (id -> folder). */
    public void getAttachmentFolders(Hashtable folders, AttachmentFolder root) throws IOException;
}
