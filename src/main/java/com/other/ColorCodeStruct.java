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

    /**
     * The colour of an issue in the list: that of the first colour code whose field has, in the
     * issue, a value listed in its mCodes ("value=colour" Strings); null for none.
     */
    public static String getColor(BugManager bm, BugStruct b)
    {
        for (java.util.Enumeration e = bm.getColorCodeList().elements(); e.hasMoreElements();)
        {
            ColorCodeStruct cc = (ColorCodeStruct)e.nextElement();
            if (cc.mField == null || cc.mCodes == null) continue;
            String value = MainMenu.plainValue(b, cc.mField.intValue(), null, true) + "=";
            for (int i = 0; i < cc.mCodes.size(); i++)
            {
                String code = cc.mCodes.elementAt(i).toString();
                if (code.startsWith(value)) return code.substring(value.length());
            }
        }
        return null;
    }
}
