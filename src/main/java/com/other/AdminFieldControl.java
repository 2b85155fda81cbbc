package com.other;

/**
 * The controls a field can have on the issue form for a group: the field-control table (the
 * context's "fieldcontrol" table, or the request's ConfigInfo.ALT_FIELD_CONTROL) maps
 * "<groupId>-<fieldId>" (custom fields: id + 100; "-1-<fieldId>" for a user without groups) to
 * one of these. NewBug.controlVal reads it.
 */
public class AdminFieldControl
{
    public static String TABLE = "fieldcontrol";

    public static String HIDDEN = "HIDDEN";

    public static String READONLY = "READONLY";

    public static String REQUIRED = "REQUIRED";
}
