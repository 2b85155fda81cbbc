package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AttachmentDescriptor
{
    public Object mAttachmentFilename;

    public long mBugId;

    public int mContextId;

    public int mFolderId;

    public AttachmentDescriptor(long a0, String a1, String a2, String a3, String a4, String a5, long a6, BugManager a7) {
    }

    public static byte[] getByteArray(String a0) {
        return null;
    }
}
