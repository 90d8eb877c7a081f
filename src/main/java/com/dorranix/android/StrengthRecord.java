/*
 * Models one strength span of a game: its strength value, period, goal counts and clock times. The
 * clock counts down, so a start time is greater than its end time. Time is kept in two spans. The
 * main span runs from mStartTime down to mEndTime, and the extension span from mExtStartTime down
 * to mExtEndTime covers time carried into the next period. setDuration splits a length across the
 * two spans, getDuration adds them back, and complete closes whichever span is open.
 */
package com.dorranix.android;

import com.dorranix.android.provider.DorraNixContract;

public class StrengthRecord implements DorraNixContract.StrengthRecordContract
{
	private long mId;
	private long mGameId;
	private int mStrength;
	private long mStartTime;
	private long mEndTime;
	private long mExtStartTime;
	private long mExtEndTime;
	private boolean mCompleted;
	private int mPeriod;
	private int mGoalsFor;
	private int mGoalsAgainst;
	/**
	 * Used by setDuration as the extension span's start; only the Game constructor sets it.
	 */
	private long mPeriodLength;

	public StrengthRecord()
	{

	}

	public StrengthRecord(Game game, int strength)
	{
		mStrength = strength;
		mGameId = game.getId();
		mPeriod = game.getPeriod();
		mPeriodLength = game.getPeriodLength();
		mStartTime = game.getClockTime();
	}

	public boolean isPP()
	{
		return mStrength == HockeyEvent.STRENGTH_PP;
	}

	public boolean isPK()
	{
		return mStrength == HockeyEvent.STRENGTH_PK;
	}

	public boolean isEven()
	{
		return mStrength == HockeyEvent.STRENGTH_EVEN;
	}

	/**
	 * Returns whether the record is worth keeping. Even strength is never kept. A record with no
	 * goals either way and under ten seconds long is dropped. Example: start 300000, end 295000
	 * and no goals gives a duration of 5000, so it returns false.
	 */
	public boolean complete(long endTime)
	{
		boolean keep = true;
		mCompleted = true;
		// A non-zero extension start means the span carried over, so the end time belongs to the
		// extension.
		if (mExtStartTime > 0)
			mExtEndTime = endTime;
		else
			mEndTime = endTime;
		if (isEven())
			keep = false;
		else
		{
			if (mGoalsFor <= 0 && mGoalsAgainst <= 0 && getDuration() < TimeUtil.TEN_SECONDS)
				keep = false;
		}
		return keep;
	}

	/**
	 * Setting end to 0 makes the main span run to the end of its period; the extension starts at
	 * startTime.
	 */
	public void carryOver(long startTime)
	{
		mEndTime = 0;
		mExtStartTime = startTime;
	}

	public long getId()
	{
		return mId;
	}

	public void setId(long id)
	{
		mId = id;
	}

	public long getGameId()
	{
		return mGameId;
	}

	public void setGameId(long gameId)
	{
		mGameId = gameId;
	}

	public int getStrength()
	{
		return mStrength;
	}

	public void setStrength(int strength)
	{
		mStrength = strength;
	}

	public long getStartTime()
	{
		return mStartTime;
	}

	public void setStartTime(long startTime)
	{
		mStartTime = startTime;
	}

	public long getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(long endTime)
	{
		mEndTime = endTime;
	}

	public long getExtStartTime()
	{
		return mExtStartTime;
	}

	public void setExtStartTime(long extStartTime)
	{
		mExtStartTime = extStartTime;
	}

	public long getExtEndTime()
	{
		return mExtEndTime;
	}

	public void setExtEndTime(long extEndTime)
	{
		mExtEndTime = extEndTime;
	}

	public boolean isCompleted()
	{
		return mCompleted;
	}

	public void setCompleted(boolean completed)
	{
		mCompleted = completed;
	}

	public int getPeriod()
	{
		return mPeriod;
	}

	public void setPeriod(int period)
	{
		mPeriod = period;
	}

	/**
	 * Example: start 60000 and end 0, with extension 1200000 down to 1140000, gives 60000 + 60000
	 * = 120000.
	 */
	public long getDuration()
	{
		long preStart = mStartTime;
		long preEnd = mEndTime;
		long postStart = mExtStartTime;
		long postEnd = mExtEndTime;
		return (preStart - preEnd + (postStart - postEnd));
	}

	// A duration longer than the remaining clock time carries over into the next period
	public void setDuration(long duration)
	{
		// Example: start 300000 and duration 120000 gives end 180000 and clears the extension. A
		// start of 60000 with the same duration splits the length as shown in the else branch.
		if (mStartTime >= duration)
		{
			mEndTime = mStartTime - duration;
			mExtEndTime = mExtStartTime = 0;
		}
		else
		{
			mEndTime = 0;
			mExtStartTime = mPeriodLength;
			mExtEndTime = mPeriodLength - (duration - mStartTime);
		}
	}

	public int getGoalsFor()
	{
		return mGoalsFor;
	}

	public void incrementGoalsFor()
	{
		mGoalsFor++;
	}

	public void decrementGoalsFor()
	{
		mGoalsFor--;
	}

	public void setGoalsFor(int goalsFor)
	{
		mGoalsFor = goalsFor;
	}

	public int getGoalsAgainst()
	{
		return mGoalsAgainst;
	}

	public void incrementGoalsAgainst()
	{
		mGoalsAgainst++;
	}

	public void decrementGoalsAgainst()
	{
		mGoalsAgainst--;
	}

	public void setGoalsAgainst(int goalsAgainst)
	{
		mGoalsAgainst = goalsAgainst;
	}
}
