/*
 * Orders AttachmentFolder objects by ascending mFolderId for a Comparer, returning -1, 0 or 1. The
 * attachment manager passed to the constructor is stored but never read here.
 */
package com.other;

/**
 * comparer class used to sort attachment folders by folder id
 */

public class AttachmentFolderComparer implements Comparer {

  private AttachmentManager attachmentManager; 

  public AttachmentFolderComparer(AttachmentManager aAttachmentManager) {
    attachmentManager = aAttachmentManager;
  } 

  private long getFolderId(Object aAttachmentFolderObj) {
    return ((AttachmentFolder)aAttachmentFolderObj).mFolderId;
  } 

  /**
   * The ids are compared directly instead of subtracted, because casting a long difference to int
   * could lose its sign. For example, ids 5 and 9 give -1.
   */
  public int compare(Object aObj1, Object aObj2) {
    long folderId1 = getFolderId(aObj1);
    long folderId2 = getFolderId(aObj2);
    if (folderId1 > folderId2) {
      return 1;
    } else { 
      if (folderId1 == folderId2) {
        return 0;
      } else {
        return -1;
      } 
    } 
  }
  
}
