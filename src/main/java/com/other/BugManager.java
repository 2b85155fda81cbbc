/*
 * Keeps one manager per context id that holds in-memory tables of bugs, attachments, fields,
 * filters, reports, charts, users, groups and other configuration objects, and hands persistence
 * to one storage helper per kind. getInstance creates the manager and runs init1, which registers
 * style sheets, then has init pick each helper and call its init. A helper is a database class
 * loaded from the zip when enabled, otherwise a file class. resetStorage repeats that choice after
 * emptying each table. Lookups read the tables, while store, delete and archive methods call the
 * helper and, for several kinds, then update the matching table; bug lookups go through
 * getBugList, which swaps in a per-login snapshot when a PASSIT stop date is set.
 */
package com.other;

import selroria.mod.suggest.CornerSuggest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;

/**
 * Implements AttachmentManager by supplying directory names, file prefixes, extensions and page
 * class names, and by passing attachment content operations to mAttachmentStorageHelper.
 */
public class BugManager implements AttachmentManager
{
	/**
	 * Maps an Integer context id to its BugManager; it is read without a lock and written under
	 * the class lock in getInstance.
	 */
	private static Hashtable instances = new Hashtable();

	/**
	 * Context this manager serves; it stays -1 only until the constructor sets it.
	 */
	public int mContextId=-1;
	/**
	 * Folder holding this context's data files, set from ContextManager by setupBugDir and used as
	 * the base for style sheets, the mail-rule counter, comparer files and backups.
	 */
	public String mBugDir = ".";
	/**
	 * Both attachment paths start as "./Attachment"; version folders are built as this path plus
	 * "/" plus the attachment file name.
	 */
	public String mAttachmentVersionDir = "./Attachment";
	public String mAttachmentFolderDir = mAttachmentVersionDir;
	
	/**
	 * Milliseconds in one day, 86,400,000, used by getElapsedTime to turn a span into whole days.
	 */
	private static long msPerDay=(1*24*60*60*1000);

	/**
	 * Counter file names; the attachment ones are returned by the count-file getters, and
	 * MAILRULE_FILE is created in the bug folder by ensureMRuleCount.
	 */
	public static final String ATTACH_FILE="ACount", 
		ATTACHVERSION_FILE="AVCount",
		ATTACHFOLDER_FILE="AFCount", 
		BUGID_FILE="BugCount", 
		CHART_FILE="ChartCount",
		COLORCODE_FILE="ColorCodeCount",
		EVENT_FILE="EventCount", 
		FIELD_FILE="FCount", 
		FILTER_FILE="FSCount", 
		GROUP_FILE="GCount", 
		MAILRULE_FILE="MRuleCount", 
		PROJECT_FILE="PCount", 
		REPORT_FILE="RepCount", 
		RETURN_FILE="RMCount", 
		UID_FILE="UCount",
		WORKFLOW_FILE="WFCount";

	/**
	 * Override read by getGenericStorageHelper: TRUE forces database helpers, FALSE forces file
	 * helpers, and null follows the EnableDB property of context 0. It is non-null only while
	 * enableEntireDB or disableEntireDB runs.
	 */
	public Boolean mTempEnableDb = null;
	/**
	 * loadBug returns a bug of this getBugSize() or more without caching it; loadCacheSize can
	 * replace the default of 5000.
	 */
	public int mBugCacheSize=5000;

	/**
	 * Cache of loaded bugs keyed by Long id, always read through getBugList, which may return the
	 * PASSIT snapshot table instead.
	 */
	private Hashtable bugTable = new Hashtable();

	/**
	 * Attachments per bug (Long id to Vector) and per file name; addAttachment, archiveAttachment
	 * and deleteAttachment keep both tables in step.
	 */
	private Hashtable attachmentsByBugId = new Hashtable();
	private Hashtable attachmentsByFilename = new Hashtable();

	private Hashtable userProfiles = new Hashtable();
	private Hashtable groups = new Hashtable();
	private Hashtable hierarchyStructs = new Hashtable();
	private Hashtable projects = new Hashtable();
	private Hashtable mailRules = new Hashtable();
	private Hashtable returnMessages = new Hashtable();
	private Hashtable events = new Hashtable();
	private Hashtable reports = new Hashtable();
	private Hashtable reportsByName = new Hashtable();
	private Hashtable charts = new Hashtable();
	private Hashtable chartsByName = new Hashtable();
	private Hashtable workflows = new Hashtable();
	private Hashtable colorCodes = new Hashtable();
	public Hashtable mColorCodeCache = new Hashtable();
	/**
	 * Custom fields by name and by id; the id table uses Double keys, so lookups must box the
	 * integer id as a Double, as addField and getField do.
	 */
	private Hashtable fields = new Hashtable();
	private Hashtable fieldsById = new Hashtable();
	/**
	 * Filters by Long id and by "owner.name", where system filters use FilterStruct.SYSTEM as the
	 * owner part.
	 */
	private Hashtable filters = new Hashtable();
	private Hashtable filtersByName = new Hashtable();
	/**
	 * Style sheet names from the zip and the bug folder; getCssOption removes entries as it lists
	 * them, so the trailing dropdown in getStyleList shows only sheets not already listed.
	 */
	private DropdownHashtable cssFiles = new DropdownHashtable();

	/**
	 * One storage helper per kind, chosen by getGenericStorageHelper (bugs and attachments may
	 * instead be chosen directly in init); each stays null until init runs.
	 */
	public IBugStorageHelper mBugStorageHelper = null;
	public IAttachmentStorageHelper mAttachmentStorageHelper = null;
	public IFldStorageHelper mFldStorageHelper = null;
	public IProjectStorageHelper mProjectStorageHelper = null;
	public IFltStorageHelper mFltStorageHelper = null;
	public IGroupStorageHelper mGroupStorageHelper = null;
	public IHsStorageHelper mHsStorageHelper = null;
	public IMailRuleStorageHelper mMailRuleStorageHelper = null;
	public IRetStorageHelper mRetStorageHelper = null;
	public IEventStorageHelper mEventStorageHelper = null;
	public IRepStorageHelper mRepStorageHelper = null;
	public IChartStorageHelper mChartStorageHelper = null;
	public IUserStorageHelper mUserStorageHelper = null;
	public IWfStorageHelper mWfStorageHelper = null;
	public IColorCodeStorageHelper mColorCodeStorageHelper = null;

	//PASSIT RELATED DATA
	public static String netLogin;
	/**
	 * PASSIT cut-off date shared by every context and request; while set, loadBug replaces each
	 * loaded bug with a copy cut at this date.
	 */
	private static Date stopDate = null;
	/**
	 * This context's snapshot table for the current PASSIT login; when PASSIT is on and this is
	 * non-null, getBugList returns it instead of bugTable.
	 */
	private Hashtable tempBugTable = null;
	/**
	 * Stop date per login, shared by all contexts and read by setTempBugList.
	 */
	public static Hashtable mStopDateStore = new Hashtable();
	/**
	 * Snapshot bug table per login for this context, copied into tempBugTable by setTempBugList.
	 */
	public Hashtable mTempBugTableStore = new Hashtable();
	
	//End passit constants
	private BugManager(int contextId)
	{
		mContextId=contextId;
	}

	/**
	 * Runs once from getInstance. It sets the bug folder, registers style sheets found in the zip,
	 * gets the context's ConfigInfo, sets up and initialises every storage helper through init,
	 * seeds the mail-rule counter and calls CornerSuggest.init. setupBugDir must come first
	 * because init and ensureMRuleCount both read mBugDir.
	 */
	public void init1()
	{
		setupBugDir();
		try
		{
			// A failure reading the zip is logged and start-up goes on without those style sheets.
			Enumeration files = ZipReader.getInstance().getAllZipEntries();

			while (files.hasMoreElements())
			{
				String zipName = ((ZipEntry)files.nextElement()).getName();
				if (zipName.indexOf(".css")>=0)
				{
					addCss(zipName);
				}
			}

		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		ConfigInfo.getInstance(mContextId);
		init();
		// Called after init because it reads mailRules to work out the next rule id.
		ensureMRuleCount();
		CornerSuggest.init();
	}


	/**
	 * Returns the manager for a context, creating it on first use after ContextManager has
	 * validated the id. When ServerConstants.DUPLICATECHECK is set, the instance is created and
	 * stored but init1 is not run.
	 */
	public static BugManager getInstance(int contextId)
	{
		ContextManager.invalidContextCheck(contextId);

		Integer key=new Integer(contextId);
		// The instance is put in the table before init1 runs, so a getInstance call for the same
		// context made during initialisation returns this instance rather than building a second
		// one. It is checked again under the lock, so two first requests build one manager.
		if (instances.get(key)==null) synchronized (BugManager.class)
		{
		  if (instances.get(key)==null)
		  {
			BugManager newInstance = new BugManager(contextId);
			instances.put(key,newInstance);
			if (!ServerConstants.DUPLICATECHECK) newInstance.init1();
		  }
		}

		return (BugManager)instances.get(key);
	}

	/**
	 * Drops every cached manager, so later getInstance calls build and initialise fresh ones;
	 * managers already handed out keep their own tables.
	 */
	public static void reset()
	{
		instances = new Hashtable();
	}

	public IBugStorageHelper getStorageHelper()
	{
		return mBugStorageHelper;
	}

	public IAttachmentStorageHelper getAttachmentStorageHelper()
	{
		return mAttachmentStorageHelper;
	}

	public IAttachmentStorageHelper getAttachmentVersionStorageHelper(AttachmentDescriptor att)
	{
		return mAttachmentStorageHelper;
	}

	/**
	 * Forces database helpers by setting mTempEnableDb to TRUE around resetStorage; the finally
	 * block clears the override even when a helper fails, so later selection follows the EnableDB
	 * property again.
	 */
	public void enableEntireDB() throws Exception
	{
		mTempEnableDb = Boolean.TRUE;
		try
		{
			resetStorage();
		}
		finally
		{
			mTempEnableDb = null;
		}
	}

	/**
	 * Rebuilds storage for this context: for each kind it picks the helper, empties the matching
	 * table and then calls the helper's init, so nothing from the previous helper stays in the
	 * table. Fields and projects come first, then attachments and bugs, then the configuration is
	 * marked as using the database before the remaining kinds. An exception from any step leaves
	 * the kinds after it unchanged.
	 */
	public void resetStorage() throws Exception
	{
		//
		// First, reset the configuration database
		//

		ExceptionHandler.addMessage(" fld");
		mFldStorageHelper = (IFldStorageHelper) getGenericStorageHelper("selroria.db.FldDatabaseHelper","com.other.FldFileHelper");
		resetFldList();
		mFldStorageHelper.init();

		ExceptionHandler.addMessage(" prj");
		mProjectStorageHelper = (IProjectStorageHelper) getGenericStorageHelper("selroria.db.ProjectDatabaseHelper","com.other.ProjectFileHelper");
		resetProjectList();
		mProjectStorageHelper.init();

		//
		// Next, reset the attachments
		//

		ExceptionHandler.addMessage(" attachments...");
		mAttachmentStorageHelper = (IAttachmentStorageHelper) getGenericStorageHelper("selroria.db.AttachmentDatabaseHelper","com.other.AttachmentFileHelper");
		resetAttachmentList();
		mAttachmentStorageHelper.init();

		//
		// Now, reset the bugs
		//

		ExceptionHandler.addMessage(" bugs...");
		mBugStorageHelper = (IBugStorageHelper) getGenericStorageHelper("selroria.db.BugDatabaseHelper","com.other.BugFileHelper");
		resetBugList();
		mBugStorageHelper.init();

		//
		// Enable the database in the configuration
		//

		ExceptionHandler.addMessage(" cfg");
		ContextManager.getConfigInfo(mContextId).enableDB();


		ExceptionHandler.addMessage(" cs");
		mChartStorageHelper = (IChartStorageHelper) getGenericStorageHelper("selroria.db.ChartDatabaseHelper","com.other.ChartFileHelper");
		resetChartList();
		mChartStorageHelper.init();

		ExceptionHandler.addMessage(" ccs");
		mColorCodeStorageHelper = (IColorCodeStorageHelper) getGenericStorageHelper("selroria.db.ColorCodeDatabaseHelper","com.other.ColorCodeFileHelper");
		resetColorCodeList();
		mColorCodeStorageHelper.init();

		ExceptionHandler.addMessage(" es");
		mEventStorageHelper = (IEventStorageHelper) getGenericStorageHelper("selroria.db.EventDatabaseHelper","com.other.EventFileHelper");
		resetEventList();
		mEventStorageHelper.init();

		ExceptionHandler.addMessage(" flt");
		mFltStorageHelper = (IFltStorageHelper) getGenericStorageHelper("selroria.db.FltDatabaseHelper","com.other.FltFileHelper");
		resetFltList();
		mFltStorageHelper.init();

		ExceptionHandler.addMessage(" grp");
		mGroupStorageHelper = (IGroupStorageHelper) getGenericStorageHelper("selroria.db.GroupDatabaseHelper","com.other.GroupFileHelper");
		resetGroupList();
		mGroupStorageHelper.init();

		ExceptionHandler.addMessage(" hs");
		mHsStorageHelper = (IHsStorageHelper) getGenericStorageHelper("selroria.db.HsDatabaseHelper","com.other.HsFileHelper");
		resetHsList();
		mHsStorageHelper.init();

		ExceptionHandler.addMessage(" rul");
		mMailRuleStorageHelper = (IMailRuleStorageHelper) getGenericStorageHelper("selroria.db.MailRuleDatabaseHelper","com.other.MailRuleFileHelper");
		resetMailRuleList();
		mMailRuleStorageHelper.init();

		ExceptionHandler.addMessage(" rs");
		mRepStorageHelper = (IRepStorageHelper) getGenericStorageHelper("selroria.db.RepDatabaseHelper","com.other.RepFileHelper");
		resetReportList();
		mRepStorageHelper.init();

		ExceptionHandler.addMessage(" ret");
		mRetStorageHelper = (IRetStorageHelper) getGenericStorageHelper("selroria.db.RetDatabaseHelper","com.other.RetFileHelper");
		resetReturnMessageList();
		mRetStorageHelper.init();

		ExceptionHandler.addMessage(" use");
		mUserStorageHelper = (IUserStorageHelper) getGenericStorageHelper("selroria.db.UserDatabaseHelper","com.other.UserFileHelper");
		resetUserProfileList();
		mUserStorageHelper.init();

		ExceptionHandler.addMessage(" wf");
		mWfStorageHelper = (IWfStorageHelper) getGenericStorageHelper("selroria.db.WfDatabaseHelper","com.other.WfFileHelper");
		resetWfList();
		mWfStorageHelper.init();

		//
		//  Context 0 also resets the dashboard storage
		//

		if (mContextId==0)
		{
			DashboardManager.getInstance().resetStorage();
		}

		
		//
		// Re-initialize tags hashtable
		//
		ContextManager.getConfigInfo(mContextId).initializeUserTagsHash();
	}

	/**
	 * Asks the bug helper of every existing manager to refresh; a manager whose bug helper is
	 * still null is skipped.
	 */
	public static void refreshAllDirtyBugs() throws Exception
	{
		BugManager tempManager = null;

		Enumeration keys = instances.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			tempManager = (BugManager)instances.get(key);

			if (tempManager.mBugStorageHelper!=null)
				tempManager.mBugStorageHelper.refresh();
		}
	}

