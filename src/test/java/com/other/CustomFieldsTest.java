/*
 * Tests the custom-field plug-ins (formula, integer formula, PtvUserField, the Magpul and Esab row
 * tables, and ranking) through the calls the issue pages make: column value, cell markup, compare,
 * filter values, filter pass and filter rows. Helpers build a type-11 UserField with a class name
 * and formula, an issue with a priority and subject, a posted form, and a FilterStruct that holds
 * the plug-in's filter values under "<id>_CustomUF". One test signs users in and renders the issue
 * list through HttpHandler to check the skin 99 menus. The last test calls FilterStruct's operator
 * and date checks directly.
 */
package com.other;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import selroria.custom.menu.MenuSkinCustomizer;

/** The custom-field plug-ins through the calls the issue pages make, and the filter rules under them. */
public class CustomFieldsTest {

	/**
	 * Returns whatever getCustomUserField makes of the class name; an unknown class gives null, as
	 * the last test shows.
	 */
	static CustomUserField plugin(int id, String cls, String formula) {
		UserField uf = new UserField(0);
		uf.mId = id;
		uf.mName = "F" + id;
		uf.mType = 11;
		uf.mCustomClass = cls;
		uf.mCustomClassFormula = formula;
		return CustomUserField.getCustomUserField(uf);
	}

	static BugStruct bug(int priority, String subject) {
		BugStruct b = new BugStruct(0);
		b.mPriority = priority;
		b.mSubject = subject;
		return b;
	}

	static Request form(String... kv) {
		Request r = new Request();
		for (int i = 0; i < kv.length; i += 2) r.mCurrent.put(kv[i], kv[i + 1]);
		return r;
	}

	/** The filter the filter form posts, as the list keeps it. */
	static FilterStruct filter(CustomUserField cuf, Request posted) {
		// When customFilterValues returns null (nothing usable was posted), no entry is stored and
		// the filter places no condition on the field.
		FilterStruct f = new FilterStruct(0);
		Hashtable h = cuf.customFilterValues(posted);
		if (h != null) f.mUserFields.put(cuf.mId + "_CustomUF", h);
		return f;
	}

	/**
	 * Renders one field into sb; readOnly chooses between the view markup and the edit markup.
	 */
	static String cells(CustomUserField cuf, BugStruct b, boolean readOnly) {
		StringBuffer sb = new StringBuffer();
		cuf.customFormatting(new Request(), b, readOnly, false, false, b.getUserField(cuf.mId), 0, "", null, "", null, sb, new StringBuffer());
		return sb.toString();
	}

	@Test
	public void formulaShownListedSortedFiltered() {
		// Priority 3 with "mPriority * 2" gives 6. The double formula shows "6.0" and the integer
		// one shows "6".
		CustomUserField f = plugin(7, "com.other.FormulaCustomUserField", "mPriority * 2");
		CustomUserField fi = plugin(8, "com.other.FormulaIntCustomUserField", "mPriority * 2");
		BugStruct b3 = bug(3, ""), b1 = bug(1, "");
		assertEquals("6.0", f.customColumnValue(new Request(), null, 1, b3));
		assertEquals("6", fi.customColumnValue(new Request(), null, 1, b3));
		assertTrue(cells(f, b3, true).contains(">6.0</DIV>"));
		assertTrue(f.customCompare(b1, b3, 1) < 0);
		// Operator 5 with amount 4 passes the issue worth 6 and fails the one worth 2.
		FilterStruct gt4 = filter(f, form("mCustomUF7_Amount", "4", "mCustomUF7_Amount_Op", "5"));
		assertTrue(f.customBugPass(null, null, gt4, b3));
		assertFalse(f.customBugPass(null, null, gt4, b1));
		StringBuffer rows = new StringBuffer();
		Request req = new Request();
		f.customFilterRows(req, gt4, null, rows);
		assertTrue(rows.toString().contains("name=\"mCustomUF7_Amount_Op\""));
		// Filter rows write the posted amount back and mark option Op5 as selected, so the form
		// shows the current filter.
		assertEquals("4", req.mCurrent.get("mCustomUF7_Amount"));
		assertEquals("selected", req.mCurrent.get("mCustomUF7_Amount_Op5"));
	}

