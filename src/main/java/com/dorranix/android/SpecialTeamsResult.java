/*
 * Holds success, attempt and duration counts for one strength value.
 */
package com.dorranix.android;

public class SpecialTeamsResult
{
	public int mSuccess;
	public int mAttempts;
	public int mDuration;
	public int mStrength;

	SpecialTeamsResult(int strength)
	{
		mStrength = strength;
	}
}