	/**
	 * Counterpart of enableEntireDB that forces file helpers by setting the override to FALSE for
	 * the duration of resetStorage.
	 */
	public void disableEntireDB() throws Exception
	{
		mTempEnableDb = Boolean.FALSE;
		try
		{
			resetStorage();
		}
		finally
		{
			mTempEnableDb = null;
		}
	}

	public synchronized void setBugDirectory(String bugDir)
	{
		mBugDir = bugDir;
	}

	public String getBugDirectory()
	{
		return mBugDir;
	}

	public static Vector getGroupUsers(int contextId)
	{
		return new Vector();
	}

	/**
	*
	*  Return a Vector of valid groups
	*  to which the project is visible
	*
	*/
	public Vector projectIsVisibleTo(String projectName)
	{
		Hashtable groupTable = getGroupList();
		Vector validGroups = new Vector();
		Enumeration elements = groupTable.elements();
		while (elements.hasMoreElements())
		{
			Group group = (Group)elements.nextElement();
			// A group with an empty project list counts as seeing every project.
			if (group.mProjectList.isEmpty() || group.mProjectList.contains(projectName))
			{
				validGroups.addElement(group.mGroupName);
			}
		}
		return validGroups;
	}

	/**
	*
	*  Return a Vector of Groups which can see an
	*  Individual Group
	*
	**/
	public Vector groupIsVisibleTo(String groupName)
	{
		Hashtable groupTable = getGroupList();
		Vector validGroups = new Vector();
		// The result always starts with the master group and the named group itself, then adds
		// every group whose mGroupList names it.
		validGroups.addElement(Group.MASTERGROUP);
		validGroups.addElement(groupName);
		Enumeration elements = groupTable.elements();
		while (elements.hasMoreElements())
		{
			Group group = (Group)elements.nextElement();
			//
			//  A group whose group list contains this group
			//  can see it.
			//
			if (group.mGroupList!=null && group.mGroupList.contains(groupName))
			{
				validGroups.addElement(group.mGroupName);
			}
		}
		return validGroups;
	}

	public synchronized void resetFldList()
	{
		fields = new Hashtable();
		fieldsById = new Hashtable();
	}

	public Hashtable getFldList()
	{
		return fields;
	}

	public Hashtable getIntFldList()
	{
		return fieldsById;
	}

	public synchronized void resetFltList()
	{
		filters = new Hashtable();
		filtersByName = new Hashtable();
	}

	public Hashtable getFltList()
	{
		return filters;
	}

	/**
	 * Recreates the group table holding only the master group, so a lookup of Group.MASTERGROUP
	 * still succeeds before any other group is added.
	 */
	public synchronized void resetGroupList()
	{
		groups = new Hashtable();
		Group masterGroup = new Group();
		masterGroup.mContextId = mContextId;
		masterGroup.mGroupId = Group.DEFAULTID;
		masterGroup.mGroupName = Group.MASTERGROUP;
		addGroup(masterGroup);
	}

	public Hashtable getGroupList()
	{
		return groups;
	}

	public synchronized void resetHsList()
	{
		hierarchyStructs = new Hashtable();
	}

	public Hashtable getHsList()
	{
		return hierarchyStructs;
	}

	public synchronized void resetProjectList()
	{
		projects = new Hashtable();
	}

	public Hashtable getProjectList()
	{
		return projects;
	}

	public synchronized void resetMailRuleList()
	{
		mailRules = new Hashtable();
	}

	public Hashtable getMailRuleList()
	{
		return mailRules;
	}

	public synchronized void resetReturnMessageList()
	{
		returnMessages = new Hashtable();
	}

	public Hashtable getReturnMessageList()
	{
		return returnMessages;
	}

	public synchronized void resetEventList()
	{
		events = new Hashtable();
	}

	public Hashtable getEventList()
	{
		return events;
	}

	public synchronized void resetReportList()
	{
		reports = new Hashtable();
		reportsByName = new Hashtable();
	}

	public Hashtable getReportList()
	{
		return reports;
	}

	public synchronized void resetColorCodeList()
	{
		colorCodes = new Hashtable();
	}

	public Hashtable getColorCodeList()
	{
		return colorCodes;
	}

	public synchronized void resetChartList()
	{
		charts = new Hashtable();
		chartsByName = new Hashtable();
	}

	public Hashtable getChartList()
	{
		return charts;
	}

	public synchronized void resetUserProfileList()
	{
		userProfiles = new Hashtable();
	}

	public Hashtable getUserProfileList()
	{
		return userProfiles;
	}


	/**
	 * Truncates the id before boxing: 5.7 becomes the key Double 5.0, matching the Double(mId) key
	 * that addField writes.
	 */
	public UserField getField(double fieldId)
	{
		return (UserField)fieldsById.get(new Double((int)fieldId));
	}

	public UserField getField(String fieldName)
	{
		return (UserField)fields.get(fieldName);
	}

	/**
	 * Indexes the field under its name and its id; a later field with the same name or the same id
	 * replaces the earlier one in that table only.
	 */
	public void addField(UserField field)
	{
		fields.put(field.mName,field);
		fieldsById.put(new Double(field.mId),field);
	}

