/*
 * Storage contract for ReturnMessage objects, each deleted by its long message id.
 */
package com.other;

public interface IRetStorageHelper
{
    public void init();
    public void storeRet(ReturnMessage message);
    public void delete(long messageId);
}
