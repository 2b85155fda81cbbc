package com.other;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers. Patterns are compiled with MULTILINE, so ^ and $ match at each line.
 */
public class RegexUtils
{
	/**
	 * The first group of the first match of regex in text (the whole match when the regex has no
	 * group), or "" when nothing matches.
	 */
	public static String firstMatch(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
		if (!m.find()) {
			return "";
		}
		String result = m.group(m.groupCount() > 0 ? 1 : 0);
		return (result == null) ? "" : result;
	}

	/**
	 * True when regex matches somewhere in s.
	 */
	public static boolean matches(String s, String regex) {
		return Pattern.compile(regex, Pattern.MULTILINE).matcher(s).find();
	}

	/**
	 * Replaces every match of regex in s with the given text, taken literally.
	 */
	public static String replace(String s, String regex, String replacement) {
		return Pattern.compile(regex, Pattern.MULTILINE).matcher(s).replaceAll(Matcher.quoteReplacement(replacement));
	}

	/**
	 * The parts of s between matches of regex; trailing empty parts are dropped and "" gives none.
	 */
	public static Vector split(String s, String regex) {
		Vector v = new Vector();
		if (s.length() == 0) {
			return v;
		}
		String[] parts = Pattern.compile(regex, Pattern.MULTILINE).split(s);
		for (int i = 0; i < parts.length; i++) {
			v.addElement(parts[i]);
		}
		return v;
	}
}
