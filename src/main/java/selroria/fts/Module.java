/*
 * Represents a module node in the test specification tree: metadata, custom field values, an edit
 * history, and the ids of its child modules and test cases. Child ids are kept as Strings in
 * Vectors, so lookups, duplicate checks and removals all compare string forms. update folds an
 * edit snapshot into this object and appends that snapshot to the history. clone gives the copy
 * its own child lists, history and custom field table.
 */
package selroria.fts;

import com.other.BugStruct;
import com.other.ModifyBug;
import com.other.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class Module implements Cloneable, TestSpecObject 
{
	/** module id **/
	public int mId = -1;

	/**
	 * Picks the TestCaseManager instance that toString uses to look up the public id.
	 */
	public int mContextId = 0;

	/** short description */
	public String mShortDesc;

	/** test cases/test suites within this module **/
	public Vector mSubTestCases = new Vector();

	/** sub modules within this module **/
	public Vector mModules = new Vector();

	/** who created, etc. **/
	public String mCreatedBy;
	public String mLastModifiedBy;

	/** date created **/
	public Date mCreateDate = null;
	public Date mLastModifiedDate = null;

	/** project in which this belongs to **/
	public int mProjectId;

	/** history **/
	public Vector mHistory = new Vector();

	/**
	 * Keyed by Integer custom field id, as getCustomField shows.
	 */
	public Hashtable mUserFields = new Hashtable();

	/** add a sub-module to this module **/
	public void addModule(Module mod)
	{
		// The id is stored in its string form, and an id already present is not added again.
		String str = ""+mod.mId;
		if(!mModules.contains(str))
			mModules.addElement(str);
	}

	/**
	 * remove a module
	 */
	public void removeModule(int id)
	{
		String str = ""+id;
		// removeElement drops only the first matching string.
		mModules.removeElement(str);
	}

	public Vector getModules()
	{
		return mModules;
	}

	public Vector getTestCases()
	{
		return mSubTestCases;
	}

	/** add a test case to this module **/
	public void addTestCase(TestCase tc)
	{
		String str = ""+tc.mId;
		if(!mSubTestCases.contains(str))
			mSubTestCases.addElement(str);
	}

	/**
	 * mod is a snapshot holding the new values. Its creator and creation date become this module's
	 * last-modified values, and creation details are filled in only while mCreateDate is still
	 * null. The snapshot itself is added to mHistory.
	 */
	public void update(Request req, Module mod)
	{
		mShortDesc = mod.mShortDesc;

		mLastModifiedBy = mod.mCreatedBy;
		mLastModifiedDate = mod.mCreateDate;

		if(mCreateDate == null)
		{
			// object wasnt created yet, so set created date and by
			mCreateDate = mod.mCreateDate;
			mCreatedBy = mod.mCreatedBy;
		}

		CustomField.updateCustomFields(req, mUserFields, mod.mUserFields);

		// record the update in the history
		mHistory.addElement(mod);
	}


	/** remove a test case **/
	public void removeTestCase(int id)
	{
		String compareId = ""+id;

		// Equivalent to removeElement on the string id. Every element must be a String, or the
		// cast throws a ClassCastException.
		for(int c=0; c<mSubTestCases.size(); c++)
		{
			String tcid = (String)mSubTestCases.elementAt(c);
			if(tcid.equals(compareId))
			{
				mSubTestCases.removeElementAt(c);
				break;
			}
		}
	}

	public String toString()
	{
		// Shows the public id from the manager, not the raw mId.
		return "<SUB sFTSModule>: "+TestCaseManager.getInstance(mContextId).getPublicId(mId)+"  "+mShortDesc;
	}

//----------------------------------------------------------
// Historical Methods.  Used to display history
//----------------------------------------------------------
  public Object getCustomField(CustomField cf)
        {
                if(mUserFields == null)
                        return null;
                return (mUserFields.get(new Integer(cf.mId)));
        }

    public Object getCustomField(int i)
        {
                if(mUserFields == null)
                        return null;
                return (mUserFields.get(new Integer(i)));
        }

       public void setCustomField(CustomField cf, String value)
	   {
		   BugStruct.setUserField(mUserFields,cf,value);
       }

       public Vector getHistory()
        {
                return (mHistory);
        }

        public Hashtable getCustomFields()
	 {
		 return (mUserFields);
	}

	/**
	 * For a history snapshot, mCreateDate holds the time of that edit (see update), which is why
	 * it is returned as the modified date.
	 */
	public Date getModified()
        {
                return (mCreateDate);
        }

        public String getModifiedBy()
        {
                return (mCreatedBy);
        }

    /**
     * Unknown keys return null. ENTEREDDATE is formatted with the input date format.
     */
    public String getDefaultField(Integer i)
        {
                    if(ProjectList.MODULENAME.equals   (i)) return(mShortDesc);
                    else if(ProjectList.ENTEREDBY.equals (i)) return (mCreatedBy);
	   	    else if(ProjectList.ENTEREDDATE.equals(i)) {
			    SimpleDateFormat sdf=ModifyBug.getDateFormatInput(null);
			    return(sdf.format(mCreateDate));
		    }
                    else return (null);

        }

    public String getType() { return("module"); }

    public int getId() { return(mId); }

	/**
	 * Any type other than "module" is treated as a test case, and only the first matching id
	 * string is removed.
	 */
	public void detachChild(String id, String type) {
		 {
			if (type.equals("module")) mModules.removeElement(id);
			else mSubTestCases.removeElement(id);
		 }

	}

    /**
     * Mirrors addModule and addTestCase, except that the id arrives already as a string.
     */
    public void addChild(String id, String type) {
        if (type.equals("module")) {
		if (!mModules.contains(id)) mModules.addElement(id); //add if not exists
	}
	else {
		if (!mSubTestCases.contains(id)) mSubTestCases.addElement(id); //add if not exists
	}
    }
    /**
     * The parent is the project, stored in mProjectId.
     */
    public void setParentId(int id) { mProjectId=id; }
    public int getParentId() {return(mProjectId); }

    /**
     * A long id is narrowed to int, so values outside the int range wrap around.
     */
    public void setId(long id) { mId=(int)id; }

    /**
     * Returns the live vectors, not copies, or null for any type other than "module" or
     * "testcase".
     */
    public Vector getChildIds(String type) {
	if (type.equals("module")) return(mModules);
	else if (type.equals("testcase")) return (mSubTestCases);
	else return(null);
    }

	public TestSpecObject getCopy() throws Exception {
		return ((TestSpecObject)clone() );
	}


        /**
         * Vector and Hashtable clones are shallow. The copy can add or remove children on its own,
         * but the element objects themselves are shared.
         */
        public Object clone() throws CloneNotSupportedException
        {
                Module m = (Module) super.clone();
                // allocate all new objects
                if (mModules!=null) m.mModules = (Vector)mModules.clone();
                if (mSubTestCases!=null) m.mSubTestCases = (Vector)mSubTestCases.clone();
		if (mHistory!=null) m.mHistory = (Vector)mHistory.clone();
                if (mUserFields!=null)  m.mUserFields = (Hashtable)mUserFields.clone();
                return(m);
        }

    /**
     * Replaces the lists instead of clearing them, so vectors handed out earlier by getModules or
     * getChildIds keep their old contents.
     */
    public void clearChildren() {
	mModules=new Vector();
	mSubTestCases=new Vector();
    }

}
