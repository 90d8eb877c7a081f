package com.dorranix.android;

/*
** Allow for easy calculation of time relative to a period length.
** Also allows us to "add" up to a fixed number of periods (ie overtime).
*/
public class PeriodTime implements Comparable<PeriodTime> {
	/**
	 * The period length is carried along, so advance and regress can roll time across period
	 * boundaries.
	 */
	public PeriodTime(long maxPeriodMillis, int period, long millis) {
		mPeriodLengthMillis = maxPeriodMillis;
		mPeriod = period;
		mTimeMillis = millis;
	}
		
	public PeriodTime(PeriodTime periodTime) {
		mPeriodLengthMillis = periodTime.mPeriodLengthMillis;
		mPeriod = periodTime.mPeriod;
		mTimeMillis = periodTime.mTimeMillis;
	}

	@Override
	public int compareTo(PeriodTime another) {
		// The period decides first, and within a period the larger mTimeMillis sorts higher.
		int periodDelta = mPeriod - another.mPeriod;
		if (periodDelta != 0) {
			return periodDelta;
		}
		
		return (mTimeMillis == another.mTimeMillis) ? 0 : (mTimeMillis > another.mTimeMillis) ? 1 : -1;
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections never call it. It ignores
	 * the period length.
	 */
	public boolean equals(PeriodTime other) {
		return (mPeriod == other.mPeriod && mTimeMillis == other.mTimeMillis);
	}
	
	/**
	 * A null other gives 0. Example with a 1200000 ms period: P1 at 300000 against P2 at 1000000
	 * gives 300000 + 200000 = 500000.
	 */
	public long difference(PeriodTime other) {
		if (other == null)
			return 0;
		
		if (mPeriod == other.mPeriod) {
			return mTimeMillis - other.mTimeMillis;
		} else if (mPeriod < other.mPeriod) {
			return mTimeMillis + (mPeriodLengthMillis - other.mTimeMillis);
		} else {
			return 0 - (other.mTimeMillis + (mPeriodLengthMillis - mTimeMillis));
		}
	}
	
	// note: this method combines two 'times'.  Any overage rolls over to the next period.
	public PeriodTime advance(long millis) {
		long millisToUse = mTimeMillis;
		int currPeriod = mPeriod;
		
		// Time is subtracted within the period. Example with a 1200000 ms period: P1 at 60000
		// advanced by 100000 becomes P2 at 1160000. An exact match also rolls over, and from
		// period 4 on the time is left unchanged.
		if (millisToUse > millis) {			
			millisToUse -= millis;
		} else {
			if (currPeriod < Game.PERIOD_OT) {
				long extra = millis - millisToUse;
				millisToUse = mPeriodLengthMillis - extra;
				++currPeriod;
			}
		}
		
		return new PeriodTime(mPeriodLengthMillis, currPeriod, millisToUse);
	}
	
	public PeriodTime regress(long millis) {
		long millisToUse = mTimeMillis;
		int currPeriod = mPeriod;
		long millisLeft = mPeriodLengthMillis - millisToUse;
		// Within the period the millis are added back, e.g. 300000 + 60000 = 360000 while the
		// result stays below the period length. Otherwise the rest carries into the previous
		// period, e.g. with a 1200000 ms period P2 at 1160000 regressed by 100000 becomes P1 at
		// 60000. From period 1 the time is left unchanged.
		if (millis < millisLeft) {
			millisToUse += millis;
		} else {
			if (mPeriod > Game.PERIOD_1) {
				currPeriod--;
				millisToUse = millis - millisLeft;
			}
		}
		
		return new PeriodTime(mPeriodLengthMillis, currPeriod, millisToUse);
	}
	
	public long mPeriodLengthMillis;
	public int mPeriod;
	public long mTimeMillis;
}
