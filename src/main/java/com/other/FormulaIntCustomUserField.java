/*
 * Shows the same formula value as its parent, trimmed toward a whole number. The list column drops
 * a trailing ".0" from every value, so 12.0 becomes "12" while 12.5 stays. The form view trims
 * only for a field named exactly "# QA Fail". Sorting and filtering are inherited unchanged.
 */
package com.other;

public class FormulaIntCustomUserField extends  FormulaCustomUserField 
{
    public FormulaIntCustomUserField(UserField uf) 
    {
	super(uf);
    }

  // various columns
  public String customColumnValue(Request request, Object db, int col, BugStruct b) 
  { 
      String value = "";

      Double d = evaluateFormula(b);
      if(d != null)
      {
	  value += d.doubleValue();
      }
      // Only a literal ".0" ending is cut, so "1.0E10" is left as it is.
      return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
  }  

  public void customFormatting(Request request, BugStruct bug, boolean readOnly, boolean newmode, boolean errors, Object data, int cno, String loginName, UserProfile up, String groupname, WorkflowStruct ws, StringBuffer html1, StringBuffer html2)
  {
      Double dd = (bug!=null)? evaluateFormula(bug) : null;	

      String str = dd == null ? "" : ""+dd.doubleValue();
      if(userField.mName.equals("# QA Fail"))
	  str = str.endsWith(".0") ? str.substring(0, str.length() - 2) : str;

      html1.append("<td class=label>"+userField.mName+"</td><td colspan=1 class=in><DIV class=in>"+str+"</DIV></td>");
  }

}
