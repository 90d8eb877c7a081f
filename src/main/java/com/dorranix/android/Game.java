/*
 * Holds one game's state: team, opponent, date text, scores, shot counts, current period and a
 * countdown clock, plus date formats shared by callers. The constructor sets the period length
 * first, which resets the clock to a full period, then fills in defaults. incrementPeriod moves
 * toward overtime and resets the clock, and isComplete and isCandidate derive status from the
 * period, the clock and the stored date string.
 */
package com.dorranix.android;

import com.dorranix.android.provider.DorraNixContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Game implements DorraNixContract.GameContract {

	/**
	 * These formats are static and shared by every caller; the database format produces the
	 * strings stored in mDateTime and parsed by isCandidate.
	 */
	public static SimpleDateFormat DB_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
	public static SimpleDateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	public static SimpleDateFormat VIEW_YEAR_DATE_TIME_FORMAT = new SimpleDateFormat("EEE MMM dd, yyyy h:mm a",
			Locale.US);
	public static SimpleDateFormat VIEW_DATE_TIME_FORMAT = new SimpleDateFormat("EEE MMM dd\nh:mm a", Locale.US);
	public static SimpleDateFormat VIEW_DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

	public static final int PERIOD_1 = 1;
	public static final int PERIOD_2 = 2;
	public static final int PERIOD_3 = 3;
	/**
	 * Highest period: incrementPeriod stops here.
	 */
	public static final int PERIOD_OT = 4;

	private long mId;
	private long mTeamId;
	private int mPeriodLength = Team.DEFAULT_PERIOD_LENGTH;
	private String mDateTime;
	private String mOpponent;
	private boolean mHome;
	private int mCategory;
	private int mScore;
	private int mOpponentScore;
	private int mPeriod;
	private long mClockTime;
	private int mShotCount;
	private int mOpponentShotCount;

	public Game(long teamId, int periodLength) {
		mTeamId = teamId;
		setPeriodLength(periodLength);
		// Stored as text in the same format that isCandidate parses back.
		setDateTime(DB_DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
		setOpponent("--");
		setCategory(CATEGORY_LEAGUE);
		setScore(0);
		setOpponentScore(0);
		// Set to default
		setPeriod(PERIOD_1);
	}

	public Game(Team team) {
		this(team.getId(), team.getPeriodLength());
	}

	public boolean isCandidate(Calendar candidateTime) {
		Calendar gameTime = Calendar.getInstance();
		try {
			// A candidate counts while it is strictly before start plus three hours: for a 19:00
			// game, 21:30 gives true and 22:00 gives false. An unparseable date string gives
			// false.
			gameTime.setTime(DB_DATE_TIME_FORMAT.parse(mDateTime));
			gameTime.add(Calendar.HOUR_OF_DAY, 3);
		} catch (ParseException e) {
			return false;
		}
		return candidateTime.before(gameTime) ? true : false;
	}

	public boolean isComplete() {
		// Complete only in period 3 or overtime with the clock at 0; period 3 with time left, or
		// any earlier period at 0, is not.
		return mPeriod >= PERIOD_3 && mClockTime == 0;
	}

	public void incrementPeriod() {
		// In overtime nothing changes, and the clock is not reset either.
		if (mPeriod < PERIOD_OT) {
			setPeriod(mPeriod + 1);
			setClockTime(getPeriodLengthMillis());
		}
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getTeamId() {
		return mTeamId;
	}

	public String getDateTime() {
		return mDateTime;
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}

	public String getOpponent() {
		return mOpponent;
	}

	public void setOpponent(String opponent) {
		mOpponent = opponent;
	}

	public boolean isHome() {
		return mHome;
	}

	public void setHome(boolean home) {
		mHome = home;
	}

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		mCategory = category;
	}

	public long getPeriodLengthMillis() {
		return TimeUtil.getMMSSTimeInMillis(mPeriodLength, 0);
	}

	public int getPeriodLength() {
		return mPeriodLength;
	}

	public void setPeriodLength(int periodLength) {
		mPeriodLength = periodLength;
		// Changing the length always resets the clock to a full period, even mid-period.
		setClockTime(getPeriodLengthMillis());
	}

	public int getScore() {
		return mScore;
	}

	public void incrementScore() {
		mScore++;
	}

	public void decrementScore() {
		mScore--;
	}

	public void setScore(int score) {
		mScore = score;
	}

	public int getOpponentScore() {
		return mOpponentScore;
	}

	public void incrementOpponentScore() {
		mOpponentScore++;
	}

	public void decrementOpponentScore() {
		mOpponentScore--;
	}

	public void setOpponentScore(int score) {
		mOpponentScore = score;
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

	public void setClockTime(long time) {
		// Negative times clamp to 0, e.g. -500 becomes 0.
		mClockTime = time > 0 ? time : 0;
	}

	public void incrementShotCount() {
		mShotCount++;

	}

	public void decrementShotCount() {
		mShotCount--;

	}

	public int getShotCount() {
		return mShotCount;
	}

	public void setShotCount(int shotCount) {
		mShotCount = shotCount;

	}

	public void incrementOpponentShotCount() {
		mOpponentShotCount++;

	}

	public void decrementOpponentShotCount() {
		mOpponentShotCount--;

	}

	public int getOpponentShotCount() {
		return mOpponentShotCount;
	}

	public void setOpponentShotCount(int shotCount) {
		mOpponentShotCount = shotCount;

	}
}
