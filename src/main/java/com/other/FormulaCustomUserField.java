/*
 * Exposes a numeric user field whose value is computed rather than stored: an OGNL expression from
 * the field definition is run against each issue by evaluateFormula, and sorting, filtering, list
 * columns and the issue form all take their value from that one method. Filter state uses the
 * single "Amount" key that setupTitles registers. As a result, the filter form, the restore of
 * saved values and the default operators all build request names as "mCustomUF" + field id +
 * "_Amount". An issue whose formula yields no number shows blank, passes the filter and sorts
 * before issues that have a number.
 */
package com.other;

import java.util.Hashtable;

import ognl.Ognl;

public class FormulaCustomUserField extends CustomUserField 
{
  /**
   * Both keys are 1; they index the inherited title and filter-name tables that setupTitles fills.
   */
  static public Integer titleKey = new Integer(1);
  static public Integer filterNameKey = new Integer(1);

  public void setupTitles()
  {
    mTitles.put(titleKey,"Amount");
    mFilterName.put(filterNameKey,"Amount");
  }

  /**
   * Definition of the field; it supplies the formula, the id used in request names and the display
   * name.
   */
  UserField userField;

  public FormulaCustomUserField(UserField uf) 
  {
    super(uf,"Formula");
    userField = uf;
  }

  public String customQuickFormat(Request request, Object db, UserProfile up)
  {
    return customQuickFormat(mTitles,request,db,up);
  }

  // execute the formula on a real bug to get a value
  public Double evaluateFormula(BugStruct b) 
  {
    Object value = null;

    // The OGNL result is parsed from its string form, so any numeric value or numeric string
    // yields a Double; a null result, a non-numeric value or an evaluation error goes to
    // ExceptionHandler and the method returns null.
    try  { 
	value = Ognl.getValue(userField.mCustomClassFormula,b); 
	return new Double(value.toString());
    }
    catch (Exception e) { ExceptionHandler.handleException(e); }

    return null;
  }

  // sort
  public int customCompare(BugStruct a, BugStruct b, double col) 
  { 
    int ret = 0;
    try
    {
      // An issue whose formula has no value sorts first.
      Double da = evaluateFormula(a), db = evaluateFormula(b);
      // For values 3.0 and null the result is 1, for null and null it is 0, and for 2.0 and 5.0 it
      // is -1 via Double.compareTo.
      ret = da == null ? (db == null ? 0 : -1) : db == null ? 1 : da.compareTo(db);
    }
    catch(NumberFormatException nfe){}

    return ret; 
  }
  
  // filter
  public boolean customBugPass(Request request, Object db, FilterStruct filter, BugStruct b)
  { 
      // Saved filter entries for this field sit under id + "_CustomUF"; for field id 7 the key is
      // "7_CustomUF".
      Hashtable h = (Hashtable) filter.mUserFields.get(""+userField.mId+"_CustomUF");
      String search = null;

      // don't filter on <null> (ie the no filter selection)
      Double dd = evaluateFormula(b);
      if(dd != null)
      {
	  search = dd.toString();
	  // The value is checked against the stored "Amount" entries by the inherited checkComplexNum;
	  // only a failed check rejects the issue.
	  if(!checkComplexNum(h,(String)mFilterName.get(filterNameKey), new Double(search)))
	  {
	      return false;
	  }
      }
      return true;
  }

  // various columns
  public String customColumnHeading(int col) 
  { 
    return userField.mName;
  }
  
  public String customColumnValue(Request request, Object db, int col, BugStruct b) 
  { 
      String value = "";

      Double d = evaluateFormula(b);
      if(d != null)
      {
	  // Appending a double gives its decimal form, so 12 shows as "12.0"; a missing value leaves
	  // the cell empty.
	  value += d.doubleValue();
      }
      return value;
  }
  

  // display
  public void customForFilter(Request request, 
			      boolean editmode, boolean newmode, 
			      Object db, int mode, 
			      String errormsg, 
			      UserProfile up, 
			      String groupname,
			      WorkflowStruct ws,
			      StringBuffer html1, 
			      StringBuffer html2)
  { 
    // One table row goes into html1, with its id built from the field id; html2 is left untouched.
    html1.append("<tr id=\"customRow"+userField.mId+".1\">");
    html1.append("<td class=label><!-- options --></td>");
    html1.append("<td class=label>"+userField.mName+":</td>");
    // Operator controls are named "mCustomUF" + id + "_Amount", the same names
    // customSetupFilterValues and customSetUserFieldOps put into request.mCurrent.
    html1.append(UserField.getFilterOps("mCustomUF"+userField.mId+"_"+mFilterName.get(filterNameKey)));
    html1.append("</tr>");
  }

  public void customSetupFilterValues(Request request, FilterStruct filter,UserProfile up)
  { 
      Hashtable h = (Hashtable) filter.mUserFields.get(""+userField.mId+"_CustomUF");

      String nameStart = "mCustomUF"+userField.mId;

      // Nothing is restored unless a first value was saved. For field 7 with "Amount"="5" and
      // "Amount_Op"="2", mCurrent gets "mCustomUF7_Amount"="5" and
      // "mCustomUF7_Amount_Op2"="selected", which marks that option as chosen.
      if(h.get((String)mFilterName.get(filterNameKey)) != null) 
      {
	  request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey),
			       h.get((String)mFilterName.get(filterNameKey)));
	  request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_Op"+
			       h.get((String)mFilterName.get(filterNameKey)+"_Op"),"selected");
      
	  // The And/Or choice and second operand are restored only when a non-empty second value was
	  // saved.
	  if((String) h.get((String)mFilterName.get(filterNameKey)+"_2") != null &&
	     ((String) h.get((String)mFilterName.get(filterNameKey)+"_2")).length()>0) 
	  {
	      request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_AndOr"+
				   h.get((String)mFilterName.get(filterNameKey)+"_AndOr"),
				   "selected");
	      request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_2",
				   h.get((String)mFilterName.get(filterNameKey)+"_2"));
	      request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_2Op"+
				   h.get((String)mFilterName.get(filterNameKey)+"_2Op"),
				   "selected");
	  }
      }
  }


  public void customSetUserFieldOps(Request request, FilterStruct filter)
  { 
    String nameStart = "mCustomUF" + userField.mId;

    // Default selections are operator 3 for both operands and And/Or choice 1, keyed the same way
    // as restored values.
    request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_Op"+
			 3,"selected");
    request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_2Op"+
			 3,"selected");
    request.mCurrent.put(nameStart+"_"+(String)mFilterName.get(filterNameKey)+"_AndOr"+
			 1,"selected");
  }

  public void customFormatting(Request request, BugStruct bug, boolean readOnly, boolean newmode, boolean errors, Object data, int cno, String loginName, UserProfile up, String groupname, WorkflowStruct ws, StringBuffer html1, StringBuffer html2)
  {
      // A null bug shows an empty value instead of evaluating the formula.
      Double dd = (bug!=null)? evaluateFormula(bug) : null;	

      html1.append("<td class=label>"+userField.mName+"</td><td colspan=1 class=in><DIV class=in>"+(dd == null ? "" : ""+dd.doubleValue())+"</DIV></td>");
  }

}
