/*
 * Serves the admin page for custom fields and keeps each field's definition, the config FIELDS
 * list, the bug manager's field table and the field display order in step. process rejects
 * non-admins, loads the form with defaults, then acts on "action": "add" builds or updates a
 * UserField from the posted values and hands it to saveField, "edit" copies a field's settings
 * into page placeholders, and "delete" removes the field from the user's profile and the display
 * order. The UserField parked under "editing" in mLongTerm links an edit request to the add
 * request that follows; every non-edit request clears it. Each request ends by rendering the
 * existing-field list and the optional form rows.
 */
package com.other;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AdminField extends AdminFormBase implements Action {

	/**
	 * Stores newField, then updates the config FIELDS list and the field table; an empty
	 * oldFieldName means a new field, otherwise it is the name before this save. Display-order
	 * entries use the field id plus 100 as a string, so id 5 becomes "105". Because the last step
	 * looks the field up by key after addField, key must equal newField.mName, or getField returns
	 * null.
	 */
	public static void saveField(BugManager bugManager, UserField newField,
			String oldFieldName, String key) throws SelroriaDataAccessException,
			IOException {
		ConfigInfo cfgInfo = ContextManager.getConfigInfo(bugManager.mContextId);
		Hashtable fieldList = cfgInfo.getHashtable(ConfigInfo.FIELDS);

		bugManager.mFldStorageHelper.storeFld(newField);

		// Only an existing field can be renamed, so new fields skip the removal steps.
		if (!oldFieldName.equals("")) {
			if (!oldFieldName.equals(newField.mName)) {
				fieldList.remove(oldFieldName);
				AdminFieldOrder.renameInOrder("" + (newField.mId + 100), "" + (newField.mId + 100), newField.mName, bugManager.mContextId);
			}
			
			// Drops the entry under the old name before addField registers the field again, so a
			// rename leaves no entry under the old name.
			bugManager.getFieldTable().remove(oldFieldName);
		}

		bugManager.addField(newField);

		// An unchanged name is already in the list, so only new or renamed fields are added.
		if (oldFieldName.equals("") || !oldFieldName.equals(newField.mName))
			fieldList.put(newField.mName, newField.mName);

		cfgInfo.updateHashtable(ConfigInfo.FIELDS, fieldList);

		// Called on every save, new or edited, with the order id derived from the stored field's
		// id.
		AdminFieldOrder.addToOrder("" + (bugManager.getField(key).mId + 100), key, bugManager.mContextId);
	}

	public void process(Request aReq) {
		UserField thisField;
		UserProfile userProfile;
		// Without the ADMIN entry in the session, the error page is shown and nothing is read or
		// changed.
		if (aReq.mLongTerm.get("ADMIN") == null) {
			aReq.mCurrent.put("page", "com.other.error");
			aReq.mCurrent.put("errorMessage",
					"<SUB sErrorNoPermission>");
			return;
		}

		AdminMenu.setupMenu(aReq);

		ConfigInfo cfgInfo = ContextManager.getConfigInfo(aReq);
		BugManager bugManager = ContextManager.getBugManager(aReq);

		String hashName = ConfigInfo.FIELDS;
		Hashtable hashtable = cfgInfo.getHashtable(hashName);
		String action = aReq.getAttribute("action");

		loadForm(aReq, hashtable, hashName);

		// Defaults for a blank form; the edit branch removes them and sets the stored field's own
		// values instead.
		aReq.mCurrent.put("TYPE1SELECTED", "CHECKED");
		aReq.mCurrent.put("mDecimalPlaces", "1");
		aReq.mCurrent.put("noHistorySelected", "CHECKED");

		try {

			// Saving needs both the "add" action and a posted "add" value, so a bare action
			// parameter changes nothing.
			if ("add".equals(action) && aReq.mCurrent.get("add") != null) {
				// get the fields the user entered into the form
				// AND make sure the key is unique. If not, complain about it

				String key = aReq.getAttribute("key");
				key = AdminFormBase.normalizeKey(key);

				String origKey = "";
				Hashtable oKeyTable = cfgInfo.getHashtable(ConfigInfo.FIELDS);

				thisField = new UserField(bugManager.mContextId);

				// A field parked by an earlier edit request means this save updates that field
				// rather than creating one.
				if (aReq.mLongTerm.get("editing") != null) {
					thisField = (UserField) aReq.mLongTerm.get("editing");
					origKey = thisField.mName;
				}

				// A key already in the FIELDS list is refused unless it is the edited field's
				// current name; editing "Cost" and keeping "Cost" passes, but renaming it to an
				// existing "Price" shows the error and saves nothing.
				if (!origKey.equals(key) && oKeyTable.get(key) != null) {
					aReq.mCurrent.put("errorMessage",
							"<SUB sCustomFieldExists>");
				} else {
					if (aReq.mLongTerm.get("editing") != null) {
						// update an existing field
						thisField = (UserField) aReq.mLongTerm.get("editing");
						origKey = thisField.mName;

						// The new key is not in the FIELDS list yet, but the bug manager still has
						// a field under it. This field's order entry is removed, and the other
						// field's order entry is renamed to this field's id and the new key.
						if (!origKey.equals(key)
								&& bugManager.getField(key) != null) {
							AdminFieldOrder.removeFromOrder("" + (thisField.mId + 100), cfgInfo.mContextId);
							AdminFieldOrder.renameInOrder("" + (bugManager.getField(key).mId + 100), "" + (thisField.mId + 100), key, cfgInfo.mContextId);
						}
					} else {
						// or create a new one, reusing an existing field with
						// the same key
						if (bugManager.getField(key) != null)
							thisField = bugManager.getField(key);
					}

					// fill in the field from the form

					thisField.mName = key;
					// A missing or non-numeric type throws here and is handled by the catch at the
					// end, so nothing is saved.
					thisField.mType = Integer.parseInt(aReq.getAttribute("type"));
					thisField.mHistory = false;
					thisField.mHistoryOnly = false;
					thisField.mCommentField = false;

					/*
					 * determine the type of history to keep for this
					 * field
					 */
					String historyType = (String) aReq.mCurrent
							.get("historyType");

					// Keep-history is the default when no choice is posted; any other unmatched
					// value leaves all three history flags false.
					if (historyType == null
							|| historyType.equals("keepHistory")) {
						thisField.mHistory = true;
					} else if (historyType.equals("commentField")) {
						thisField.mCommentField = true;
						thisField.mHistory = true;
					} else if (historyType.equals("historyOnly")) {
						thisField.mHistoryOnly = true;
						thisField.mHistory = true;
					}

					// determine if this is a right aligned or a centre
					// aligned field
					thisField.mRightAlign = thisField.mCentreAlign = false;
					// Right alignment wins when both boxes are ticked.
					if (aReq.getAttribute("rightAlign").equals("on")) {
						thisField.mRightAlign = true;
					} else if (aReq.getAttribute("centreAlign").equals(
							"on")) {
						thisField.mCentreAlign = true;
					}

					thisField.mCommentFieldHistory = aReq.getAttribute(
							"commentFieldHistory").equals("on");
					// Comment-field history is kept only for type 3 and cleared for every other
					// type.
					if (thisField.mType != 3)
						thisField.mCommentFieldHistory = false;

					/* determine if this is a cumulative field */

					thisField.mCumulative = false;
					thisField.mCurrency = false;
					// A cumulative type 4 field forces plain history on, overriding the history
					// choice made above.
					if (thisField.mType == 4
							&& aReq.getAttribute("cumulative").equals("on")) {
						thisField.mCumulative = true;
						thisField.mHistory = true;
						thisField.mHistoryOnly = false;
						thisField.mCommentField = false;
					}
					if (thisField.mType == 4
							&& aReq.getAttribute("currency").equals("on")) {
						thisField.mCurrency = true;
					}

					if (aReq.getAttribute("fullLine").equals("on")) {
						thisField.mFullLine = true;
					} else {
						thisField.mFullLine = false;
					}

					if (aReq.getAttribute("addBlank").equals("on")) {
						thisField.mAddBlank = true;
					} else {
						thisField.mAddBlank = false;
					}

					if (aReq.getAttribute("uniqueValue").equals("on")) {
						thisField.mUniqueValue = true;
					} else {
						thisField.mUniqueValue = false;
					}

					// A blank or non-numeric value leaves the field's previous decimal places
					// unchanged.
					try {
						thisField.mDecimalPlaces = Integer.parseInt(aReq
								.getAttribute("decimalplaces"));
					} catch (Exception e) {
						// not entered, it shouldnt matter
					}

					String theList = (String) aReq.mCurrent.get("list");

					/* determine the list values if this is a dropdown field */

					if (thisField.mType == 2 && theList != null) {
						DropdownHashtable dHash = new DropdownHashtable();

						if (aReq.mCurrent.get("alphabetical") != null) {
							thisField.mAlphabetical = true;
							dHash.setSortOrder(DropdownHashtable.KEY);
						} else {
							thisField.mAlphabetical = false;
							dHash.setSortOrder(DropdownHashtable.LOAD);
						}

						thisField.mMultiSelect = aReq.mCurrent
								.get("multiselect") != null;

						StringTokenizer tok = new StringTokenizer(theList,
								"\r\n");
						while (tok.hasMoreElements()) {
							String s = (String) tok.nextElement();
							dHash.put(s, s);
						}
						thisField.mList = dHash;
					}

					/*
					 * determine the list of users for selection for this
					 * field
					 */
					if (thisField.mType == 6) {
						// Type 6 fields take their choices from the users dropdown in the config
						// rather than from the posted list.
						thisField.mList = ContextManager.getConfigInfo(thisField.mContextId).mUserTagsDropdownHashtable;
						
						thisField.mMultiSelect = aReq.mCurrent.get("multiselect") != null;

						if (aReq.getAttribute("notifySelectedUser").equals(
								"on")) {
							thisField.mNotifySelectedUser = true;
						} else {
							thisField.mNotifySelectedUser = false;
						}
					}

					// Type 9 reads a track number, then a space-separated field list that defaults
					// to "1 2 3 4 5 6" when blank. Attributes are replaced only when some are
					// posted, so leaving them blank keeps the old ones.
					if (thisField.mType == 9) {
						String track = aReq.getAttribute("parentTrack");
						thisField.mOtherTrack = Integer.parseInt(track);

						String f = aReq.getAttribute("parentFieldDisplay")
								.trim();
						if (f == null || f.trim().length() == 0)
							f = "1 2 3 4 5 6";

						thisField.mOtherTrackFields = Util
								.string2Vector(f);

						String parentAttribs = aReq
								.getAttribute("parentFieldAttributes");

						if (parentAttribs != null
								&& parentAttribs.trim().length() > 0) {
							thisField.mOtherTrackAttributes = Util
									.string2hash(parentAttribs);
						}
					}

					// Type 13 uses the same track and field-list storage, with a default field
					// list of "1".
					if (thisField.mType == 13) {
						String track = aReq.getAttribute("localParentId");
						thisField.mOtherTrack = Integer.parseInt(track);

						String f = aReq.getAttribute("remoteFieldId")
								.trim();
						if (f == null || f.trim().length() == 0)
							f = "1";

						thisField.mOtherTrackFields = Util
								.string2Vector(f);
					}

					// Type 10 mirrors type 9, using the child form inputs.
					if (thisField.mType == 10) {
						String track = aReq.getAttribute("childTrack");
						thisField.mOtherTrack = Integer.parseInt(track);

						String f = aReq.getAttribute("childFieldDisplay")
								.trim();
						if (f == null || f.trim().length() == 0)
							f = "1 2 3 4 5 6";

						thisField.mOtherTrackFields = Util
								.string2Vector(f);

						String childAttribs = aReq
								.getAttribute("childFieldAttributes");
						if (childAttribs != null
								&& childAttribs.trim().length() > 0) {
							thisField.mOtherTrackAttributes = Util
									.string2hash(childAttribs);
						}
					}

					/* Set the custom class if the field is a custom field */

					if (thisField.mType == CustomUserField.TYPE) {
						thisField.mCustomClass = aReq
								.getAttribute("customClass");
						thisField.mCustomClassFormula = aReq
								.getAttribute("customClassFormula");
					}

					// origKey is empty for a new field, which tells saveField to skip the rename
					// steps.
					saveField(bugManager, thisField, origKey, key);
				}

			} else if ("edit".equals(action)) {
				// A key that matches no field leaves the form at its blank defaults.
				UserField eField = bugManager.getField((String) aReq.mCurrent
						.get("key"));

				if (eField != null) {
					aReq.mCurrent.put("EditMessage",
							"<B><SUB sFieldEditing>: "
									+ eField.mName + "</B>");
					// Kept in the session so the next add request updates this field.
					aReq.mLongTerm.put("editing", eField);
					aReq.mCurrent.remove("TYPE1SELECTED");
					aReq.mCurrent.remove("noHistorySelected");

					int type = eField.mType;

					// Checks the radio button for the stored type, e.g. "TYPE4SELECTED" for type
					// 4.
					aReq.mCurrent.put("TYPE" + type + "SELECTED", "CHECKED");
					aReq.mCurrent.put("origKey", eField.mName);

					aReq.mCurrent.put("mDecimalPlaces", ""
							+ eField.mDecimalPlaces);

					if (eField.mFullLine == true)
						aReq.mCurrent.put("fullLineChecked", "CHECKED");

					if (eField.mAddBlank == true)
						aReq.mCurrent.put("addBlankChecked", "CHECKED");

					if (eField.mUniqueValue == true)
						aReq.mCurrent.put("uniqueValueChecked", "CHECKED");

					if (eField.mCumulative == true)
						aReq.mCurrent.put("CUMULATIVE_CHECKED", "CHECKED");

					if (eField.mRightAlign == true)
						aReq.mCurrent.put("RIGHTALIGN_CHECKED", "CHECKED");
					if (eField.mCentreAlign) aReq.mCurrent.put("CENTREALIGN_CHECKED", "CHECKED");

					if (eField.mCommentFieldHistory == true)
						aReq.mCurrent.put("commentFieldHistoryChecked",
								"CHECKED");

					if (eField.mCurrency == true)
						aReq.mCurrent.put("CURRENCY_CHECKED", "CHECKED");

					// Mirrors the add branch, where comment-field and history-only both set
					// mHistory. Checking the narrower flags first selects the right radio button.
					if (eField.mCommentField == true) {
						aReq.mCurrent.put("commentFieldSelected", "CHECKED");
					} else if (eField.mHistoryOnly == true) {
						aReq.mCurrent.put("historyOnlySelected", "CHECKED");
					} else if (eField.mHistory == true) {
						aReq.mCurrent.put("keepHistorySelected", "CHECKED");
					} else {
						aReq.mCurrent.put("noHistorySelected", "CHECKED");
					}

					// Rebuilds the textarea as one key per line, the reverse of the tokenizing
					// done on save.
					if (eField.mType == 2) {
						if (eField.mList != null) {
							if (eField.mList.size() > 0) {
								StringBuffer lst = new StringBuffer("");
								Enumeration elems = eField.mList.keys();

								while (elems.hasMoreElements()) {
									lst.append((String) elems.nextElement()
											+ "\n");

								}

								aReq.mCurrent.put("mList", lst.toString());
							}
						}
					}

					if (eField.mNotifySelectedUser == true) {
						aReq.mCurrent.put("notifySelectedUserChecked",
								"CHECKED");
					}

					if (eField.mAlphabetical == true)
						aReq.mCurrent.put("alphabeticalChecked", "CHECKED");

					if (eField.mMultiSelect == true)
						aReq.mCurrent.put("multiselectChecked", "CHECKED");

					// A value above -1 means a linked track was set; which input receives it
					// depends on the type.
					if (eField.mOtherTrack > -1) {
						if (eField.mType == 10) {
							aReq
									.mCurrent.put("childTrack", ""
											+ eField.mOtherTrack);
						} else if (eField.mType == 9) {
							aReq
									.mCurrent.put("parentTrack", ""
											+ eField.mOtherTrack);
						} else if (eField.mType == 13) {
							aReq
									.mCurrent.put("localParentId", ""
											+ eField.mOtherTrack);
						}
					}

					if (eField.mOtherTrackFields != null) {
						if (eField.mType == 10) {
							aReq
									.mCurrent.put("childFieldDisplay", Util
											.vector2String(eField.mOtherTrackFields));
						} else if (eField.mType == 9) {
							aReq
									.mCurrent.put("parentFieldDisplay", Util
											.vector2String(eField.mOtherTrackFields));
						} else if (eField.mType == 13) {
							aReq
									.mCurrent.put("remoteFieldId", Util
											.vector2String(eField.mOtherTrackFields));
						}
					}

					if (eField.mOtherTrackAttributes != null) {
						if (eField.mType == 10) {
							aReq
									.mCurrent.put("childFieldAttributes", Util
											.hash2String(eField.mOtherTrackAttributes));
						} else if (eField.mType == 9) {
							aReq
									.mCurrent.put("parentFieldAttributes", Util
											.hash2String(eField.mOtherTrackAttributes));
						}
					}

					if (eField.mCustomClass != null) {
						aReq
								.mCurrent.put("customClass",
										eField.mCustomClass);
					}
					if (eField.mCustomClassFormula != null) {
						aReq
								.mCurrent.put("customClassFormula",
										eField.mCustomClassFormula);
					}
				}
			} else if ("delete".equals(action)) {
				// Removes the field from the session's user profile and stores the returned
				// profile back in the session.
				userProfile = (UserProfile) aReq.mLongTerm.get("userProfile");

				userProfile = bugManager.removeFieldFromProfiles(
						aReq.getAttribute("key"), userProfile);

				aReq.mLongTerm.put("userProfile", userProfile);

				// getField must still find the key here, or the lookup throws and the catch below
				// handles it.
				AdminFieldOrder.removeFromOrder("" + (bugManager.getField(aReq.getAttribute("key")).mId + 100), bugManager.mContextId);
			}

			// Requests other than edit reset the list textarea to two placeholder lines and clear
			// "editing", so the next add creates a new field.
			if (!"edit".equals(action)) {
				StringBuffer lst = new StringBuffer("");
				lst.append("[-a-]\n");
				lst.append("[-b-]\n");
				aReq.mCurrent.put("mList", lst.toString());

				aReq.mLongTerm.remove("editing");
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		Vector vfl = buildFieldList(hashtable, bugManager.mContextId);

		// The FIELDS table is used as a DropdownHashtable for its dropdown and sort order.
		DropdownHashtable dH = (DropdownHashtable) hashtable;

		String existing = buildSelectList(hashtable, hashName,
				"com.other.AdminField&action=edit", "<SUB sEditField>", false,
				vfl);

		aReq.mCurrent.put("existing", existing);
		aReq.mCurrent.put("menu", dH.getDropdown(""));

		// Checks the radio button that matches the list's current sort order.
		int so = dH.getSortOrder();
		aReq.mCurrent.put("sort" + so + "checked", "checked");

		// These optional form rows appear whenever the global property exists, whatever its value.
		if (ContextManager.getGlobalProperties(0).get("enableUniqueValueFields") != null) {
			aReq
					.mCurrent.put("uniqueValueRow",
							"\n<tr>\n"
									+ "<td><input type=\"checkbox\" name=\"uniqueValue\" <SUB uniqueValueChecked>> "
									+ "Unique Value " + "</td>\n" + "</tr>");
		}

		if (ContextManager.getGlobalProperties(0).get("enableMultiSelectFields") != null) {
			aReq
					.mCurrent.put("multiSelectRow",
							"\n<tr>\n"
									+ "    <td valign=top>&nbsp;</td>\n"
									+ "    <td align=left><input type=\"checkbox\" name=\"multiselect\" <SUB multiselectChecked>>"
									+ "Multi-Select</td>\n" + "</tr>");
		}

		if (ContextManager.getGlobalProperties(0).get("enablePriorityLadderFields") != null) {
			aReq
					.mCurrent.put("priorityLadderRow",
							"<input type=\"radio\" name=\"type\" value=\"12\" <SUB TYPE12SELECTED>>Priority Ladder<BR>");
		}

		// The custom-id note is shown only when at least one field is listed.
		if (hashtable.isEmpty() == false)
			aReq.mCurrent.put("customIdNote",
					"<SUB sCustomFieldIdNote>");
	}

	/**
	 * Returns one label per key, in the order getKeysForList gives the keys, showing the field id
	 * and type name. Keys with no matching field get an "Unknown" label instead, so the list
	 * length always equals the key count. TYPES is indexed by mType, so mType must be within its
	 * bounds.
	 */
	public static Vector buildFieldList(Hashtable hashtable, int contextId) {
		BugManager bugManager = ContextManager.getBugManager(contextId);

		Vector v = new Vector();
		Enumeration keys = ((DropdownHashtable) hashtable).getKeysForList(null);
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			UserField field = bugManager.getField(key);
			if (field != null) {
				v.addElement("[<SUB sCustomFieldId>: "
						+ field.mId + ", Type: "
						+ UserField.TYPES[field.mType] + "]");
			} else {
				v.addElement("[<SUB sCustomFieldId>: Unknown, "
						+ key + " field does not exist?]");
			}
		}
		return v;
	}

}
