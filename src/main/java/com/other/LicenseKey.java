package com.other;

/**
 * The licence key's modules, as LicenseChecker finds them.
 */
public class LicenseKey
{
	private static LicenseKey mInstance = new LicenseKey();

	public static LicenseKey getInstance()
	{
		return mInstance;
	}

	public boolean hasDatabaseModule()
	{
		return LicenseChecker.getLicensedModules().getModule("ENTERPRISE") != null;
	}
}
