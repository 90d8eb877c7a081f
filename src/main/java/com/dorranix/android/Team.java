/*
 * Models a team: id, name, period length and season start year. The shorter constructors chain to
 * the full one. They fill a missing period length with DEFAULT_PERIOD_LENGTH and a missing year
 * with the current calendar year at the time of construction.
 */
package com.dorranix.android;

import com.dorranix.android.provider.DorraNixContract;

import java.util.Calendar;

public class Team implements DorraNixContract.TeamContract
{
	/**
	 * TeamEdit accepts period lengths only in the range 0 to 60.
	 */
	public static final int DEFAULT_PERIOD_LENGTH = 20;
	
	private long mId;
	private String mName;
	private int mPeriodLength;
	private int mSeasonStartYear;

	/**
	 * Leaves the name null and the numbers 0 until setters fill them.
	 */
	public Team()
	{

	}
	
	public Team(String name, int periodLength, int seasonStartYear)
	{
		this.setName(name);
		this.setPeriodLength(periodLength);
		this.setSeasonStartYear(seasonStartYear);
	}

	public Team(String name, int periodLength)
	{
		this(name, periodLength, Calendar.getInstance().get(Calendar.YEAR));
	}
	
	public Team(String name)
	{
		this(name, Team.DEFAULT_PERIOD_LENGTH, Calendar.getInstance().get(Calendar.YEAR));
	}

	public long getId()
	{
		return mId;
	}

	public void setId(long id)
	{
		mId = id;
	}
	
	public int getSeasonStartYear()
	{
		return mSeasonStartYear;
	}
	
	public void setSeasonStartYear(int seasonStartYear)
	{
		this.mSeasonStartYear = seasonStartYear;
	}
	
	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public int getPeriodLength()
	{
		return mPeriodLength;
	}

	public void setPeriodLength(int periodLength)
	{
		mPeriodLength = periodLength;
	}
}