	@Test
	public void formulaWithoutValueShowsNothingSortsFirstAndPasses() {
		// These formulas read field 99. An issue without that field shows "" and an empty DIV,
		// sorts before an issue that has it, and passes a filter on the amount.
		CustomUserField f = plugin(7, "com.other.FormulaCustomUserField", "mUserFields[99].doubleValue()");
		CustomUserField fi = plugin(8, "com.other.FormulaIntCustomUserField", "mUserFields[99].doubleValue()");
		BugStruct none = bug(1, ""), some = bug(1, "");
		some.mUserFields.put(new Integer(99), new Double(10.05));
		assertEquals("", f.customColumnValue(null, null, 1, none));
		assertTrue(cells(f, none, true).contains("<DIV class=in></DIV>"));
		assertTrue(cells(fi, none, true).contains("<DIV class=in></DIV>"));
		// The integer formula is expected to show "10.05" here as well.
		assertEquals("10.05", fi.customColumnValue(null, null, 1, some));
		assertTrue(f.customCompare(none, some, 1) < 0 && f.customCompare(some, none, 1) > 0);
		assertTrue(f.customBugPass(null, null, filter(f, form("mCustomUF7_Amount", "4")), none));
	}

	@Test
	public void ptvShownListedSortedFilteredByContains() {
		CustomUserField p = plugin(9, "com.other.PtvUserField", "mSubject");
		// Subject "a<b" is escaped in both the column and the cell. The contains filter "et"
		// matches "zeta" and not "a<b".
		BugStruct a = bug(1, "a<b"), z = bug(1, "zeta");
		assertEquals("a&lt;b", p.customColumnValue(new Request(), null, 1, a));
		assertTrue(cells(p, a, true).contains("a&lt;b"));
		assertTrue(p.customCompare(a, z, 1) < 0);
		FilterStruct f = filter(p, form("mCustomUF9_ptv", "et"));
		assertTrue(p.customBugPass(new Request(), null, f, z));
		assertFalse(p.customBugPass(new Request(), null, f, a));
		StringBuffer rows = new StringBuffer();
		p.customFilterRows(new Request(), f, null, rows);
		assertTrue(rows.toString().contains("name=\"mCustomUF9_ptv\" value=\"et\""));
		rows.setLength(0);
		// A filter with no value for the field still writes its input, with an empty value.
		p.customFilterRows(new Request(), new FilterStruct(0), null, rows);
		assertTrue(rows.toString().contains("value=\"\""));
	}

	@Test
	public void magpulRowsSavedAndShownAgain() throws Exception {
		CustomUserField m = plugin(5, "com.other.MagpulCustomUserField", "");
		// With only a cell posted and no "field5" entry, nothing is submitted.
		assertNull(m.customSubmitValue(form("customMagpulRow1Cell1", "x")));
		// Row 2 is blank (cell 1 is a space and cell 4 is empty) and is dropped, so one row is
		// stored. The view escapes the cell text, and the edit markup refills the inputs and
		// selects the saved status.
		Request posted = form("field5", "0", "customMagpulRow1Cell1", "Rail", "customMagpulRow1Cell4", "Active",
			"customMagpulRow1Cell5", "a<b", "customMagpulRow2Cell1", " ", "customMagpulRow2Cell4", "");
		BugStruct b = bug(1, "");
		b.mUserFields.put(new Integer(5), m.customSubmitValue(posted));
		assertEquals(1, ((Vector) b.getUserField(5)).size());
		String view = cells(m, b, true);
		assertTrue(view.contains(">Rail</DIV>") && view.contains("a&lt;b") && !view.contains("a<b"));
		String edit = cells(m, b, false);
		assertTrue(edit.contains("name=customMagpulRow1Cell1 id=customMagpulRow1Cell1 value=\"Rail\""));
		assertTrue(edit.contains("<option value=\"Active\" SELECTED>"));
		// Rendering both views leaves the stored row vector unchanged.
		assertEquals(1, ((Vector) b.getUserField(5)).size());
	}

