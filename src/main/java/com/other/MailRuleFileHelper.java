/*
 * Loads, stores and deletes mail rules kept as files named "mr" plus a numeric id plus ".rul".
 * getInstance caches one helper per context id and rebinds it to whichever bug manager is passed
 * on each call. doLoad reads one file through loadMailRule and adds the rule to the bug manager.
 * storeMailRule gives a rule without a filename its id from the "MRuleCount" counter and then
 * writes the rule's text form. Load and store failures are logged and rethrown as
 * SelroriaDataAccessException.
 */
package com.other;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.util.Hashtable;

public class MailRuleFileHelper extends FileHelper implements IMailRuleStorageHelper {
	
	private static Hashtable helpersByContext = new Hashtable();	

	private MailRuleFileHelper(BugManager bugManager) {
		super(bugManager, ".rul", "mr");
	}
	
	/**
	 * Returns the file helper of this type for the bug manager's context.
	 */
	public static MailRuleFileHelper getInstance(BugManager bugManager) {
		Integer contextId = new Integer(bugManager.mContextId);
		if(helpersByContext.get(contextId) == null){
			MailRuleFileHelper helper = new MailRuleFileHelper(bugManager);
			helpersByContext.put(contextId, helper);
		}
		MailRuleFileHelper helper = (MailRuleFileHelper)helpersByContext.get(contextId);
		// Rebinding on every call means all holders of this context's helper use the bug manager
		// from the latest call.
		helper.mBugManager = bugManager;
		return helper;
	}
	
	public void doReset(){
		this.mBugManager.resetMailRuleList();
	}
	
	public void doLoad(long fileId, boolean bVerify) throws SelroriaDataAccessException{
		MailRule mailRule = this.loadMailRule(fileId);
		mBugManager.addMailRule(mailRule);
		
	}
	
	/**
	 * Loads a mail rule object from the file system.
	 */
	public MailRule loadMailRule(long fileId) throws SelroriaDataAccessException {
		try {
			// A fileId of 7 reads "mr7.rul".
			BufferedReader br = getBufferedReader( "mr" + fileId + ".rul" );
			MailRule mailRule = new MailRule(mBugManager.mContextId);
			mailRule.mFilename = "mr" + fileId + ".rul";
			try {
				mailRule.decodeMailRuleInfo(br);
			} finally {
				// decodeMailRuleInfo closes the reader itself; this close also covers a parse that
				// throws, and closing an already closed reader has no effect.
				br.close();
			}
			mailRule.mContextId = mBugManager.mContextId;
			return mailRule;
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
			// Any failure, including a parse error, is logged and rethrown as
			// SelroriaDataAccessException.
			throw new SelroriaDataAccessException("Load " + fileId + ": MailRule Data Access Exception");
		}
	}
	
	/**
	 * Saves a mail rule object to the file system.
	 */	
	public void storeMailRule(MailRule mailRule) throws SelroriaDataAccessException{
		this.storeMailRule(mailRule, null);
	}
	
	public void storeMailRule(MailRule mailRule, String bugDir) throws SelroriaDataAccessException {
		try { 
		  if(mailRule.mFilename == null) {
			// If the counter returns 12, the rule becomes "mr12.rul" with mId 12.
			long genericId = mBugManager.getGenericId("MRuleCount");
			mailRule.mFilename = "mr" + genericId + ".rul";
			mailRule.mId = (int)genericId;
		  }

		  String localBugDir = mBugManager.getBugDirectory();
		  // A given directory replaces the bug manager's directory for this one write only.
		  if(bugDir != null){
		  	localBugDir = bugDir;
		  }

		  File mailRuleFile = new File(localBugDir, mailRule.mFilename);
		  byte[] contents = AttachmentDescriptor.getByteArray(mailRule.encodeMailRuleInfo());
		  FilterOutputStream os = new DataOutputStream( new FileOutputStream(mailRuleFile) );
		  try {
			os.write(contents);
		  } finally {
			os.close();
		  }
		}catch(Exception e) {
           ExceptionHandler.handleException(e);
	       throw new SelroriaDataAccessException("Store " + mailRule.mId + ": MailRule Data Access Exception");
		}
	}

	/**
	 * Delete all mail rule files and the mail rule id counter.
	 */
	public void deleteMailRuleData() throws Exception {
		this.deleteExtensionData();
		(new File(mBugManager.mBugDir, "MRuleCount")).delete();
	}
	
}
