package com.other;

/**
 * Report helpers.
 */
public class Report
{
	/**
	 * The style sheet styleName (a file under com/other/, main.css when none is named) as an
	 * inline style element, for pages saved to a file that cannot fetch it.
	 */
	public static String getInlineCss(Request req, String styleName)
	{
		try
		{
			if (styleName == null || !styleName.matches("[A-Za-z0-9_.-]+\\.css")) styleName = "main.css";
			byte[] css = ZipReader.getInstance().getBytes("com/other/" + styleName);
			if (css == null) css = ZipReader.getInstance().getBytes("com/other/main.css");
			return "<style type=\"text/css\">\n" + (css == null ? "" : new String(css, "UTF-8")) + "\n</style>\n";
		}
		catch (java.io.IOException e)
		{
			ExceptionHandler.handleException(e);
			return "";
		}
	}
}