	@Test
	public void esabRowsListedAndFiltered() throws Exception {
		CustomUserField e = plugin(6, "selroria.custom.esab.EsabCustomUserField", "");
		// "field6" of 3 posts three rows. Only rows 1 and 2 have a person, so column 2 lists "[1]
		// Ann" and "[2] Bob".
		Request posted = form("field6", "3", "esabActionRow1Cell1", "1", "esabActionRow1Cell2", "Ann", "esabActionRow1Cell6", "Open",
			"esabActionRow2Cell1", "2", "esabActionRow2Cell2", "Bob", "esabActionRow2Cell4", "50", "esabActionRow2Cell5", "01/15/2099", "esabActionRow2Cell6", "Closed",
			"esabActionRow3Cell1", "3", "esabActionRow3Cell6", "Open");
		BugStruct b = bug(1, "");
		b.mUserFields.put(new Integer(6), e.customSubmitValue(posted));
		assertTrue(e.showSeparateFieldsForColumnPrefs());
		assertEquals("Responsible Person", e.customColumnHeading(2));
		assertEquals("[1] Ann<br>[2] Bob<br>", e.customColumnValue(new Request(), b.getUserField(6), 2, b));
		// The person filter "bo" matches "Bob" regardless of case, while "cy" matches no row. The
		// due date 01/15/2099 passes operator 5 against "today", and action number 1 passes
		// operator 5 against 1.
		assertTrue(e.customBugPass(null, b.getUserField(6), filter(e, form("mCustomUF6_ResponsiblePerson", "bo", "mCustomUF6_Status", "Closed")), b));
		assertFalse(e.customBugPass(null, b.getUserField(6), filter(e, form("mCustomUF6_ResponsiblePerson", "cy")), b));
		assertTrue(e.customBugPass(null, b.getUserField(6), filter(e, form("mCustomUF6_DueDate", "today", "mCustomUF6_DueDate_Op", "5")), b));
		FilterStruct f = filter(e, form("mCustomUF6_ActionNumber", "1", "mCustomUF6_ActionNumber_Op", "5"));
		assertTrue(e.customBugPass(null, b.getUserField(6), f, b));
		Request req = new Request();
		e.customFilterRows(req, f, null, new StringBuffer());
		assertEquals("1", req.mCurrent.get("mCustomUF6_ActionNumber"));
		assertEquals("selected", req.mCurrent.get("mCustomUF6_ActionNumber_Op5"));
		// A due date that can't be read is still written back to the form as it was posted.
		e.customFilterRows(req, filter(e, form("mCustomUF6_DueDate", "junk")), null, new StringBuffer());
		assertEquals("junk", req.mCurrent.get("mCustomUF6_DueDate"));
	}

	@Test
	public void rankingShownListedSortedFiltered() {
		CustomUserField r = plugin(4, "selroria.custom.esab.RankingCustomUserField", "1");
		BugStruct major = bug(1, ""), low = bug(1, "");
		// The test fills fields 31 to 34 for formula "1" (values 1, 3, 1, 5 give Major) and fields
		// 70 to 73 for formula "3" (a 3 in second place gives Medium); all 1s give Low.
		String[] v = { "1", "3", "1", "5" };
		for (int i = 0; i < 4; i++) {
			major.mUserFields.put(new Integer(31 + i), v[i]);
			low.mUserFields.put(new Integer(31 + i), "1");
		}
		assertEquals("Major", r.customColumnValue(null, null, 1, major));
		BugStruct third = bug(1, "");
		for (int i = 0; i < 4; i++) third.mUserFields.put(new Integer(70 + i), i == 1 ? "3" : "1");
		assertEquals("Medium", plugin(4, "selroria.custom.esab.RankingCustomUserField", "3").customColumnValue(null, null, 1, third));
		assertTrue(cells(r, low, true).contains(">Low</DIV>"));
		assertTrue(r.customCompare(low, major, 1) < 0);
		// A multi-select filter arrives as a Vector under "INTERNALV:" plus the field name. Major
		// passes and Low fails, and the rows mark only the chosen values as SELECTED.
		Request posted = form("mCustomUF4_Ranking", "Major");
		posted.mCurrent.put("INTERNALV:mCustomUF4_Ranking", new Vector(Arrays.asList("Major", "High")));
		FilterStruct f = filter(r, posted);
		assertTrue(r.customBugPass(null, null, f, major));
		assertFalse(r.customBugPass(null, null, f, low));
		StringBuffer rows = new StringBuffer();
		r.customFilterRows(new Request(), f, null, rows);
		assertTrue(rows.toString().contains("value=Major SELECTED") && rows.toString().contains("value=Low >"));
	}

	/** Signs login in (password "pw") and returns the issue list's page as the server sends it. */
	static String signInAndList(String login, String... kv) {
		// Login.process puts the signed-in state into r.mLongTerm. The list request shares that
		// long-term session but takes fresh parameters.
		Request r = form("login", login, "password", "pw");
		new Login().process(r);
		Request list = new Request(form(kv).mCurrent, r.mLongTerm);
		list.mCurrent.put("page", "com.other.MainMenu");
		return HttpHandler.getInstance().handle(list);
	}

