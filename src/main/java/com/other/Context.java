package com.other;

import java.util.Properties;

/**
 * One track (context): its number, and the title and template set in its server.cfg
 * (keys "title" and "template"; template "ftstemplate.jar" turns the test spec on).
 */
public class Context
{
	public int mContextId;

	public String mTitle;

	public String mContextTemplate;

	public Context(int contextId)
	{
		mContextId = contextId;
		Properties props = ContextManager.getGlobalProperties(contextId);
		mTitle = props.getProperty("title");
		mContextTemplate = props.getProperty("template");
	}

	/** The context's title, else the product's word for its issues (and the number of a context past 0). */
	public String getTitleOrBugString()
	{
		if (mTitle != null && mTitle.trim().length() > 0) return mTitle;
		return ServerConstants.BUGS + (mContextId == 0 ? "" : " " + mContextId);
	}
}
