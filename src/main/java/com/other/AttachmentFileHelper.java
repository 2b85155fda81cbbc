/*
 * Stores and reads an AttachmentManager's attachments, their older versions and their folders as
 * files under the manager's attachment directory. New descriptors get ids from the manager's
 * counters through getGenericId, and write() lays down the content file before the descriptor
 * (encodeFields). doLoad reads only descriptors and hands each to the manager's index; content is
 * read on demand by getContent or the stream getters. Archiving and unarchiving rename the
 * descriptor alone. The content file keeps the name built from mAttachmentFilename, and deletion
 * finds it the same way.
 */
package com.other;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the attachments of an AttachmentManager (a context's BugManager here), all paths relative
 * to the manager's attachment directory:
 * - "A<n>.att": an attachment's descriptor (AttachmentDescriptor fields), "A<n>.att.dat" its
 *   content; an archived attachment's descriptor is "A<n>.old";
 * - "Attachment/A<n>.att/V<m>.att" (and ".dat"): its older versions (m from AVCount);
 * - "Attachment/F<id>.fol": a folder (AttachmentFolder fields; ids from AFCount).
 * Prefix, extension, counters and folders are the manager's (getAttachmentPrefix, ...).
 */
public class AttachmentFileHelper extends FileHelper implements IAttachmentStorageHelper
{
    public static final String CONTENT = ".dat";
    public static final String ARCHIVED = ".old";
    public static final String VERSION = "V";
    public AttachmentManager mManager;

    public AttachmentFileHelper(BugManager bugManager, AttachmentManager manager)
    {
        // The manager's prefix and extension drive getFileName(id) and the directory scans in
        // FileHelper.
        super(bugManager, manager.getAttachmentExtension(), manager.getAttachmentPrefix());
        mManager = manager;
    }

    public static AttachmentFileHelper getInstance(BugManager bugManager)
    {
        // The BugManager serves as both the owning bug manager and the AttachmentManager.
        return new AttachmentFileHelper(bugManager, bugManager);
    }

    public String getDirectory()
    {
        return mManager.getAttachmentDirectory();
    }

    public void doReset()
    {
        mManager.resetAttachmentList();
    }

    public void doLoad(long id, boolean trashTgzIfNeeded) throws IOException
    {
        // Only the descriptor is loaded here; the content stays on disk until asked for.
        mManager.addAttachment(readDescriptor(getFileName(id)));
    }

    private AttachmentDescriptor readDescriptor(String name) throws IOException
    {
        // The transient context id is not in the file, so it is taken from the manager; loadObject
        // fills the stored fields into this blank descriptor.
        AttachmentDescriptor att = new AttachmentDescriptor(0, null, null, null, null, null, 0, null);
        att.mContextId = mManager.getContextId();
        return (AttachmentDescriptor)loadObject(name, att);
    }

    private String versionDir(AttachmentDescriptor att)
    {
        // The trailing slash lets a file name be appended directly, as in versionDir(att) +
        // "V3.att".
        return mManager.getAttachmentVersionDirectory(att) + "/";
    }

    private long newId(AttachmentManager m, String counter) throws IOException
    {
        return m.getGenericId(counter);
    }

    /** content: a String (ISO-8859-1), byte[], ByteArrayOutputStream (an upload) or InputStream. */
    public static byte[] getBytes(Object content) throws IOException
    {
        // A null content becomes an empty file, so mSize is 0. Any other non-stream object is
        // written as its toString() in ISO-8859-1, one byte per character.
        if (content == null) return new byte[0];
        if (content instanceof byte[]) return (byte[])content;
        if (content instanceof ByteArrayOutputStream) return ((ByteArrayOutputStream)content).toByteArray();
        if (!(content instanceof InputStream)) return AttachmentDescriptor.getByteArray(content.toString());
        InputStream in = (InputStream)content;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream, or 0. The stream is closed
        // here, so callers must not reuse it.
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private byte[] readBytes(String name) throws IOException
    {
        File f = getFile(name);
        // The buffer is sized to the file's length at this moment, and readFully demands exactly
        // that many bytes.
        byte[] data = new byte[(int)f.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try
        {
            in.readFully(data);
        }
        finally
        {
            in.close();
        }
        return data;
    }

    /** Writes the descriptor att (as file name, in folder dir) and, unless null, its content. */
    private void write(String dir, AttachmentDescriptor att, Object content) throws IOException
    {
        // A null content leaves the existing content file and mSize untouched; updateAttachment
        // relies on this to rewrite only the descriptor.
        if (content != null)
        {
            byte[] data = getBytes(content);
            // The size is set from the actual bytes before the descriptor is encoded, so the
            // stored descriptor records it.
            att.mSize = data.length;
            writeFile(new File(getDirectory(), dir + att.mAttachmentFilename + CONTENT), data);
        }
        writeFile(dir + att.mAttachmentFilename, encodeFields(att));
    }

    public void storeAttachment(AttachmentDescriptor att, Object content) throws IOException
    {
        if (att.mAttachmentFilename == null)
        {
            // A new attachment takes the next value of the attachment counter; with prefix "A" and
            // extension ".att", id 7 gives "A7.att".
            att.mAttachmentFilename = getFileName(newId(mManager, mManager.getAttachmentCountFile()));
        }
        write("", att, content);
    }

    public void updateAttachment(AttachmentDescriptor att) throws IOException
    {
        write("", att, null);
    }

    private void deleteAll(AttachmentDescriptor att, String descriptor)
    {
        // descriptor may be the archived name, while the content and the version folder are found
        // from mAttachmentFilename, which archiving leaves unchanged.
        deleteFile(descriptor);
        deleteFile(att.mAttachmentFilename + CONTENT);
        deleteTree(getFile(versionDir(att)));
    }

    private static void deleteTree(File f)
    {
        File[] files = f.listFiles();
        // listFiles is null for a plain or missing file, so recursion stops there and only delete
        // runs.
        for (int i = 0; files != null && i < files.length; i++) deleteTree(files[i]);
        f.delete();
    }

    public void deleteAttachment(AttachmentDescriptor att) throws IOException
    {
        deleteAll(att, att.mAttachmentFilename);
    }

    private String archivedName(AttachmentDescriptor att)
    {
        String name = att.mAttachmentFilename;
        // The extension is cut and ".old" added: "A7.att" becomes "A7.old". The content stays
        // "A7.att.dat".
        return name.substring(0, name.length() - mExtension.length()) + ARCHIVED;
    }

    public void archiveAttachment(AttachmentDescriptor att) throws IOException
    {
        File f = getFile(att.mAttachmentFilename);
        if (!f.renameTo(getFile(archivedName(att)))) throw new IOException("Cannot archive " + f);
    }

    /** The archived descriptors of issue bugId: descriptor file name -> AttachmentDescriptor. */
    private Hashtable getArchived(long bugId) throws IOException
    {
        Hashtable out = new Hashtable();
        // Every archived descriptor in the directory is read on each call to find those of bugId.
        long[] ids = getIds(getDirectory(), mPrefix, ARCHIVED);
        for (int i = 0; i < ids.length; i++)
        {
            AttachmentDescriptor att = readDescriptor(mPrefix + ids[i] + ARCHIVED);
            if (att.mBugId == bugId) out.put(mPrefix + ids[i] + ARCHIVED, att);
        }
        return out;
    }

    public Vector unarchiveAttachment(long bugId) throws IOException
    {
        Vector out = new Vector();
        Hashtable archived = getArchived(bugId);
        for (Enumeration e = archived.keys(); e.hasMoreElements();)
        {
            String name = (String)e.nextElement();
            AttachmentDescriptor att = (AttachmentDescriptor)archived.get(name);
            // The descriptor goes back to the name stored inside it. If one rename fails, those
            // already renamed stay unarchived and are not returned.
            if (!getFile(name).renameTo(getFile(att.mAttachmentFilename))) throw new IOException("Cannot unarchive " + name);
            out.addElement(att);
        }
        return out;
    }

    public void deleteArchivedAttachments(long bugId) throws IOException
    {
        Hashtable archived = getArchived(bugId);
        for (Enumeration e = archived.keys(); e.hasMoreElements();)
        {
            String name = (String)e.nextElement();
            deleteAll((AttachmentDescriptor)archived.get(name), name);
        }
    }

    public String getContent(AttachmentDescriptor att) throws IOException
    {
        // Decoding as ISO-8859-1 maps each byte to one character, mirroring how getBytes encodes a
        // String.
        return new String(readBytes(att.mAttachmentFilename + CONTENT), "ISO-8859-1");
    }

    public InputStream getContentAsStream(AttachmentDescriptor att) throws IOException
    {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(getFile(att.mAttachmentFilename + CONTENT));
    }

    public void storeAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version, Object content) throws IOException
    {
        version.mBugId = att.mBugId;
        if (version.mAttachmentFilename == null)
        {
            // A new version is named "V" plus the next version counter plus the extension, e.g.
            // "V3.att", inside the attachment's version folder.
            version.mAttachmentFilename = VERSION + newId(mManager, mManager.getAttachmentVersionCountFile()) + mExtension;
        }
        write(versionDir(att), version, content);
    }

    public void deleteAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException
    {
        deleteFile(versionDir(att) + version.mAttachmentFilename);
        deleteFile(versionDir(att) + version.mAttachmentFilename + CONTENT);
    }

    /** Exchanges the contents and the descriptions (all but file name, issue and folder). */
    public void swapAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException
    {
        // Both contents are read before either write, since each write overwrites the other's
        // source.
        byte[] current = readBytes(att.mAttachmentFilename + CONTENT);
        byte[] old = readBytes(versionDir(att) + version.mAttachmentFilename + CONTENT);
        Field[] fields = AttachmentDescriptor.class.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            String n = fields[i].getName();
            // These three fields tie the descriptor to its file, issue and folder, so they stay
            // put while all other public fields change places.
            if (n.equals("mAttachmentFilename") || n.equals("mBugId") || n.equals("mFolderId")) continue;
            try
            {
                Object v = fields[i].get(att);
                fields[i].set(att, fields[i].get(version));
                fields[i].set(version, v);
            }
            catch (IllegalAccessException e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        // write() resets mSize from the swapped content, so each size matches its new bytes.
        write("", att, old);
        write(versionDir(att), version, current);
    }

    public String getVersionContent(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException
    {
        return new String(readBytes(versionDir(att) + version.mAttachmentFilename + CONTENT), "ISO-8859-1");
    }

    public InputStream getVersionContentAsStream(AttachmentDescriptor att, AttachmentDescriptor version) throws IOException
    {
        return new FileInputStream(getFile(versionDir(att) + version.mAttachmentFilename + CONTENT));
    }

    public Hashtable getAttachmentVersionList(AttachmentDescriptor att)
    {
        Hashtable out = new Hashtable();
        WriteJob.waitFor(null);
        // Keys are the version file names, e.g. "V3.att".
        long[] ids = getIds(new File(getDirectory(), versionDir(att)).getPath(), VERSION, mExtension);
        for (int i = 0; i < ids.length; i++)
        {
            try
            {
                String name = VERSION + ids[i] + mExtension;
                out.put(name, readDescriptor(versionDir(att) + name));
            }
            catch (IOException e)
            {
                // An unreadable version is reported and left out of the list.
                ExceptionHandler.handleException(e);
            }
        }
        return out;
    }

    public void storeAttachmentFolder(AttachmentFolder folder) throws IOException
    {
        // A folder id of 0 or less marks a new folder, which takes the next folder counter.
        if (folder.mFolderId <= 0) folder.mFolderId = newId(mManager, mManager.getAttachmentFolderCountFile());
        writeFile(mManager.getAttachmentFolderFile(folder.mFolderId), encodeFields(folder));
    }

    public void deleteAttachmentFolder(AttachmentFolder folder) throws IOException
    {
        deleteFile(mManager.getAttachmentFolderFile(folder.mFolderId));
    }

    public AttachmentFolder getAttachmentFolder(long folderId, AttachmentFolder notFound) throws IOException
    {
        String name = mManager.getAttachmentFolderFile(folderId);
        // A missing file yields the caller's notFound. getAttachmentFolders passes null and skips
        // such ids.
        if (!getFile(name).exists()) return notFound;
        AttachmentFolder folder = new AttachmentFolder(folderId);
        folder.mContextId = mManager.getContextId();
        return (AttachmentFolder)loadObject(name, folder);
    }

    /**
     * Adds the stored folders of root's issue (root.mFolderId) that folders (Long id -> folder)
     * lacks to it and to the tree: under their parent, or under root.
     */
    public void getAttachmentFolders(Hashtable folders, AttachmentFolder root) throws IOException
    {
        WriteJob.waitFor(null);
        long[] ids = getIds(new File(getDirectory(), mManager.getAttachmentFolderDirectory()).getPath(),
            mManager.getAttachmentFolderPrefix(), mManager.getAttachmentFolderExtension());
        Vector added = new Vector();
        for (int i = 0; i < ids.length; i++)
        {
            if (folders.containsKey(new Long(ids[i]))) continue;
            AttachmentFolder f = getAttachmentFolder(ids[i], null);
            // The root's mFolderId holds the issue id, so only this issue's folders are kept.
            if (f == null || f.mBugId != root.mFolderId) continue;
            folders.put(new Long(ids[i]), f);
            added.addElement(f);
        }
        // Parents are linked in a second pass, so a folder still finds a parent with a later id.
        // With folder 5 under folder 9, both are added first, then 5 goes under 9. Parent 0 or an
        // unknown parent puts the folder under root, and addFolder ignores a folder already
        // present.
        for (int i = 0; i < added.size(); i++)
        {
            AttachmentFolder f = (AttachmentFolder)added.elementAt(i);
            AttachmentFolder parent = (AttachmentFolder)folders.get(new Long(f.mParentFolderId));
            (parent == null ? root : parent).addFolder(f);
        }
    }
}
