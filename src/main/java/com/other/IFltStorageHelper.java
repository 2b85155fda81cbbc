/*
 * Storage contract for FilterStruct objects; deleteFlt removes one by its filter id.
 */
package com.other;

public interface IFltStorageHelper
{
    public void init();
    public void storeFlt(FilterStruct filter);
    public void deleteFlt(long filterId);
}
