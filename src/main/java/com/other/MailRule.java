package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is a mail rule object.  It has a filename field to facilitate loading it out of the file system.
 */
public class MailRule {
	// Static Fields
	public static final String IGNORED = "IGNORED";

	/**
	 * -1 until storeMailRule assigns an id from the rule counter.
	 */
	public int mId;	
	//Context of the mail rule
	public int mContextId = -1;
  	// mRuleName - Name of the mail rule.
	public String mRuleName;
   // mExpression - The expression a message must match for this rule to apply.
	public String mExpression;
	// mAssignType - Class name of the handler that decides the assignee
	public String mAssignType;
	public Vector mAssignedTo;
	public String mProject;
	public String mArea;
	public String mEnvironment;
	public String mReturnMessage;
	public int mPriority;
	public String mNotifyList;
	// Map of extra data
	public Hashtable mData;
	public String mFilename;
	public boolean mIgnore;
	public int mUpdateByFieldValue;
	private static IMailRuleStorageHelper storageHelper = null;

	public MailRule(int contextId) {	
		mId = -1;
		mContextId = contextId;
		mRuleName = "";
		mExpression = "";
		mAssignType = null;
		mAssignedTo = new Vector();
		mProject = "";
		mArea = "";
		mEnvironment = "";
		mReturnMessage = "";
		mPriority = -1;
		mNotifyList = "";
		mData = null;
		mFilename = null;
		mIgnore = false;
		mUpdateByFieldValue = 0;
	}

	/**
	 * Reads "Key: value" lines. A key counts only at the start of a line, and substring skips
	 * exactly the prefix length ("Priority: " is 10 chars). Blank and unknown lines are skipped,
	 * and a repeated key keeps its last value. A non-numeric Id, Priority or UpdateByFieldValue
	 * throws NumberFormatException. Context id, filename and mData are not part of this format.
	 */
	public void decodeMailRuleInfo(BufferedReader br) throws IOException {
	
		for (String str = null; (str = br.readLine()) != null;) {
			if(str.trim().length() == 0) continue;
			if(str.indexOf("Id: ") == 0)
				mId = new Integer(str.substring(4)).intValue();
			else if(str.indexOf("RuleName: ") == 0)
				mRuleName = str.substring(10);
			else if(str.indexOf("Expression: ") == 0)
				mExpression = str.substring(12);
			else if(str.indexOf("AssignType: ") == 0)
				mAssignType = str.substring(12);
			else if(str.indexOf("AssignedTo: ") == 0)	
				mAssignedTo = RegexUtils.split(str.substring(12), ",");
			else if(str.indexOf("Area: ") == 0)
				mArea = str.substring(6);
			else if(str.indexOf("Environment: ") == 0)
				mEnvironment = str.substring(13);
			else if(str.indexOf("Project: ") == 0)
				mProject = str.substring(9);	
			else if(str.indexOf("ReturnMessage: ") == 0)
				mReturnMessage = str.substring(15);
			else if(str.indexOf("Priority: ") == 0)
				mPriority = Integer.parseInt(str.substring(10));		
			else if(str.indexOf("NotifyList: ") == 0)
				mNotifyList = str.substring(12);
			else if(str.indexOf("Ignore: ") == 0)
				mIgnore = Boolean.valueOf(str.substring(8)).booleanValue();
			else if(str.indexOf("UpdateByFieldValue: ") == 0)
				mUpdateByFieldValue = Integer.parseInt(str.substring(20));
		}
		// The reader is closed here. loadMailRule closes it again, which has no effect on a
		// BufferedReader.
		br.close();
	}

	/**
	 * The stored form is toString(), so toString and decodeMailRuleInfo must stay in step.
	 */
	public String encodeMailRuleInfo() throws IOException {
		return toString();	
	}
	
