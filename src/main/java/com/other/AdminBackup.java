package com.other;

/**
 * Backups of a context's folder (BugManager.backup); the month names form the backup folder's
 * name.
 */
public class AdminBackup
{
    public static String[] monthNames = {"January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"};
}
