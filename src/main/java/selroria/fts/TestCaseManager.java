/*
 * Keeps one in-memory registry per context id of test-spec projects, modules, test cases, test
 * runs, custom fields and attachment descriptors, and hands persistence to storage helpers that
 * init picks from a database or a file backend. getInstance builds each context's manager on first
 * use; the constructor registers this class's static hook methods and runs init, which empties the
 * maps, wires and starts the helpers, then loads the config files. Tree operations such as public
 * numbering, copy or move, date changes and the descendant check walk the string id vectors held
 * on each object and resolve them through the maps. Static hook methods work out a user's
 * test-spec access type, cache it in the request's long-term map, and build the menu and project
 * dropdown HTML from it.
 */
package selroria.fts;

import com.other.SelroriaDataAccessException;
import com.other.AttachmentDescriptor;
import com.other.AttachmentFolder;
import com.other.AttachmentManager;
import com.other.BugManager;
import com.other.ConfigInfo;
import com.other.Context;
import com.other.ContextManager;
import com.other.DropdownHashtable;
import com.other.ExceptionHandler;
import com.other.HookupManager;
import com.other.IAttachmentStorageHelper;
import com.other.IObjectManager;
import com.other.IObjectStorageHelper;
import com.other.Login;
import com.other.ObjectFileHelper;
import com.other.Request;
import com.other.SortedEnumeration;
import com.other.UserProfile;
import com.other.ZipReader;
import com.other.LicenseChecker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements both the object-manager and attachment-manager contracts over the same context; the
 * constructor is private, so instances come only from getInstance.
 */
public class TestCaseManager implements IObjectManager,AttachmentManager {
	
	/**
	 * Count-file names for getGenericId: with the database enabled, IDCOUNT selects the object
	 * helper's next id and any other name selects the custom-field helper's; otherwise the name
	 * goes to the context's BugManager.
	 */
	public static final String IDCOUNT = "FTSCount";
	public static final String CFCOUNT = "TsCfCount";
	public static final String ATTCOUNT = "TsAttCount";
	public static final String ATTVERCOUNT = "TsAttVerCount";
	public static final String ATTFOLCOUNT = "TsAttFolCount";
	/**
	 * Directory name used to build mAttachmentVersionDir, giving "./Attachment" relative to the
	 * working directory.
	 */
	public static final String ATTVERDIR = "Attachment";

	/**
	 * One manager per context, keyed by Integer context id; fullReset swaps in an empty table so
	 * the next getInstance builds fresh managers.
	 */
	private static Hashtable instancesByContextId = new Hashtable();

	/**
	 * Set once in the constructor and stamped onto every project, module, test case, run and
	 * custom field added through the add methods.
	 */
	public int mContextId = 0;

	/**
	 * Null until init runs; init replaces all three, so a reference kept across enableDB or
	 * disableDB may point at the old backend.
	 */
	public IObjectStorageHelper mObjectStorageHelper = null;
	public IObjectStorageHelper mCustomFieldStorageHelper = null;
	public IAttachmentStorageHelper mAttachmentStorageHelper = null;

	/**
	 * Storage-system ids handed to the helper factories and to reset(int), where -1 stands for
	 * every system at once.
	 */
	public static final int OBJ_SYS_ID = 0;
	public static final int CF_SYS_ID  = 2;
	public static final int ATT_SYS_ID = 3;

	/**
	 * performOperationOnTree compares getType() results with these by reference, so object types
	 * must return these same constant strings for the tree walks to match.
	 */
	public static final String PROJECT    = "project";
	public static final String MODULE     = "module";
	public static final String TESTCASE   = "testcase";
	public static final String TESTSTEP   = "teststep";
	public static final String TESTRUN    = "testrun";
	public static final String RESULT     = "results";
	public static final String CUSTOMFIELD = "customfield";
	
	/**
	 * Access levels handled by the static hooks, which compare against matching literals and also
	 * use "READONLY", which has no constant here.
	 */
	public static final String ADMIN = "ADMIN";
	public static final String NORMAL = "NORMAL";
	public static final String TESTER = "TESTER";
	public static final String NOACCESS = "NOACCESS";

	/**
	 * Flag value for the performOperationOn*Tree methods; it is the only operation they act on.
	 */
	public static final int CHANGE_DATES = 0;

	/**
	 * Each map is keyed by Integer id; after reset, projectsById is a DropdownHashtable and the
	 * others are plain Hashtables.
	 */
	private Hashtable projectsById;
	private Hashtable modulesById;
	private Hashtable testCasesById;
	private Hashtable testRunsById;
	/**
	 * Custom fields are indexed twice; addCustomField and removeCustomField keep the name and id
	 * maps in step.
	 */
	private Hashtable customFieldsByName;
	private Hashtable customFieldsById;
	
	/**
	 * attachmentsByBugId maps a Long owner id to a Vector of descriptors, and
	 * attachmentsByFileName maps a filename to one descriptor; both are emptied by every reset
	 * call.
	 */
	private Hashtable attachmentsByBugId;
	private Hashtable attachmentsByFileName;
	
	/**
	 * The folder directory starts as the same string as the version directory, so folder files and
	 * version subdirectories share one parent.
	 */
	public String mAttachmentVersionDir = "./"+ATTVERDIR;
	public String mAttachmentFolderDir  = mAttachmentVersionDir;
	
	//Used to temporarily override system wide setting of EnableDB.
	//A null allows whatever systemwide setting, TRUE allows
	//Database, and False allows File Storage.
	public Boolean mTempEnableDb = null;
	
	/**
	 * Registers six hook names, each bound to the same-named static method of this class, before
	 * init so the hooks exist even if init fails partway.
	 */
	private TestCaseManager(int forContext) {
		mContextId = forContext;
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.isTestSpecPresent", TestCaseManager.class, "isTestSpecPresent");
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.getTestSpecType", TestCaseManager.class, "getTestSpecType");
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.getTestSpecTypeForUser", TestCaseManager.class, "getTestSpecTypeForUser");
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.getTestSpecDefaultType", TestCaseManager.class, "getTestSpecDefaultType");
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.setupTestSpecMenu", TestCaseManager.class, "setupTestSpecMenu");
		HookupManager.getInstance().addHookup("selroria.fts.TestCaseManager.getProjectDropdown", TestCaseManager.class, "getProjectDropdown");

		init();
	}
	