	/**
	 * Adds a value to a list-type field when it is missing and saves the change. Ids above 100 are
	 * custom fields offset by 100, so id 105 means field 5, and only custom fields of type 2 take
	 * values; lower ids are system fields whose lists live in ConfigInfo.
	 */
	public void addNewValueToField(int fieldId,String newValue)
	{
		if (fieldId > 100)
		{
			UserField field = getField(fieldId-100);
			if (newValue==null || field==null || field.mType!=2)
			{
				return;
			}

			if (field.mList.get(newValue)==null)
			{
				field.mList.put(newValue,newValue);
				try
				{
					mFldStorageHelper.storeFld(field);
					addField(field);
				}
				catch(Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
		//  If this is a system field (i.e. area, status, etc.)
		else
		{
			if (newValue == null || newValue.length() == 0)
			{
				return;
			}

			ConfigInfo configInfo = ContextManager.getConfigInfo(mContextId);
			String hashTableKey = null;
			// Status, area and environment are the only system ids given a ConfigInfo key here.
			if (fieldId == MainMenu.STATUS)
			{
				hashTableKey = ConfigInfo.STATUS;
			}
			else if (fieldId == MainMenu.AREA)
			{
				hashTableKey = ConfigInfo.AREA;
			}
			else if (fieldId == MainMenu.ENVIRONMENT)
			{
				hashTableKey = ConfigInfo.ENV;
			}

			Hashtable list = configInfo.getHashtable(hashTableKey);
			// Values are stored as their own keys, so adding a value that is already present
			// changes nothing and saves nothing.
			if (list.get(newValue)==null)
			{
				list.put(newValue,newValue);
				try
				{
					configInfo.updateHashtable(hashTableKey,list);
				}
				catch(Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
	}

	/**
	 * Registers a style sheet name. Names starting with "passit" are kept only in PASSIT mode, and
	 * print.css, TinyMce.css and anything under tiny_mce/ or lightbox/ are never listed.
	 */
	public void addCss(String key)
	{
		if (key.indexOf("passit")==0 && !ServerConstants.PASSIT)
		{
			return;
		}

		if (!"print.css".equals(key)
			&& !"TinyMce.css".equals(key))
			if (!"TinyMce.css".equals(key)
				&& !key.startsWith("tiny_mce/")
				&& !key.startsWith("lightbox/"))
			cssFiles.put(key,key);
	}

	/**
	 * Returns one option line for key, marked SELECTED when it equals styleName, or an empty
	 * string when key is not in cssFiles. Removing key from cssFiles keeps the same sheet from
	 * appearing again in the trailing dropdown.
	 */
	public String getCssOption(String key,String styleName)
	{
		String out="";

		String selected = "";
		if (key.equals(styleName))
		{
			selected = "SELECTED";
		}

		if (cssFiles.remove(key)!=null)
		{
			out=out+"<option value=\""+key+"\" "+selected+">"+key+"</option>\n";
		}

		return out;
	}

	/**
	 * Builds the style dropdown options: fixed groups with header lines come first, then every
	 * sheet not yet listed. If a fixed option was marked selected, the trailing dropdown is given
	 * an empty name so no second option is selected.
	 */
	public String getStyleList(String initialStyleName)
	{
		// cssFiles is rebuilt first because getCssOption removes entries, and a previous call
		// would otherwise have emptied the table.
		checkCssFiles();
		StringBuffer out = new StringBuffer();
		//
		//  ORANGE
		//
		out.append("<option value=\"fitOrange.css\">&nbsp;&nbsp;[ FIT Dropdown ]</option>\n");
		out.append (getCssOption("fitOrange.css",initialStyleName));
		out.append (getCssOption("fitDeepOrange.css",initialStyleName));
		out.append (getCssOption("fitBlue.css",initialStyleName));
		out.append (getCssOption("fitGray.css",initialStyleName));
		out.append (getCssOption("fitWhite.css",initialStyleName));
		out.append (getCssOption("fitYellow.css",initialStyleName));
		out.append (getCssOption("fitRed.css",initialStyleName));
		out.append (getCssOption("fitGold.css",initialStyleName));
		out.append (getCssOption("fitOlive.css",initialStyleName));
		out.append (getCssOption("fitDarkGreen.css",initialStyleName));

		if (ServerConstants.PASSIT)
		{
			out.append (getCssOption("passit.css",initialStyleName));
		}
		//
		// CUSTOM
		//

		out.append("<option value=\"wideBlueCells.css\">  </option>\n");
		out.append("<option value=\"wideBlueCells.css\">&nbsp;&nbsp;[ Wide Blue (both)]</option>\n");
		out.append(getCssOption("wideBlueCells.css",initialStyleName));

		out.append("<option value=\"tabWideBlueCells.css\">  </option>\n");
		out.append("<option value=\"tabWideBlueCells.css\">&nbsp;&nbsp;[ Tabbed ]</option>\n");
		out.append(getCssOption("tabWideBlueCells.css",initialStyleName));
		out.append(getCssOption("tabOnHoverBlue.css",initialStyleName));

		out.append("<option value=\"leftMenu.css\"> </option>\n");
		out.append("<option value=\"leftMenu.css\">&nbsp;&nbsp;[ Left Menu ]</option>\n");
		out.append(getCssOption("leftMenu.css",initialStyleName));

		out.append("<option value=\"main.css\">  </option>\n");
		out.append("<option value=\"main.css\">&nbsp;&nbsp;[ HyperLink/Custom ]</option>\n");

		String defaultSel = out.toString();

		// For example, with initialStyleName fitBlue.css the fixed part already holds a SELECTED
		// option, so the remaining sheets are listed with nothing selected.
		if (defaultSel.indexOf(" SELECTED")>0)
		{
			initialStyleName = "";
		}
		out.append(cssFiles.getDropdown(initialStyleName,null,null));

		return out.toString();
	}

	/**
	 * Indexes the filter by Long id and by owner plus "." plus name, using FilterStruct.SYSTEM as
	 * the owner for system filters; owner user1 and name Open give the key user1.Open. Only memory
	 * changes here, while storeFlt writes to storage.
	 */
	public void addFilter(FilterStruct fs) throws java.io.IOException
	{
		String owner = fs.mFilterOwner;

		if (fs.mSystemFilter)
		{
			owner = FilterStruct.SYSTEM;
		}

		filters.put(new Long(fs.mFilterId),fs);
		filtersByName.put(owner+"."+fs.mFilterName,fs);
	}

	public FilterStruct getFilter(long filterId)
	{
		return (FilterStruct)filters.get(new Long(filterId));
	}

	public FilterStruct getFilter(String user,String filterName)
	{
		return (FilterStruct)filtersByName.get(user+"."+filterName);
	}

	/**
	 * A system filter with this name is preferred, so it hides a personal filter of the same name;
	 * the user's own filter is returned only when no system one exists.
	 */
	public FilterStruct getSystemFilter(String user,String filterName)
	{
		if (filtersByName.get(FilterStruct.SYSTEM + "." + filterName)!=null)
		{
			return (FilterStruct)filtersByName.get(FilterStruct.SYSTEM + "." + filterName);
		}
		else
		{
			return (FilterStruct) filtersByName.get(user + "." + filterName);
		}
	}

	public Enumeration getAllFilters()
	{
		return filters.elements();
	}

	/**
	 * Removes both index entries, building the name key with the same owner rule as addFilter,
	 * then deletes from storage. A storage failure is logged and the filter stays out of memory.
	 */
	public void deleteFilter(long filterId) throws java.io.IOException
	{
		FilterStruct fs = (FilterStruct)filters.get(new Long(filterId));
		if (fs!=null)
		{
			filters.remove(new Long(filterId));
			filtersByName.remove((fs.mSystemFilter ? FilterStruct.SYSTEM : fs.mFilterOwner)+"."+fs.mFilterName);
			try {mFltStorageHelper.deleteFlt(new Long(filterId));} catch (Exception e) {ExceptionHandler.handleException(e);}
		}
	}

	/**
	 * Returns only non-system filters owned by user; a system filter whose owner matches is left
	 * to getSystemFilters.
	 */
	public Vector getFiltersForUser(String user)
	{
		Vector out=new Vector();

		Enumeration enumList = filters.keys();
		while (enumList.hasMoreElements())
		{
			FilterStruct fs = (FilterStruct)filters.get((Long)enumList.nextElement());
			if (!user.equals(fs.mFilterOwner) || fs.mSystemFilter)
			{
				continue;
			}
			out.addElement(fs);
		}
		return out;
	}

	public Vector getSystemFilters()
	{
		Vector out=new Vector();

		Enumeration enumList = filters.keys();
		while (enumList.hasMoreElements())
		{
			FilterStruct fs = (FilterStruct)filters.get((Long)enumList.nextElement());
			if (fs.mSystemFilter)
			{
				out.addElement(fs);
			}
		}
		return out;
	}

	/**
	 * Uses the same two-key scheme as addFilter, with FilterStruct.SYSTEM as the owner of system
	 * reports, but in the report tables.
	 */
	public void addReport(ReportStruct rs) throws java.io.IOException
	{
		String owner = rs.mReportOwner;

		if (rs.mSystemReport)
		{
			owner = FilterStruct.SYSTEM;
		}

		reports.put(new Long(rs.mReportId),rs);
		reportsByName.put(owner+"."+rs.mReportName,rs);
	}

	public ReportStruct getReport(long reportId)
	{
		return (ReportStruct)reports.get(new Long(reportId));
	}

	public ReportStruct getReport(String user,String reportName)
	{
		return (ReportStruct)reportsByName.get(user+"."+reportName);
	}

	/**
	 * A system report with this name wins over the user's own report of the same name.
	 */
	public ReportStruct getSystemReport(String user,String reportName)
	{
		if (reportsByName.get(FilterStruct.SYSTEM + "." + reportName)!=null)
		{
			return (ReportStruct)reportsByName.get(FilterStruct.SYSTEM + "." + reportName);
		}
		else
		{
			return (ReportStruct) reportsByName.get(user + "." + reportName);
		}
	}

	public Enumeration getAllReports()
	{
		return reports.elements();
	}

	/**
	 * Index entries are removed before the storage delete, and a storage failure is only logged.
	 */
	public void deleteReport(long reportId) throws java.io.IOException
	{
		ReportStruct rs = (ReportStruct)reports.get(new Long(reportId));
		if (rs!=null)
		{
			reports.remove(new Long(reportId));
			reportsByName.remove((rs.mSystemReport ? FilterStruct.SYSTEM : rs.mReportOwner)+"."+rs.mReportName);
			try {mRepStorageHelper.delete(new Long(reportId));} catch (Exception e) {ExceptionHandler.handleException(e);}
		}
	}

	public Vector getReportsForUser(String user)
	{
		Vector out=new Vector();

		Enumeration enumList = reports.keys();
		while (enumList.hasMoreElements())
		{
			ReportStruct rs = (ReportStruct)reports.get((Long)enumList.nextElement());
			if (!user.equals(rs.mReportOwner) || rs.mSystemReport)
			{
				continue;
			}
			out.addElement(rs);
		}
		return out;
	}

	public Vector getSystemReports()
	{
		Vector out=new Vector();

		Enumeration enumList = reports.keys();
		while (enumList.hasMoreElements())
		{
			ReportStruct rs = (ReportStruct)reports.get((Long)enumList.nextElement());
			if (rs.mSystemReport)
			{
				out.addElement(rs);
			}
		}
		return out;
	}

	/**
	 * Charts follow the same id and owner.name indexing as filters and reports, with system charts
	 * also keyed under FilterStruct.SYSTEM.
	 */
	public void addChart(ChartStruct cs) throws java.io.IOException
	{
		String owner = cs.mChartOwner;

		if (cs.mSystemChart)
		{
			owner = FilterStruct.SYSTEM;
		}

		charts.put(new Long(cs.mChartId),cs);
		chartsByName.put(owner+"."+cs.mChartName,cs);
	}

	public ChartStruct getChart(long chartId)
	{
		return (ChartStruct)charts.get(new Long(chartId));
	}

	public ChartStruct getChart(String user,String chartName)
	{
		return (ChartStruct)chartsByName.get(user+"."+chartName);
	}

	/**
	 * A system chart with this name is returned before the user's own chart of the same name.
	 */
	public ChartStruct getSystemChart(String user,String chartName)
	{
		if (chartsByName.get(FilterStruct.SYSTEM + "." + chartName)!=null)
		{
			return (ChartStruct)chartsByName.get(FilterStruct.SYSTEM + "." + chartName);
		}
		else
		{
			return (ChartStruct) chartsByName.get(user + "." + chartName);
		}
	}

	public Enumeration getAllCharts()
	{
		return charts.elements();
	}

	public void deleteChart(long chartId) throws java.io.IOException
	{
		ChartStruct cs = (ChartStruct)charts.get(new Long(chartId));
		if (cs!=null)
		{
			charts.remove(new Long(chartId));
			chartsByName.remove((cs.mSystemChart ? FilterStruct.SYSTEM : cs.mChartOwner)+"."+cs.mChartName);
			try {mChartStorageHelper.delete(new Long(chartId));} catch (Exception e) {ExceptionHandler.handleException(e);}
		}
	}

	public Vector getChartsForUser(String user)
	{
		Vector out=new Vector();

		Enumeration enumList = charts.keys();
		while (enumList.hasMoreElements())
		{
			ChartStruct cs = (ChartStruct)charts.get((Long)enumList.nextElement());
			if (!user.equals(cs.mChartOwner) || cs.mSystemChart)
			{
				continue;
			}
			out.addElement(cs);
		}
		return out;
	}

	public Vector getSystemCharts()
	{
		Vector out=new Vector();

		Enumeration enumList = charts.keys();
		while (enumList.hasMoreElements())
		{
			ChartStruct cs = (ChartStruct)charts.get((Long)enumList.nextElement());
			if (cs.mSystemChart)
			{
				out.addElement(cs);
			}
		}
		return out;
	}


	public Hashtable getFieldTable()
	{
		return fields;
	}

	/**
	 * Archives in storage first, then drops the bug from the cache and archives each attachment.
	 * The loop runs backwards because archiveAttachment removes from the same Vector that
	 * getAttachments returned; going forwards would skip every other element.
	 */
	public synchronized void archiveBug(long id)throws java.io.IOException
		{
			mBugStorageHelper.archiveBug(id);
			getBugList().remove(new Long(id));

			Vector atts = getAttachments(id);
			if (atts!=null)
			{
				for (int i=atts.size()-1;i>=0;i--)
				{
					archiveAttachment((AttachmentDescriptor)atts.elementAt(i));
				}
			}
		}

	/**
	 * Restores the bug from the archive, reloads and caches it, adds a note entry by the request's
	 * login using the localized sBugUnarchived string, saves the bug, then registers its
	 * attachments again. The bug is saved before the attachments return.
	 */
	public synchronized BugStruct unarchiveBug(Request req,long id)throws java.io.IOException, Exception, SelroriaDataAccessException
		{
			BugStruct b = null;
			mBugStorageHelper.unarchiveBug(id);
			b= loadBug(id);

			BugEntry be = new BugEntry(req.getAttribute("login"),b.mCurrentStatus,b.mCurrentAssignedTo,"");
			Hashtable strings = ConfigInfo.getInstance(mContextId).getHashtable(ConfigInfo.STRINGS);
			String newNote=HttpHandler.subst("<SUB sBugUnarchived>",null,strings);
			be.setTraceField(b.mContextId,MainMenu.NOTES,newNote);
			b.addBugEntry(be);

			storeBug(b);
			unarchiveAttachment(id);
			return b;
		}

	/**
	 * Reads the archived copy before deleting so it can be returned; the archived attachments are
	 * deleted before the archived bug, and any cached copy is dropped.
	 */
	public synchronized BugStruct deleteArchivedBug(Request req,long id)throws java.io.IOException, Exception, SelroriaDataAccessException
	{
		BugStruct b = null;
		b = mBugStorageHelper.getArchivedBug(id);
		mAttachmentStorageHelper.deleteArchivedAttachments(id);
		mBugStorageHelper.deleteArchivedBug(id);
		getBugList().remove(new Long(id));
		return b;
	}


	/**
	 * After the storage call, the descriptor leaves both in-memory tables; the per-bug Vector
	 * stays in its table even when it becomes empty.
	 */
	public synchronized void archiveAttachment(AttachmentDescriptor att)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.archiveAttachment(att);

		Long bugId = new Long(att.mBugId);
		Vector vector = (Vector)attachmentsByBugId.get(bugId);
		if (vector!=null)
		{
			vector.removeElement(att);
		}

		attachmentsByFilename.remove(att.mAttachmentFilename);
	}

	/**
	 * Registers every descriptor the helper returns through addAttachment, so both attachment
	 * tables are updated.
	 */
	public synchronized void unarchiveAttachment(long id)throws java.io.IOException, SelroriaDataAccessException
	{
		Vector atts = mAttachmentStorageHelper.unarchiveAttachment(id);
		Enumeration enumList = atts.elements();
		while (enumList.hasMoreElements())
		{
			addAttachment((AttachmentDescriptor)enumList.nextElement());
		}
	}

	public synchronized void deleteArchivedAttachments(long id)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.deleteArchivedAttachments(id);
	}

	/**
	 * Deletes from storage, then performs the same table clean-up as archiveAttachment.
	 */
	public synchronized void deleteAttachment(AttachmentDescriptor att)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.deleteAttachment(att);

		Long bugId = new Long(att.mBugId);
		Vector vector = (Vector)attachmentsByBugId.get(bugId);
		if (vector!=null)
		{
			vector.removeElement(att);
		}

		attachmentsByFilename.remove(att.mAttachmentFilename);
	}

	public synchronized void deleteAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.deleteAttachmentVersion(att,version);
	}

	public synchronized void deleteAttachmentFolder(AttachmentFolder folder)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.deleteAttachmentFolder(folder);
	}

	/**
	 * Returns the bug helper's error text, not the attachment helper's.
	 */
	public String getDataAccessError()
	{
		return mBugStorageHelper.getDataAccessError();
	}

	public synchronized void storeAttachment(AttachmentDescriptor att,Object content)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.storeAttachment(att,content);
	}

