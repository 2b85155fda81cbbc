package com.other;

/**
 * A page: HttpHandler runs process for "?page=<class name>", then renders the template of
 * mCurrent["page"].
 */
public interface Action
{
	public void process(Request request);
}
