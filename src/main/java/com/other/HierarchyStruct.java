package com.other;

/**
 * Places an item (mChildId) under a parent, kept in "H<child id>.hs" (see HsFileHelper).
 */
public class HierarchyStruct
{
    public int mChildId;
    public int mParentId;
}
