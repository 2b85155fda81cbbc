package com.other;

/**
 * Something to run once an issue form is saved: SubmitBug and BulkModifyBug call the session's
 * "submitHook" (taken out of the session first) with mCurrent "bugId" set to the saved issue's id.
 * A true result means the hook has set up the page to show.
 */
public interface IHookable
{
    public boolean callHook(Request req);
}
