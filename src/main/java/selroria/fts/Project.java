/*
 * Holds a project's name, creator, last-modification info, child module ids, update history and
 * custom field values keyed by Integer id. As a TestSpecObject it answers generic calls: it
 * reports type "project", has no parent (getParentId gives -1, setParentId ignores its argument)
 * and accepts only module children. Module ids are kept as decimal strings, so module 7 is stored
 * as "7", and both add paths skip duplicates. clone copies the three collections, so a copy can
 * gain or lose children without touching the original.
 */
package selroria.fts;

import com.other.BugStruct;
import com.other.ModifyBug;
import com.other.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
  * Project - Project data.
  */

public class Project implements TestSpecObject, Cloneable
{
    // Public properties
    public int mId = -1;
    public int mContextId = -1;
    public String mProjectName;
    public String mCreatedBy;
    public String mLastModifiedBy;

    public Date mCreateDate = null;
    public Date mLastModifiedDate = null;

    // Public vectors
    public Vector mModules;
	public Vector mHistory = new Vector();
	public Hashtable mUserFields = new Hashtable();

    public Project()
    {
        mModules = new Vector();
    }

    /**
     * The id is turned into a string so contains and removeElement compare by String equality with
     * the stored entries.
     */
    public void addModule(Module mod)
    {
        String str = "" + mod.mId;
        if (!mModules.contains(str))
            mModules.addElement(str);
    }

    public void removeModule(int id)
    {
        String str = "" + id;
        mModules.removeElement(str);
    }

    /**
     * Returns the live vector, so changes made by a caller change this project's child list.
     */
    public Vector getModules()
    {
        return mModules;
    }

    // Update - apply values from one Project object to another.
    public void update(Request req, Project p)
    {
        mProjectName = p.mProjectName;
        mLastModifiedBy = p.mCreatedBy;
        mLastModifiedDate = p.mCreateDate;
        if (mCreateDate == null)
        {
            mCreateDate = p.mCreateDate;
            mCreatedBy = p.mCreatedBy;
        }

        // Updates to custom fields
        CustomField.updateCustomFields(req, mUserFields, p.mUserFields);

        // Do this last after all properties have been saved.
        mHistory.addElement(p);
		return;
    }

    public String toString()
    {
        return "<SUB sFTSProject>: " + mProjectName;
    }

    public Object getCustomField(CustomField cf)
    {
        if (mUserFields == null)
            return null;
		// Values are keyed by Integer, so a CustomField with mId 5 is found under Integer 5.
		return mUserFields.get(new Integer(cf.mId));
    }

    public Object getCustomField(int i)
    {
        if (mUserFields == null)
            return null;
		return mUserFields.get(new Integer(i));
    }

    public void setCustomField(CustomField cf, String value)
    {
        BugStruct.setUserField(mUserFields, cf, value);
    }

    public Vector getHistory()
    {
        return mHistory;
    }

    public Hashtable getCustomFields()
    {
        return mUserFields;
    }

    /**
     * Returns the creation date, and getModifiedBy returns the creator, not the last-modified
     * fields.
     */
    public Date getModified()
    {
        return mCreateDate;
    }

    public String getModifiedBy()
    {
        return mCreatedBy;
    }

    /**
     * Maps ProjectList column constants to values; ENTEREDDATE is formatted with the input date
     * format, and any other key yields null.
     */
    public String getDefaultField(Integer i)
    {
        if (ProjectList.PROJECTNAME.equals(i)) 
            return mProjectName;
        else if (ProjectList.ENTEREDBY.equals(i)) 
            return mCreatedBy;
        else if (ProjectList.ENTEREDDATE.equals(i)) 
        {
            SimpleDateFormat sdf = ModifyBug.getDateFormatInput(null);
            return sdf.format(mCreateDate);
        }
        return null;
    }

    // Type - return "project" or "module" or "testcase" depending on type.
    public String getType()
    {
        return "project";
    }

    public int getId()
    {
        return mId;
    }

    public void detachChild(String id, String type) 
    {
        mModules.removeElement(id);
    }

    public void addChild(String id, String type)
    {
        if (!mModules.contains(id))
            mModules.addElement(id);
    }

    public void setParentId(int id)
    {
        return;
    }

    public int getParentId()
    {
        return -1;
    }

    /**
     * The cast keeps only the low 32 bits of a long id.
     */
    public void setId(long id)
    {
        mId = (int)id;
    }

    // Type can be "module" or "testcase"
    public Vector getChildIds(String type)
    {
        if (type.equals("module"))
            return mModules;
        else
            return null;
    }

    public TestSpecObject getCopy() throws Exception
    {
        return (TestSpecObject)clone();
    }

    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies the fields; the vectors and table are then cloned so the copy has its
        // own containers, while the elements in them stay shared.
        Project p = (Project)super.clone();
        if (mModules != null)
            p.mModules = (Vector)mModules.clone(); 
        if (mHistory != null)
            p.mHistory = (Vector)mHistory.clone();
        if (mUserFields != null)
            p.mUserFields = (Hashtable)mUserFields.clone();
        return p;
    }

    /**
     * A new vector is assigned rather than clearing the old one, so vectors handed out earlier by
     * getModules keep their contents.
     */
    public void clearChildren()
    {
        mModules = new Vector();
    }
}
