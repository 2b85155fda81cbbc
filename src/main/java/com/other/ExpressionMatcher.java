package com.other;

/**
 * Whether a mail rule's expression (a regular expression, ^ and $ matching at each line) is found
 * in a message's text, as RegexUtils.firstMatch reads the same expression.
 */
public class ExpressionMatcher
{
	private String mExpression;

	private String mText;

	public ExpressionMatcher(String expression, String text)
	{
		mExpression = expression;
		mText = text;
	}

	public boolean matches()
	{
		return RegexUtils.matches(mText, mExpression);
	}
}
