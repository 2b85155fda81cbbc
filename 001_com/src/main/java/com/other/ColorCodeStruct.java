package com.other;

import java.util.Vector;

/**
 * The colour codes of one field (mField, its id) for the issue list, kept in "C<id>.cc" (see
 * ColorCodeFileHelper).
 */
public class ColorCodeStruct
{
    public long mColorCodeId = -1;
    public transient int mContextId;
    public Integer mField;
    public Vector mCodes = new Vector();
}