	@Test
	public void skin99GivesEachGroupItsTabsAndFilterForm() throws Exception {
		// Two users, one in group Devs. The static configTable maps each group to its tabs, and
		// NOFILTERS names the groups that get no filter form.
		java.io.File dir = TempData.create("fitskin");
		BugManager bm = ContextManager.getBugManager(0);
		Hashtable users = ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.USERS);
		new AdminUsers().addUser(new Request(), users, "ann", "pw", "Ann", "", "normal", null, null, bm);
		new AdminUsers().addUser(new Request(), users, "dev", "pw", "Dev", "", "normal", new String[] {"Devs"}, null, bm);
		MenuSkinCustomizer.initialize();
		MenuSkinCustomizer.configTable = new Hashtable();
		MenuSkinCustomizer.configTable.put(Group.MASTERGROUP, "MAINMENU,NEWBUG,LOGOUT");
		MenuSkinCustomizer.configTable.put("Devs", "HELP,MAINMENU");
		MenuSkinCustomizer.configTable.put("NOFILTERS", new Vector(Arrays.asList(Group.MASTERGROUP)));
		try {
			// Before skin 99 is set, the list has the default link and the filter form.
			String plain = signInAndList("ann");
			assertTrue(plain.contains("page=com.other.Default") && plain.contains("action\" value=\"setFilter"));
			ContextManager.getGlobalProperties(0).put("skin", "99");
			// The master group's user gets only the issue list, new issue and logout tabs, with no
			// help tab and no filter form.
			String ann = signInAndList("ann", "action", "clearFilter");
			assertTrue(ann.contains("page=com.other.MainMenu\">Issue list</a><a class=\"tab\" href="));
			assertTrue(ann.contains("page=com.other.ModifyBug") && ann.contains("logout=1"));
			assertFalse(ann.contains("page=com.other.Default") || ann.contains("setFilter") || ann.contains("Help"));
			// The Devs user gets the help tab and the filter form, but no logout tab.
			String dev = signInAndList("dev");
			assertTrue(dev.contains("Issue list</a><span class=\"tab\">Help</span>") && dev.contains("setFilter"));
			assertFalse(dev.contains("logout=1"));
			assertNotNull(HookupManager.getInstance().callHookup("com.other.AdminServer.addSkin", new Request(), "99"));
		} finally {
			// configTable is static, so it is reset in finally to keep this skin setup out of the
			// other tests.
			MenuSkinCustomizer.configTable = null;
			TempData.remove(dir);
		}
	}

	@Test
	public void filterOperatorsDatesAndFormValues() throws Exception {
		Double five = new Double(5), four = new Double(4), six = new Double(6);
		int[] ops = { 1, 2, 3, 4, 5, 6 };
		boolean[] at5 = { false, true, true, true, false, false };
		// With both values equal to 5, operators 2, 3 and 4 pass and operators 1, 5 and 6 fail.
		for (int i = 0; i < ops.length; i++) assertEquals("op " + ops[i], at5[i], FilterStruct.complexFieldDoublePass(five, five, ops[i], null, 3, 1));
		// Against 5, the pair (4 with operator 4, 6 with operator 2) under a last argument of 1
		// passes. Swapping 4 and 6 fails, and with a last argument of 2 the pair (6 with operator
		// 4, 6 with operator 1) passes.
		assertTrue(FilterStruct.complexFieldDoublePass(five, four, 4, six, 2, 1));
		assertFalse(FilterStruct.complexFieldDoublePass(five, six, 4, four, 2, 1));
		assertTrue(FilterStruct.complexFieldDoublePass(five, six, 4, six, 1, 2));
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// Relative dates accept "today" in either case and an offset such as "Today - 1". A date
		// two days ahead fails operator 4, and an unreadable text makes the constructor throw.
		assertTrue(FilterStruct.checkDate(new RelativeDate("today"), null, 3, 3, 1, now, tz));
		assertTrue(FilterStruct.checkDate(new RelativeDate("Today - 1"), null, 5, 3, 1, now, tz));
		assertFalse(FilterStruct.checkDate(new RelativeDate(now.getTime() + 86400000L * 2), null, 4, 3, 1, now, tz));
		try {
			new RelativeDate("tomorrow-ish");
			fail();
		} catch (Exception expected) {
		}
		// The operator markup names its inputs after the prefix: n_Op, n_2 and n_AndOr.
		String ops1 = UserField.getFilterOps("n");
		assertTrue(ops1.contains("name=\"n_Op\"") && ops1.contains("<SUB n_Op3>") && ops1.contains("name=\"n_2\"") && ops1.contains("name=\"n_AndOr\""));
		CustomUserField f = plugin(7, "com.other.FormulaCustomUserField", "1");
		// An empty amount gives null even when an operator and other parameters are posted.
		assertNull(f.customFilterValues(form("mCustomUF7_Amount", "", "mCustomUF7_Amount_Op", "3", "other", "1")));
		assertNull(plugin(7, "com.other.NoSuchField", "1"));
	}
}
