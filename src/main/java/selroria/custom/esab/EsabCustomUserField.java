/*
 * Renders, edits and filters a repeating group of action rows stored in one custom user field.
 * Each row is a Hashtable keyed by column number as a string ("1" to "6"), and the static TYPES
 * table decides how each column is edited, shown, searched and stored. customFormatting lays out
 * every stored row plus fifteen hidden blank rows and hands each cell to getCustomRow or
 * getCustomRowReadonly, while customQuickFormat and customColumnValue give compact views. On
 * submit, cellAdjustments turns entered dates into epoch milliseconds, the form that the views and
 * customBugPass parse back. setupTitles fills the titles, filter names and the Status dropdown
 * that the other methods read, so it has to run before them.
 */
package selroria.custom.esab;

import com.other.BugStruct;
import com.other.ContextManager;
import com.other.CustomUserField;
import com.other.DropdownHashtable;
import com.other.FilterStruct;
import com.other.Group;
import com.other.ModifyBug;
import com.other.NewBug;
import com.other.RegexUtils;
import com.other.RelativeDate;
import com.other.Request;
import com.other.SubmitBug;
import com.other.UserField;
import com.other.UserProfile;
import com.other.WorkflowStruct;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Column numbers 1 to 6 are the keys of mTitles and mFilterName and the indexes into TYPES and
 * LIST_FIELDS, and stored rows use the same numbers in string form.
 */
public class EsabCustomUserField extends CustomUserField {
    //====================================================================================

    public static Integer ACTIONNUMBER = new Integer(1);
    /**
     * Column ids are Integer objects because they key mTitles and mFilterName directly, while row
     * hashtables use their string form, so ""+RESPONSIBLE is the key "2".
     */
    public static Integer RESPONSIBLE = new Integer(2);
    public static Integer DESCRIPTION = new Integer(3);
    public static Integer PROGRESS = new Integer(4);
    public static Integer DUEDATE = new Integer(5);
    public static Integer STATUS = new Integer(6);

    /**
     * Passed to the superclass as rowMax in the constructor and written to the page as the RowMax
     * hidden input by customFormatting.
     */
    public static int MAX_ACTIONS = 30;

    // data type of each column, indexed by column number (index 0 unused)
    public static int [] TYPES = {-1,4,1,3,3,5,2};

    /**
     * Each option is both key and label of the Status dropdown, and customFormatting compares a
     * row's status with "Closed" to start that action collapsed, so renaming that option changes
     * the layout.
     */
    public static String [] STATUS_OPTIONS = {"Open","Closed"};

    // dropdown options for list columns, indexed by column number
    public static DropdownHashtable[] LIST_FIELDS = new DropdownHashtable[7];

    /**
     * Filled lazily by innerTitles and, being static, shared by all instances of this class once
     * built.
     */
    public static Hashtable mInnerTitles = null;

    /**
     * The superclass receives "esabAction" as its prefix, and the row limit comes from
     * MAX_ACTIONS.
     */
    public EsabCustomUserField(UserField userField) {
        super(userField,"esabAction");
        this.userField = userField;
        rowMax = MAX_ACTIONS;
    }

