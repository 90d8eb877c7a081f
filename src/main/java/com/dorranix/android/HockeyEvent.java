/*
 * Holds one recorded game event (game, player, type, period, clock time, strength, duration and
 * optional rink location) behind the event contract. Constructors either snapshot the game's
 * current period and clock time or take every value explicitly. Static state shared by all
 * instances holds which event codes capture a location and the default penalty duration, which
 * setters change for the whole process.
 */
package com.dorranix.android;

import com.dorranix.android.provider.DorraNixContract;

public class HockeyEvent implements DorraNixContract.EventContract {
	public static final int PENALTY_DURATION_UNTIMED = -1;
	/**
	 * Durations are in milliseconds: 5*60*1000 is 300000.
	 */
	public static final int PENALTY_DURATION_5_MIN = 5*60*1000;
	public static final int PENALTY_DURATION_4_MIN = 4*60*1000;
	public static final int PENALTY_DURATION_2_MIN = 2*60*1000;
	public static final int PENALTY_DURATION_10_MIN = 10*60*1000;
	public static final int PENALTY_DURATION_12_MIN = 12*60*1000;
	/**
	 * 90*1000 ms, a minute and a half.
	 */
	public static final int PENALTY_DURATION_1_30_MIN = 90*1000;
	/**
	 * Mutable and shared by all events; changed through setDefaultPenaltyDuration.
	 */
	public static int DEFAULT_PENALTY_DURATION = PENALTY_DURATION_2_MIN;
	private long mId;
	private long mGameId;
	private long mPlayerId;
	private int mType;
	private int mPeriod;
	private long mClockTime;
	private int mStrength;
	private long mDuration;
	private int mLocX;
	private int mLocY;
	
	/**
	 * One flag per event code; codes 20 and above are never stored and always report false. Codes
	 * must be non-negative, since only the upper bound is checked.
	 */
	private static final boolean[] sLocationCapture = new boolean[20];
	
	public static void setLocationCapture(int eventCode, boolean capture) {
		if (eventCode < sLocationCapture.length) {
			sLocationCapture[eventCode] = capture;
		}
	}
	
	public static void setDefaultPenaltyDuration(int penaltyDuration) {
		DEFAULT_PENALTY_DURATION = penaltyDuration;
	}
	
	public static boolean isLocationCaptureActive(int eventCode) {
		return (eventCode < sLocationCapture.length) ? sLocationCapture[eventCode] : false;
	}

	public HockeyEvent() {}
	
	public HockeyEvent(Game game, Player player, int eventType, int newStrength, long duration) {
		mGameId = game.getId();
		// A null player is stored as id 0.
		mPlayerId = (player != null) ? player.getId() : 0L;
		mType = eventType;
		mPeriod = game.getPeriod();
		mClockTime = game.getClockTime();
		mStrength = newStrength;
		mDuration = duration;
	}
	
	/**
	 * Type, strength, duration and player stay 0; only the game, period and clock time are taken.
	 */
	public HockeyEvent(Game game) {
		mGameId = game.getId();
		mPeriod = game.getPeriod();
		mClockTime = game.getClockTime();
	}
	
	/**
	 * Copies timing, type, strength and duration, but not id or location, and clears the player to
	 * 0.
	 */
	public HockeyEvent(HockeyEvent src) {
		mGameId = src.mGameId;
		mPeriod = src.mPeriod;
		mClockTime = src.mClockTime;
		mType = src.mType;
		mStrength = src.mStrength;
		mDuration = src.mDuration;
		mPlayerId = 0L;
	}
	
	public HockeyEvent(long gameId, long playerId, int period, long clockTime, int type, int strength, long duration) {
		mGameId = gameId;
		mPeriod = period;
		mClockTime = clockTime;
		mPlayerId = playerId;
		mType = type;
		mStrength = strength;
		mDuration = duration;
	}

	/**
	 * Same as the previous constructor, plus the rink location coordinates.
	 */
	public HockeyEvent(long gameId, long playerId, int period, long clockTime, int type, int strength, long duration, int locX, int locY) {
		mGameId = gameId;
		mPeriod = period;
		mClockTime = clockTime;
		mPlayerId = playerId;
		mType = type;
		mStrength = strength;
		mDuration = duration;
		mLocX = locX;
		mLocY = locY;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return mId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		mId = id;
	}
	
	public long getGameId() {
		return mGameId;
	}

	public void setGameId(long gameId) {
		mGameId = gameId;
	}

	public long getPlayerId() {
		return mPlayerId;
	}

	public void setPlayerId(long playerId) {
		mPlayerId = playerId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getStrength() {
		return mStrength;
	}

	public void setStrength(int strength) {
		mStrength = strength;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public int getLocX() {
		return mLocX;
	}

	public void setLocX(int locX) {
		mLocX = locX;
	}

	public int getLocY() {
		return mLocY;
	}

	public void setLocY(int locY) {
		mLocY = locY;
	}
	public int getPeriod() {
		return mPeriod;
	}

	public void setPeriod(int period) {
		mPeriod = period;
	}

	public long getClockTime() {
		return mClockTime;
	}

	public void setClockTime(long clockTime) {
		mClockTime = clockTime;
	}

}
