package com.other;

import java.util.*;

/**
 * What the licence grants. No licence exists: no registration, no modules, a user limit of 0.
 */
public class LicensedModules
{
	public Object getRegistration()
	{
		return null;
	}

	public Object getRegisteredTitle()
	{
		return null;
	}

	/** The number of users allowed (999 would mean unlimited). */
	public Object getUserLimit()
	{
		return new Integer(0);
	}

	public Date getSupportExpiration()
	{
		return null;
	}

	/** The licence of module key ("LDAP", "ENTERPRISE", "FTS"), or null when not licensed. */
	public Object getModule(String key)
	{
		return null;
	}

	public Object getAdditionalTrackUserLimits()
	{
		return "";
	}
}
