/*
 * Builds per-user, per-context snapshots of bugs as they stood at a chosen date, and clears them
 * again. setTempBugLists scans each context's bug directory for ".bug" files. It loads each bug
 * entered before the date through loadBugSnapshot, which trims the bug's history with copyBugUpTo.
 * The resulting table is stored under the user's login in that context's mTempBugTableStore. The
 * date then goes into BugManager.mStopDateStore, and setTempBugList and a hookup are called.
 * clearTempBugLists removes the login's entries from both stores and calls the matching remove
 * hookup.
 */
package com.other;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class BugSnapshotManager {
    public static BugSnapshotManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static BugSnapshotManager getInstance() {
        if (BugSnapshotManager.instance == null) {
            BugSnapshotManager.instance = new BugSnapshotManager();
        }
        return BugSnapshotManager.instance;
    }

    /**
     * Builds a copy of the bug holding only history entries at or before date. Entries are cloned
     * so the copy shares none with the stored bug. On failure the result is null.
     */
    public static BugStruct copyBugUpTo(Date date, BugStruct bug) {
        BugStruct result = null;
        try {
            // A bug whose history is not loaded is reloaded through its context's BugManager, so
            // the loop below has entries to filter.
            if (bug.mBugHistory == null) {
                bug = ContextManager.getBugManager(bug.mContextId).loadBug(bug.mId);
            }
            result = (BugStruct) bug.cloneNoHistory();
            // The copy carries no user field values.
            result.mUserFields = null;
            for (int i = 0; i < bug.mBugHistory.size(); i++) {
                BugEntry entry = (BugEntry) (((BugEntry) bug.mBugHistory.elementAt(i)).clone());
                // Only entries strictly after date are dropped, so an entry at exactly the cutoff
                // time is kept. For a 10:00 cutoff, an entry at 10:00 stays and one at 10:01 goes.
                if (!entry.mWhen.after(date)) {
                    result.addBugEntry(entry);
                }
            }
        } catch (Exception aExp) {
            ExceptionHandler.handleException(aExp);
            result = null;
        }
        return result;
    }

    public static void loadBugSnapshot(Date sliderDate, Hashtable tempBugs, BugManager bugManager, long bugId)
            throws SelroriaDataAccessException, IOException {
        BugStruct thisBugStruct = BugFileHelper.getInstance(bugManager).loadBug(bugId);
        // before is strict, so a bug entered exactly at sliderDate, or later, is left out of the
        // snapshot.
        if (thisBugStruct.mDateEntered.before(sliderDate)) {
            BugStruct bugCopy = copyBugUpTo(sliderDate, thisBugStruct);
            // A copy at or above mBugCacheSize keeps its fields but loses all its entries. If
            // copyBugUpTo returned null, this line throws, and setTempBugLists logs the error with
            // the file name.
            if (bugCopy.getBugSize() >= bugManager.mBugCacheSize) {
                bugCopy.clearBugEntries();
            }
            tempBugs.put(new Long(bugCopy.mId), bugCopy);
        }
    }

    public void clearTempBugLists(Request aRequest) {
        String login = (String) aRequest.mLongTerm.get("login");
        Vector contexts = BugTrack.getContextList();
        for (int i = 0; i < contexts.size(); i++) {
            BugManager bugManager = ContextManager.getBugManager(Integer.parseInt((String) contexts.elementAt(i)));
            bugManager.mTempBugTableStore.remove(login);
        }
        BugManager.mStopDateStore.remove(login);
        BugManager.setTempBugList(login, aRequest);
        HookupManager.getInstance().callHookup("com.other.PriorDataSet.removeTempHash", aRequest, null);
    }

    public void setTempBugLists(Request aRequest, Date sliderDate) {
        String login = (String) aRequest.mLongTerm.get("login");
        Vector contexts = BugTrack.getContextList();
        for (int i = 0; i < contexts.size(); i++) {
            int thisContextId = Integer.parseInt((String) contexts.elementAt(i));
            BugManager bugManager = ContextManager.getBugManager(thisContextId);
            Hashtable tempBugs = new Hashtable();
            File dir = new File(ContextManager.getBugDir(thisContextId));
            String[] fileList = dir.list();
            if (fileList == null) {
                System.err.println("SelectDataSet ERROR: Something wrong with \"" + dir + "\".  ");
                // This context is left out; the others, the stop date and the hookup are still set.
                continue;
            }
            // File names are read as prefix, id, extension. For example, "b42.bug" gives
            // substring(1, 2) = "42" and bug id 42. A ".bug" name whose middle is not a number
            // throws NumberFormatException, which is logged and that file skipped.
            String prefix = "b";
            String extension = ".bug";
            int prefixLen = prefix.length();
            long bugId = -1L;
            for (int n = 0; n < fileList.length; n++) {
                if (fileList[n].endsWith(extension)) {
                    try {
                        int bugEnd = fileList[n].indexOf(extension);
                        String bugName = fileList[n].substring(prefixLen, bugEnd);
                        bugId = Long.parseLong(bugName);
                        loadBugSnapshot(sliderDate, tempBugs, bugManager, bugId);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                        ExceptionHandler.addMessage("FileList: " + fileList[n]);
                    }
                }
            }
            // The table replaces any earlier table for this login, even when it is empty.
            bugManager.mTempBugTableStore.put(login, tempBugs);
        }
        BugManager.mStopDateStore.put(login, sliderDate);
        BugManager.setTempBugList(login, aRequest);
        HookupManager.getInstance().callHookup("com.other.PriorDataSet.setTempHash", aRequest, null);
    }

    /**
     * Returns the full month name and year of the month before d. For example, a March date gives
     * "February - " followed by the same year.
     */
    public static String previousMonthLabel(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // A January date yields December of the previous year.
        cal.add(Calendar.MONTH, -1);
        Date newDate = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMM - yyyy");
        return dateFormat.format(newDate);
    }
}
