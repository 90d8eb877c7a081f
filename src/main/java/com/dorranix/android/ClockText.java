/*
 * Builds a two-line scoreboard once as a styled SpannableStringBuilder: a bold header "HOME  00:00
 * VISITOR" and a line with home score, home shots, period, visitor shots and visitor score.
 * initialize records each field's start and end offsets, and the setters replace text in those
 * fixed ranges. The offsets are never recomputed, so the layout and spans stay aligned only when
 * each setter writes text of the same length as the slot it replaces: five characters for the time
 * and two for each other field.
 */
package com.dorranix.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

public class ClockText {

	private SpannableStringBuilder mSsb;
	/**
	 * Offsets from initialize: time 6-11, home score 21-23, home shots 26-28, period 32-34,
	 * visitor shots 38-40, visitor score 43-45.
	 */
	private int mTimeStart;
	private int mTimeEnd;
	private int mHomeScoreStart;
	private int mHomeScoreEnd;
	private int mVisitorScoreStart;
	private int mVisitorScoreEnd;
	private int mHomeShotCountStart;
	private int mHomeShotCountEnd;
	private int mVisitorShotCountStart;
	private int mVisitorShotCountEnd;
	private int mPeriodStart;
	private int mPeriodEnd;
	private UnderlineSpan mTimeUnderlineSpan;

	public ClockText() {
		initialize();
	}

	public SpannableStringBuilder getSsb() {
		return mSsb;
	}

	public void setTime(String timeText) {
		// A time string of a different length than the current slot shifts every later field,
		// because their recorded offsets do not move.
		mSsb.replace(mTimeStart, mTimeEnd, timeText);
	}

	public void setHomeScore(String score) {
		// Pads a one-digit score to the two-character slot, so "7" becomes " 7". Longer scores are
		// written unpadded.
		if (score.length() < 2) {
			score = " " + score;
		}
		mSsb.replace(mHomeScoreStart, mHomeScoreEnd, score);
	}

	public void setVisitorScore(String score) {
		if (score.length() < 2) {
			score = " " + score;
		}
		mSsb.replace(mVisitorScoreStart, mVisitorScoreEnd, score);
	}

	public void setHomeShotCount(String shotCount) {
		mSsb.replace(mHomeShotCountStart, mHomeShotCountEnd, shotCount);
	}

	public void setVisitorShotCount(String shotCount) {
		mSsb.replace(mVisitorShotCountStart, mVisitorShotCountEnd, shotCount);
	}

	public void setPeriod(String period) {
		mSsb.replace(mPeriodStart, mPeriodEnd, period);
	}

	public void setRunningTime(boolean runningTime) {
		if (runningTime) {
			// The same span object is reused, so a repeated call only re-attaches it over the time
			// range instead of stacking underlines.
			mSsb.setSpan(mTimeUnderlineSpan, mTimeStart, mTimeEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else {
			// Removing a span that is not attached leaves the text unchanged.
			mSsb.removeSpan(mTimeUnderlineSpan);
		}
	}

	private void initialize() {
		mSsb = new SpannableStringBuilder();

		final RelativeSizeSpan smallerThanNormal = new RelativeSizeSpan(.75F);
		// Each range gets its own span instance, because setting an already-attached span object
		// again moves it rather than adding a second copy.
		final RelativeSizeSpan smallerThanNormal2 = new RelativeSizeSpan(.75F);
		final ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.GRAY);
		final ForegroundColorSpan grayColor2 = new ForegroundColorSpan(Color.GRAY);
		final ForegroundColorSpan darkGray = new ForegroundColorSpan(Color.DKGRAY);
		final StyleSpan boldText = new StyleSpan(Typeface.BOLD);
		final StyleSpan boldText2 = new StyleSpan(Typeface.BOLD);
		mTimeUnderlineSpan = new UnderlineSpan();
		final RelativeSizeSpan shotCountSizeSpan = new RelativeSizeSpan(.75F);

		// headerStart equals homeLabelStart (both 0), so the bold header begins at "HOME".
		int headerStart = mSsb.length();
		int homeLabelStart = mSsb.length();
		mSsb.append("HOME");
		int homeLabelEnd = mSsb.length();

		mSsb.append("  ");

		mTimeStart = mSsb.length();
		mSsb.append("00:00");
		mTimeEnd = mSsb.length();

		mSsb.append("  ");

		int visitorLabelStart = mSsb.length();
		mSsb.append("VISITOR");
		int visitorLabelEnd = mSsb.length();
		// headerEnd is taken before the newline, so the bold span covers only the header line.
		int headerEnd = mSsb.length();
		mSsb.append('\n');
		mHomeScoreStart = mSsb.length();
		mSsb.append("0 "); // add a blank so that the text moves to the right
		mHomeScoreEnd = mSsb.length();

		mSsb.append("   ");

		mHomeShotCountStart = mSsb.length();
		mSsb.append("00");
		mHomeShotCountEnd = mSsb.length();

		mSsb.append("    ");

		mPeriodStart = mSsb.length();
		mSsb.append("P1");
		mPeriodEnd = mSsb.length();

		mSsb.append("    ");

		mVisitorShotCountStart = mSsb.length();
		mSsb.append("00");
		mVisitorShotCountEnd = mSsb.length();

		mSsb.append("   ");

		mVisitorScoreStart = mSsb.length();
		mSsb.append(" 0");
		mVisitorScoreEnd = mSsb.length();

		mSsb.setSpan(smallerThanNormal, homeLabelStart, homeLabelEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mSsb.setSpan(smallerThanNormal2, visitorLabelStart, visitorLabelEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mSsb.setSpan(grayColor, homeLabelStart, homeLabelEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mSsb.setSpan(grayColor2, visitorLabelStart, visitorLabelEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mSsb.setSpan(boldText, headerStart, headerEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The span runs from the home shot count through the visitor shot count, so the period and
		// the spacing between also render at 0.75 size.
		mSsb.setSpan(shotCountSizeSpan, mHomeShotCountStart, mVisitorShotCountEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		mSsb.setSpan(darkGray, mPeriodStart, mPeriodEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The period alone also gets dark gray and bold on top of the shared size span.
		mSsb.setSpan(boldText2, mPeriodStart, mPeriodEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}
}
