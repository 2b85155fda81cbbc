package com.other;

/**
 * Keeps the objects of one storage system of an IObjectManager (its test-spec objects, or its
 * custom fields); init loads them all into the manager.
 */
public interface IObjectStorageHelper
{
	public void setObjectManager(IObjectManager manager);

	/** Empties the manager's tables of this system and loads every stored object into it. */
	public void init();

	public void storeObject(Object obj) throws SelroriaDataAccessException;

	public Object loadObject(long id) throws SelroriaDataAccessException;

	/** Takes the object out of storage, keeping a copy aside. */
	public void archiveObject(long id) throws SelroriaDataAccessException, Exception;

	/** The next free id of this system. */
	public long getNextId() throws Exception;

	/** False when the storage cannot be reached. */
	public boolean checkDataConnection();
}
