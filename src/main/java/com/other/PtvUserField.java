/*
 * A custom user field whose value is computed by evaluating the field's mCustomClassFormula as an
 * OGNL expression against a bug. formatFormulaValue does that evaluation, and every display, sort
 * and filter method works from its string result. Form cells and columns show it HTML-escaped, and
 * customCompare orders bugs by it. customBugPass keeps a bug only if its value contains the
 * pattern typed into the filter input that customForFilter renders. setupTitles registers "ptv" as
 * the single title and filter name.
 */
package com.other;

import java.util.Hashtable;

import ognl.Ognl;

/**
 * various non-abstract methods for handling an PTV
 */

public class PtvUserField extends CustomUserField {

  /**
   * Both keys are the Integer 1; they index separate tables, mTitles and mFilterName.
   */
  public static Integer titleKey = new Integer(1);
  public static Integer filterKey = new Integer(1);
  
  public void setupTitles() {  	
    mTitles.put(titleKey, "ptv");
    mFilterName.put(filterKey,"ptv");
  }
  UserField userField = null;
  
  public PtvUserField(UserField userField1) {
    super(userField1, "PTV");
    userField = userField1;
  }

  public String customQuickFormat(Request aRequest, Object aUserValue, UserProfile aUserProfile) {
    return customQuickFormat(mTitles, aRequest, aUserValue, aUserProfile);
  }

  public String formatFormulaValue(Request aRequest, BugStruct aBug) {
  	String result = "";
  	Object ognlResult = null;
    try {
      ognlResult = Ognl.getValue(userField.mCustomClassFormula, aBug);
      // A null OGNL result makes toString throw, so it is handled like any other evaluation error
      // and gives "".
      result = ognlResult.toString();
    }
    catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      result = "";
    }
  	return result;
  }

  public int customCompare(BugStruct aBugStruct, BugStruct aBugStruct2, double aColumn) {
    try {
    	String formulaValue1 = formatFormulaValue(null, aBugStruct);
      String formulaValue2 = formatFormulaValue(null, aBugStruct2);
      // Values are compared as strings, so "10" sorts before "9".
      return formulaValue1.compareTo(formulaValue2);
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  public boolean customBugPass(Request aRequest, Object aObj, FilterStruct aFilterStruct, BugStruct aBug) {
  	// The field's saved filter values are kept in a table under "<field id>_CustomUF", with the
  	// pattern inside it under "ptv".
  	Hashtable userFields = (Hashtable)aFilterStruct.mUserFields.get( userField.mId + "_CustomUF");
    String formattedValue = formatFormulaValue(aRequest, aBug);
    String pattern = (String)userFields.get((String)mFilterName.get(filterKey));
    // A bug passes when its value contains the pattern; for example, pattern "abc" passes the
    // value "xabcx". An empty pattern passes every bug, since every string contains "".
    if ( formattedValue != null
            && !formattedValue.contains(pattern)
    ) {
    	return false;
    }
    return true;
  }

  public String customColumnHeading(int aPosition) {
    return userField.mName;
  }

  public String customColumnValue(Request aRequest, Object aObj, int aPosition, BugStruct aBugStruct) {
    String formulaValue = formatFormulaValue(aRequest, aBugStruct);
    // The formula result is escaped before it is placed into the HTML cell.
    return escapeHtml(formulaValue);
  }

  public void customForFilter(Request aRequest, boolean aDisplay, boolean aModify, Object aObj, int aPosition, String aFilterName, UserProfile aUserProfile, String aSelectForm, WorkflowStruct aWorkflowStruct, StringBuffer aBuffer, StringBuffer aStringBuffer1) {
    aBuffer.append("<tr id=\"customRow" + userField.mId + ".1\">");
    aBuffer.append("<td class=label>" + userField.mName + ":</td>");
    // The input name "mCustomUF<id>_ptv" must match the filter key read in customBugPass. aObj is
    // the saved filter by column number (CustomUserField.customFilterRows), or null.
    aBuffer.append("<td class=input valign=top>" + 
      "<input name=\"mCustomUF" + userField.mId + "_" + (String)mFilterName.get(filterKey) + "\" value=\"" + escapeHtml(aObj == null ? null : (String)((Hashtable)aObj).get("" + filterKey)) + "\">" +
      "</td>"
    );
    aBuffer.append("</tr>");
  }

  public void customFormatting(Request aRequest, BugStruct aBug, boolean aDisplay, boolean aModify, boolean aEntryBug, Object aObj, int aPosition, String aFormName, UserProfile aUserProfile, String aSubmit, WorkflowStruct aWorkflowStruct, StringBuffer aBuffer, StringBuffer aAddResult) {
  	String result = "";
    // Without a bug, the cell is written with an empty value.
    if ( aBug!=null ) {
    	result = formatFormulaValue(aRequest, aBug);
    }
    aBuffer.append(
      "<td class=label>" + userField.mName + "</td>" +
      "<td colspan=1 class=in><DIV class=in>" + escapeHtml(result) + "</DIV></td>"
    );
      	
  }

  /**
   * Null gives "". Otherwise the five HTML-significant characters are escaped, for example "a<b"
   * becomes "a&lt;b".
   */
  private static String escapeHtml(String aText) {
    if (aText == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(aText.length());
    for (int i = 0; i < aText.length(); i++) {
      char c = aText.charAt(i);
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

  
}
