package com.other;

import java.util.Hashtable;

/**
 * A context's additional style rules: the table "additionalcss" (file additionalcss.cfg), key
 * CSS.
 */
public class AdminCSS
{
    public static String TABLE = "additionalcss";

    /**
     * Sets the additional style rules to css (its <SUB> keys filled from values, then from the
     * context's strings) unless the context has some already and overwrite is false.
     */
    public static void addCssDefault(String css, Hashtable values, boolean overwrite, int contextId)
    {
        ConfigInfo ci = ConfigInfo.getInstance(contextId);
        Hashtable table = ci.getHashtable(TABLE);
        if (!overwrite && table.get("CSS") != null) return;
        Request req = new Request();
        req.mCurrent.putAll(values);
        table.put("CSS", HttpHandler.subst(css, req, ci.getHashtable(ConfigInfo.STRINGS)));
        try
        {
            ci.updateHashtable(TABLE, table);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
}