    /**
     * Returns "" for null, so callers can append the result directly. For example, a<"b" becomes
     * a&lt;&quot;b&quot;.
     */
    private static String escapeHtml(String s) {
        if(s==null) return "";
        StringBuffer sb = new StringBuffer(s.length());
        for(int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            switch(c) {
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

    /**
     * Maps each option to itself, so the value stored for a row is the same text the user sees in
     * the list.
     */
    private static DropdownHashtable buildDropdown(String[] options) {

        DropdownHashtable ht = new DropdownHashtable();

        for (int i=0; i< options.length; i++) {
            ht.put(options[i], options[i]);
        }
        ht.setSortOrder(DropdownHashtable.LOAD);
        return ht;
    }

    /**
     * Its mId names the key of this field's filter values and is part of every filter input name
     * and of the hidden field input.
     */
    UserField userField;

    //get the column titles
    public void setupTitles() {
        // customQuickFormat and innerTitles walk titles from 1 to size, so the keys must stay
        // consecutive integers starting at 1.
        mTitles.put(ACTIONNUMBER,"Action Number");
        mTitles.put(RESPONSIBLE,"Responsible Person");
        mTitles.put(DESCRIPTION,"Description");
        mTitles.put(PROGRESS,"Progress");
        mTitles.put(DUEDATE,"Due Date");
        mTitles.put(STATUS,"Status");

        // Filter names are the keys of this field's filter values; customBugPass looks up the
        // suffixes _Op, _2, _2Op and _AndOr on them, and getFilterRow builds input names from
        // them.
        mFilterName.put(ACTIONNUMBER,"ActionNumber");
        mFilterName.put(RESPONSIBLE,"ResponsiblePerson");
        mFilterName.put(DESCRIPTION,"Description");
        mFilterName.put(PROGRESS,"Progress");
        mFilterName.put(DUEDATE,"DueDate");
        mFilterName.put(STATUS,"Status");

        //set up list dropdowns
        LIST_FIELDS[STATUS.intValue()] = buildDropdown(STATUS_OPTIONS);

    }



    public String customQuickFormat(Request req, Object data, UserProfile userProfile) {

        return customQuickFormat(mTitles, req, data, userProfile);

    }

    /**
     * Only index 5 of TYPES holds 5, so this is true for the Due Date column alone; an index
     * outside 0 to 6 throws.
     */
    public boolean isDate(int i) {
        return TYPES[i]==5;
    }

    /**
     * For example getType(STATUS) reads TYPES[6], which is 2, the type that the filter and edit
     * code render as a dropdown from LIST_FIELDS.
     */
    public int getType(Integer i) {
        return TYPES[i.intValue()];
    }

    // adjust cell values, i.e. convert into epoch time
    public String cellAdjustments(Request req, int x, String value, int rowNo) throws Exception {
        // Only non-empty date cells change: SubmitBug.getDate reads the request parameter named
        // like the control getCustomRow wrote, and the text is replaced by the epoch milliseconds
        // as a string, which the display methods later read back with new Long(value). When
        // getDate yields null the typed text is kept as it is.
        if(isDate(x) && value.length()>0) {
            UserProfile up=(UserProfile) req.mLongTerm.get("userProfile");
            java.util.Date dd = SubmitBug.getDate(req,customPrefix+"Row"+rowNo+"Cell"+x,""+mTitles.get(new Integer(x)),up,"");
            if(dd!=null)
                value = ""+dd.getTime();
        }
        return value;
    }

    /**
     * The action number and list columns never count as user data: a list column always submits a
     * selection, so an untouched row would otherwise look filled.
     */
    public boolean checkForData(int col, String value) {

        if(col==ACTIONNUMBER.intValue()) return false;

        // Only the Status slot of LIST_FIELDS is ever filled, so columns 2 to 5 count as data
        // whenever their value is non-empty.
        if(LIST_FIELDS[col]==null && value.length()>0)
            return true;
        else
            return false;
    }


    /**
     * Passes when every filtered column is matched by at least one row, though different columns
     * may be matched by different rows. The columns a row matched are dropped from limitFields
     * before the next row, so later rows test only what is still open. Example: filters on Status
     * and Due Date, row 1 matches Status only and row 2 matches Due Date only; after row 2
     * limitFields is empty and the bug passes.
     */
    public boolean customBugPass(Request req, Object data, FilterStruct filterStruct, BugStruct bugStruct) {

        // The filter keeps this field's values under its id plus "_CustomUF"; that entry is used
        // without a null check, so it must exist.
        Hashtable userFieldValues = (Hashtable)filterStruct.mUserFields.get(userField.mId+"_CustomUF");

        Vector actionRows = getGeneralDataRowSets(data);

        Vector limitFields = new Vector();

        // sub-set of all the filterFields that are actually
        // being filtered on
        for(int i=1;i<TYPES.length;i++) {
            // A column counts as filtered only when a value is stored under its filter name;
            // operator entries alone do not add it.
            if(userFieldValues.get(mFilterName.get(new Integer(i)))==null) continue;
            limitFields.add(""+i);
        }

        // the filtered columns the current row matched
        Vector matchedFields = new Vector();

        // Date comparisons use the time zone of the user's short date format, or the one
        // ModifyBug.getTimeZone(null) gives when there is no format.
        DateFormat df = ModifyBug.getShortDateFormat(filterStruct.mUserProfile);
        TimeZone tz = null;
        if(df!=null) tz = df.getTimeZone();
        else tz = ModifyBug.getTimeZone(null);


        // need to make at least 1 row "pass" for all conditions
        for(int j=0;j<actionRows.size();j++) {
            Hashtable a = (Hashtable)actionRows.elementAt(j);

            // reset from previous row
            if(!matchedFields.isEmpty()) {
                limitFields.removeAll(matchedFields);
                matchedFields.clear();
            }

            // these are the actual filter fields being used/checked
            // out of all the possible fields that could exist for this custom userField
            // (limitFields) NOT data row!
            for(int k=0;k<limitFields.size();k++) {
                int filterField = Integer.parseInt((String)limitFields.elementAt(k));
                String fieldName = (String)mFilterName.get(new Integer(filterField));
                // An _Op entry selects the operator form of the filter, with up to two values, two
                // operators and an and/or choice; without it the simple form further down is used.
                if(userFieldValues.get(fieldName+"_Op")!=null) { // complex
                    String value1 = (String)userFieldValues.get(fieldName);
                    String value2 = (String)userFieldValues.get(fieldName+"_2");

                    // An empty first value is skipped for every row, so that column is never
                    // matched, stays in limitFields, and the bug fails.
                    if(value1==null || value1.length()==0) continue;

                    if(value2==null) value2="";

                    int op1 = -1;
                    int op2 = -1;
                    int andOr = -1;
                    // The three operators are parsed in order, so a missing second operator or
                    // and/or leaves op2 or andOr at -1 while op1 is kept; only a missing first
                    // operator skips the column.
                    try {
                        op1 = Integer.parseInt((String)userFieldValues.get(fieldName+"_Op"));
                        op2 = Integer.parseInt((String)userFieldValues.get(fieldName+"_2Op"));
                        andOr = Integer.parseInt((String)userFieldValues.get(fieldName+"_AndOr"));
                    } catch(Exception e) {
                        // without a first operator there is nothing to check
                        if(op1==-1) continue;
                    }

                    // datatype = date
                    if(TYPES[filterField]==5) {

                        RelativeDate rd = null, rd2 = null;
                        Date rowDate = null;
                        try {
                            // Row dates are stored as epoch millisecond strings by
                            // cellAdjustments; a missing or non-numeric cell leaves rowDate null.
                            rowDate = new Date(new Long(a.get(""+filterField).toString()).longValue());
                        } catch(Exception e) {
                            // no date in this row
                        }
                        // Each filter value is tried first as epoch milliseconds and then as text
                        // for RelativeDate, so both saved absolute dates and relative formulas are
                        // accepted.
                        try {
                            try {
                                rd = new RelativeDate(Long.parseLong(value1));
                            } catch(Exception qq) {
                                rd = new RelativeDate(value1);
                            }
                            try {
                                rd2 = new RelativeDate(Long.parseLong(value2));
                            } catch(Exception qq) {
                                rd2 = new RelativeDate(value2);
                            }

                        } catch(Exception e) {
                            // A failure on the second value still checks with rd2 as it stands;
                            // only a failed first value skips the column.
                            if(rd==null) continue;
                        }

                        // a row without a date does not match a date filter; another row may
                        if(rd!=null && rowDate==null) continue;

                        FilterStruct.checkDate(rd,rd2,op1,op2,andOr,rowDate, tz);

                        if(FilterStruct.checkDate(rd,rd2,op1,op2,andOr,rowDate, tz)) {
                            matchedFields.addElement(filterField+"");
                        }
                    } else if(TYPES[filterField]==4 || TYPES[filterField]==12) {

                        // Columns of type 4 or 12 are compared as numbers: the row cell must parse
                        // as a Double, for example "12" becomes 12.0, or this row is skipped for
                        // the column.
                        Double d1 = null, d2 = null, d3 = -1.0;
                        try {
                            d3 = new Double(a.get(""+filterField).toString());
                        } catch(Exception e) {
                            continue; // no data to check
                        }
                        // A second value that does not parse keeps d1 and leaves d2 null, so a
                        // one-sided comparison still runs.
                        try {
                            d1 = new Double(value1);
                            d2 = new Double(value2);
                        } catch(Exception e) {
                            if(d1==null) continue; // can't check
                        }
                        if(FilterStruct.complexFieldDoublePass(d3,d1,op1,d2,op2,andOr)) {
                            matchedFields.addElement(filterField+"");
                        }
                    }
                } else { // else simple

                    // Text columns match on a case-insensitive substring, so the filter "rev"
                    // matches the row value "Review pending"; a row without the cell is skipped.
                    if(TYPES[filterField]==1 || TYPES[filterField]==3) {
                        // The value is never null here, because unset columns were left out of
                        // limitFields.
                        String filterValue = ""+userFieldValues.get(fieldName);
                        String rowValue = (String)a.get(""+filterField);
                        if(rowValue==null) continue;
                        if((rowValue.toUpperCase().indexOf(filterValue.toUpperCase()))>=0) {
                            matchedFields.addElement(filterField+"");
                        }
                    } else {

                        // REAL COMPARE OPERATION INTERNAL VALUES
                        Vector internalValues = null;
                        Object value2 = null;

                        // A multi-select filter keeps its choices under "INTERNALV:" plus the
                        // filter name; otherwise the single value is wrapped in a one-element
                        // Vector so the loop below handles both alike.
                        if(userFieldValues.containsKey("INTERNALV:"+fieldName))
                            internalValues = (Vector)userFieldValues.get("INTERNALV:"+fieldName);
                        else {
                            internalValues = new Vector();
                            internalValues.addElement(userFieldValues.get(""+fieldName));
                        }

                        boolean isTrue = false;

                        // Every other type, including numbers and dates given without operators,
                        // is compared by exact, case-sensitive string equality, and one equal
                        // choice is enough.
                        String rowValue = (String)a.get(""+filterField);

                        for(int i=0;i<internalValues.size();i++) {

                            // overwrite userValue
                            String userValue = (String)internalValues.elementAt(i);
                            // correct CURRENT_USER
                            if(TYPES[filterField]==6 && userValue.equals("CURRENT_USER")) {
                                if(FilterStruct.reqGettingFilter!=null)
                                    userValue = FilterStruct.reqGettingFilter.getAttribute("login");
                                else if(req!=null)
                                    userValue = req.getAttribute("login");
                            }

                            if(rowValue.equals(userValue)) {
                                isTrue=true;
                                break;
                            }
                        }

                        if(isTrue) {
                            matchedFields.addElement(filterField+"");
                            continue;
                        }
                        continue;
                    }
                }
            } // loop thru limitFields
        } // loop thru data rows

        // The last row's matches are removed here, because the loop removes a row's matches only
        // when it moves on to the next row.
        if(!matchedFields.isEmpty()) {
            limitFields.removeAll(matchedFields);
            matchedFields.clear();
        }

        // at this point, if all limitField values are out of there, all
        // filter fields were matching in 1 of the rows, so true
        if(limitFields.isEmpty()) {
            return true;
        }
        return false;
    }

    public String customColumnHeading(int n) {
        return (String)mTitles.get(new Integer(n));
    }

    // n is column number
    public String customColumnValue(Request req, Object data,int n,BugStruct bugStruct) {
        // Lists column n for every row on its own line, prefixed by the row's action number in
        // brackets, or its 1-based position when none is stored; the action number column itself
        // gets no prefix. Example: two rows with Status Open and Closed and no stored numbers give
        // "[1] Open<br>[2] Closed<br>".
        Vector actionRows = getGeneralDataRowSets(data);

        StringBuffer val = new StringBuffer();

        Integer N = new Integer(n);

        for(int j=1;j<=actionRows.size();j++) {
            Hashtable a = (Hashtable)actionRows.elementAt(j-1);
            String actionNumber = (String)getActionValue(a,ACTIONNUMBER);
            if(actionNumber==null) actionNumber = j+"";
            Object obj = getActionValue(a,N);
            // Only real Date objects are formatted for the user; an empty cell arrives as "" and a
            // non-numeric stored date as null, which string concatenation prints as "null".
            if(isDate(n) && obj instanceof Date) {
                UserProfile up=(UserProfile) req.mLongTerm.get("userProfile");
                obj = ModifyBug.fixDate((Date)obj,up);
            }

            String actionNo = "[" + actionNumber + "] ";
            if(N.equals(ACTIONNUMBER)) actionNo="";

            // The prefix and value are escaped together before the line break is added, so the
            // <br> stays markup.
            val.append(escapeHtml(actionNo+obj)+"<br>");
        }
        return val.toString();
    }



    /**
     * For example "Due Date" becomes "Due_Date"; innerTitles applies this to every title.
     */
    public String convertSpaces(String s) {
        return RegexUtils.replace(s," ","_");
    }


    // builds one filter row for the given column
    public void getFilterRow(Request req, StringBuffer ret, Integer x, Object data) {

        // Writes one table row: a blank/changed selector, the label with icons, and an input
        // chosen by the column type. Saved values arrive in data keyed by column number as a
        // string, with the same _Op, _2, _2Op and _AndOr suffixes, and selections are signalled to
        // the page through req.mCurrent entries keyed by input name plus the chosen operator.
        ret.append("\n<tr id=\"customRow"+userField.mId+"."+x+"\">");

        int type = getType(x);

        Hashtable value = (Hashtable)data;

        String icons = "";

        String extra = ""; // to hold the date field as well
        // Input names are mCustomUF, the field id, an underscore and the filter name, for example
        // mCustomUF12_DueDate when the field id is 12.
        String inputName = "mCustomUF"+userField.mId+"_"+mFilterName.get(x);

        // Both operator selects default to operator 3 when nothing is saved; the and/or select
        // gets no default.
        if(value!=null && value.get(""+x+"_Op")!=null)
            req.mCurrent.put(inputName+"_Op"+value.get(""+x+"_Op"),"selected");
        else req.mCurrent.put(inputName+"_Op"+3,"selected"); // default operator

        if(value!=null && value.get(""+x+"_2Op")!=null)
            req.mCurrent.put(inputName+"_2Op"+value.get(""+x+"_2Op"),"selected");
        else req.mCurrent.put(inputName+"_2Op"+3,"selected");

        if(value!=null && value.get(""+x+"_AndOr")!=null)
            req.mCurrent.put(inputName+"_AndOr"+value.get(""+x+"_AndOr"),"selected");

        if(type==1 || type==3) {
            String a = "";
            if(value!=null && value.get(""+x)!=null)
                a = (String)value.get(""+x);
            icons+="<img src=\"<SUB REVISIONPREFIX>com/other/info.gif\" title=\"<SUB sFullTextSearch>\" alt=\"<SUB sFullTextSearch>\" border=0>";
            // The saved text goes inside a quoted value attribute, so it is escaped to keep quotes
            // and angle brackets from ending the attribute.
            extra = "<td class=input valign=top><input name=\""+inputName+"\" value=\""+escapeHtml(a)+"\"></td>";
        } else if(type==5) {
            UserProfile up=(UserProfile) req.mLongTerm.get("userProfile");
            if(value!=null && value.get(""+x)!=null) {
                // A missing profile is replaced by a new one for this context so that a date input
                // format can still be obtained.
                if(up==null) up = new UserProfile(mContextId);
                RelativeDate rd = null;
                RelativeDate rd2 = null;
                // Each saved value is tried as epoch milliseconds first and then as text; if the
                // second fails, rd2 stays null and no second value is put into the form.
                try {
                    try {
                        rd = new RelativeDate(Long.parseLong(value.get(""+x).toString()));
                    } catch(Exception qq) {
                        rd = new RelativeDate(value.get(""+x).toString());
                    }
                    try {
                        rd2 = new RelativeDate(Long.parseLong(value.get(x+"_2").toString()));
                    } catch(Exception qq) {
                        rd2 = new RelativeDate(value.get(x+"_2").toString());
                    }
                } catch(Exception e) {
                }
                DateFormat df = ModifyBug.getDateFormatInput(up);
                String value1;
                String value2 = "";
                // A relative date is shown again as its formula, so it stays relative instead of
                // becoming a fixed date; text that is no date is shown as it was typed.
                if(rd==null) value1 = value.get(""+x).toString(); else if(rd.relFormula!=null) {
                    value1 = rd.relFormula;
                } else {
                    value1 = df.format(rd.getDate());
                }

                req.mCurrent.put(inputName,value1);

                if(rd2!=null) {
                    if(rd2.relFormula!=null) {
                        value2 = rd2.relFormula;
                    } else {
                        value2 = df.format(rd2.getDate());
                    }
                    req.mCurrent.put(inputName+"_2",value2);
                }
            }
            icons+="<img src=\"<SUB REVISIONPREFIX>com/other/calendar.gif\" title=\"<SUB sDateFormat><SUB sShowCalendar>\" alt=\"<SUB sDateFormat><SUB sShowCalendar>\" border=0 onclick=\"javascript:cal_show(event,'entry_form."+(inputName)+"','<SUB calendarDateFormat>');\">";

            String onBlur = " onblur=\"javascript:checkDate(event,this);\"";

            // turn on relative date switch
            String relativeDateSwitch = "<input type=hidden name=\""+inputName+"_RelativeDate\" value=\"true\">";
            String secondCalendar = "<img src=\"<SUB REVISIONPREFIX>com/other/calendar.gif\" title=\"<SUB sDateFormat><SUB sShowCalendar>\" alt=\"<SUB sDateFormat><SUB sShowCalendar>\" border=0 onclick=\"javascript:cal_show(event,'entry_form."+(inputName+"_2")+"','<SUB calendarDateFormat>');\">";

            // getFilterOps builds the operator selects and the two value inputs; for dates it also
            // gets the blur check, the second calendar icon and the hidden _RelativeDate flag.
            extra = UserField.getFilterOps(inputName,onBlur,onBlur,secondCalendar,relativeDateSwitch)+"</SELECT>";

        } else if(type==4) {
            if(value!=null && value.get(""+x)!=null)
                req.mCurrent.put(inputName,value.get(""+x));
            if(value!=null && value.get(""+x+"_2")!=null)
                req.mCurrent.put(inputName+"_2",value.get(""+x+"_2"));

            // Numeric columns get the same operator layout with no blur check, calendar or
            // relative date flag.
            extra = UserField.getFilterOps(inputName,"","","","")+"</tr>";
        } else if(type==2) {
            icons+="<img src=\"<SUB REVISIONPREFIX>com/other/info.gif\" title=\"<SUB sMultipleSelectNotes>\" alt=\"<SUB sMultipleSelectNotes>\" border=0>";
            // Only the Status slot is filled, by setupTitles, so this depends on that call having
            // happened first.
            DropdownHashtable dropdown = LIST_FIELDS[x.intValue()];
            String htmlSnip = "";
            Vector myValues = null;
            // Saved multi-selections come from the "INTERNALV:" entry keyed by column number,
            // otherwise the single saved value is wrapped; with no saved data myValues stays null
            // and nothing is preselected.
            if(value!=null) {
                if(value.containsKey("INTERNALV:"+x)) {
                    myValues = (Vector)value.get("INTERNALV:"+x);
                } else {
                    myValues = new Vector();
                    myValues.addElement(value.get(""+x));
                }
            }
            extra = "<td class=input valign=top><SELECT class=formInput NAME=\""+inputName+"\" MULTIPLE SIZE=4>"+dropdown.getDropdown("",myValues,null)+"</SELECT></td>";
        } else if(type==8) {
            String myValue = "";
            String sel = "";
            String snon = "";
            String soff = "";
            if(myValue==null || myValue.equals("")) sel = "SELECTED";
            else {
                if(myValue.equals("on")) snon = "SELECTED";
                else soff = "SELECTED";
            }
            extra="<TD><select name=\""+inputName+"\"><option value=\"\" "+sel+"></option>"+
            "<option value=on "+snon+"><SUB sCheckboxChecked>"+"<option value=off "+soff+"><SUB sCheckboxUnchecked>"+"</select></TD></TR>";
        }

        String iconsCell = "<td id=field"+mId+"Icons>"+icons+"</td>";

        String iconsTable = "<table align=right cellpadding=0 cellspacing=0><tr>"+iconsCell+"</tr></table>";

        // The leading select lets a filter ask for a blank, non-blank, changed or unchanged value
        // in place of a concrete one.
        ret.append("<td valign=top width=\"10%\"><select name=mSp-field132><option value=\"\"><option value=\"Null\" >Blank Value<option value=\"NotNull\" >Non Blank Value<option value=\"FieldChanged\" >Field Changed<option value=\"FieldUnchanged\" >Field Unchanged</select></td><TD class=label>"+iconsTable+mTitles.get(x)+":</TD>"+extra);
        ret.append("</tr>");
    }


    public void customForFilter(Request req, boolean isAdvanced, boolean isNewSearch, Object data, int columns, String prefix, UserProfile up, String isHistory, WorkflowStruct workflow, StringBuffer rows, StringBuffer ret) {
        // Emits one filter row per column in display order into rows; ret is left untouched.
        getFilterRow(req,rows,ACTIONNUMBER,data);
        getFilterRow(req,rows,RESPONSIBLE,data);
        getFilterRow(req,rows,DESCRIPTION,data);
        getFilterRow(req,rows,PROGRESS,data);
        getFilterRow(req,rows,DUEDATE,data);
        getFilterRow(req,rows,STATUS,data);

    }

    public void customSetupFilterValues(Request req, Hashtable filterValues) {
        for(int i=1;i<TYPES.length;i++) {
            if(filterValues.get(""+i)!=null) {

            }
        }
    }

    public void customSetupFilterOps(Request req, Hashtable filterValues) {

    }

    public String getFilterLabel(Integer x) {
        return (String)mTitles.get(x);
    }




    /**
     * Builds the label cell and the edit cell for one column of row rowNo. Every control is named
     * customPrefix+"Row"+rowNo+"Cell"+x, the same name cellAdjustments reads on submit. Type 3
     * gets a textarea spanning three columns, dates a text box with a calendar icon, types 2 and 6
     * a select, type 8 a checkbox, and the rest a plain text box.
     */
    public String getCustomRow(Request req, BugStruct b, Integer x, int rowNo, String input, boolean isAdd,boolean hidden) {
        StringBuffer ret = new StringBuffer();

        int type = getType(x);

        int span = 1;
        if(type==3) span=3;

        if(input==null) input = "";

        // A stored date is epoch milliseconds and is shown in the user's input format, so
        // resubmitting it passes back through cellAdjustments; non-numeric stored text makes new
        // Long throw NumberFormatException.
        if(isDate(x) && input.length()>0) {
            UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
            java.util.Date dd = new java.util.Date(new Long(input).longValue());
            input = ""+ModifyBug.fixDateInput(dd,up)+"&nbsp;";
        }

        // Date text is not escaped, because it comes from the date formatter and ends in &nbsp;,
        // which escaping would turn into visible text.
        String text = isDate(x) ? input : escapeHtml(input);

        String fields = "<INPUT class=formInput value=\""+text+"\"NAME=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\" ID=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\">";

        String icons0 = "<table align=right id="+customPrefix+"Row"+rowNo+"Cell"+x+"Icons cellpadding=0 cellspacing=0><tr><td>";

        if(type==3) {
            icons0+="<img src=\"<SUB REVISIONPREFIX>com/other/expCol.gif\" title=\"<SUB sExpCol>\" alt=\"<SUB sExpCol>\" border=0 onLoad=\"initTA('"+customPrefix+"Row"+rowNo+"Cell"+x+"');\" "+
            "onclick=\"expColTA(event,'"+customPrefix+"Row"+rowNo+"Cell"+x+"');\">";

            fields ="<TEXTAREA class=fullLine rows=5 onkeyup=\"resizeTA(event,this);\" onfocus=\"resizeTA(event,this);\" cols=\"<SUB TextAreaCols>\" NAME=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\" "+
                "ID=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\">"+text+"</textarea>";
        }
        if(type==8) {
            String chk = "";
            if("on".equals(input)) chk="checked";
            fields = "<input type=checkbox  NAME=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\" "+
                "ID=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\" "+chk+">";
        }
        if(type==5) {
            icons0+="<img src=\"<SUB REVISIONPREFIX>com/other/calendar.gif\" title=\"<SUB sDateFormat><SUB sShowCalendar>\" alt=\"<SUB sDateFormat><SUB sShowCalendar>\" border=0 onclick=\"javascript:cal_show(event,'entry_form."+customPrefix+"Row"+rowNo+"Cell"+x+"','<SUB calendarDateFormat>');\">";
        }

        String icons = icons0+"</td></tr></table>";

        // Type 6 draws its entries from the configured user tags and type 2 from LIST_FIELDS; the
        // stored value is passed as the selected entry.
        if(type==2 || type==6) {
            DropdownHashtable hash = null;
            if(type==6)
                hash = ContextManager.getConfigInfo(req).mUserTagsDropdownHashtable;
            else
                hash = LIST_FIELDS[x.intValue()];

            Vector groups = (Vector)req.mLongTerm.get("group");
            Vector groupList = ContextManager.getBugManager(req).getGroups(groups);
            Vector userValues = null;
            boolean userTagsFirst = false;
            if(mType==6) {
                userValues = (Group.getUserSetForGroups(groupList,req));
                userTagsFirst = ContextManager.getGlobalProperties(mContextId).get("showUserTagsFirst")!=null;
            }

            String  first = "<SELECT class=formInput NAME=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\" "+"ID=\""+customPrefix+"Row"+rowNo+"Cell"+x+"\">";
            String second = first+hash.getDropdown(input,null,userValues,true,userTagsFirst);
            fields = second+"</SELECT>";
        }



        // Type 3 cells span three columns, so one text area fills the rest of the row.
        ret.append("<TD class=label>"+icons+mTitles.get(x)+":</TD><TD valign=top class=input colspan="+span+">"+fields+"</TD>");
        return ret.toString();
    }


    /**
     * Read-only counterpart of getCustomRow: dates are shown in the user's display format,
     * checkboxes as checked or unchecked labels, and all other text escaped, inside a DIV named
     * like the edit control.
     */
    public String getCustomRowReadonly(Request req, BugStruct b, Integer x, int rowNo, String input, boolean isAdd) {
        StringBuffer ret = new StringBuffer();

        int type = getType(x);

        int span = 1;
        if(type==3) span=3;

        if(input==null) input = "";

        if(isDate(x) && input.length()>0) {
            UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
            input = ModifyBug.fixDate(new java.util.Date(new Long(input).longValue()),up);
        } else if(type!=8) {
            input = escapeHtml(input);
        }

        if(type==8) {
            String chk = "<SUB sCheckboxUnchecked>";
            if("on".equals(input)) chk="<SUB sCheckboxChecked>";
            input = chk;
        }

        String name = ""+customPrefix+"Row"+rowNo+"Cell"+x;

        String w = NewBug.getFieldCSSClass(span,"in");

        ret.append("<TD class=label>"+mTitles.get(x)+":</TD><TD valign=top class="+w+" colspan="+span+">"+"<DIV name="+name+" id="+name+" class=in>"+input+"&nbsp;</DIV></TD>");
        return ret.toString();
    }


    /**
     * Builds a bordered table wrapped in FORCE_HTML with one column per title and one row per
     * stored action. Headers come from htitles but cells from the size of mTitles, so both must
     * hold keys 1 upward in the same order. With no rows the header is left out and an empty table
     * is returned.
     */
    public String customQuickFormat(Hashtable htitles, Request req, Object data, UserProfile userProfile) {

        StringBuffer ret = new StringBuffer();

        Vector actionRows = getGeneralDataRowSets(data);

        ret.append("<FORCE_HTML><table border=1 cellpadding=5 cellspacing=0 style=\"border-collapse: collapse; empty-cells: show;\">");
        if(htitles!=null && actionRows.size()>0) {
            ret.append("<tr>");
            for(int j=1;j<=htitles.size();j++) {
                ret.append("<th>"+htitles.get(new Integer(j))+"</th>");
            }
            ret.append("</tr>");
        }
        for(int j=1; j<=actionRows.size();j++) {

            Hashtable a1 = (Hashtable)actionRows.elementAt(j-1);

            ret.append("<tr>");
            for(int i=1;i<=mTitles.size();i++) {

                String value = a1.get(""+i)==null?"":(String)a1.get(""+i);

                // Dates print in the user's input format followed by a non-breaking space; all
                // other values are escaped.
                if(isDate(i) && value.length()>0) {
                    java.util.Date dd = new java.util.Date(new Long(value).longValue());
                    value = ""+ModifyBug.fixDateInput(dd,userProfile)+"&nbsp;";
                } else {
                    value = escapeHtml(value);
                }
    
                ret.append("<td>"+value+"</td>");
            }
            ret.append("</tr>");
        }
        ret.append("</table></FORCE_HTML>");
        return ret.toString();
    }


    /**
     * Returns "" for a missing or empty cell, a Date for date columns, and null when a stored date
     * is not numeric.
     */
    public Object getActionValue(Hashtable a, Integer N) {
        String obj = (String)a.get(""+N);
        if(obj==null || obj.length()==0) return "";

        if(isDate(N)) {
            try {
                return new java.util.Date(new Long(obj).longValue());
            } catch(Exception e) {
                return null;
            }
        }

        return obj;
    }

    //data is always an vector of Hashtables
    public void customFormatting(Request req,BugStruct bugStruct,boolean isViewable, boolean isAdvanced, boolean isNewSearch, Object data, int columns, String prefix, UserProfile userProfile, String isHistory, WorkflowStruct workflow, StringBuffer rows, StringBuffer ret) {

        // Lays out all stored actions plus fifteen hidden blank rows, each in a div with id
        // customPrefix+"Row"+j so page script can reveal, clear or collapse it. For example with 3
        // stored actions, rows 1 to 3 are visible, rows 4 to 18 are hidden add rows, and RowCount
        // is written as 3.
        rows.append("<TD colspan=4>\n");

        Vector actionRows = getGeneralDataRowSets(data);

        // max and last end as the number of the last visible row; with no stored actions row 1 is
        // still shown as visible, so last becomes 1.
        int max = actionRows.size(); // how many are full
        int last = max; // last visible row

        for(int j=1;j<=actionRows.size()+15;j++) { // 15 extra hidden rows for adding

            Hashtable a = null;
            if(actionRows!=null && !actionRows.isEmpty()) {
                // For the hidden rows elementAt runs past the end and throws; the exception is
                // swallowed and an empty row is used.
                try {
                    a = (Hashtable)actionRows.elementAt(j-1);
                }
                catch(Exception e){}
            }
            if(a==null) a = new Hashtable();

            boolean isAdd = false;
            boolean isClosed = false;

            if(j>1 && j > actionRows.size()) {
                isAdd = true;
                rows.append("<div id="+customPrefix+"Row"+j+" style=\"display: none;\">");
            } else {
                rows.append("<div id="+customPrefix+"Row"+j+">"); 
                last = max= j;
                // Only visible rows are checked for status, and a Closed one starts with its
                // section collapsed.
                if("Closed".equals(getActionValue(a,STATUS))) isClosed = true;
            }

            String deleteCell = "";
            // The delete icon appears only in edit mode and only when the session holds ADMIN; the
            // script gets the prefix, column count, row number and field name.
            if(!isViewable && req.mLongTerm.get("ADMIN")!=null) deleteCell="<td align=right><img src=\"<SUB REVISIONPREFIX>com/other/close.gif\" onclick=\"javascript:bill139ClearCustomRow('"+customPrefix+"',"+mTitles.size()+","+j+",'"+mName+"');\"></td>";

            // closed actions start collapsed
            String sign = "minus";
            String innerStyle = "";
            if(isClosed) {
                sign = "plus";
                innerStyle = "display: none; ";
            }

            // A stored action number wins; otherwise the row position is used, and in edit mode it
            // is submitted through the hidden input so the row keeps that number once saved.
            String actionNumber = (String)a.get(""+ACTIONNUMBER);
            if(actionNumber==null) actionNumber= j+"";

            rows.append("<div style=\"margin: 10px 0px 0px;\"><table width=100% border=0 style=\"background-color: #606060; border: 1px solid black; width: 100%\"><tr><td style=\"color: #ffffff;\"><IMG id="+customPrefix+"Row"+j+"_toggle src=\"<SUB REVISIONPREFIX>com/other/"+sign+"_black.gif\" onclick=\"toggleBill139InnerSection('"+customPrefix+"Row"+j+"');\"> <b>Action "+escapeHtml(actionNumber)+"</b></td>"+deleteCell+"</tr></table></div>");
            rows.append("<table id="+customPrefix+"Row"+j+"_INNER border=0 width=100% style=\""+innerStyle+"border-bottom: 1px solid black; border-right: 1px solid black; border-left: 1px solid black; width: 100%;\">\n<tr>\n");

            if(isViewable) { // READONLY
                rows.append(""+getCustomRowReadonly(req,bugStruct,ACTIONNUMBER,j,actionNumber,isAdd));

                rows.append(""+getCustomRowReadonly(req,bugStruct,RESPONSIBLE,j,(String)a.get(""+RESPONSIBLE),isAdd));
                rows.append("\n</tr><tr>\n");
                rows.append(""+getCustomRowReadonly(req,bugStruct,DESCRIPTION,j,(String)a.get(""+DESCRIPTION),isAdd));
                rows.append("\n</tr><tr>\n");
                rows.append(""+getCustomRowReadonly(req,bugStruct,PROGRESS,j,(String)a.get(""+PROGRESS),isAdd));
                rows.append("\n</tr><tr>\n");
                // Due Date and Status share one table row; every other column gets a row of its
                // own.
                rows.append(""+getCustomRowReadonly(req,bugStruct,DUEDATE,j,(String)a.get(""+DUEDATE),isAdd));
                rows.append(""+getCustomRowReadonly(req,bugStruct,STATUS,j,(String)a.get(""+STATUS),isAdd));
                rows.append("\n</tr><tr>\n");

                rows.append("\n</tr></table></div>");

            } else {
                // In edit mode the action number is still shown read-only and travels in a hidden
                // input under the usual cell name.
                rows.append(""+getCustomRowReadonly(req,bugStruct,ACTIONNUMBER,j,actionNumber,isAdd));
                rows.append("<input type=hidden name="+customPrefix+"Row"+j+"Cell"+ACTIONNUMBER+" value=\""+escapeHtml(actionNumber)+"\">");

                rows.append(""+getCustomRow(req,bugStruct,RESPONSIBLE,j,(String)a.get(""+RESPONSIBLE),isAdvanced,isAdd));
                rows.append("\n</tr><tr>\n");
                rows.append(""+getCustomRow(req,bugStruct,DESCRIPTION,j,(String)a.get(""+DESCRIPTION),isAdvanced,isAdd));
                rows.append("\n</tr><tr>\n");
                rows.append(""+getCustomRow(req,bugStruct,PROGRESS,j,(String)a.get(""+PROGRESS),isAdvanced,isAdd));
                rows.append("\n</tr><tr>\n");
                rows.append(""+getCustomRow(req,bugStruct,DUEDATE,j,(String)a.get(""+DUEDATE),isAdvanced,isAdd));
                rows.append(""+getCustomRow(req,bugStruct,STATUS,j,(String)a.get(""+STATUS),isAdvanced,isAdd));
                rows.append("\n</tr><tr>\n");

                rows.append("\n</tr></table></div>");
            }

        }

        // needed for normal processing of this field
        rows.append("<input type=hidden name=field"+userField.mId+" value="+ 3 +">");

        // RowCount carries the last visible row and RowMax the MAX_ACTIONS limit, both read from
        // the page by their ids.
        rows.append("<input type=hidden id="+customPrefix+"RowCount value="+last+">");

        rows.append("<input type=hidden id="+customPrefix+"RowMax value="+MAX_ACTIONS+">");

        String addActionLink = "";

        // The Add Action link is offered only in edit mode.
        if(!isViewable)
            addActionLink = "<img id=customSaleAddImage src=\"<SUB REVISIONPREFIX>com/other/plus.gif\" onclick=\"javascript:bill139AddCustomRow('"+customPrefix+"');\">"+"<nobr> Add Action";

        rows.append(addActionLink +
            "\n</TD>\n"+
            "</TR>");
    }



    /**
     * Returns the titles with spaces turned into underscores, such as Due_Date for column 5; it is
     * computed from mTitles on the first call only, so setupTitles must have run before it.
     */
    public Hashtable innerTitles(){
        if(mInnerTitles!=null) return mInnerTitles;
        mInnerTitles = new Hashtable();
        for(int j=1;j<=mTitles.size();j++) {
            Integer k = new Integer(j);
            mInnerTitles.put(k,convertSpaces(mTitles.get(k)+""));
        }
        return mInnerTitles;
    }

    public boolean showSeparateFieldsForColumnPrefs() {
        return true;
    }

}
