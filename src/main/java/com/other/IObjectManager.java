package com.other;

/**
 * Keeps the objects an IObjectStorageHelper loads (the test spec's TestCaseManager).
 */
public interface IObjectManager
{
	/** Takes one loaded object into the manager's tables. */
	public void addObject(Object obj);

	/** Empties the tables of storage system sysId (-1: all). */
	public void reset(int sysId);
}
