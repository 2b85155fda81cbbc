/*
 * Storage contract for ColorCodeStruct objects: setup, storing one, deleting one by id.
 */
package com.other;

public interface IColorCodeStorageHelper
{
    public void init();
    public void storeColorCode(ColorCodeStruct colorCode);
    public void delete(long colorCodeId);
}
