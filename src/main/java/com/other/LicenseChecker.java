package com.other;

/**
 * Checks the licence. None exists and none is made, so no feature licence is found and adding a
 * user exceeds the limit.
 */
public class LicenseChecker
{
	private static LicenseChecker mInstance = new LicenseChecker();

	private static LicensedModules mLicensedModules = new LicensedModules();

	public static LicenseChecker getInstance()
	{
		return mInstance;
	}

	public static LicensedModules getLicensedModules()
	{
		return mLicensedModules;
	}

	/** Looks for the licence again. */
	public static void refresh()
	{
		mLicensedModules = new LicensedModules();
	}

	/** The licence of feature (e.g. "FTS"), or null. */
	public Object getFeatureLicense(String feature)
	{
		return mLicensedModules.getModule(feature);
	}

	/** True when one more user than numberOfUsers is beyond the licensed user limit. */
	public boolean userLimitExceeded(int numberOfUsers, int numberOfBugs)
	{
		return numberOfUsers + 1 > ((Integer)mLicensedModules.getUserLimit()).intValue();
	}
}
