package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AttachmentFolder
{
    public int mContextId;

    public long mFolderId;

    public Vector mFolderList;

    public long mParentFolderId;

    public AttachmentFolder(long a0) {
    }

    public void addAttachment(AttachmentDescriptor a0) {
        
    }

    public void addFolder(AttachmentFolder a0) {
        
    }
}
