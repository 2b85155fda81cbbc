package com.other;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Keeps the custom fields in a context's field order (the FIELDORDER table, load ordered): a
 * field's entry is keyed by its id plus 100 and placed before the CUSTOM marker.
 */
public class AdminFieldOrder
{
	/** Adds entry key named name (an entry already there stays); an empty order first gets the default. */
	public static void addToOrder(String key, String name, int contextId)
	{
		if (getOrder(contextId).isEmpty()) ContextManager.getBugManager(contextId).addFieldOrderDefault();
		DropdownHashtable order = getOrder(contextId);
		if (order.containsKey(key)) return;
		if (order.containsKey("CUSTOM")) order.putCustom(key, name);
		else order.put(key, name);
		store(contextId, order);
	}

	/** Whether field id is hidden from everyone: the global property hideField<id> is set. */
	public static boolean isFieldHidden(Hashtable globals, Integer id)
	{
		return globals.get("hideField" + id) != null;
	}

	public static void removeFromOrder(String key, int contextId)
	{
		DropdownHashtable order = getOrder(contextId);
		if (order.remove(key) != null) store(contextId, order);
	}

	/** Entry oldKey becomes newKey named name, in the same place. */
	public static void renameInOrder(String oldKey, String newKey, String name, int contextId)
	{
		DropdownHashtable order = getOrder(contextId);
		order.replaceCustom(oldKey, newKey, name);
		store(contextId, order);
	}

	private static DropdownHashtable getOrder(int contextId)
	{
		return (DropdownHashtable)ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.FIELDORDER);
	}

	private static void store(int contextId, DropdownHashtable order)
	{
		try
		{
			ContextManager.getConfigInfo(contextId).updateHashtable(ConfigInfo.FIELDORDER, order);
		}
		catch (IOException e)
		{
			ExceptionHandler.handleException(e);
		}
	}
}
