package com.other;

/**
 * The check of required issue fields that a context switches on with the global property
 * "merckFieldCheck" (BugManager.init runs it on every issue).
 */
public class MerckSeronoReport
{
    /** Reports an issue that lacks its subject, project, status or entry date. */
    public static void checkRequiredFields(BugStruct b)
    {
        String missing = "";
        if (b.mSubject == null || b.mSubject.trim().length() == 0) missing += " subject";
        if (b.mProject == null || b.mProject.trim().length() == 0) missing += " project";
        if (b.mCurrentStatus == null || b.mCurrentStatus.trim().length() == 0) missing += " status";
        if (b.mDateEntered == null) missing += " date entered";
        if (missing.length() > 0) ExceptionHandler.addMessage("Field check: issue " + b.mId + " of context " + b.mContextId + " lacks" + missing);
    }
}
