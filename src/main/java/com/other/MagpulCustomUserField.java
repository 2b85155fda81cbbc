/*
 * Renders a custom user field as an HTML table of item rows with five columns: name, number,
 * location, status and comment. setupTitles fills the inherited mTitles map with column labels
 * keyed by the Integer column ids; customFormatting reads those labels for the header, and
 * customQuickFormat passes the same map to the inherited quick format. customFormatting takes the
 * stored rows, pads them with empty rows up to rowMax, and shows row 1 and each stored row while
 * hiding the rest. It then writes either read-only text or form inputs, plus clear and add
 * controls that call page scripts. Every cell value passes through htmlEncode before it reaches
 * the markup.
 */
package com.other;

import java.util.Hashtable;
import java.util.Vector;

public class MagpulCustomUserField extends CustomUserField {
	//Column ids as Integer objects - used as Hashtable keys

	public static Integer ITEM_NAME = new Integer(1);
	/**
	 * The ids also form part of each cell's HTML name, so ITEM_NUMBER in row 2 yields the suffix
	 * "Row2Cell2".
	 */
	public static Integer ITEM_NUMBER = new Integer(2);
	public static Integer ITEM_LOCATION = new Integer(3);
	public static Integer ITEM_STATUS = new Integer(4);
	public static Integer COMMENT = new Integer(5);

	/**
	 * Kept so customFormatting can read the field's mId for the hidden input that carries the
	 * stored row count.
	 */
	UserField userField;
	
	// column labels
	public void setupTitles() {
			// Labels are keyed by the Integer ids, while stored row cells are keyed by the ids'
			// string form.
			mTitles.put(ITEM_NAME, "Item Name");
			mTitles.put(ITEM_NUMBER, "Item Number");
			mTitles.put(ITEM_LOCATION, "Item Location");
			mTitles.put(ITEM_STATUS, "Item Status");
			mTitles.put(COMMENT, "Comment");
	}
	
	public MagpulCustomUserField(UserField field) {
		super(field, "customMagpul");		//pass user field and the custom prefix
	  userField = field;	
	}
	
  public String customQuickFormat(Request request, Object data,UserProfile profile) {
    // Hands over the full label map, so all five columns are formatted.
    return customQuickFormat(mTitles, request, data,profile);		//get all the labels
  }
  	

