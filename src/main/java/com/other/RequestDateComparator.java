package com.other;

/**
 * Orders UserProfiles by the time of their last request, oldest first, or newest first when reversed.
 */
public class RequestDateComparator implements Comparer
{
	private boolean mReversed = false;

	public void setReversed(boolean aReversed) {
		mReversed = aReversed;
	}

	public int compare(Object aObj1, Object aObj2) {
		long d1 = ((UserProfile) aObj1).mLastRequestDate;
		long d2 = ((UserProfile) aObj2).mLastRequestDate;
		int result = (d1 > d2) ? 1 : ((d1 == d2) ? 0 : -1);
		return mReversed ? -result : result;
	}
}