	public synchronized void storeAttachmentVersion(AttachmentDescriptor att, AttachmentDescriptor version,Object content)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.storeAttachmentVersion(att,version,content);
	}

	public synchronized void storeAttachmentFolder(AttachmentFolder folder)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.storeAttachmentFolder(folder);
	}


	public synchronized void swapAttachmentVersion(AttachmentDescriptor att,AttachmentDescriptor version) throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.swapAttachmentVersion(att,version);
	}

	public synchronized void updateAttachment(AttachmentDescriptor att)throws java.io.IOException, SelroriaDataAccessException
	{
		mAttachmentStorageHelper.updateAttachment(att);
	}

	public synchronized String getAttachmentContent(AttachmentDescriptor att) throws java.io.IOException, SelroriaDataAccessException
	{
		return mAttachmentStorageHelper.getContent(att);
	}

	public synchronized String getAttachmentVersionContent(AttachmentDescriptor att, AttachmentDescriptor version) throws java.io.IOException, SelroriaDataAccessException
	{
		return mAttachmentStorageHelper.getVersionContent(att,version);
	}

	public synchronized InputStream getAttachmentContentAsStream(AttachmentDescriptor att) throws java.io.IOException, SelroriaDataAccessException
	{
		return mAttachmentStorageHelper.getContentAsStream(att);
	}

	public synchronized InputStream getAttachmentVersionContentAsStream(AttachmentDescriptor att, AttachmentDescriptor version) throws java.io.IOException, SelroriaDataAccessException
	{
		return mAttachmentStorageHelper.getVersionContentAsStream(att, version);
	}





	public synchronized BugStruct loadBug(long id) throws java.io.IOException, Exception, SelroriaDataAccessException
	{
		return loadBug(id,true);
	}

	/**
	 * Always reads from the bug helper, never from the cache. With PASSIT on and a stop date set,
	 * the result is a copy cut at that date. With insert true, the bug is cached only when its
	 * size is below mBugCacheSize, so larger bugs are read from storage on every load.
	 */
	public synchronized BugStruct loadBug(long id,boolean insert) throws java.io.IOException, Exception, SelroriaDataAccessException
	{
		BugStruct b = mBugStorageHelper.loadBug(id);

		//PASSIT related code
		if (ServerConstants.PASSIT && stopDate!=null)
			b=BugSnapshotManager.copyBugUpTo(stopDate,b);
		//END PASSIT related

		if (insert)
		{
			if (b.getBugSize()<mBugCacheSize)
			{
				addBug(b);
			}
			else if (b.getBugSize()>=mBugCacheSize)
			{
			}
		}
		return b;
	}

	/**
	 * Starts the parent recalculation chain at depth 0.
	 */
	public synchronized void storeBug(BugStruct b) throws java.io.IOException,CloneNotSupportedException
	{
		storeBug(b,0);
	}

	/**
	 * Saves the bug, clears its entries, caches it and pushes the update to the context's main
	 * menu listeners. For a bug with a parent, the parent is loaded and saved again when recalcPM
	 * reports a change, which repeats upwards; recursion stops once recurse reaches 5, so at most
	 * five ancestors are saved. A failure while loading or saving the parent only prints a
	 * warning.
	 */
	public synchronized void storeBug(BugStruct b, int recurse) throws java.io.IOException
	{
		mBugStorageHelper.storeBug(b);
		// Entries are cleared only after the helper has written the bug.
		b.clearBugEntries();
		getBugList().put(new Long(b.mId),b);

		//  Broadcast the update!
		AjaxMainMenuUpdate.forContext(b.mContextId).bugUpdated(b);

		if (b.mParent>0 && recurse<5)
		{
			try
			{
				BugStruct parent = loadBug(b.mParent);

				//recalculate PM
				if (parent!=null && parent.recalcPM())
				{
					storeBug(parent,recurse+1);
				}
				else if (parent!=null)
				{
					// When recalcPM reports no change the parent is not saved, but its entries are
					// still cleared.
					parent.clearBugEntries();
				}
			}
			catch(Exception e)
			{
				System.err.println("Warning: Bug " + b.mId + " points to nonexistent parent: " + b.mParent);
			}
		}
	}

	/**
	 * Only cached bugs are checked, so children absent from the cache are not seen.
	 */
	public boolean isParent(long id)
	{
		Vector children = getChildren(id);
		if (children==null || children.size()==0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Scans the whole cache and returns null, not an empty Vector, when no bug names id as its
	 * parent.
	 */
	public Vector getChildren(long id)
	{
		Vector children = null;

		Enumeration enumList = getBugList().elements();
		while (enumList.hasMoreElements())
		{
			BugStruct b = (BugStruct)enumList.nextElement();
			if (b.mParent==id)
			{
				if (children==null)
				{
					children = new Vector();
				}
				children.addElement(b);
			}
		}
		return children;
	}

	public void addUserProfile(UserProfile up)
	{
		userProfiles.put(up.mLoginId,up);
	}

	/**
	 * Linear scan of the profile table; returns null when no profile has this uid.
	 */
	public UserProfile getUserProfileWithUid(int id)
	{
		Enumeration e = userProfiles.elements();
		while(e.hasMoreElements())
		{
			UserProfile up= (UserProfile)e.nextElement();
			if (up.mUid==id)
			{
				return up;
			}
		}
		return null;
	}

	/**
	 * Finds a profile by exact login, then by the text inside the last pair of brackets, then by a
	 * case-insensitive key match. For example, "Some Name [abc]" is retried as "abc", and "ABC"
	 * matches a stored key "abc" in the last step.
	 */
	public UserProfile getUserProfile(String id)
	{
		if (id==null)
		{
			return null;
		}

		UserProfile up = (UserProfile)userProfiles.get(id);
		if (up==null)
		{
			try
			{
				int i = id.lastIndexOf('[');
				int j = id.lastIndexOf(']');
				// A closing bracket before the opening one makes substring throw, and the empty
				// catch lets the case-insensitive search run.
				if (i>=0 && j>=0)
				{
					up = getUserProfile(id.substring(i+1,j));
				}
			}
			catch(Exception e)
			{
			}
		}
		if (up==null)
		{
			id=id.toLowerCase();
			Enumeration e = userProfiles.keys();
			for (;e.hasMoreElements() && up==null;)
			{
				String key = (String)e.nextElement();

				if (key.toLowerCase().equals(id))
				{
					up = (UserProfile)userProfiles.get(key);
				}
			}
		}

		return up;
	}

	/**
	 * Removes a custom field's entries from every profile's menus, where an entry is the string of
	 * 100 plus the field id, so field 7 is removed as "107". Each profile is saved and registered
	 * again, a failure is logged and the loop goes on, and the current profile for u's login is
	 * returned.
	 */
	public UserProfile removeFieldFromProfiles(String fieldName, UserProfile u)
	{
		UserField uf = getField(fieldName);

		Enumeration enumList = getUserProfileList().elements();
		while (enumList.hasMoreElements())
		{
			try
			{
				UserProfile temp = (UserProfile)enumList.nextElement();
				temp.mMenu.removeElement(""+(100+uf.mId));
				temp.mRepMenu.removeElement(""+(100+uf.mId));
				mUserStorageHelper.storeUser(temp);
				addUserProfile(temp);
			}
			catch (Exception e) {ExceptionHandler.handleException(e);}
		}
		u = getUserProfile(u.mLoginId);
		return u;
	}

	/**
	 * Logins come from the ConfigInfo users table, not from profiles; a null members Vector
	 * returns every login.
	 */
	public Vector getUsersNotInGroup(Vector members)
	{
		Vector out=new Vector();

		ConfigInfo configInfo = ConfigInfo.getInstance(mContextId);
		Hashtable usersTable = configInfo.getHashtable(ConfigInfo.USERS);

		Enumeration enumList = usersTable.keys();
		while (enumList.hasMoreElements())
		{
			String login = (String)enumList.nextElement();

			if (members==null || !members.contains(login))
			{
				out.addElement(login);
			}
		}
		return out;
	}

	/**
	 * A null group or one with Group.DEFAULTID selects master mode, which takes users with no
	 * profile or whose groups include the master group. Otherwise it returns users whose profile
	 * lists the group's name.
	 */
	public Vector getUsersInGroup(Group group)
	{
		boolean masterGroup = false;
		if (group==null ||
			group.mGroupId==Group.DEFAULTID)
		{
			masterGroup = true;
		}

		Vector out=new Vector();

		ConfigInfo configInfo = ConfigInfo.getInstance(mContextId);
		Hashtable usersTable = configInfo.getHashtable(ConfigInfo.USERS);

		Enumeration enumList = usersTable.keys();
		while (enumList.hasMoreElements())
		{
			String login = (String)enumList.nextElement();
			UserProfile up = (UserProfile)userProfiles.get(login);

			if (masterGroup && (up==null || up.getGroups().contains(Group.MASTERGROUP)))
			{
				out.addElement(login);
				continue;
			}

			if (group!=null && up!=null && up.getGroups().contains(group.mGroupName))
			{
				out.addElement(login);
			}
		}
		return out;
	}

	/**
	 * Appends to out, creating it when null, and skips logins already present. Users with no
	 * profile or in the master group always join. A member of groupToAdd joins only when that
	 * group has mCanSeeInternal, and a non-member joins when one of its groups is named in
	 * groupToAdd.mGroupList.
	 */
	public Vector getUsersForGroup(Group groupToAdd, Vector out)
	{
		ConfigInfo configInfo = ConfigInfo.getInstance(mContextId);
		Hashtable usersTable = configInfo.getHashtable(ConfigInfo.USERS);

		Enumeration enumList = usersTable.keys();
		while (enumList.hasMoreElements())
		{
			String login = (String)enumList.nextElement();
			UserProfile up = (UserProfile)userProfiles.get(login);

			if (out==null)
			{
				out=new Vector();
			}

			if (out.contains(login))
			{
				continue;
			}

			//
			//  If the UP is master then add it
			//
			if (up==null || up.getGroups().contains(Group.MASTERGROUP))
			{
				out.addElement(login);
				continue;
			}

			if (up!=null && up.getGroups().contains(groupToAdd.mGroupName))
			{
				if (groupToAdd.mCanSeeInternal)
				{
					out.addElement(up.mLoginId);
				}
			}
			else
			{
				// up is non-null here because a null profile already took the continue above.
				Enumeration e = up.getGroups().elements();
				while (e.hasMoreElements())
				{
					String groupname = (String)e.nextElement();
					if (groupToAdd.mGroupList.contains(groupname))
					{
						out.addElement(up.mLoginId);
						break;
					}
				}
			}
		}
		return out;

	}

	/**
	 * Merges the users of each group in turn through getUsersForGroup, and stops early once out
	 * holds as many logins as there are profiles.
	 */
	public Vector getUsersForGroups(Vector groupList)
	{
		Vector out=new Vector();
		int numUsers = getUserProfileList().size();

		//  Loop through all the groups
		Enumeration e = groupList.elements();
		while (e.hasMoreElements())
		{
			Group group = (Group)e.nextElement();
			out = getUsersForGroup(group,out);

			//  If I know I have all of the users,
			//  I can stop searching.

			if (out.size()==numUsers)
			{
				return out;
			}
		}
		return out;
	}

	public void addGroup(Group g)
	{
		groups.put(g.mGroupName,g);
	}

	public Group getGroup(String groupname)
	{
		if (groupname==null)
		{
			return null;
		}

		return (Group)groups.get(groupname);
	}

	/**
	 * Maps group names to Group objects: the master and no-group names give Group's shared
	 * objects, and names missing from the table are dropped. The parameter hides the field, hence
	 * this.groups below.
	 */
	public Vector getGroups(Vector groups)
	{
		Vector result = new Vector();

		if (groups==null)
		{
			return result;
		}

		Enumeration enumList = groups.elements();
		while (enumList.hasMoreElements())
		{
			Object key = enumList.nextElement();

			if (key.equals(Group.MASTERGROUP))
			{
				result.addElement(Group.getMasterGroup());
			}
			else if (key.equals(Group.NOGROUP))
			{
				result.addElement(Group.getNoGroup());
			}
			else
			{
				Object tempObj = this.groups.get(key);

				if (tempObj!=null)
				{
					result.addElement(tempObj);
				}
			}
		}
		return result;
	}

	public void addHierarchyStruct(HierarchyStruct hs)
	{
		hierarchyStructs.put(new Integer(hs.mChildId),hs);
	}

	public HierarchyStruct getHierarchyStruct(int childId)
	{
		return (HierarchyStruct)hierarchyStructs.get(new Integer(childId));
	}

	public HierarchyStruct getHierarchyStruct(Integer childId)
	{
		return (HierarchyStruct)hierarchyStructs.get(childId);
	}

	/**
	 * The table entry is removed only if the storage delete succeeds; on failure it is logged and
	 * the entry stays.
	 */
	public void removeHierarchyStruct(Integer childId)
	{
		try
		{
			mHsStorageHelper.deleteHs(childId.intValue());
			hierarchyStructs.remove(childId);
		}
		catch (Exception e) {ExceptionHandler.handleException(e);}
	}

	public Hashtable getHierarchyStructTable()
	{
		return hierarchyStructs;
	}


	public void addProject(Project p)
	{
		projects.put(p.mName,p);
	}

	public Project getProject(String projectName)
	{
		if (projectName==null)
		{
			return null;
		}

		return (Project)projects.get(projectName);
	}

	public void addMailRule(MailRule mr)
	{
		mailRules.put(mr.mRuleName,mr);
	}

	public MailRule getMailRule(String ruleName)
	{
		if (ruleName==null)
		{
			return null;
		}

		return (MailRule)mailRules.get(ruleName);
	}

	public void addReturnMessage(ReturnMessage retMsg)
	{
		returnMessages.put(retMsg.mName,retMsg);
	}

	public ReturnMessage getReturnMessage(String retMsgName)
	{
		if (retMsgName==null)
		{
			return null;
		}

		return (ReturnMessage)returnMessages.get(retMsgName);
	}

	public void addEvent(EventStruct e)
	{
		events.put(e.mEventName,e);
	}

	public EventStruct getEvent(String eventName)
	{
		if (eventName==null)
		{
			return null;
		}

		return (EventStruct)events.get(eventName);
	}

	public int getContextId()
	{
		return mContextId;
	}

	public String getAttachmentCountFile()
	{
		return ATTACH_FILE;
	}

	public String getAttachmentVersionCountFile()
	{
		return ATTACHVERSION_FILE;
	}

	public String getAttachmentFolderCountFile()
	{
		return ATTACHFOLDER_FILE;
	}

	public String getAttachmentExtension()
	{
		return ".att";
	}

	public String getAttachmentPrefix()
	{
		return "A";
	}

	public String getAttachmentDirectory()
	{
		return getBugDirectory();
	}

	/**
	 * Each attachment gets a version folder named after its file under mAttachmentVersionDir.
	 */
	public String getAttachmentVersionDirectory(AttachmentDescriptor ad)
	{
		return mAttachmentVersionDir + "/" + ad.mAttachmentFilename;
	}

	public String getAttachmentFolderDirectory()
	{
		return mAttachmentFolderDir;
	}

	public String getAttachmentFolderPrefix()
	{
		return "F";
	}

	public String getAttachmentFolderExtension()
	{
		return ".fol";
	}

	/**
	 * Joins directory, prefix F, id and .fol; with the default directory, folder 12 gives
	 * ./Attachment/F12.fol.
	 */
	public String getAttachmentFolderFile(long folderId)
	{
		return getAttachmentFolderDirectory() + "/" + getAttachmentFolderPrefix() + folderId + getAttachmentFolderExtension();
	}

	public String getViewAttachmentPage()
	{
		return "com.other.ViewAttachment";
	}

	public String getEditAttachmentPage()
	{
		return "com.other.EditAttachment";
	}


	/**
	 * Creates the per-bug Vector on first use. A descriptor whose file name is already present
	 * replaces the earlier one in the file-name table, while both stay in their bug Vectors.
	 */
	public void addAttachment(AttachmentDescriptor att)
	{
		Long bugId = new Long(att.mBugId);
		Vector vector = (Vector)attachmentsByBugId.get(bugId);
		if (vector==null)
		{
			vector=new Vector();
			attachmentsByBugId.put(bugId,vector);
		}
		vector.addElement(att);

		attachmentsByFilename.put(att.mAttachmentFilename,att);
	}

	public Hashtable getAttachmentList()
	{
		return attachmentsByFilename;
	}

	public Hashtable getAttachmentVersionList(AttachmentDescriptor att)
	{
		return mAttachmentStorageHelper.getAttachmentVersionList(att);
	}

	/**
	* If the folder was not found, store it off
	* Add the child to the parent
	*
	* @throws IOException
	*
	**/
	public AttachmentFolder addAttachmentFolder(long folderId, Hashtable folderTable,AttachmentFolder parent,AttachmentFolder root) throws IOException, SelroriaDataAccessException
	{
		AttachmentFolder child = null;

		//  Check to see if the folder is in the folderTable.
		Long key = new Long(folderId);

		// Folders already built for this tree are reused from folderTable, so each folder object
		// appears once.
		if (folderTable.containsKey(key))
		{
			child = (AttachmentFolder)folderTable.get(key);
		}
		else
		{
			//  If not, then we need to backtrack until we reach the top of the Folder Hierarchy
			child = getAttachmentFolder(folderId,null,root);
			// getAttachmentFolder returns root as its not-found marker, so a folder missing from
			// storage is neither cached nor linked, and root goes back to the caller.
			if (child != root)
			{
				folderTable.put(new Long(folderId),child);

				//  Now that we have the folder, we check to see if the
				//  Parent is in the folder table.  There is the possibility
				//  That the folder structure is corrupt, and that a folder is a child
				//  to more than one folder (therefore getAttachmentFolder() would return
				//  the root).  In that case, we check to see if the folder is in the
				//  table (before looking for it).

				AttachmentFolder myParent = root;
				AttachmentFolder myChild = child;

				// Walks up the parent ids: each ancestor loaded from storage adopts the folder
				// below it and is cached. The walk ends at a cached folder, at an id of 0 or less,
				// or at an id storage does not know.
				key = new Long(child.mParentFolderId);
				while (key != null && key > 0)
				{
					if (folderTable.containsKey(key))
					{
						myParent = (AttachmentFolder)folderTable.get(key);
						key = null;			// No other folders need to be searched
					}
					else
					{
						myParent = getAttachmentFolder(key,null,root);
						if (myParent != root) // If the root is returned, then we are at the top
						{
							myParent.addFolder(myChild);
							myChild = myParent;
							folderTable.put(key,myParent);
							key = new Long(myParent.mParentFolderId);
						}
						else
						{
							key = null;			// No other folders need to be searched
						}
					}
				}

				//  If the parent was never examined or found in the table,
				//  then the parent is the root

				if (myParent == myChild)
				{
					// Both point at the same folder when the walk loaded an ancestor and then
					// reached id 0; for folder 5 under uncached 3 under 0, folder 3 adopts 5 in
					// the loop and 3 joins root here.
					root.addFolder(myParent);
				}
				else
				{
					// Otherwise myParent is a cached folder or root and adopts the topmost folder
					// just linked; a child whose parent id is 0 is added straight to root.
					myParent.addFolder(myChild);
				}
			}
		}
		return child;
	}



	/**
	 * Builds a folder tree for a list of attachments. Attachments with folder id 0 or less go to
	 * the root, and others go to their folder, which addAttachmentFolder loads and links under its
	 * ancestors. Finally the helper adds folders that hold no attachments.
	 */
	public AttachmentFolder getAttachmentFolderRoot(long folderId, Vector attachments) throws IOException, SelroriaDataAccessException
	{
		Hashtable folders = new Hashtable();
		AttachmentFolder root = new AttachmentFolder(folderId);
		root.mContextId = mContextId;

		//  Folder that receives the current attachment
		AttachmentFolder folder = root;

		for (int i=0; (attachments != null && i < attachments.size()); i++)
		{
			AttachmentDescriptor att = (AttachmentDescriptor)attachments.get(i);

			//  Depending on the folder ID, locate the folder where this
			//  Attachment will reside

			if (att.mFolderId <= 0)
			{
				folder = root;
			}
			else
			{
				folder = addAttachmentFolder(att.mFolderId, folders, folder, root);
			}

			// An attachment whose folder lookup yields null is left out of the tree.
			if (folder != null)
			{
				folder.addAttachment(att);
			}
		}

		//  After all of the attachments and folders are added,
		//  Check storage for Folders without any attachments in them

		mAttachmentStorageHelper.getAttachmentFolders(folders, root);

		return root;
	}


	/**
	 * Returns the folder with folderId, or notFound. With a root folder it searches depth first
	 * through mFolderList and stops at the first match; without one it asks the storage helper.
	 */
	public AttachmentFolder getAttachmentFolder(long folderId,AttachmentFolder rootFolder, AttachmentFolder notFound) throws IOException, SelroriaDataAccessException
	{
		AttachmentFolder out = notFound;

		//  If the root folder is nil, the folder is looked up in storage.
		//  If not, recursively search the folder hierarchy for this folderId.
		if (rootFolder!=null)
		{
			//  Since there is a root folder, check to see if the folder ID's match
			//  If not, then check any of the children.
			if (folderId == rootFolder.mFolderId)
			{
				out=rootFolder;
			}
			//  Not the root, check the hierarchy
			else if (rootFolder.mFolderList!=null)
			{
				for (int i = 0; (out==notFound && i < rootFolder.mFolderList.size()); i++)
				{
					AttachmentFolder returnFolder = getAttachmentFolder(folderId,(AttachmentFolder)rootFolder.mFolderList.get(i),notFound);
					if (returnFolder != notFound)
					{
						out = returnFolder;
					}
				}
			}
		}
		//  Else search the storage helper
		else
		{
			out = mAttachmentStorageHelper.getAttachmentFolder(folderId, notFound);
		}

		return out;
	}


	public void resetAttachmentList()
	{
		attachmentsByBugId = new Hashtable();
		attachmentsByFilename = new Hashtable();
	}

	/**
	 * Returns the Vector held in the table, or null when no attachment has been registered for the
	 * bug.
	 */
	public Vector getAttachments(long bugId)
	{
		return (Vector)attachmentsByBugId.get(new Long(bugId));
	}

	public AttachmentDescriptor getAttachment(String filename)
	{
		return (AttachmentDescriptor)attachmentsByFilename.get(filename);
	}

	public void addWorkflow(WorkflowStruct wfStruct)
	{
		workflows.put(wfStruct.wfName,wfStruct);
	}

	public WorkflowStruct getWorkflow(String wfName)
	{
		if (wfName==null)
		{
			return null;
		}

		return (WorkflowStruct)workflows.get(wfName);
	}

	/**
	 * The table entry is removed only after the storage delete succeeds; failures are logged.
	 */
	public void removeWorkflowStruct(WorkflowStruct wfStruct)
	{
		try
		{
			mWfStorageHelper.deleteWf(wfStruct.wfId);
			workflows.remove(wfStruct.wfName);
		}
		catch (Exception e) {ExceptionHandler.handleException(e);}
	}

	public synchronized void resetWfList()
	{
		workflows = new Hashtable();
	}

	public Hashtable getWfList()
	{
		return workflows;
	}

	/**
	 * Color codes are keyed by their mField, so a table holds one per field and a later one
	 * replaces the earlier.
	 */
	public void addColorCode(ColorCodeStruct cc)
	{
		colorCodes.put(cc.mField,cc);
	}

	public ColorCodeStruct getColorCode(Integer field)
	{
		if (field==null)
		{
			return null;
		}

		return (ColorCodeStruct)colorCodes.get(field);
	}

	/**
	 * Looks up by the Integer key that addColorCode uses, so the argument is matched against the
	 * mField value; storage is deleted by the struct's own mColorCodeId.
	 */
	public void deleteColorCode(long colorCodeId) throws java.io.IOException
	{
		ColorCodeStruct cc = (ColorCodeStruct)colorCodes.get(new Integer((int)colorCodeId));
		if (cc!=null)
		{
			colorCodes.remove(new Integer((int)colorCodeId));
			try
			{
				mColorCodeStorageHelper.delete(cc.mColorCodeId);
			}
			catch (Exception e) {ExceptionHandler.handleException(e);}
		}
	}

	/**
	 * Empties the code list of every color code and saves each one, keeping the same objects in
	 * the table.
	 */
	public void resetColorCodes() throws java.io.IOException
	{
		Enumeration enumList = colorCodes.elements();
		while (enumList.hasMoreElements())
		{
			ColorCodeStruct cc = (ColorCodeStruct)enumList.nextElement();
			cc.mCodes = new Vector();
			storeColorCode(cc);
			addColorCode(cc);
		}
	}


	/**
	 * Reads the per-user sort file b<userId>.bc in the bug folder. A line "sort: 3" sets sort 3,
	 * any line starting with "reverse: " turns reversing on, and other lines are ignored; a
	 * missing file makes FileInputStream throw FileNotFoundException.
	 */
	public BugComparer loadBugComparer(long userId) throws java.io.IOException
	{
		BufferedReader in = getProperBufferedReader(new FileInputStream(new File(mBugDir,"b"+userId+".bc")));

		BugComparer bc = new BugComparer(mContextId);

		String temp = "";

		while ((temp=in.readLine())!=null)
		{
			if (temp.indexOf("sort: ")==0)
			{
				int sortValue = Integer.parseInt(temp.substring(6));
				bc.setSort(sortValue);
			}
			if (temp.indexOf("reverse: ")==0)
			{
				bc.setReverse(true);
			}
		}
		in.close();
		return bc;
	}

	/**
	 * Wraps the stream as Latin-1, trying three spellings of the charset name in turn; if all
	 * fail, the error is logged and null is returned.
	 */
	public static BufferedReader getProperBufferedReader(InputStream fis)
		throws java.io.IOException
	{
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(fis,"ISO-8859-1"));
		}
		catch (Exception e)
		{
			try
			{
				br = new BufferedReader(new InputStreamReader(fis,"ISO8859_1"));
			}
			catch (Exception ee)
			{
				try
				{
					br = new BufferedReader(new InputStreamReader(fis,"LATIN1"));
				}
				catch (Exception eee)
				{
					ExceptionHandler.handleException(eee);
				}
			}
		}
		return br;
	}


	/**
	 * Age of the bug in seconds, measured to its close date when closed and to now otherwise;
	 * integer division drops the remainder.
	 */
	public static synchronized long getElapsedTimeSeconds(BugStruct b)
	{
		long value = (new Date()).getTime();
		if (b.mClosedDate!=null)
		{
			value = b.mClosedDate.getTime();
		}

		value = value - b.mDateEntered.getTime();
		value = value / 1000;

		return value;
	}

	/**
	 * Same span in whole days, also stored in b.mElapsedTime; a bug entered 3.5 days ago gives
	 * 302,400,000 / 86,400,000 = 3.
	 */
	public static synchronized int getElapsedTime(BugStruct b)
	{
		long value = (new Date()).getTime();
		if (b.mClosedDate!=null)
		{
			value = b.mClosedDate.getTime();
		}

		value = value - b.mDateEntered.getTime();
		value = value / msPerDay;

		b.mElapsedTime=(new Long(value)).intValue();
		return b.mElapsedTime;
	}


	/**
	 * Returns the bugs chosen by a set definition, sorted by its comparer. The request is
	 * published in FilterStruct.reqGettingFilter while filters run and cleared at the end. With a
	 * search string the secondary filters run first over all bugs and the main filter narrows that
	 * result; without one the main filter runs first and the secondary filters after.
	 */
	public synchronized Vector getBugList(SetDefinition sd,Request req)
	{
		FilterStruct.reqGettingFilter = req;

		Vector parentBugIds=null;

		if (sd==null)
		{
			// A missing set definition is built from the request.
			sd = MainMenu.initSetDefinition(req);
		}

		Vector bugVector = new Vector();
		if (parentBugIds==null)
		{
			Hashtable filteredTable;

			//  Filter check, check and see if we need
			//  to filter by search
			Hashtable allBugsTable = getBugList();
			int state;

			if (sd.mFilterStruct.mSearchString != null && sd.mFilterStruct.mSearchString.length() > 0)
			{
				state = 1;
				if (sd.mSecFilterVector != null)
				{
					if (req != null)
					{
						// CHECK_BYPASS is present in the request only while the secondary filters
						// run.
						req.mCurrent.put("CHECK_BYPASS","1");
					}
					filteredTable = FilterStruct.filterBugs(sd,allBugsTable,req);
					if (req != null) req.mCurrent.remove("CHECK_BYPASS");
				}
				else
				{
					filteredTable = allBugsTable;
				}
			}
			else
			{
				state = 0;
				filteredTable = allBugsTable;
			}
			filteredTable = sd.mFilterStruct.filterBugs(filteredTable.elements(),req,null);

			//  If they did not do a search, EVEN THOUGH their filter contains one,
			//  Then we need to filter by the secondary filters
			if (state == 0 && sd.mSecFilterVector != null)
			{
				if (req != null)
				{
					req.mCurrent.put("CHECK_BYPASS","1");
				}
				filteredTable = FilterStruct.filterBugs(sd,filteredTable,req);
				if (req != null) req.mCurrent.remove("CHECK_BYPASS");
			}

			// Sorts the remaining bugs into a Vector using the definition's comparer.
			bugVector = (new SortedEnumeration(filteredTable.elements(),sd.mBugComparer)).getAsVector();
		}
		FilterStruct.reqGettingFilter = null;
		return bugVector;
	}

	public synchronized void resetBugList()
	{
		bugTable = new Hashtable();
	}

	public synchronized void addBug(BugStruct b)
	{
		getBugList().put(new Long(b.mId),b);
	}

	/**
	 * Switches the PASSIT snapshot for a login across every context. With no stored date for
	 * login, any active snapshot is dropped in all contexts and the StopDate notice removed.
	 * Otherwise each context takes its per-login snapshot table, the shared stopDate is set, the
	 * request is marked read-only, and a label for the long-term login's date is added. Since
	 * stopDate is static, the choice holds for every request until the next call.
	 */
	public static synchronized void setTempBugList(String login,Request req)
	{
		netLogin = login;
		Date curDate = (Date)mStopDateStore.get(login);
		if (curDate==null)
		{
			if (stopDate != null)
			{
				Vector contextList = BugTrack.getContextList();
				for (int i = 0; i<contextList.size(); i++)
				{
					// getInstance creates a manager for any listed context that has not been used
					// yet.
					BugManager.getInstance(Integer.parseInt((String)contextList.elementAt(i))).tempBugTable = null;
				}
				stopDate = null;
				req.mCurrent.remove("StopDate");
			}
		}
		else
		{
			Vector contextList = BugTrack.getContextList();
			for (int i = 0; i<contextList.size(); i++)
			{
				BugManager bugManager = BugManager.getInstance(Integer.parseInt((String)contextList.elementAt(i)));
				bugManager.tempBugTable = (Hashtable)bugManager.mTempBugTableStore.get(login);
			}
			stopDate = curDate;
			req.mCurrent.put("READONLY","1");

			Date tempStopDate = (Date)mStopDateStore.get(req.mLongTerm.get("login"));
			if (tempStopDate!=null)
			{
				req.mCurrent.put("StopDate","<NOBR><BR><B>Stop Date Set : "+BugSnapshotManager.previousMonthLabel(tempStopDate)+"</B><BR>");
			}
		}
	}

	/**
	 * The snapshot table is returned only when PASSIT is on and this context has one.
	 */
	public synchronized Hashtable getBugList()
	{
		Hashtable out = null;
		out = bugTable;

		//Check for passit
		if (ServerConstants.PASSIT && tempBugTable!=null)
		{
			out = tempBugTable;
		}

		return out;
	}

	public BugStruct getBugFromBugTable(long bugId)
	{
		return (BugStruct)getBugList().get(new Long(bugId));
	}

	/**
	 * Always reads from storage through loadBug, which also caches the bug when it is small
	 * enough.
	 */
	public synchronized BugStruct getBug(long id) throws java.io.IOException, Exception, SelroriaDataAccessException
	{
		//  Get the bug from storage!
		return loadBug(id);
	}

	public synchronized void setupBugDir()
	{
		setBugDirectory(ContextManager.getBugDir(mContextId));
	}

	/**
	 * Rebuilds cssFiles from the bug folder and then the zip; a folder name needs ".css" after its
	 * first character, a zip entry name anywhere. Since keys equal values, a name found twice is
	 * stored once.
	 */
	public void checkCssFiles()
	{
		cssFiles = new DropdownHashtable();

		String[] files = (new File(mBugDir)).list();
		for (int i=0; i<files.length; i++)
		{
			if (files[i].indexOf(".css")>0)
			{
				try
				{
					addCss(files[i]);
				}
				catch (Exception e) {ExceptionHandler.handleException(e);}
			}
		}

		try
		{
			Enumeration zipEntries = ZipReader.getInstance().getAllZipEntries();

			while (zipEntries.hasMoreElements())
			{
				String zipName = ((ZipEntry)zipEntries.nextElement()).getName();
				if (zipName.indexOf(".css")>=0)
				{
					addCss(zipName);
				}
			}

		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Reads cacheSize from this context's global properties; a value that fails to parse is logged
	 * and the current size kept.
	 */
	public void loadCacheSize()
	{
		Hashtable globals = ContextManager.getGlobalProperties(mContextId);
		if (globals.get("cacheSize")!=null)
		{
			try
			{
				mBugCacheSize = Integer.parseInt((String)globals.get("cacheSize"));
			}
			catch(Exception exp){ ExceptionHandler.handleException(exp); };
		}
	}



	/**
	 * Sets up storage for this context. An unreadable bug folder prints an error and returns,
	 * leaving the helpers null. When context 0 has EnableDB, the bug and attachment database
	 * helpers are loaded from the zip; a missing licence or an exception building the bug helper
	 * ends the process, while attachment failures fall back to the file helper. The other helpers
	 * then come from getGenericStorageHelper and are initialised in order, and the first exception
	 * skips the rest.
	 */
	public synchronized void init()
	{
		File bugDir = new File(mBugDir);
		String[] files = bugDir.list();

		if (files==null)
		{
			System.err.println("ERROR: There has been an error initializing FastBugTrack.  The directory \"" + bugDir + "\" is not a directory, or is not readable.  Please check your configuration file and restart.");
			return;
		}

		loadCacheSize();

		// Global properties of context 0 decide database use for every context.
		Properties globals = ContextManager.getGlobalProperties(0);
		if (globals!=null && globals.getProperty("EnableDB")!=null)
		{
			try
			{
				//  Check to see if they have a valid license
				//  to use the DB Module
				if (!LicenseKey.getInstance().hasDatabaseModule())
				{
					ExceptionHandler.addMessage("ERROR: The Database module is enabled, but you do not have a license key to use this module.  Please contact support@tracker.example for assistance.");
					System.exit(-1);
				}

				//  Bring in the DatabaseHelper instance and use it
				Class databaseHelper = ZipReader.getInstance().loadClass("selroria.db.BugDatabaseHelper");
				mBugStorageHelper = (IBugStorageHelper) databaseHelper.getDeclaredMethod("getInstance", new Class[] { Class.forName("com.other.BugManager") }).invoke(null,new Object[] {this});
				ExceptionHandler.addMessage("Database Enabled");
			}
			catch (ClassFormatError cfe)
			{
				ExceptionHandler.handleException(cfe);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
				System.out.println("Exiting because EnableDB is set, but Database version is not present????");
				System.exit(-1);
			}

			try
			{
				Class attachmentHelper = ZipReader.getInstance().loadClass("selroria.db.AttachmentDatabaseHelper");
				mAttachmentStorageHelper = (IAttachmentStorageHelper) attachmentHelper.getDeclaredMethod("getInstance", new Class[] { Class.forName("com.other.BugManager") }).invoke(null,new Object[] {this});
			}
			catch (ClassFormatError cfe)
			{
				ExceptionHandler.handleException(cfe);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}

		}


		//  If there was a problem loading the DatabaseHelper,
		//  or if the DatabaseHelper is not enabled,
		//  use the default FileHelper which ships with fastbugtrack

		if (mBugStorageHelper == null)
		{
			mBugStorageHelper = BugFileHelper.getInstance(this);
		}

		if (mAttachmentStorageHelper == null)
		{
			mAttachmentStorageHelper = AttachmentFileHelper.getInstance(this);
		}


		// Registers style sheets from the bug folder in addition to the zip ones added by init1.
		for (int i=0; i<files.length; i++)
		{
			if (files[i].indexOf(".css")>=0)
			{
				try
				{
					addCss(files[i]);
				}
				catch (Exception e) {ExceptionHandler.handleException(e);}
			}
		}

		try
		{
			mFldStorageHelper = (IFldStorageHelper) getGenericStorageHelper("selroria.db.FldDatabaseHelper","com.other.FldFileHelper");
			mFldStorageHelper.init();

			mProjectStorageHelper = (IProjectStorageHelper) getGenericStorageHelper("selroria.db.ProjectDatabaseHelper","com.other.ProjectFileHelper");
			mProjectStorageHelper.init();

			mBugStorageHelper.init();

			mAttachmentStorageHelper.init();

			mFltStorageHelper = (IFltStorageHelper) getGenericStorageHelper("selroria.db.FltDatabaseHelper","com.other.FltFileHelper");
			mFltStorageHelper.init();

			mGroupStorageHelper = (IGroupStorageHelper) getGenericStorageHelper("selroria.db.GroupDatabaseHelper","com.other.GroupFileHelper");
			mGroupStorageHelper.init();

			mHsStorageHelper = (IHsStorageHelper) getGenericStorageHelper("selroria.db.HsDatabaseHelper","com.other.HsFileHelper");
			mHsStorageHelper.init();

			mMailRuleStorageHelper = (IMailRuleStorageHelper) getGenericStorageHelper("selroria.db.MailRuleDatabaseHelper","com.other.MailRuleFileHelper");
			mMailRuleStorageHelper.init();

			mRetStorageHelper = (IRetStorageHelper) getGenericStorageHelper("selroria.db.RetDatabaseHelper","com.other.RetFileHelper");
			mRetStorageHelper.init();

			mEventStorageHelper = (IEventStorageHelper) getGenericStorageHelper("selroria.db.EventDatabaseHelper","com.other.EventFileHelper");
			mEventStorageHelper.init();

			mRepStorageHelper = (IRepStorageHelper) getGenericStorageHelper("selroria.db.RepDatabaseHelper","com.other.RepFileHelper");
			mRepStorageHelper.init();

			mChartStorageHelper = (IChartStorageHelper) getGenericStorageHelper("selroria.db.ChartDatabaseHelper","com.other.ChartFileHelper");
			mChartStorageHelper.init();

			mUserStorageHelper = (IUserStorageHelper) getGenericStorageHelper("selroria.db.UserDatabaseHelper","com.other.UserFileHelper");
			mUserStorageHelper.init();

			mWfStorageHelper = (IWfStorageHelper) getGenericStorageHelper("selroria.db.WfDatabaseHelper","com.other.WfFileHelper");
			mWfStorageHelper.init();

			mColorCodeStorageHelper = (IColorCodeStorageHelper) getGenericStorageHelper("selroria.db.ColorCodeDatabaseHelper","com.other.ColorCodeFileHelper");
			mColorCodeStorageHelper.init();
		}
		catch (Exception exp)
		{
			ExceptionHandler.handleException(exp);
		}
		//
		//  Initialize the user tags table
		//

		ContextManager.getConfigInfo(mContextId).initializeUserTagsHash();


		//
		//  Optionally check the required fields of every bug
		//

		if (globals.get("merckFieldCheck")!=null)
		{
			Enumeration e = getBugList().elements();
			while(e.hasMoreElements())
			{
				BugStruct b = (BugStruct)e.nextElement();
				MerckSeronoReport.checkRequiredFields(b);
			}
		}
	}

	/**
	 * Returns a helper by calling the static getInstance(BugManager) of a class. The database
	 * class, loaded from the zip, is used when the override is TRUE, or when there is no override
	 * and context 0 has EnableDB; any failure is logged and the file class is tried. Returns null
	 * if the file class also fails.
	 */
	public Object getGenericStorageHelper(String databaseClassName,String fileClassName)
	{
		Properties globals = ContextManager.getGlobalProperties(0);
		if (((globals!=null && globals.getProperty("EnableDB")!=null) && (mTempEnableDb==null)) || (mTempEnableDb!=null && mTempEnableDb.equals(Boolean.TRUE)))
		{
			try
			{
				//  Bring in the DatabaseHelper instance and use it
				Class databaseHelper = ZipReader.getInstance().loadClass(databaseClassName);
				return databaseHelper.getDeclaredMethod("getInstance", new Class[] { Class.forName("com.other.BugManager") }).invoke(null,new Object[] {this});
			}
			catch (ClassFormatError cfe)
			{
				ExceptionHandler.handleException(cfe);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		try
		{
			//  Bring in the FileHelper instance and use it
			Class fileHelper = Class.forName(fileClassName);
			return fileHelper.getDeclaredMethod("getInstance", new Class[] { Class.forName("com.other.BugManager") }).invoke(null,new Object[] {this});
		}
		catch (Exception exp)
		{
			ExceptionHandler.handleException(exp);
		}

		return null;
	}

	/**
	 * Previews the next id without using it up: a project with mUniqueId has its own sequence, and
	 * every other bug uses the shared one.
	 */
	public synchronized long nextBugId(BugStruct b) throws java.io.IOException
	{
		long out=0;

		Project p = getProject(b.mProject);

		//  Project with its own id sequence
		if (p!=null && p.mUniqueId)
		{
			out = p.getNextIdNoIncrement();
		}
		//  Get the ID of the default bug
		else
		{
			out = getBugIdNoIncrement();
		}

		return out;
	}

	public synchronized void setBugId(long id) throws java.io.IOException
	{
		mBugStorageHelper.setBugId(id);
	}

	/**
	 * Takes the next free id and writes it back through setBugId.
	 */
	public synchronized long getBugId() throws java.io.IOException
	{
		long id = getBugIdNoIncrement();
		setBugId(id);
		return id;
	}

	/**
	 * Starts from the helper's counter and skips ids already cached; counter 42 with bugs 42 and
	 * 43 cached gives 44. Bugs absent from the cache are not checked.
	 */
	public synchronized long getBugIdNoIncrement() throws java.io.IOException
	{
		long id = mBugStorageHelper.getBugIdNoIncrement();
		while(getBugList().get(new Long(id))!=null)
		{
			id++;
		}
		return id;
	}

	public synchronized void setUserId(long id) throws java.io.IOException
	{
		mUserStorageHelper.setUserId(id);
	}

	/**
	 * Takes the next free uid and writes it back to the user helper.
	 */
	public synchronized long getUserId() throws java.io.IOException
	{
		long uid = getUserIdNoIncrement();
		mUserStorageHelper.setUserId(uid);
		return uid;
	}

	/**
	 * Same scheme for user ids, checked against uids in the profile table; the long is cast to int
	 * for the comparison.
	 */
	public synchronized long getUserIdNoIncrement() throws java.io.IOException
	{
		long uid = mUserStorageHelper.getUserIdNoIncrement();
		while(getUserProfileWithUid((int)uid)!=null)
		{
			uid++;
		}
		return uid;
	}

	public synchronized void setGenericId(String file,long newId) throws java.io.IOException
	{
		mBugStorageHelper.setGenericId(file,newId);
	}

	/**
	 * Unlike bug and user ids, the generic id is not checked against existing objects.
	 */
	public synchronized long getGenericId(String file) throws java.io.IOException
	{
		long id = getGenericIdNoIncrement(file);
		mBugStorageHelper.setGenericId(file,id);
		return id;
	}

	public synchronized long getGenericIdNoIncrement(String file) throws java.io.IOException
	{
		return mBugStorageHelper.getGenericIdNoIncrement(file);
	}

	/**
	 * With overwrite the stored fieldorder entry is deleted first; a failure there is logged and
	 * the default is still written.
	 */
	public void addFieldOrderDefault(boolean overwrite)
	{
		if (overwrite)
		{
			try
			{
				ConfigInfo.getInstance(mContextId).mCfgStorageHelper.deleteCfg("fieldorder");
			}
			catch (Exception exp){ ExceptionHandler.handleException(exp); }
		}

		addFieldOrderDefault();
	}

	/**
	 * Writes the default edit-form layout: four titled sections, a blank marker, the system
	 * fields, custom fields keyed as 100 plus their id (field 3 becomes "103"), then descriptions,
	 * child bugs, attachments and project management fields, saved as ConfigInfo.FIELDORDER.
	 */
	public void addFieldOrderDefault()
	{
		DropdownHashtable fieldOrder = new DropdownHashtable();
		fieldOrder.setSortOrder(DropdownHashtable.LOAD);

		fieldOrder.put("NUMSECTIONS", "4");
		fieldOrder.put("NUMBLANKS", "1");

		fieldOrder.put("SECTION1", "<SUB sInfoTitle>");

		fieldOrder.put(""+MainMenu.ID,"");
		fieldOrder.put(""+MainMenu.ELAPSEDTIME,"");

		fieldOrder.put("BLANK1", "<SUB sBlankField>");

		fieldOrder.put(""+MainMenu.RANK,"");
		fieldOrder.put(""+MainMenu.ENTEREDBY,"");
		fieldOrder.put(""+MainMenu.ENTEREDDATE,"");
		fieldOrder.put(""+MainMenu.LASTMODIFIEDBY,"");
		fieldOrder.put(""+MainMenu.DATELASTMODIFIED,"");


		fieldOrder.put("SECTION2", "<SUB sDetailsTitle>");

		fieldOrder.put(""+MainMenu.SUBJECT,"");
		fieldOrder.put(""+MainMenu.ASSIGNEDTO,"");
		fieldOrder.put(""+MainMenu.PROJECT,"");
		fieldOrder.put(""+MainMenu.STATUS,"");
		fieldOrder.put(""+MainMenu.PRIORITY,"");
		fieldOrder.put(""+MainMenu.ENVIRONMENT,"");
		fieldOrder.put(""+MainMenu.VERSION,"");
		fieldOrder.put(""+MainMenu.AREA,"");


		//  Add the custom fields to the field order

		String s = null;
		UserField tempField = null;

		Hashtable confFields = ConfigInfo.getInstance(mContextId).getHashtable(ConfigInfo.FIELDS);
		Hashtable allFields = getFieldTable();

		//  Check there are any custom fields
		if (confFields!=null &&
			allFields!=null)
		{
			// Custom fields follow the configured FIELDS table when both tables exist, in that
			// table's enumeration order; otherwise the active user fields are added from last to
			// first.
			Enumeration enumList = confFields.keys();
			while (enumList.hasMoreElements())
			{
				s = (String)enumList.nextElement();
				tempField = (UserField)allFields.get(s);
				if (tempField!=null)
				{
					fieldOrder.put(""+(tempField.mId+100), "");
				}
			}
		}
		else
		{
			Vector values = UserField.getActiveUserFields(mContextId);
			for (int i=values.size()-1; i>=0; i--)
			{
				tempField = (UserField)values.elementAt(i);
				if (tempField!=null)
				{
					fieldOrder.put(""+(tempField.mId + 100), "");
				}
			}
		}


		fieldOrder.put("CUSTOM", "<SUB sCustomFieldMarker>");

		fieldOrder.put(""+MainMenu.FIRSTDESCRIPTION, "");
		fieldOrder.put(""+MainMenu.LASTDESCRIPTION, "");
		fieldOrder.put(""+MainMenu.DESCRIPTION, "");

		fieldOrder.put(""+MainMenu.NOTIFYLIST, "");
		fieldOrder.put("CB", "<SUB sChildBugs>");

		fieldOrder.put("SECTION3", "<SUB sAttachments>");
		fieldOrder.put(""+MainMenu.ATTACHMENTS, "");

		fieldOrder.put("SECTION4", "<SUB sProjMgmtTitle>");

		fieldOrder.put(""+MainMenu.REQUESTEDDUEDATE, "");
		fieldOrder.put(""+MainMenu.ESTIMATEDHOURS, "");
		fieldOrder.put(""+MainMenu.ACTUALCOMPLETIONDATE, "");
		fieldOrder.put(""+MainMenu.ACTUALHOURS, "");
		fieldOrder.put(""+MainMenu.PERCENTCOMPLETE, "");
		fieldOrder.put(""+MainMenu.PARENT, "");
		try
		{
			ConfigInfo.getInstance(mContextId).updateHashtable(ConfigInfo.FIELDORDER,fieldOrder);
		}
		catch (Exception exp){ ExceptionHandler.handleException(exp); }
	}

	public void addAdditionalCSSDefaults(boolean overwrite)
	{
		AdminCSS.addCssDefault("<SUB sAdditionalCSSDefault>",new Hashtable(),overwrite,mContextId);
	}

	/**
	 * A default order is written only when fieldorder.cfg is missing from the context's folder
	 * and the stored order is empty.
	 */
	public void checkForFieldOrderDefault()
	{
		try
		{
			File f = new File(mBugDir,"fieldorder.cfg");
			if (!f.exists())
			{
				//  Actually, lets test the fieldorder hashtable
				Hashtable order = ConfigInfo.getInstance(mContextId).getHashtable(ConfigInfo.FIELDORDER);
				if (order==null || order.isEmpty())
				{
					addFieldOrderDefault();
				}
			}
		}
		catch (Exception e) {ExceptionHandler.handleException(e);}
	}

	/**
	 * Seeds the mail-rule counter file in the context's folder, and only when the file is absent.
	 * It writes one more than the highest rule id, with a minimum of 1. For example, rules 3 and 7
	 * give 8, and no rules give 1.
	 */
	public void ensureMRuleCount()
	{
		try
		{
			File f = new File(mBugDir,MAILRULE_FILE);
			if (!f.exists())
			{
				Enumeration enumList = mailRules.elements();
				int max = 1;

				while (enumList.hasMoreElements())
				{
					MailRule rule = (MailRule)enumList.nextElement();

					if (rule.mId>=max)
					{
						max=rule.mId+1;
					}
				}

				BufferedWriter out = new BufferedWriter(new FileWriter(f));
				out.write(""+max);
				out.close();
			}
		}
		catch (Exception e) {ExceptionHandler.handleException(e);}
	}

	public void backupAll (String password, Request req) throws Exception
	{
	mBugStorageHelper.backupAll(password,req);
	}

		public void backupData(String path, Request req) throws Exception
	{
		mBugStorageHelper.backupData(path, req);
	}



	/**
	 * Copies fromDir into toFolder under the same relative path; toFolder bk and fromDir
	 * data/Attachment give bk/data/Attachment. Subfolders recurse with the same toFolder so their
	 * full path is kept, and nothing is copied if the target cannot be made a folder.
	 */
	public void backupDir(File toFolder, File fromDir) throws Exception
	{
		File tempDir = new File(toFolder.toString(),fromDir.toString());
		tempDir.mkdirs();

		if (tempDir.isDirectory())
		{
			String files[] = fromDir.list();
			if (files != null)
			{

				String fromDirName = fromDir.toString();
				for (int i=0; i<files.length; i++)
				{
					File temp = new File(fromDirName,files[i]);

					if (temp.isDirectory())
					{
						backupDir(toFolder,temp);
					}
					else
					{
						backupFile(tempDir,temp);
					}
				}
			}
		}
	}


	/**
	 * Copies every plain file of the bug folder, except names listed in skip, into toDir, or into
	 * toDir/<bug folder> when the bug folder is not ".". Then the attachment folder tree under the
	 * bug folder is mirrored with backupDir, and server.cfg from the working folder is added when
	 * the bug folder is not ".".
	 */
	public void backup(String toDir,Vector skip) throws Exception
	{
		File tempDir = new File(toDir);
		// mkdir makes only the last level, so the parent of toDir must already exist.
		tempDir.mkdir();

		File oldDir = new File(mBugDir);

		if (!mBugDir.equals("."))
		{
			tempDir = new File(tempDir,mBugDir);
			tempDir.mkdirs();
		}

		String files[] = oldDir.list();
		// An unreadable bug folder is reported and thrown before anything is copied.
		if (files==null)
		{
			System.err.println("ERROR: mBugDir is unavailable ??");
			throw new Exception("ERROR: mBugDir is unavailable ??");
		}

		for (int i=0; i<files.length; i++)
		{
			File temp = new File(mBugDir,files[i]);
			if (!temp.isFile() || skip.contains(files[i]))
			{
				continue;
			}

			backupFile(tempDir,temp);
		}

		//
		//BACKUP ATTACHMENT FOLDER STRUCTURES!
		//

		String folderDir = getAttachmentFolderDirectory();
		if (folderDir!=null && folderDir.length()>0)
		{
			File folders = new File(mBugDir,folderDir);
			if (folders.isDirectory())
			{
				backupDir(new File(toDir),folders);
			}
		}

		//
		//Back up the server's configuration file
		//

		if (!mBugDir.equals("."))
		{
			File serverConf = new File("server.cfg");
			if (serverConf.isFile())
			{
				backupFile(tempDir,serverConf);
			}
		}
	}

	/**
	 * Copies byte by byte into a file of the same name in newDir, replacing any existing file. The
	 * buffered output is closed inside the try, and the finally block closes the streams even when
	 * the copy fails.
	 */
	public void backupFile(File newDir, File oldFile) throws Exception
	{
		if (!mBugDir.equals("."))
		{
		}

		File newFile = new File(newDir,oldFile.getName());

		FileInputStream fileIn = new FileInputStream(oldFile);
		InputStream in=new BufferedInputStream(fileIn);

		FileOutputStream fileOut = null;
		try
		{
			fileOut = new FileOutputStream(newFile);
			BufferedOutputStream out=new BufferedOutputStream(fileOut);
			int i;

			while ((i=in.read())!=-1)
			{
				out.write(i);
			}

			out.close();
		}
		finally
		{
			in.close();
			if (fileOut != null) fileOut.close();
			fileIn.close();
		}
	}

	/**
	 * With no root, the name is relative to the working folder.
	 */
	public File uniqueDir(String prefix) throws Exception
	{
		return uniqueDir(prefix,"");
	}

	/**
	 * Creates rootDir when missing (one level only) and returns an unused name of the form prefix,
	 * month name, "-", day, "-", four-digit year, followed by -NNN from incrementFilename. A blank
	 * rootDir makes the name relative to the working folder, and the returned File is only named,
	 * not created.
	 */
	public File uniqueDir(String prefix, String rootDir) throws Exception
	{
		Date today = new Date();

		File localFile = new File(rootDir);

		if (rootDir.trim().equals(""))
		{
			rootDir = null;
		}

		//  Create the local directory, if it is not there
		else if(!localFile.exists())
		{
			localFile.mkdir();
		}

		//  Create a new file, the prefix is the context
		return incrementFilename(rootDir,prefix + AdminBackup.monthNames[today.getMonth()] + "-" + today.getDate() + "-" + (today.getYear()+1900),"");
	}



	/**
	 * Tries filePrefix-001 up to filePrefix-999 in order and returns the first that does not
	 * exist; if 001 and 002 exist, 003 is returned. Only the first inner run starts at 1 because k
	 * is reset to 0 afterwards, so 000 is never tried, and when all 999 exist it throws.
	 */
	public static File incrementFilename(String parent,String filePrefix,String fileSuffix) throws Exception
	{
		File testFile;

		int i=0;
		int j=0;
		int k=1;

		while (i<=9)
		{
			while (j<=9)
			{
				while (k<=9)
				{
					testFile = new File(parent,filePrefix+"-"+i+j+k+fileSuffix);
					if (testFile.exists())
					{
						k++;
						continue;
					}
					return testFile;
				}
				k=0;
				j++;
			}
			k=0;
			j=0;
			i++;
		}
		throw new Exception("Could not create file: " + filePrefix + fileSuffix);
	}

	/**
	 * Returns null when the helper fails, after logging the error.
	 */
	public Vector getArchivedBugs()
	{
		Vector out = null;

		try
		{
			out = mBugStorageHelper.getArchivedBugs();
		}
		catch (Exception e) {ExceptionHandler.handleException(e);}

		return out;
	}

	/**
	 * Saves first and updates the profile table only if the helper does not throw.
	 */
	public void storeUser(UserProfile up) throws SelroriaDataAccessException
	{
		mUserStorageHelper.storeUser(up);
		addUserProfile(up);
	}

	/**
	 * Only saves; reports and reportsByName are changed through addReport and deleteReport.
	 */
	public void storeRep(ReportStruct rs) throws SelroriaDataAccessException
	{
		mRepStorageHelper.storeRep(rs);
	}

	/**
	 * Saves first and updates the group table only if the helper does not throw.
	 */
	public void storeGroup(Group g) throws SelroriaDataAccessException
	{
		mGroupStorageHelper.storeGroup(g);
		addGroup(g);
	}

	public void storeWf(WorkflowStruct wf) throws SelroriaDataAccessException
	{
		mWfStorageHelper.storeWf(wf);
	}

	public WorkflowStruct loadWf(long id) throws SelroriaDataAccessException
	{
		return mWfStorageHelper.loadWf(id);
	}

	public void storeColorCode(ColorCodeStruct cc) throws SelroriaDataAccessException
	{
		mColorCodeStorageHelper.storeColorCode(cc);
	}

	public void storeChart(ChartStruct cs) throws SelroriaDataAccessException
	{
		mChartStorageHelper.storeChart(cs);
	}

	public void deleteEvent(long id) throws Exception
	{
		mEventStorageHelper.delete(id);
	}

	/**
	 * Calls catchUp with the current time before saving, then caches the event and queues it in
	 * the context's EventQueue.
	 */
	public void storeEvent(EventStruct e) throws SelroriaDataAccessException
	{
		e.catchUp(new Date());
		mEventStorageHelper.storeEvent(e);
		addEvent(e);

		EventQueue eventQueue = EventQueue.getInstance(mContextId);
		eventQueue.addEvent(e);
	}

	public void storeHs(HierarchyStruct hs) throws SelroriaDataAccessException
	{
		mHsStorageHelper.storeHs(hs);
		addHierarchyStruct(hs);
	}

	public void storeFlt(FilterStruct fs) throws SelroriaDataAccessException
	{
		mFltStorageHelper.storeFlt(fs);
	}

	/**
	 * Saves first and updates the mail-rule table only if the helper does not throw.
	 */
	public void storeMailRule(MailRule rule) throws SelroriaDataAccessException
	{
		mMailRuleStorageHelper.storeMailRule(rule);
		addMailRule(rule);
	}

	public void storeRet(ReturnMessage rm) throws SelroriaDataAccessException
	{
		mRetStorageHelper.storeRet(rm);
		addReturnMessage(rm);
	}

}
