package com.other;

/**
 * An admin page told by AdminFormBase.processTableActions when an entry of its table has been
 * deleted, so it can remove what belongs to the entry (AdminUsers: the user's profile).
 */
public interface ConfigurableAction
{
	void deleteConfirmationCallback(Request request, String key);
}
