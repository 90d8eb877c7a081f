/*
 * Counts a stored time in milliseconds down toward zero using an Android CountDownTimer that ticks
 * every UPDATE_INTERVAL ms. Each tick writes the timer's remaining time back into mTime and
 * reports an Event to the single listener. start, stop and setTime all cancel any existing timer
 * first, so at most one timer exists and isRunning just checks for it. Once a penalty duration is
 * set, the time elapsed across ticks, manual time edits and expiry is also subtracted from the
 * remaining penalty time.
 */
package com.dorranix.android;

import android.os.CountDownTimer;

/**
 * This class can keep track of time that occurs backwards, as on a hockey
 * clock.  Listeners can receive updates on timer expiration or ticks.
 */
public class Clock {
	public static final int UPDATE_INTERVAL = 1000;

	private Listener mListener;
	private TimeClockTimer mTimer;
	private long mTime;
	/**
	 * -1 is the sentinel for no penalty being tracked; see isTrackingPenaltyTime.
	 */
	private long mPenaltyDuration = -1;
	private long mRemainingPenaltyTime;
	private boolean mRunningTime;

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public boolean isRunning() {
		return mTimer != null;
	}

	public boolean isRunningTime() {
		return mRunningTime;
	}

	public void setRunningTime(boolean runningTime) {
		mRunningTime = runningTime;
	}

	public void start() {
		clearTimer();
		mTimer = new TimeClockTimer(mTime);
		mTimer.start();
		notifyListener(Event.ACTION_START);
	}

	public void stop() {
		clearTimer();
		notifyListener(Event.ACTION_STOP);
	}

	public void conditionalStop() {
		// The running-time flag only gates this method; a clock with the flag set ignores
		// conditional stops.
		if (!isRunningTime()) {
			stop();
		}
	}

	public void setTime(int minutes, int seconds) {
		setTime(seconds * TimeUtil.ONE_SECOND + minutes * TimeUtil.ONE_MINUTE);
	}

	public void setTime(long time) {
		// Any running timer is cancelled here without sending ACTION_STOP, so the clock stays
		// stopped until start is called again.
		clearTimer();
		// The penalty moves by the same amount as the clock. With mTime 90000 and time 80000, the
		// penalty loses 10000. Raising the clock adds to the penalty: remaining 120000 with
		// duration 120000, going from 60000 to 70000, gives 130000, which exceeds the duration and
		// so becomes 0.
		if (isTrackingPenaltyTime() && mRemainingPenaltyTime > 0 && time >= 0 && mTime > 0) {
			mRemainingPenaltyTime -= mTime - time;
			if (mRemainingPenaltyTime > mPenaltyDuration || mRemainingPenaltyTime < 0) {
				mRemainingPenaltyTime = 0;
			}
		}
		// A negative requested time is stored as 0.
		mTime = time <= 0 ? 0 : time;
		notifyListener(Event.ACTION_TIME_SET);
	}

	public long getTime() {
		return mTime;
	}

	public void clearTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void notifyListener(int action) {
		if (mListener != null) {
			Event event = new Event(action, mTime);
			mListener.onClockEvent(event);
		}
	}

	/**
	 * Provide methods for this clock that can be used if it will keep track of a penalty
	 * time.  The duration should be specified first.
	 */
	public boolean isTrackingPenaltyTime() {
		return mPenaltyDuration != -1;
	}

	public void setPenaltyDuration(long duration) {
		mPenaltyDuration = duration;
		// Setting a duration restarts the penalty at its full length.
		mRemainingPenaltyTime = duration;
	}

	public long getRemainingPenaltyTime() {
		return mRemainingPenaltyTime;
	}

	public interface Listener {
		void onClockEvent(Event event);
	}

	public class Event {
		public static final int ACTION_TICK = 0;
		public static final int ACTION_EXPIRY = 1;
		public static final int ACTION_START = 2;
		public static final int ACTION_STOP = 3;
		public static final int ACTION_TIME_SET = 4;
		
		private int mAction;
		private long mTime;

		public Event(int action, long time) {
			mAction = action;
			mTime = time;
		}

		public int getAction() {
			return mAction;
		}

		public long getTime() {
			return mTime;
		}
	}

	private class TimeClockTimer extends CountDownTimer {

		public TimeClockTimer(long timeLeft) {
			super(timeLeft, UPDATE_INTERVAL);
		}

		@Override
		public void onTick(long timeLeft) {
			// Elapsed time since the last update. A tick from 60000 to 59000 gives diff 1000.
			long diff = mTime - timeLeft;
			if (isTrackingPenaltyTime() && mRemainingPenaltyTime > 0) {
				mRemainingPenaltyTime -= diff;
			}
			mTime = timeLeft;
			notifyListener(Event.ACTION_TICK);
		}

		@Override
		public void onFinish() {
			// stop runs first, so the listener sees ACTION_STOP carrying the last tick's time, and
			// only then ACTION_EXPIRY carrying 0.
			stop();
			if (isTrackingPenaltyTime() && mRemainingPenaltyTime > 0) {
				// Charges the time left at the last tick, which the countdown used up before
				// finishing.
				mRemainingPenaltyTime -= mTime;
			}
			mTime = 0;
			notifyListener(Event.ACTION_EXPIRY);
		}
	}
}
