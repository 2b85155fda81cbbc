package com.other;

import java.io.IOException;
import java.util.Vector;

/**
 * What an attachment storage helper needs from the manager whose attachments it keeps: where
 * and under which names they lie, the id counters and the in-memory indexes.
 */
public interface AttachmentManager
{
	public int getContextId();
	public String getAttachmentDirectory();
	public String getAttachmentPrefix();
	public String getAttachmentExtension();
	public String getAttachmentCountFile();
	public String getAttachmentVersionCountFile();
	public String getAttachmentFolderCountFile();
	public String getAttachmentVersionDirectory(AttachmentDescriptor att);
	public String getAttachmentFolderDirectory();
	public String getAttachmentFolderPrefix();
	public String getAttachmentFolderExtension();
	public String getAttachmentFolderFile(long folderId);
	public long getGenericId(String counter) throws IOException;
	public void addAttachment(AttachmentDescriptor att);
	public void resetAttachmentList();
	public Vector getAttachments(long bugId);
	public AttachmentDescriptor getAttachment(String filename);
}
