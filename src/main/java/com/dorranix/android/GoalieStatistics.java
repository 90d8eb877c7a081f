/*
 * Accumulates one goalie's saves, goals allowed and time on ice in five-slot arrays indexed by
 * period, for display and sorting. Totals add up slots 1 to 4, so whatever is stored in slot 0
 * never counts.
 */
package com.dorranix.android;

import java.util.Comparator;

public class GoalieStatistics {
    /**
     * Sorts by total time on ice, highest first, since rhs is compared against lhs.
     */
    public static final Comparator<GoalieStatistics> TOI_ORDER = new Comparator<GoalieStatistics>() {
    	@Override
    	public int compare(GoalieStatistics lhs, GoalieStatistics rhs) {
    		return Long.valueOf(rhs.getToiTotal()).compareTo(Long.valueOf(lhs.getToiTotal()));
    	}
	};
	private Player mPlayer;
	private int[] mSavesByPeriod;
	private int[] mGoalsAllowedByPeriod;
	private long[] mToiByPeriod;
	private int mGames;
	
	public int getGames() {
		return mGames;
	}
	public void setGames(int games) {
		mGames = games;
	}
	public GoalieStatistics(Player player) {
		mSavesByPeriod = new int[5];
		mGoalsAllowedByPeriod = new int[5];
		mToiByPeriod = new long[5];
		mPlayer = player;
	}
	
	/**
	 * The period must be 0 to 4 or the array access throws. Saves and goals replace the stored
	 * count, while shifts add their toi, so several shifts in one period accumulate; any other
	 * code is ignored.
	 */
	public void update(int period, int statCode, int count, long toi) {
		// Stat codes: saves, shifts for time on ice, goals allowed
		switch (statCode) {
		case HockeyEvent.TYPE_SAVE:
			mSavesByPeriod[period] = count;
			break;
		case HockeyEvent.TYPE_GOAL_AGAINST:
			mGoalsAllowedByPeriod[period] = count;
			break;
		case HockeyEvent.TYPE_SHIFT:
			mToiByPeriod[period] += toi;
			break;
		}
	}
	/**
	 * The array is returned without a copy, so writes to it change this object's totals.
	 */
	public int[] getSavesByPeriod() {
		return mSavesByPeriod;
	}
	public int getSavesTotal() {
		int j = 0;
		// Starts at 1: saves {7,5,4,0,0} total 9.
		for (int i=1; i<mSavesByPeriod.length; i++) {
			j += mSavesByPeriod[i];
		}
		return j;
	}
	public int[] getGoalsAllowedByPeriod() {
		return mGoalsAllowedByPeriod;
	}
	public int getGoalsAllowedTotal() {
		int j = 0;
		for (int i=1; i<mGoalsAllowedByPeriod.length; i++) {
			j += mGoalsAllowedByPeriod[i];
		}
		return j;
	}
	public long[] getToiByPeriod() {
		return mToiByPeriod;
	}
	public long getToiTotal() {
		long j = 0;
		for (int i=1; i<mToiByPeriod.length; i++) {
			j += mToiByPeriod[i];
		}
		return j;
	}
	
	public Player getPlayer() {
		return mPlayer;
	}
	
}
