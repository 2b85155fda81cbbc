package com.other;

import java.io.*;
import java.util.*;
import java.text.*;
import java.lang.reflect.*;

import com.other.*;
import selroria.fts.*;

public class BugComparer implements Comparer
{
    public int mSort = 0;
    public boolean mReverse = false;

    public BugComparer(int a0) {
    }

    public void setReverse(boolean a0) {
        mReverse = a0;
    }

    public void setSort(int a0) {
        mSort = a0;
    }

    /** Orders bugs by id (mSort is not used yet), descending when reversed. */
    public int compare(Object a0, Object a1) {
        long id0 = ((BugStruct) a0).mId, id1 = ((BugStruct) a1).mId;
        int result = (id0 < id1) ? -1 : ((id0 == id1) ? 0 : 1);
        return mReverse ? -result : result;
    }
}