	/**
	 * Chooses the database helper when the global EnableDB property is set to any value and no
	 * override is active, or when mTempEnableDb is TRUE; a FALSE override forces files even with
	 * EnableDB set. The chosen class must have a static getInstance(TestCaseManager), called
	 * reflectively with this manager.
	 */
	public Object getGenericStorageHelper(String dbStorageHelper, String fileStorageHelper) {
		Properties props   = ContextManager.getGlobalProperties(0);
		if (((props != null) && (props.getProperty("EnableDB") != null) && mTempEnableDb == null) || 
			(mTempEnableDb != null && mTempEnableDb.equals(Boolean.TRUE))){
			try {
				Class dbHelperClass        = ZipReader.getInstance().loadClass(dbStorageHelper);
				Method getInstance     = dbHelperClass.getDeclaredMethod("getInstance",new Class[]{TestCaseManager.class});
				
				return getInstance.invoke(null,new Object[]{this});
			} catch (ClassFormatError cfe) {
				ExceptionHandler.handleException(cfe);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		// Reached when the database branch is skipped or any load or invoke fails, so a broken
		// database helper falls back to the file helper; the result is null only if both attempts
		// fail.
		try {
			//If in case not in a jar, just load class as normal
			Class fileHelperClass = Class.forName(fileStorageHelper);
			Method getInstance  = fileHelperClass.getDeclaredMethod("getInstance",new Class[]{TestCaseManager.class});
			
			return getInstance.invoke(null,new Object[]{this});
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return null;
	}

	/**
	 * Gets the public id of modules and test cases
	 */
	public String getPublicId(int pId) {
		// Builds a dotted 1-based position: a module directly under a project gets its index in
		// the project's mModules, and deeper objects append their index to the parent's id. An id
		// that is neither a module nor a test case, or one not listed in its parent, yields "".
		String publicId = "";
		if (getModule(pId)!=null){
			Module m = getModule(pId);
			Project p = getProject(m.mProjectId);
			if(p !=null){
				for (int loop = 0; loop < p.mModules.size(); loop ++){
					if (((String)p.mModules.elementAt(loop)).equals(pId+"")){
						return loop+1+"";				
					}
				}
			} else {
				// A module whose mProjectId names no project is treated as nested in the module
				// with that id; with parent "2" and this module third in its list, the result is
				// "2.3".
				Module parentModule = getModule(m.mProjectId);
				for (int loop = 0; loop < parentModule.mModules.size(); loop ++){
					if (((String)parentModule.mModules.elementAt(loop)).equals(pId+"")){
						return getPublicId(parentModule.mId)+"."+(loop+1);				
					}
				}
			}
		} else if (getTestCase(pId)!=null) {
			TestCase tc = getTestCase(pId);
			TestCase parentTestCase = getTestCase(tc.mParentId);
			if (parentTestCase != null){
				for (int loop = 0; loop < parentTestCase.mSubTestCases.size(); loop++){
					if (((String)parentTestCase.mSubTestCases.elementAt(loop)).equals(pId+"")){
						return getPublicId(parentTestCase.mId)+"."+(loop+1);				
					}
				}
			} else {
				// Test cases under a module are numbered after that module's sub-modules: with two
				// sub-modules, the first test case of module "1" becomes "1.3".
				Module parentModule = getModule(tc.mParentId);
				for (int loop = 0; loop < parentModule.mSubTestCases.size(); loop++){
					if (((String)parentModule.mSubTestCases.elementAt(loop)).equals(pId+"")){
						return getPublicId(parentModule.mId)+"."+(loop+1+parentModule.mModules.size());				
					}
				}
			}
		}
		return publicId;
	}
	
	/**
	 * Store Object
	 * @param obj
	 * @exception SelroriaDataAccessException
	 */
	public void storeObject(Object obj) throws SelroriaDataAccessException {
		mObjectStorageHelper.storeObject(obj);
	}
	
	/**
	 * Delete Object
	 */
	public void deleteObject(long objectId) throws SelroriaDataAccessException, Exception {
		mObjectStorageHelper.archiveObject(objectId);
	}
	
	/**
	 * Looks in projects, modules, test cases and test runs in that order and returns the first
	 * match, or null when no map holds the id.
	 */
	public TestSpecObject getObject(int pId){
		if (getProject(pId)!=null){ return getProject(pId);}
		if (getModule(pId)!=null){ return getModule(pId);}
		if (getTestCase(pId)!=null){return getTestCase(pId);}
		if (getTestRun(pId)!=null){return getTestRun(pId);}
		return null;
	}
	
	/**
	 * Returns true if childId is a descendent of parentId.
	 */
	public boolean isChildOf(int childId, int parentId) {
		// Climbs parent ids until one equals parentId, an id resolves to nothing, or a parent id
		// is zero or below; for a case 30 under module 20 under project 10, isChildOf(30, 10)
		// checks 20 and then 10 and returns true.
		TestSpecObject childObj = getObject(childId);
		if (childObj==null) {
			return false;
		}
		int parentObjId = childObj.getParentId();
		while (parentObjId>0) {
			if (parentObjId==parentId) {
				return true;
			}
			TestSpecObject parentObj = getObject(parentObjId);
			if (parentObj==null) {
				return false;
			}
			parentObjId = parentObj.getParentId();
		}
		return false;
	}
	
	/**
	 * Responsible for making the copy or move operation.
	 */
	public void copyOrMoveObjects(Hashtable pHT, int pSrc, int pTarget, String move, String childType) throws Exception {
		// pHT carries the user's selections as "check<id>" keys; the move branch runs only when
		// move equals the literal "<SUB sFTSMove>", and any other value copies instead.
		TestSpecObject sourceObject = getObject(pSrc);
		TestSpecObject targetObject = getObject(pTarget);		
		// Cloned so that detaching children from the source in the second pass cannot shift the
		// list being walked.
		Vector childIds=(Vector)sourceObject.getChildIds(childType).clone();
		
		if(move.equals("<SUB sFTSMove>")){
			int childId;
			for (int loop = 0; loop < childIds.size(); loop ++){
				childId = Integer.parseInt((String)childIds.elementAt(loop));
				TestSpecObject childObject;	
				if (pHT.get("check"+childId)!=null){
					// When the target is itself a selected child, its check key is dropped so it
					// is neither reparented onto itself nor detached from the source below.
					if(pTarget == childId){
						pHT.remove("check"+childId);							
					} else {
						childObject = getObject(childId);
						if(pTarget == childId){
							pHT.remove("check"+childId);							
						} else {
							childObject.setParentId(pTarget);
							storeObject(childObject);
							targetObject.addChild(childId+"", childType);
						}
					}
				}		
			}
			// The target is stored once after all children are attached; detaching then reuses the
			// same check keys, so children skipped above stay under the source.
			storeObject(targetObject);
			try{
				for (int loop = 0; loop < childIds.size(); loop ++){
					String temp = (String)childIds.elementAt(loop);
					if (pHT.get("check"+temp)!=null){
						sourceObject.detachChild(((String)childIds.elementAt(loop)), childType);						
					}
				}		
				storeObject(sourceObject);
			} catch (Exception e){
				ExceptionHandler.handleException(e);
				throw e;
			}
		} else {
			// Records the source so copyObjects can tell its direct children, which need a check
			// key, from deeper descendants.
			pHT.put("origParent", sourceObject);
			copyTree(sourceObject, targetObject, pHT);
		}
	}
	/**
	 * Copies modules before test cases, then stores the target so its updated child lists are
	 * saved after both passes.
	 */
	public void copyTree(TestSpecObject pSourceObject,TestSpecObject pTargetParent, Hashtable pHT) throws Exception {
		copyObjects(pSourceObject, pTargetParent, MODULE, pHT);
		copyObjects(pSourceObject, pTargetParent, TESTCASE, pHT);
		storeObject(pTargetParent);
	}
	/**
	 * Recursive step of copyTree: each qualifying child gets a fresh id, is placed under the
	 * target, registered, stored, and then has its own subtree copied beneath it. A null or empty
	 * child list ends that branch.
	 */
	public void copyObjects(TestSpecObject pSourceObject, TestSpecObject pTargetParent, String childType, Hashtable ht) throws Exception {
		Vector childIds = pSourceObject.getChildIds(childType);
		if ((childIds==null) || (childIds.isEmpty())) {
			return;
		}
		Enumeration e = childIds.elements();
		while (e.hasMoreElements()) {
			int childId = Integer.parseInt((String)e.nextElement());
			TestSpecObject origParent = (TestSpecObject)ht.get("origParent");
			TestSpecObject childObject = getObject(childId);
			// Direct children of the original parent are copied only when checked, and anything
			// deeper is copied whenever reached; a "stop" key skips copies made earlier in this
			// run, which a later walk can meet when the target lies inside the copied tree.
			if ((childObject.getParentId() == origParent.getId()  && ht.get("check"+childId) == null) || ht.get("stop"+childId)!=null){
				continue;
			}
			TestSpecObject newChildObject = childObject.getCopy();
			// New ids come from the IDCOUNT counter, so copies draw from the same sequence as the
			// other objects stored through getGenericId.
			long newChildId = getGenericId(IDCOUNT);
			if(childObject.getParentId() == origParent.getId() ){
				ht.put("stop"+newChildId, "1");
			}
			newChildObject.setId(newChildId);
			newChildObject.setParentId(pTargetParent.getId());
			// The copy starts with no children; copyTree then fills it with fresh copies, so the
			// new tree never shares child ids with the source.
			newChildObject.clearChildren();
			pTargetParent.addChild((newChildId+""), childType);
			addObject(newChildObject);
			storeObject(newChildObject);
			copyTree(childObject, newChildObject, ht);
		}
	}
	
	/**
	 * Sets the create date of the object and every descendant to the Date the caller placed in
	 * req.mCurrent under "TS_NEW_DATE".
	 */
	public void changeDateEntered(Request req, int projectId) throws Exception {
		performOperationOnTree(req,projectId,CHANGE_DATES);
	}
	//Based on the type, it will perform the operation
	//on the given type
	public void performOperationOnTree(Request req, int objectId, int type) throws Exception {
		// Test runs and types not among the three constants are left untouched; an id that
		// resolves to nothing makes getObject return null, which fails at getType.
		TestSpecObject object = getObject(objectId);
		if (object.getType() == PROJECT){
			performOperationOnProjectTree(req, objectId, type);
		} else if (object.getType() == MODULE){
			performOperationOnModuleTree(req, objectId, type);
		} else if (object.getType() == TESTCASE){
			performOperationOnTestCaseTree(req, objectId, type);
		}
	}
	
	//Applies the operation given by flag to the test case
	//and its sub test cases
	public void performOperationOnTestCaseTree(Request req, int objectId, int flag) throws Exception {
		// Post-order: sub test cases are updated before their parent, and each object is re-put
		// into the map under its own id and then stored; exceptions propagate to the caller.
		TestCase object = getTestCase(objectId);
		if (object != null){
			for(int loop = 0; object.mSubTestCases != null && loop < object.mSubTestCases.size(); loop++) {
				int testCaseId = Integer.parseInt((String)object.mSubTestCases.elementAt(loop));
				performOperationOnTestCaseTree(req,testCaseId,flag);
			}
			if (CHANGE_DATES == flag){
				object.mCreateDate = (Date)req.mCurrent.get("TS_NEW_DATE");
				addTestCase(object);
				storeObject(object);
			}
		}
	}
	
	//Applies the operation given by flag to the module,
	//its test cases and its sub modules
	public void performOperationOnModuleTree(Request req, int objectId, int flag) {
		try {
			// Looks the module up through the manager for the request's context rather than
			// through this instance; an exception from a child test case ends this module's walk
			// and is only printed, so the caller never sees it.
			Module object = getInstance(req).getModule(objectId);
			if (object != null){
				for(int loop = 0; object.mSubTestCases != null && loop < object.mSubTestCases.size(); loop++) {
					int testCaseId = Integer.parseInt((String)object.mSubTestCases.elementAt(loop));
					performOperationOnTestCaseTree(req,testCaseId,flag);
				}
				for(int loop = 0; object.mModules != null && loop < object.mModules.size(); loop++) {
					int moduleId = Integer.parseInt((String)object.mModules.elementAt(loop));
					performOperationOnModuleTree(req,moduleId,flag);
				}
				if (CHANGE_DATES == flag){
					object.mCreateDate = (Date)req.mCurrent.get("TS_NEW_DATE");
					try {
						addModule(object);
						storeObject(object);
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Applies the operation given by flag to the project
	//and its modules
	public void performOperationOnProjectTree(Request req, int objectId, int flag) {
		try {
			// Only the modules of a project are walked; test cases are reached through those
			// modules, and any failure is logged rather than thrown.
			Project object = getProject(objectId);
			if (object != null){
				for(int loop = 0; object.mModules != null && loop < object.mModules.size(); loop++) {
					int moduleId = Integer.parseInt((String)object.mModules.elementAt(loop));
					performOperationOnModuleTree(req,moduleId,flag);
				}
				if (CHANGE_DATES == flag){
					object.mCreateDate = (Date)req.mCurrent.get("TS_NEW_DATE");
					try {
						addProject(object);
						storeObject(object);
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Store custom field
	 */
	public void storeCustomField(CustomField cf) throws SelroriaDataAccessException {
		// Custom fields use their own helper, separate from the object helper, under CF_SYS_ID.
		mCustomFieldStorageHelper.storeObject(cf);
	}
	
	/**
	 * Delete custom field
	 */
	public void deleteCustomField(long objectId) throws SelroriaDataAccessException, Exception {
		mCustomFieldStorageHelper.archiveObject(objectId);
	}
		
	/**
	 * Return the next id for the given count file
	 */
	public long getGenericId(String countfile) throws IOException {
		// Checks only the global EnableDB property, not mTempEnableDb, when choosing between
		// helper counters and the BugManager's count files.
		Properties props   = ContextManager.getGlobalProperties(0);
		if ((props != null) && (props.getProperty("EnableDB") != null)){
			long id = 0;
			try{
				if(IDCOUNT.equals(countfile))
					id = mObjectStorageHelper.getNextId();
				else
					id = mCustomFieldStorageHelper.getNextId();
			} catch (Exception e){
				// Wrapped so callers handle only IOException, keeping the original message and
				// stack trace.
				IOException ioe = new IOException(e.getMessage());
				ioe.setStackTrace(e.getStackTrace());
				throw ioe;
			}
			return id;
		}
		return ContextManager.getBugManager(mContextId).getGenericId(countfile);
	}

	//
	// AttachmentManager interface
	//
	public int getContextId() {
		return mContextId;
	}
	/**
	 * The same strings as ATTCOUNT, ATTVERCOUNT and ATTFOLCOUNT.
	 */
	public String getAttachmentCountFile()        { return "TsAttCount";    }
	public String getAttachmentVersionCountFile() { return "TsAttVerCount"; }
	public String getAttachmentFolderCountFile()  { return "TsAttFolCount"; }
	public String getAttachmentExtension()        { return ".tsa";          }
	public String getAttachmentPrefix()           { return "tsA";           }
	
	public String getAttachmentDirectory() {
		// Attachment files live in the context's bug directory.
		return ContextManager.getBugDir(mContextId);
	}
	public String getAttachmentVersionDirectory(AttachmentDescriptor attachment) {
		// Versions of one attachment sit in a subdirectory named after its filename; with the
		// default directory, filename f gives "./Attachment/f".
		return mAttachmentVersionDir + "/" + attachment.mAttachmentFilename;
	}
	
	public String getAttachmentFolderDirectory() {
		return mAttachmentFolderDir;
	}

	public String getAttachmentFolderPrefix() {
		return "F";
	}
	public String getAttachmentFolderExtension() {
		return ".fol";
	}
	public String getAttachmentFolderFile(long folderId) {
		// With the default directory, folder 7 maps to "./Attachment/F7.fol".
		return mAttachmentFolderDir + "/" + getAttachmentFolderPrefix() + folderId + getAttachmentFolderExtension();
	}
	
	public String getViewAttachmentPage() {
		return "selroria.fts.TestSpecViewAttachment";
	}
	public String getEditAttachmentPage() {
		return "selroria.fts.TestSpecEditAttachment";
	}
	public IAttachmentStorageHelper getAttachmentStorageHelper() {
		return mAttachmentStorageHelper;
	}

	/**
	 * Updates only the in-memory indexes and stores nothing; a second descriptor with the same
	 * filename replaces the name entry, while both stay in the owner's vector.
	 */
	public void addAttachment(AttachmentDescriptor att) {
		Long id = new Long(att.mBugId);
		Vector vec = (Vector)attachmentsByBugId.get(id);
		if (vec==null) {
			vec = new Vector();
			attachmentsByBugId.put(id,vec);
		}
		vec.addElement(att);
		attachmentsByFileName.put(att.mAttachmentFilename, att);
	}
	
	/**
	 *	Stores the given attachment with the given content.
	 *	@param	attach	Attachment item to store
	 *	@param	value	Content of the attachment
	 */

	public synchronized void storeAttachment(AttachmentDescriptor attach, Object value) throws IOException, SelroriaDataAccessException {
		// The synchronized attachment methods serialize helper calls made through this manager.
		mAttachmentStorageHelper.storeAttachment(attach, value);
	}
	
	public synchronized void storeAttachmentVersion(AttachmentDescriptor attach, AttachmentDescriptor prevVersion, Object value) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.storeAttachmentVersion(attach,prevVersion, value);
	}
	
	public synchronized void storeAttachmentFolder(AttachmentFolder fol) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.storeAttachmentFolder(fol);
	}

	public synchronized void swapAttachmentVersion(AttachmentDescriptor attach, AttachmentDescriptor oldAttach) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.swapAttachmentVersion(attach, oldAttach);
	}
	
	public synchronized void updateAttachment(AttachmentDescriptor attachment) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.updateAttachment(attachment);
	}

	/**
	 * Mark attachment as archived.
	 */
	public synchronized void archiveAttachment(AttachmentDescriptor attachment) throws IOException, SelroriaDataAccessException {
		// The helper runs first, so if it throws, both indexes keep the descriptor; removal from
		// the owner's vector goes by equals.
		mAttachmentStorageHelper.archiveAttachment(attachment);
		Object id = new Long(attachment.mBugId);
		Vector vec = (Vector)attachmentsByBugId.get(id);
		if (vec!=null) {
			vec.removeElement(attachment);
		}
		attachmentsByFileName.remove(attachment.mAttachmentFilename);
	}	
	/**
	 * Remove attachment from storage.
	 */
	public synchronized void deleteAttachment(AttachmentDescriptor attachment) throws IOException, SelroriaDataAccessException {
		// Same order as archiveAttachment: storage first, then both in-memory indexes.
		mAttachmentStorageHelper.deleteAttachment(attachment);
		Object id = new Long(attachment.mBugId);
		Vector vec = (Vector)attachmentsByBugId.get(id);
		if (vec!=null) {
			vec.removeElement(attachment);
		}
		attachmentsByFileName.remove(attachment.mAttachmentFilename);
	}

	public synchronized void deleteAttachmentVersion(AttachmentDescriptor parent, AttachmentDescriptor attach) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.deleteAttachmentVersion(parent, attach);
	}
	
	public synchronized void deleteAttachmentFolder(AttachmentFolder fol) throws IOException, SelroriaDataAccessException {
		mAttachmentStorageHelper.deleteAttachmentFolder(fol);
	}
	
	public Hashtable getAttachmentList(){
		// Returns the live map, which resetAttachmentList and reset then replace rather than
		// clear.
		return attachmentsByFileName;
	}
	public Hashtable getAttachmentVersionList(AttachmentDescriptor attach){
		return mAttachmentStorageHelper.getAttachmentVersionList(attach);
	}
	
	/**
	 * Adds a folder and its missing parents to a hierarchy. We use a hashtable to store
	 * AttachmentFolders that have already been used to quickly lookup instead of searching
	 * the entire tree.
	 * @param	folderId		Id of the folder to add
	 * @param	folderlookup	Hashtable used for lookups
	 * @param	folder			Current folder
	 * @param	parentFolder	Root folder of the hierarchy, also returned if the folder is not found
	 * @return	 AttachmentFolder for the given id, or parentFolder if not found
	 * @throws	IOException
	 * @throws	SelroriaDataAccessException
	 */
	public AttachmentFolder addAttachmentFolder(long folderId, Hashtable folderlookup, AttachmentFolder folder, AttachmentFolder parentFolder) throws IOException, SelroriaDataAccessException{
		AttachmentFolder chosenFolder;
		// A cached folder is returned at once; otherwise the folder is fetched, and a fetch that
		// returns parentFolder means it does not exist, so the attachment falls back to the root.
		Long id = new Long(folderId);
		if(folderlookup.containsKey(id)) {
			chosenFolder = (AttachmentFolder) folderlookup.get(id);
		} else {
			AttachmentFolder currentFolder = getAttachmentFolder(folderId, null, parentFolder);
			if(currentFolder != parentFolder) {
				chosenFolder = currentFolder;
				folderlookup.put(new Long(folderId), currentFolder);
				AttachmentFolder lastFolder = currentFolder;
				AttachmentFolder nextFolder = parentFolder;
				Long parentId = new Long(currentFolder.mParentFolderId);
				// Climbs ancestors, fetching and caching each missing one and linking the chain
				// below it, until a cached ancestor is found, the parent id is zero or less, or an
				// ancestor cannot be fetched; for folder 5 under 3 under 0, it fetches 3 and puts
				// 5 inside 3.
				while(parentId != null && parentId > 0) {
					if(folderlookup.containsKey(parentId)){
						nextFolder = (AttachmentFolder)folderlookup.get(parentId);
						parentId = null;
					} else {
						nextFolder = getAttachmentFolder(parentId, null, parentFolder);
						if(nextFolder != parentFolder) {
							nextFolder.addFolder(lastFolder);
							lastFolder = nextFolder;
							folderlookup.put(parentId, nextFolder);
							parentId = new Long(nextFolder.mParentFolderId);
						} else {
							//Break out because this folder does not exist
							parentId = null;
						}
					}
				}
				// Hangs the top of the fetched chain on the root when the climb ended without a
				// cached ancestor, or on the cached ancestor otherwise; the example above ends as
				// root, then 3, then 5, and returns 5.
				if(nextFolder == lastFolder){
					parentFolder.addFolder(nextFolder);
				} else {
					nextFolder.addFolder(lastFolder);
				}
			} else {
				chosenFolder = parentFolder;
			}
		}
		return chosenFolder;
	}
	/**
	 * Returns a root AttachmentFolder, which has all the AttachmentFolders
	 * as well as the attachments under it
	 * @param   rootFolderId Root folder ID
	 * @param   attachments Vector of AttachmentDescriptors (can be null for no attachments)
	 * @return  AttachmentFolder root folder
	 */
	public AttachmentFolder getAttachmentFolderRoot(long rootFolderId, Vector attachments) throws IOException, SelroriaDataAccessException {
		// Attachments with a folder id of zero or less, or whose folder cannot be found, land in
		// the root; the lookup table and the root are then passed to the helper's
		// getAttachmentFolders.
		Hashtable folderlookup = new Hashtable();
		AttachmentFolder rootFolder = new AttachmentFolder(rootFolderId);
		rootFolder.mContextId = mContextId;
		for(int loop = 0; attachments != null && loop < attachments.size(); loop ++){
			AttachmentDescriptor att = (AttachmentDescriptor)attachments.get(loop);
			AttachmentFolder attFolder = rootFolder;
			if(att.mFolderId > 0){
				attFolder = addAttachmentFolder(att.mFolderId, folderlookup, attFolder, rootFolder);
			}
			if(attFolder != null){
				attFolder.addAttachment(att);
			}
		}
		mAttachmentStorageHelper.getAttachmentFolders(folderlookup, rootFolder);
		return rootFolder;
	}
	/**
	 * Returns a AttachmentFolder (Retrieve the folder given by folderTarget).
	 * @param	folderTarget	The folder to search/find for.
	 * @param	startFolder		If non-null, a brute force lookup is done from
	 *							this point instead of using the storage helper.
	 * @param	filterFolder	This is returned if the folder could not be found.
	 * @returns	AttachmentFolder if one is found, else filterFolder is returned. 
	 * @throws	IOException
	 * @throws	SelroriaDataAccessException
	 */
	public AttachmentFolder getAttachmentFolder(long folderTarget, AttachmentFolder startFolder, AttachmentFolder filterFolder)  throws IOException, SelroriaDataAccessException {
		// Depth-first search of the given tree, where filterFolder is the not-found marker and the
		// loop stops at the first subtree that returns something else; without a start folder, the
		// storage helper resolves the id.
		if(startFolder != null){
			AttachmentFolder foundFolder = filterFolder;
			if(folderTarget==startFolder.mFolderId){
				foundFolder = startFolder;
			} else {
				if(startFolder.mFolderList!=null) {
					for(int loop = 0; foundFolder==filterFolder && loop<startFolder.mFolderList.size(); loop++) {
						AttachmentFolder fromSubFolder = getAttachmentFolder(folderTarget,(AttachmentFolder)startFolder.mFolderList.get(loop),filterFolder);
						if(fromSubFolder!=filterFolder) {
							foundFolder = fromSubFolder;
						}
					}
				}
			}
			return foundFolder;
		}
		return mAttachmentStorageHelper.getAttachmentFolder(folderTarget,filterFolder);
	}
	/**
	 * Clears the attachments list and starts it over again
	 */
	public void resetAttachmentList() {
		// Replaces both indexes, so a map obtained earlier from getAttachmentList keeps its old
		// contents.
		attachmentsByBugId = new Hashtable();
		attachmentsByFileName = new Hashtable();
	}
	
	/**
	 * Returns the AttachmentDescriptors for a bug
	 * @param	id Bug ID
	 * @return  Vector of AttachmentDescriptors or null if not found
	 */
	public Vector getAttachments(long id) {
		// Returns the live vector for that owner, or null if none were added.
		return (Vector)attachmentsByBugId.get(new Long(id));
	}

	/**
	 * Returns AttachmentDescriptor
	 * @param	filename Name of file
	 * @return  AttachmentDescriptor (descriptor for attachment or null if not found)
	 */
	public AttachmentDescriptor getAttachment(String filename) {
		return (AttachmentDescriptor)attachmentsByFileName.get(filename);
	}
	
	/**
	 * Returns attachment content
	 * @param att AttachmentDescriptor
	 * @return String
	 */
	public synchronized String getAttachmentContent(AttachmentDescriptor att) throws IOException ,SelroriaDataAccessException{
		return mAttachmentStorageHelper.getContent(att);
	}
	
	public synchronized String getAttachmentVersionContent(AttachmentDescriptor parent, AttachmentDescriptor att) throws IOException ,SelroriaDataAccessException{
		return mAttachmentStorageHelper.getVersionContent(parent,att);
	}
	
	/**
	 * Returns attachment InputStream
	 * @param att AttachmentDescriptor
	 */
	public synchronized InputStream getAttachmentContentAsStream(AttachmentDescriptor att) throws IOException, SelroriaDataAccessException {
		return mAttachmentStorageHelper.getContentAsStream(att);
	}
	public synchronized InputStream getAttachmentVersionContentAsStream(AttachmentDescriptor parent, AttachmentDescriptor att) throws IOException, SelroriaDataAccessException {
		return mAttachmentStorageHelper.getVersionContentAsStream(parent,att);
	}
	public String getDataAccessError(){
		// Reports the data-access error held by the context's BugManager.
		return ContextManager.getBugManager(mContextId).getDataAccessError();
	}
	/**
	 * Returns all bugs associated with a test case for all test runs
	 * @param testCaseId
	 * @return Vector 
	 */
	public Vector getBugsForTestCase (int testCaseId){
		// Concatenates the bug ids of every result for the test case, newest result first;
		// duplicates across runs are kept.
		Vector results = new Vector();
		Vector testResult = getTestResultsForTestCase(testCaseId);
		for (int loop = 0; loop < testResult.size(); loop++){ 
			TestResult r = (TestResult)testResult.elementAt(loop);
			if (r.mBugIds != null && r.mBugIds.size() > 0){
				for(int loop2 = 0; loop2 < r.mBugIds.size(); loop2++){
					results.addElement(r.mBugIds.elementAt(loop2));
				}
			}
		}
		return results;
	}
	/**
	 * Returns a vector sorted by date all the test results of a test case
	 * @param testCaseId
	 * @return Vector 
	 */
	public Vector getTestResultsForTestCase(int testCaseId){
		// Insertion sort, newest first: a new result goes before the first entry not after it, so
		// with existing times t3 and t1, t2 lands between them. Among equal dates, a later-seen
		// run goes first, and runs arrive in hashtable order.
		Vector sortedTestResults = new Vector();
		Vector testRuns = getTestRuns();
		for (int loop = 0; loop < testRuns.size(); loop++){
			TestResult testResult = ((TestRun)testRuns.elementAt(loop)).getTestResult(testCaseId);
			if (testResult != null){
				if (sortedTestResults.size() == 0){
					sortedTestResults.addElement(testResult);
				} else {
					int loop2 = 0;
					while (loop2 < sortedTestResults.size() && ((((TestResult)sortedTestResults.elementAt(loop2)).mCreateDate) .after (testResult.mCreateDate))){
						loop2++;
					}
					sortedTestResults.insertElementAt(testResult, loop2);
				}
			}
		}
		return sortedTestResults;
	}
	
	/**
	 * Routes by runtime type; unlike the typed add methods, it does not stamp mContextId except on
	 * custom fields, and it ignores null and any other type.
	 */
	public void addObject(Object pObj) {
		if (pObj != null){
			if (pObj instanceof Project){
				projectsById.put(new Integer(((Project)pObj).mId),pObj);
			} else if (pObj instanceof Module){
				modulesById.put(new Integer(((Module)pObj).mId),pObj);
			} else if (pObj instanceof TestCase){
				testCasesById.put(new Integer(((TestCase)pObj).mId),pObj);
			} else if (pObj instanceof TestRun){
				TestRun r = (TestRun)pObj;
				testRunsById.put(new Integer(r.mId),r);
			} else if (pObj instanceof CustomField){
				addCustomField((CustomField)pObj);
			}
		}
	}
	
	/**
	 * Names of the config files init loads for the context, in this order.
	 */
	public Vector getConfigFiles(){
		Vector configFiles = new Vector();
		configFiles.addElement(RESULT);
		configFiles.addElement(CUSTOMFIELD);
		return configFiles;
	}
	/**
	 * Rebuilds everything with the database helpers for one init, then clears the override so
	 * later init calls follow EnableDB again.
	 */
	public void enableDB() {
		mTempEnableDb = Boolean.TRUE;
		init();
		mTempEnableDb = null;		
	}
	public void disableDB() {
		mTempEnableDb = Boolean.FALSE;
		init();
		mTempEnableDb = null;		
	}
	
	public void init() {
		// reset comes first so every map is empty before the helpers are wired to this manager and
		// initialized; a helper init failure is logged and the config files still load.
		reset();
		BugManager mgr = ContextManager.getBugManager(mContextId);

		Properties props   = ContextManager.getGlobalProperties(0);
		if (((props != null) && (props.getProperty("EnableDB") != null) && mTempEnableDb == null)  ||
			(mTempEnableDb != null && mTempEnableDb.equals(Boolean.TRUE))){
			mObjectStorageHelper = (IObjectStorageHelper)getDatabaseHelper(mgr, OBJ_SYS_ID);
			mCustomFieldStorageHelper = (IObjectStorageHelper)getDatabaseHelper(mgr, CF_SYS_ID);
		} else {
			mObjectStorageHelper = ObjectFileHelper.getInstance(mgr, OBJ_SYS_ID);
			mCustomFieldStorageHelper = ObjectFileHelper.getInstance(mgr, CF_SYS_ID);
		}

		mObjectStorageHelper.setObjectManager(this);
		mCustomFieldStorageHelper.setObjectManager(this);

		mAttachmentStorageHelper = (IAttachmentStorageHelper)getGenericStorageHelper("selroria.db.TestSpecAttachmentDatabaseHelper", "selroria.fts.TestSpecAttachmentFileHelper");
		try {
			mObjectStorageHelper.init();
			mCustomFieldStorageHelper.init();
			mAttachmentStorageHelper.init();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		// Config loading follows the helper setup, and CustomField.addConfigFields runs last with
		// this manager.
		Vector configFiles = getConfigFiles();
		ConfigInfo info = ContextManager.getConfigInfo(mContextId);
		
		Enumeration enume = configFiles.elements();
		while (enume.hasMoreElements()) {
			info.loadOneConfigFile((String)enume.nextElement());
		}
		CustomField.addConfigFields(this);
	}
	
	public void reset() {
		reset(-1);
	}
		
	/**
	 * OBJ_SYS_ID empties the object maps, CF_SYS_ID the custom-field maps, and -1 both; the
	 * attachment indexes are emptied on every call, whatever sysId is.
	 */
	public void reset(int sysId) {
		if(sysId == OBJ_SYS_ID || sysId == -1){
			projectsById = new DropdownHashtable();
			modulesById = new Hashtable();
			testCasesById = new Hashtable();
			testRunsById = new Hashtable();
		}
		if(sysId == CF_SYS_ID || sysId == -1){
			customFieldsByName = new Hashtable();
			customFieldsById = new Hashtable();
		}
		attachmentsByBugId = new Hashtable();
		attachmentsByFileName = new Hashtable();
	}

	public void deleteTestCaseResults(Vector testCaseIds){
		// testCaseIds holds ids as strings. Matching results are first overwritten with a shared
		// -1 sentinel, then removed in one removeAll, so indexes do not shift while the loop runs.
		// Each changed run rebuilds its lookup and is stored, and a store failure is logged
		// without stopping the other runs.
		Vector testRuns=getTestRuns();
		Integer noResult = new Integer(-1);
		Vector vnoResult = new Vector();
		vnoResult.addElement(noResult);
		for (int loop = 0; loop < testRuns.size(); loop ++){
			TestRun testRun = (TestRun)testRuns.elementAt(loop);
			boolean dirty = false;
			for (int loop2 = 0; loop2 < testRun.mTestResults.size(); loop2++){
				TestResult testResult = (TestResult)testRun.mTestResults.elementAt(loop2);
				if (testCaseIds.contains(testResult.mTestCaseId+"")){
					testRun.mTestResults.setElementAt(noResult, loop2);
					dirty = true;
				}
			}
			if (dirty){
				testRun.mTestResults.removeAll(vnoResult);
				testRun.generateLookup();
				try {
					mObjectStorageHelper.storeObject(testRun);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		}
	}
	
	public static void fullReset() {
		// Managers already handed out keep working, but getInstance builds new ones afterward, and
		// their constructors register the hooks again.
		instancesByContextId = new Hashtable();
	}
	
	public static TestCaseManager getInstance(Request req) {
		// Resolves the context from the request, then defers to the per-context lookup.
		int contextId = ContextManager.getContextId(null, req);
		return getInstance(contextId);
	}
	
	public static TestCaseManager getInstance(int contextId) {
		Integer contextNumber = new Integer(contextId);
		// Checked again under the lock, so two first requests for a context build one manager.
		if(instancesByContextId.get(contextNumber) == null) synchronized (TestCaseManager.class) {
		  if(instancesByContextId.get(contextNumber) == null) {
			TestCaseManager fts= new TestCaseManager(contextId);
			instancesByContextId.put(contextNumber, fts);  
			try {
				fts.init();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		  }
		}
		return (TestCaseManager)instancesByContextId.get(contextNumber);
	}
	
	public Vector getProjects(){
		// A snapshot vector in hashtable order; adding to it does not change the registry.
		Vector all = new Vector();
		Enumeration list = projectsById.elements();
		while (list.hasMoreElements()){
			all.addElement(list.nextElement());
		}
		return all;
	}
	
	public Hashtable getProjectHash(){
		// Keyed by project name, so of two projects sharing a name only the one enumerated last
		// remains.
		Hashtable all = new Hashtable();
		Enumeration list = projectsById.elements();
		while (list.hasMoreElements()){
			Project p = (Project)list.nextElement();
			all.put(p.mProjectName, p);
		}
		return all;
	}
	
	/**
	 * Returns all objects of the given storage system
	 * @param sysId
	 * @return Vector 
	 */
	public Vector getObjects(int sysId)	{
		// For OBJ_SYS_ID, returns projects, then modules, test cases and runs; for CF_SYS_ID, the
		// custom fields; any other id returns null.
		Vector all=null;
		if (sysId==OBJ_SYS_ID){
			all = getProjects();
			Enumeration list = modulesById.elements();
			while (list.hasMoreElements()){
				all.addElement(list.nextElement());
			}
			list = testCasesById.elements();
			while (list.hasMoreElements()){
				all.addElement(list.nextElement());
			}
			list = testRunsById.elements();
			while (list.hasMoreElements()){
				all.addElement(list.nextElement());
			}
		}
		if(sysId == CF_SYS_ID){
			all = new Vector();
			Enumeration list = customFieldsById.elements();
			while (list.hasMoreElements()){
				all.addElement(list.nextElement());
			}
		}
		return (all);
	}
	
	/**
	 * Returns all test runs
	 * @return Vector 
	 */
	public Vector getTestRuns() {
		Vector all = new Vector();
		Enumeration list = testRunsById.elements();
		while (list.hasMoreElements()){
			all.addElement(list.nextElement());
		}
		return all;
	}

	/**
	 * Stamps the context and replaces any project already held under the same id.
	 */
	public void addProject (Project p){
		p.mContextId = mContextId;
		projectsById.put(new Integer(p.mId), p);
	}
	/**
	 * These removals touch only the map; storage is changed through deleteObject.
	 */
	public void removeModule (int p){modulesById.remove(new Integer(p));}
	public void removeProject (int p){projectsById.remove(new Integer(p));}
	public Project getProject (int projectId){return (Project)projectsById.get(new Integer(projectId));}
	public void addTestCase (TestCase p){
		p.mContextId = mContextId;
		testCasesById.put(new Integer(p.mId), p);	
	}
	public void addModule (Module mod){
		mod.mContextId = mContextId;
		modulesById.put(new Integer(mod.mId), mod);
	}
	public Module getModule (int modId) {return (Module)modulesById.get(new Integer(modId));}
	
	/**
	 * Ids are numeric strings: unknown ids are skipped, a null or empty input gives an empty
	 * vector, and a non-numeric entry throws NumberFormatException.
	 */
	public Vector getTestCases (Vector h){
		Vector returned = new Vector();
		if(h == null || h.size()==0) { return returned; }
		for (int i=0;i<h.size();i++) {
			TestCase testCase = getTestCase(Integer.parseInt((String)h.elementAt(i)));
			if (testCase!=null) {
				returned.addElement(testCase);
			}
		}
		return (returned);
	}
	public Vector getModules (Vector h){
		Vector returned = new Vector();
		if(h == null || h.size()==0) { return returned; }
		for (int i=0;i<h.size();i++) {
			Module mod = getModule(Integer.parseInt((String)h.elementAt(i)));
			if (mod!=null) {
				returned.addElement(mod);
			}
		}
		return (returned);
	}
	public TestCase getTestCase (int testcaseId){return (TestCase)testCasesById.get(new Integer(testcaseId));}
	public TestRun getTestRun(int testRunId){return (TestRun)testRunsById.get(new Integer(testRunId));}
	
	public void addTestRun(TestRun r) {
		r.mContextId = mContextId;
		testRunsById.put(new Integer(r.mId), r);
	}
	
	public void removeTestRun (int p){
		testRunsById.remove(new Integer(p));
	}
	
	public void removeTestCase (int testcaseId){
		testCasesById.remove(new Integer(testcaseId));
	}
	
	/**
	 * Re-adding a field under a new name with the same id updates the id entry but leaves the old
	 * name entry in place.
	 */
	public void addCustomField(CustomField cf) {
		cf.mContextId = mContextId;
		
		customFieldsByName.put(cf.mName, cf);
		customFieldsById.put(new Integer(cf.mId), cf);
	}
	public Hashtable getCustomFields() {
		return customFieldsByName;
	}
	public CustomField getCustomField(String name) {
		return (CustomField) customFieldsByName.get(name);
	}
	public CustomField getCustomField(int id) {
		return (CustomField) customFieldsById.get(new Integer(id));
	}
	
	/**
	 * Removes by name, then drops the id entry of the field that was removed; an unknown name
	 * changes nothing.
	 */
	public void removeCustomField(String name) {
		CustomField cf = (CustomField)customFieldsByName.remove(name);
		if (cf != null) customFieldsById.remove(new Integer(cf.mId));
	}
	
	/**
	 * Loads the database object helper through ZipReader and calls its static
	 * getInstance(BugManager, int); any failure is logged and gives null.
	 */
	public Object getDatabaseHelper(BugManager mgr, int resourceType) {
		try {
			Class dbHelperClass     = ZipReader.getInstance().loadClass("selroria.db.ObjectDatabaseHelper");
			Method getInstance  = dbHelperClass.getDeclaredMethod("getInstance", new Class[] {BugManager.class,int.class});
			return getInstance.invoke(null, new Object[] {mgr,new Integer(resourceType)});
		} catch (ClassFormatError e) {
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return null;
	}
	
	/**
	 * Counts projects, modules and test cases only; test runs and custom fields are excluded.
	 */
	public int getObjectSize() {
		int size = 0;
		size += projectsById.size();
		size += modulesById.size();
		size += testCasesById.size();
		return size;
	}
	
	/**
	 * Builds the context-0 manager, stores a project with id 1 through the object helper, and
	 * loads it back by the same id.
	 */
	public static void main(String args[]) {
		try {
			TestCaseManager fts = TestCaseManager.getInstance(0);
			Project p = new Project();
			p.mId = 1;
			p.mProjectName = "Hello World";
			fts.mObjectStorageHelper.storeObject(p);
			fts.mObjectStorageHelper.loadObject(1L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True once 25 or more test cases are held and no "FTS" feature license exists; 24 test cases
	 * always gives false.
	 */
	public boolean testCaseLimitHit ()
	{
		if (testCasesById.size() >= 25 && LicenseChecker.getInstance().getFeatureLicense("FTS") == null) {return true;}
		return false;
	}
	
	//Hooks
	public static Object isTestSpecPresent (Request pReq, Object param) {
		// Hook results are "1" when the context uses the "ftstemplate.jar" template and null
		// otherwise, including for an unknown context.
		int contextId = ContextManager.getContextId(pReq);
		Context context = ContextManager.getInstance().getContext(contextId);
		//isTestSpecPresent is registered as a hookup in the constructor
		if(context != null && "ftstemplate.jar".equals(context.mContextTemplate)) {
			return "1";
		} else {
			return null;
		}
	}
	public static String getProjectDropdown(Request pReq, Object param) {
		//getProjectDropdown is registered as a hookup in the constructor
		Hashtable projectHash= getInstance(pReq).getProjectHash();
		if(projectHash!=null) {
			// param is the Vector of selected project names; options come sorted by name and are
			// escaped for both the value and the text, while the selection check compares the raw
			// name.
			Vector selected = (Vector)param;
			StringBuffer returnSB = new StringBuffer("");
			Enumeration en = new SortedEnumeration(projectHash.keys());
			while(en.hasMoreElements()) {
				Object projectName = en.nextElement();
				String projectNameHtml = escapeHtml(String.valueOf(projectName));
				returnSB.append("<option value=\""+projectNameHtml+"\"");
				if (selected!=null && selected.contains(projectName)) {
					returnSB.append(" selected");
				}
				returnSB.append(">"+projectNameHtml+"</option>\n");
			}
			return returnSB.toString();
		} else {
			return "";
		}
	}
	
	private static String escapeHtml(String s) {
		// Escapes the five HTML-special characters; A&B "x" becomes A&amp;B &quot;x&quot;.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static String getTestSpecType (Request pReq) {
		return (String)getTestSpecType(pReq,null);
	}
	public static Object getTestSpecType (Request pReq, Object param) {
		// The first call decides the type and caches it in mLongTerm: "ADMIN" when the long-term
		// map has an "ADMIN" key, otherwise the default; later calls return the cached value even
		// if the default changes.
		String testSpecType = (String)pReq.mLongTerm.get("TESTSPEC_TYPE");
		if (testSpecType==null) {
			if (pReq.mLongTerm.get("ADMIN")!=null) {
				testSpecType = "ADMIN";
			} else {
				testSpecType = (String)getTestSpecDefaultType(pReq,null);
			}
			pReq.mLongTerm.put("TESTSPEC_TYPE", testSpecType);
		}
		return testSpecType;
	}
	public static Object getTestSpecTypeForUser (Request pReq, Object param) {
		//The testSpecType is default type
		String defaultType = (String)getTestSpecDefaultType(pReq,null);
		UserProfile up = (UserProfile)param;
		//If user is null, it's anonymous so default works
		if (up==null) {
			return defaultType;
		}
		//If there's a user specific TestSpecType just return that
		if (up.mTestSpecType!=null) {
			return up.mTestSpecType;
		}
		//Otherwise check if user is a full Admin, to give back ADMIN access that way
		int contextId = ContextManager.getContextId(pReq);
		String userType = Login.getUserType(pReq, up.mLoginId, contextId);
		if (userType.equals(Login.ADMINSTRING)) {
			return "ADMIN";
		}
		//If not ADMIN, and the TestSpectType is null, just return default type
		return defaultType;
	}
	public static String getTestSpecDefaultType (Request pReq) {
		return (String)getTestSpecDefaultType(pReq,null);
	}
	public static Object getTestSpecDefaultType (Request pReq, Object param) {
		// "READONLY" unless the global property testSpecDefaultType is set.
		String defaultType = "READONLY";
		Hashtable props = ContextManager.getGlobalProperties(pReq);
		if (props.get("testSpecDefaultType")!=null) {
			defaultType = (String)props.get("testSpecDefaultType");
		}
		return defaultType;
	}
	public static Object setupTestSpecMenu(Request pReq, Object param) {
		// FTSMENU in the long-term map becomes a single space when the template is absent or
		// access is NOACCESS, stays as it was for ADMIN, and otherwise holds the built menu.
		// TESTER sees the list, new test run and reports; READONLY sees only the list and reports;
		// NORMAL sees all four.
		String testSpecType = getTestSpecType(pReq);
		//Without the test spec template or with no access, the menu is left blank
		if ((isTestSpecPresent(pReq,null)==null) ||
			("NOACCESS".equals(testSpecType))) 
		{
			pReq.mLongTerm.put("FTSMENU", " ");
		} else {
			if ("ADMIN".equals(testSpecType)) {
				return null;
			}
			String objectStyle = "ftsMenuOff";
			    
			String testSpecMenu =  
   		         "<SUB FTSSCRIPT><TABLE border=0 cellspacing=0 cellpadding=0 width=100%><SUB NL><TR><TD height=4></TD></TR>" + 
				 "<SUB NL><TR><TD class=ftsMenuOff height=30><SUB NL> <TABLE cellpadding=0 cellspacing=0> <TR><SUB NL> " +
				 "<TD><SUB NL>   <table cellpadding=0 cellspacing=0 width=450><SUB NL>   <tr><td><SUB NL>" + 
                 "     &nbsp;&nbsp; <A class=" + objectStyle + " HREF=\"<SUB URLADD>&page=selroria.fts.ProjectList\"><SUB sFTSTestSpec></A>";
			
			if("NORMAL".equals(testSpecType)) {
				testSpecMenu += 
                 "<SUB NL>     &nbsp;&nbsp;  &nbsp;&nbsp; <A class=" + objectStyle + " HREF=\"<SUB URLADD>&page=selroria.fts.NewProject\"><SUB sFTSNewProject></A>";
			}
			if (!"READONLY".equals(testSpecType)){
				testSpecMenu += 
				 " <SUB NL>      &nbsp;&nbsp;  &nbsp;&nbsp; <A class=" + objectStyle + " HREF=\"<SUB URLADD>&page=selroria.fts.EditTestRun\"><SUB sFTSNewTestRun></A>";
			}
			testSpecMenu += 
				 " <SUB NL>     &nbsp;&nbsp;  &nbsp;&nbsp; <A class=" + objectStyle + " HREF=\"<SUB URLADD>&page=selroria.fts.SelectReport\"><SUB sFTSReports></A> <SUB NL>   </td>  <SUB NL>   </tr></table><SUB NL> </TD><SUB NL> <TD width=50>&nbsp;</TD><TD><SUB NL>   <table cellpadding=0 cellspacing=0 width=200><SUB NL>   <tr><td><SUB NL>     <nobr><SUB NL>     <DIV style=\"font-weight: bold; font-size: 80%; font-family: Arial;\"><SUB NL>     <SUB sFTSBugTrackControl>&nbsp;<SUB NL>     <img src=\"com/other/orange_<SUB FTS_FBTCONTROL>.gif\" name=FBT_TOGGLE hspace=0 vspace=0 onclick=\"toggleFBTcall();\"><SUB NL>     </DIV><SUB NL>   </td></tr><SUB NL>   </table><SUB NL> </TD></TR><SUB NL> </TABLE><SUB NL>" + 
				"</TR><SUB NL></TABLE><SUB NL>";
			pReq.mLongTerm.put("FTSMENU", testSpecMenu);
		}
		return null;
	}
	public static boolean checkNoAccess(Request req) {
		return checkNoAccess(req, false);
	}
	public static boolean checkNoAccess(Request req, boolean isSave) {
		// NOACCESS is always blocked; on a save, READONLY is blocked and TESTER is blocked on any
		// page other than EditTestRun. A blocked request is redirected to the error page with a
		// no-permission message, and ADMIN and NORMAL are never blocked.
		String testSpecType = getTestSpecType(req);
		
		if ("NOACCESS".equals(testSpecType) || 
			(isSave &&  ("READONLY".equals(testSpecType) || 
						("TESTER".equals(testSpecType) && !"selroria.fts.EditTestRun".equals((String)req.mCurrent.get("page")))))) {
			req.mCurrent.put("page", "com.other.error");
			req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
			return true;
		}
		return false;
	}
	public static String getStringForObjectType (String type){
			// Maps an object type to its string key; an unknown or null type gives "".
			if(PROJECT.equals(type))
				return "sFTSProject";
			else if(MODULE.equals(type))
				return "sFTSModule";
			else if(TESTCASE.equals(type))
				return "sFTSTestCase";
			else if(TESTSTEP.equals(type))
				return "sFTSTestStep";
			else if(TESTRUN.equals(type))
				return "sFTSTestRun";
			return "";
	}
}