  // render the rows as an HTML table, read-only or editable
  public void customFormatting(Request request, BugStruct theBug, boolean bReadOnly, boolean bDbView, boolean bIsComplete,
							Object data, int index, String loginName, UserProfile profile, String indentPrefix, WorkflowStruct wf,
							StringBuffer html, StringBuffer unused) {
	
	  Vector vector = getGeneralDataRowSets(data);	//one Hashtable per stored row

	  // Taken before padding, so it counts only stored rows; it decides which rows are hidden and
	  // what the hidden count inputs hold.
	  int rowCountField = vector.size();
	 
	  // add as many Hashtables as we need empty rows
	  for ( int i = vector.size(); i < rowMax; i++ ) {
			// With 2 stored rows and a rowMax of 10, eight empty rows are added; if there are
			// already rowMax or more stored rows, none are added.
			vector.addElement(new Hashtable());
	  }
	  html.append("<TD colspan=4><P>\n");
	  // write the style for the table
	  html.append("<style type=\"text/css\">\n" +
																	"table." + customPrefix + " th { text-decoration: underline; white-space: nowrap;}\n"+
																	"table." + customPrefix + " input {width: 80;}\n" +
																	"table." + customPrefix + " td {text-align: center;}\n"+
																	"</style>");
	  html.append("<table class=" + customPrefix + " border=0 style=\"border: 1px solid black; width: 100%;\">\n");
	  html.append("<tr><th width=50></th><th>" + mTitles.get(ITEM_NAME) + "</th><th>" + mTitles.get(ITEM_NUMBER) + "</th><th>"+ mTitles.get(ITEM_LOCATION) + "</th><th>" + mTitles.get(ITEM_STATUS) + "</th><th>" +
																				mTitles.get(COMMENT) + "</th>" +
	  "</tr>");
  
	  // Stored row count under the field's own id, e.g. 0 when nothing is stored yet.
	  html.append("<input type=hidden name=field" + userField.mId + " value=" + rowCountField + ">");
	  // At least 1, because row 1 is always shown even when no row is stored.
	  html.append("<input type=hidden id=" + customPrefix + "RowCount value=" + (rowCountField == 0 ? 1 : rowCountField) + ">");
	  html.append("<input type=hidden id=" + customPrefix + "RowMax value=" + rowMax + ">");

	  for ( int i = 1; i <= vector.size(); i++ ) {

			Hashtable theRow = (Hashtable) vector.elementAt(i-1) ;

			// show only row 1 or any row that contains data
			if ( i > 1 && i > rowCountField) {
				// With 2 stored rows, row 1 and row 2 are shown and rows 3 and up are written but
				// hidden.
				html.append("<tr id=" + customPrefix + "Row" + i + " style=\"display: none;\">\n");
			} else {
				html.append("<tr id=" + customPrefix + "Row" + i + ">\n");
			}

			// read the cell values of this row
			String itemName = theRow.get("" + ITEM_NAME) == null ? "" : (String) theRow.get("" + ITEM_NAME);
			// As with the item name, each value is looked up under the column id's string form,
			// such as "2", and a missing cell becomes an empty string, so htmlEncode never
			// receives null.
			String itemNumber = theRow.get("" + ITEM_NUMBER) == null ? "" : (String) theRow.get("" + ITEM_NUMBER);
			String itemLocation = theRow.get("" + ITEM_LOCATION) == null ? "" : (String) theRow.get("" + ITEM_LOCATION);
			String itemStatus = theRow.get("" + ITEM_STATUS) == null ? "" : (String) theRow.get("" + ITEM_STATUS);
			String comment = theRow.get("" + COMMENT) == null ? "" : (String) theRow.get("" + COMMENT);
			if ( bReadOnly ) {
				html.append("<td>&nbsp;</td>");

	
				html.append("<td valign=top><DIV name=" + customPrefix + "Row" + i + "Cell" + ITEM_NAME + ">"
										+ htmlEncode(itemName) + "</DIV></td>");
				html.append("<td valign=top><DIV name=" + customPrefix + "Row" + i + "Cell" + ITEM_NUMBER + ">"
										+ htmlEncode(itemNumber) + "</DIV></td>");
				html.append("<td valign=top><DIV name=" + customPrefix + "Row" + i + "Cell" + ITEM_LOCATION + ">"
										+ htmlEncode(itemLocation) + "</DIV></td>");
				html.append("<td valign=top><DIV name=" + customPrefix + "Row" + i + "Cell" + ITEM_STATUS + ">"
										+ htmlEncode(itemStatus) + "</DIV></td>");
				// The comment is encoded before fixDescription runs, so whatever fixDescription
				// inserts is not escaped.
				html.append("<td><DIV name=" + customPrefix + "Row" + i + "Cell" + COMMENT + ">"
										+ ModifyBug.fixDescription(htmlEncode(comment), "<BR>") + "</DIV></td>");
				

			} else {

				// the first td inits the row and the x link to clear the columns
				html.append("<td width=50>"
					+ "<img src=\"<SUB REVISIONPREFIX>com/other/close.gif\" onclick=\"javascript:clearCustomRow('" + customPrefix + "',"
					+ mTitles.size() + "," + i + ");\"></td>\n");
	
				// Each input's name and id use the pattern prefix, "Row", row number, "Cell",
				// column id. The clear link's script call above receives the prefix, the column
				// count from mTitles.size() and the row number i.
				html.append("<td width=100><input class=formInput type=text name=" + customPrefix + "Row" + i + "Cell" + ITEM_NAME +
														" id=" + customPrefix + "Row" + i + "Cell" + ITEM_NAME + " value=\"" + htmlEncode(itemName) +
														"\"></td>\n");
	
				html.append("<td width=100><input class=formInput type=text name=" + customPrefix + "Row" + i + "Cell" + ITEM_NUMBER +
														" id=" + customPrefix + "Row" + i + "Cell" + ITEM_NUMBER + " value=\"" + htmlEncode(itemNumber) +
														"\"></td>\n");
	
				html.append("<td width=100><input class=formInput type=text name=" + customPrefix + "Row" + i + "Cell" + ITEM_LOCATION +
														" id=" + customPrefix + "Row" + i + "Cell" + ITEM_LOCATION + " value=\"" + htmlEncode(itemLocation) +
														"\"></td>\n");
				
				// The empty first entry lets a row with no stored status show a blank choice.
				String[] statuses = {"","Active","Inactive","Maintenance","Retired"};

				html.append("<td width=100><select class=formInput name=" + customPrefix + "Row" + i + "Cell" + 
				ITEM_STATUS + " id=" + customPrefix + "Row" + i + "Cell" + ITEM_STATUS + ">");
				
				for (int j = 0; j < statuses.length; j++) {
					html.append("<option value=\"" + statuses[j] + "\"");
					// The match is exact; a stored status that is not in the list marks no option
					// SELECTED, so the browser shows the first, blank one.
					if (statuses[j].equals(itemStatus)) {
						html.append(" SELECTED");
					}
					html.append(">" + statuses[j]);
				}
				html.append("</select></td>\n");
	
				html.append("<td ><textarea class=formInput name=" + customPrefix + "Row" + i + 
														"Cell" + COMMENT + " id=" + customPrefix + "Row" + i + 
														"Cell" + COMMENT + ">" + htmlEncode(comment)	+ "</textarea></td>\n");
				
				
				
			}


			html.append("</tr>\n");
		  

		}

		// if this is not read-only then put in the add button
		if ( !bReadOnly ) {
			// The script receives only the prefix; the RowCount and RowMax hidden inputs written
			// earlier carry the same prefix in their ids.
			html.append("<tr><td><img id=" + customPrefix + "AddImage src=\"<SUB REVISIONPREFIX>com/other/plus.gif\""
				+ " onclick=\"javascript:addCustomRow('" + customPrefix + "');\"></td></tr>");
		}

		// Closes the table and the cell opened before the style block.
		html.append("</TABLE>\n");
		html.append("</TD>\n");

	}

	// encode a plain text value for use in HTML content and attribute values
	private static String htmlEncode(String value) {
		// The value must be non-null. Both quote kinds are escaped so the result can sit inside
		// value="..." as well as in element text. For example, a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;.
		StringBuffer sb = new StringBuffer(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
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
