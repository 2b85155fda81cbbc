package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class AttachmentFileHelper
{
    public static IAttachmentStorageHelper getInstance(BugManager a0) {
        return null;
    }
}
