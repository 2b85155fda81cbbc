package com.other;

import java.text.ParseException;
import java.util.*;

/**
 * A date given in a filter: a fixed one (relFormula null), or one counted in days from today,
 * written "today", "today+N" or "today-N" (kept in relFormula, worked out when it is used).
 */
public class RelativeDate
{
	public String relFormula;

	private Date mDate;

	public RelativeDate(long time)
	{
		mDate = new Date(time);
	}

	/** Text in the date input format (ModifyBug.getDateFormatInput) or a formula; throws on other text. */
	public RelativeDate(String text) throws ParseException
	{
		String t = text.trim().toLowerCase().replaceAll("\\s", "");
		if (t.matches("today([+-]\\d+)?")) relFormula = t;
		else mDate = ModifyBug.getDateFormatInput(null).parse(text.trim());
	}

	public Date getDate()
	{
		return getDate(TimeZone.getDefault());
	}

	/** The date; a formula's is the start of its day in zone tz. */
	public Date getDate(TimeZone tz)
	{
		if (relFormula == null) return mDate;
		Calendar c = Calendar.getInstance(tz);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (relFormula.length() > 5) c.add(Calendar.DATE, Integer.parseInt(relFormula.substring(5).replace("+", "")));
		return c.getTime();
	}
}
