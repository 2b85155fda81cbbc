package com.other;

/**
 * Orders issues by one field (mSort, a MainMenu field id; custom fields id + 100; by id when 0),
 * then by id; reversed on request. Dates, numbers and texts (ignoring case) compare as such,
 * custom fields of type 11 through their plug-in's customCompare (column 1), numeric custom fields (types 4
 * and 12) and dates (type 5) by number.
 */
public class BugComparer implements Comparer
{
    public int mSort = 0;
    public boolean mReverse = false;
    public int mContextId;
    private transient UserField mPluginField;
    private transient CustomUserField mPlugin;

    public BugComparer(int contextId) {
        mContextId = contextId;
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int compare(Object a0, Object a1) {
        BugStruct b0 = (BugStruct) a0, b1 = (BugStruct) a1;
        int result = 0;
        if (mSort > 100)
        {
            UserField uf = BugManager.getInstance(mContextId).getField(mSort - 100);
            if (uf != null && uf != mPluginField)
            {
                mPlugin = CustomUserField.getCustomUserField(uf);
                mPluginField = uf;
            }
            if (uf != null && mPlugin != null)
            {
                result = mPlugin.customCompare(b0, b1, 1);
            }
            else if (uf != null && (uf.mType == 4 || uf.mType == 5 || uf.mType == 12))
            {
                result = compareValues(toDouble(b0.getUserField(uf.mId)), toDouble(b1.getUserField(uf.mId)));
            }
            else
            {
                result = compareValues(b0.getUserField(mSort - 100), b1.getUserField(mSort - 100));
            }
        }
        else if (mSort > 0)
        {
            result = compareValues(MainMenu.getValue(b0, mSort), MainMenu.getValue(b1, mSort));
        }
        if (result == 0) result = (b0.mId < b1.mId) ? -1 : ((b0.mId == b1.mId) ? 0 : 1);
        return mReverse ? -result : result;
    }

    private static Double toDouble(Object o) {
        try
        {
            return new Double(o.toString());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Missing values first; Strings ignoring case; other values in their own order. */
    private static int compareValues(Object v0, Object v1) {
        if (v0 == null || v1 == null) return v0 == null ? (v1 == null ? 0 : -1) : 1;
        if (v0 instanceof Comparable && v0.getClass() == v1.getClass() && !(v0 instanceof String))
        {
            return ((Comparable) v0).compareTo(v1);
        }
        return v0.toString().compareToIgnoreCase(v1.toString());
    }
}
