package com.other;

/**
 * Product constants. Fit.main sets the product's names and pages before BugTrack.main starts the
 * server.
 */
public class ServerConstants
{
	public static String BUGS = "issues";

	/** The page a signed-in user lands on. */
	public static String DEFAULTPAGE = "com.other.Default";

	/** Set by DuplicateCheck: BugManager instances are handed out without loading data. */
	public static boolean DUPLICATECHECK = false;

	/** The page every request goes to while no user exists. */
	public static String INSTALLPAGE = "com.other.FitInstall";

	/** The jar read for templates and classes when it lies in the working folder. */
	public static String JARFILENAME = "fit.jar";

	/** Snapshot ("prior data set") mode; off in FIT. */
	public static boolean PASSIT = false;

	public static String PRODNAME = "FIT";

	public static String PRODURL = "";

	/** HTML shown as the version line; holds <SUB sVersion> and <SUB VERSION>. */
	public static String PRODVERSION = "<SUB VERSION>";

	public static String SUPPORTURL = "";

	/** The version number shown through <SUB VERSION>. */
	public static String VERSION = "1.0";
}