	/**
	 * Applies this rule to a message. Returns null if the expression does not match, IGNORED if the rule ignores the message,
	 * an error string if submission fails, and otherwise the bug id and the seed of the created bug.
	 */
	public String instructions(String from, String subject, String body, Vector attachments, String uIdFromAddress) {
		ExpressionMatcher matcher = new ExpressionMatcher(mExpression, body);
		// An empty expression matches every message.
		if(mExpression.equals("") || matcher.matches()){
			if(mIgnore)
				return IGNORED;
			else {
				String assignedTo = "";

				BugStruct thisBug = null;
				String bugId = null;
				String seed = null;
				try {

					// Get a list of all the statuses.
					ConfigInfo configInfo = ContextManager.getConfigInfo(mContextId);
					Hashtable allStatusesHash = configInfo.getHashtable(ConfigInfo.STATUS);

					// build the new bug from the message and the rule
					thisBug = new BugStruct(mContextId);
					thisBug.mSubject = subject;
					thisBug.mEnteredBy = from;
					thisBug.mProject = mProject;
					thisBug.mArea = mArea;
					thisBug.mEnvironment = mEnvironment;
					thisBug.mPriority = mPriority;
					
					// Determine default status
					String startingStatus = HttpHandler.subst("<SUB sDefaultStatus>", null, configInfo.getHashtable(ConfigInfo.STRINGS));
					// Falls back to the first key the status Hashtable enumerates, whose order
					// Hashtable does not define. With no statuses at all, nextElement throws. The
					// catch below then gives an error result.
					if(!allStatusesHash.containsKey(startingStatus)) {
						startingStatus = (String) allStatusesHash.keys().nextElement();
					}
					// add the sender to the notify list when configured
					if(configInfo.getHashtable(ConfigInfo.MAIL_SERVER).get("addFROM") != null) {
						// Recipients are comma-joined in this order: sender, uIdFromAddress, then
						// the rule's list. uIdFromAddress must be non-null.
						if(thisBug.mNotifyList.length() > 0) thisBug.mNotifyList += ',';
						thisBug.mNotifyList += from;
					}
					if(uIdFromAddress.length() > 0) {
						if(thisBug.mNotifyList.length() > 0) thisBug.mNotifyList += ',';
						thisBug.mNotifyList += uIdFromAddress;
					}
					if(mNotifyList.length() > 0) {
						if(thisBug.mNotifyList.length() > 0) thisBug.mNotifyList += ',';
						thisBug.mNotifyList += mNotifyList;
					}

					thisBug.mVersion = "";

					//Decide who to assign the bug to
					AssignTypeHandler assignTypeHandler = ((AssignTypeHandler) (ZipReader.getInstance().loadClass(mAssignType).newInstance()));
					assignedTo = assignTypeHandler.AssignTo(this);
					Request request = new Request();

					String submitResult = MailRuleSubmitter.submit(request, thisBug, this, subject,
															thisBug.mEnteredBy, assignedTo, startingStatus, body);

					if(!submitResult.equals("OK")) {
						return "UPDATEERROR" + submitResult;
					} else {

						// The request is set up as a valid session logged in as the sender, in
						// this rule's context, before workflow matching.
						request.mLongTerm.put("VALIDSESSION", "1");				
						request.mLongTerm.put("login", from);
						request.mLongTerm.put("CONTEXT", new Integer(mContextId));	

						WorkflowStruct applicableWF = WorkflowStruct.matchNewEntryWf(request, thisBug, null, true);
						if(applicableWF != null) {

							// Copies the bug's values into the request's current values before
							// validateWorkflow is called.
							request.mCurrent.put("mStatus", thisBug.mCurrentStatus);
							request.mCurrent.put("mSubject", thisBug.mSubject);
							request.mCurrent.put("mDescription", body);
							request.mCurrent.put("mNotifyList", thisBug.mNotifyList);
							request.mCurrent.put("mArea", thisBug.mArea);
							request.mCurrent.put("mEnvironment", thisBug.mEnvironment);
							request.mCurrent.put("mPriority", thisBug.mPriority + "");
							request.mCurrent.put("mEnteredBy", thisBug.mEnteredBy + "");

							thisBug = applicableWF.validateWorkflow(request, thisBug, null, null, false);
							// Returns before storeBug below.
							if(request.mCurrent.get("wfErrorMessage") != null) {
								return "WFERROR" + request.getAttribute("wfErrorMessage");
							}
						}

						BugManager bugManager = ContextManager.getBugManager(mContextId);

						bugManager.storeBug(thisBug);
						// Reloaded so the id and entry date used below come from the stored bug.
						thisBug = bugManager.loadBug(thisBug.mId);

						for(Enumeration e = attachments.elements(); e.hasMoreElements();) {
							// store each attachment of the message with the bug
							Hashtable attachData = (Hashtable) e.nextElement();
							// A failing attachment is logged and skipped, and the remaining ones
							// are still stored.
							try {
								AttachmentDescriptor attachment = new AttachmentDescriptor(thisBug.mId, (String) attachData.get("name"),
																																		(String) attachData.get("type"),
                                "", thisBug.mEnteredBy, "1.0", 0L, bugManager);
								attachment.mContextId = bugManager.mContextId;
								bugManager.storeAttachment(attachment, (String) attachData.get("content"));
								bugManager.addAttachment(attachment);
							} catch(Exception e1) {
								ExceptionHandler.handleException(e1);
								continue;
							}
						}
						request.mCurrent.put("FROMMAILRULE", "1");
						// Only fills mAssignedTo if the request holds no value for it yet.
						if(request.getAttribute("mAssignedTo").length() == 0) request.mCurrent.put("mAssignedTo", assignedTo);
						SubmitBug.sendNotifications(request, thisBug, null, applicableWF, thisBug.mEnteredBy);

					}
					// For bug 42 entered at 1000 ms, the result is "42-1000". Any exception gives
					// "UPDATEERROR" and the exception instead.
					bugId = thisBug.mId + "";
					seed = thisBug.mDateEntered.getTime() + "";
				} catch(SelroriaDataAccessException ade) {
					ExceptionHandler.handleException(ade);
					return "UPDATEERROR" + ade;
				} catch(Exception ade) {
					ExceptionHandler.handleException(ade);
					return "UPDATEERROR" + ade;
				}
				return bugId + "-" + seed;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * This method checks if the rule encodes an update by field value mandate. If so and a bug with a field of that value is found,
	 * it sets data.mUpdate to true and fills data.mBugId and data.mSeed from that bug. In every case data is returned.
	 */
	public MessageData checkUpdateByFieldValue(MessageData data){
		//If the rule is not an "update bug by field value" rule, return data unchanged.
		if(mUpdateByFieldValue <= 0)  return data;

		//Pull the field value out of the message content with mExpression,
		//then filter the bugs for one whose field has the same value.
		String fieldValue = RegexUtils.firstMatch(data.mContent.toString(), mExpression);
		// An empty match means there is no field value to look up.
		if(!"".equals(fieldValue)){
			FilterStruct filter = new FilterStruct(mContextId);
			// Closed bugs are included, so a message can update a closed bug.
			filter.mHideClosed = false;
			BugManager bugManager = ContextManager.getBugManager(mContextId);
			Vector fieldValues = new Vector();
			fieldValues.addElement(fieldValue);
			// The stored value is the field id offset by 100. For example, 103 selects field 3.
			int  fieldId = mUpdateByFieldValue - 100;
			UserField field = bugManager.getField(fieldId);
			filter.setUserField(field, fieldValues);
			Hashtable filteredBugs = filter.filterBugs(bugManager.getBugList().elements(), null, null);
			//If more than one bug matches, the first one is used
			if(filteredBugs.size() >= 1){
				// "First" is whatever the Hashtable enumerates first, which is not a defined
				// order.
				BugStruct bug = (BugStruct)filteredBugs.elements().nextElement();
				data.mUpdate = true;
				data.mBugId = bug.mId + "";
				data.mSeed = bug.mDateEntered.getTime() + "";
			}
		}
		return data;
	}

	public String toString() {
		String assignedToValue = "";
		int i = 1;
		// Comma-joined with no trailing comma.
		for(Enumeration e = mAssignedTo.elements(); e.hasMoreElements(); i++) {
			assignedToValue += (String) e.nextElement();
			if(i != mAssignedTo.size()) assignedToValue += ",";
		}
		// One key per line, so no value may contain a newline. A null mAssignType is written as
		// "null" and reads back as the string "null".
		return "Id: " + mId + "\nRuleName: " + mRuleName + "\nExpression: " + mExpression + "\nAssignType: " + mAssignType
							+ "\nAssignedTo: " + assignedToValue + "\nProject: " + mProject + "\nArea: " + mArea + "\nEnvironment: " + mEnvironment + "\nReturnMessage: "
							+ mReturnMessage + "\nPriority: " + mPriority + "\nNotifyList: " + mNotifyList + "\nIgnore: " + mIgnore
							+ "\nUpdateByFieldValue: " + mUpdateByFieldValue
							+ "\n";
	}

	public String toShortString() {
		return "MailRule" + mId + " [" + mRuleName + "] [" + mExpression + "]";
	}
	
	public static void main(String[] args) throws Exception{
		String text = "go\nPhone...: 5552123\nstop";		
		
		String regex = "^Phone\\.\\.\\.: (\\d+)$";
		
		String result = RegexUtils.firstMatch(text, regex);
		
		System.out.println(result);
		
	}
}
