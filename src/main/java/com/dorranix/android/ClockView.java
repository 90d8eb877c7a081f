/*
 * A Button that shows the ClockText scoreboard and toggles the clock between running and stopped
 * when clicked. updateDisplay pulls the time from the Clock and the scores, period and shot counts
 * from the Game. It places the team's own values on the home or visitor side according to isHome,
 * then sets a background filter by running state. initialize must be called before the first click
 * or refresh, because both dereference mClock and mGame. The class does not itself listen to the
 * clock, so callers must call updateDisplay to refresh.
 */
package com.dorranix.android;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ClockView extends Button {
	
	/**
	 * Background filter while the clock runs; FILTER_RED applies while it is stopped.
	 */
	private static final LightingColorFilter FILTER_GREEN = new LightingColorFilter(0xAAAAAAAA, 0xFF00AA00);
	private static final LightingColorFilter FILTER_RED = new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000);
	private ClockText mClockText = new ClockText();
	private Game mGame;
	private Clock mClock;
	
	public ClockView(Context context) {
		this(context, null);
	}
	
	public void initialize(Game game, Clock clock) {
		mGame = game;
		mClock = clock;
		updateDisplay();
	}
	
	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClock.isRunning()) {
					mClock.stop();
				}
				else {
					mClock.start();
				}
			}
		});
	}
	
	public void resetText() {
		// The fresh text carries default values until the next updateDisplay writes it to the
		// button.
		mClockText = new ClockText();
	}
	
	public void updateDisplay() {
		String timeString =
				TimeUtil.getFormattedTimeMMSS(mClock.getTime(), true);
		mClockText.setTime(timeString);
		
		String homeScore = "" +
				(mGame.isHome() ? mGame.getScore() : mGame.getOpponentScore());
		mClockText.setHomeScore(homeScore);
		
		String visitorScore = "" +
				(mGame.isHome() ? mGame.getOpponentScore() : mGame.getScore());
		mClockText.setVisitorScore(visitorScore);
		
		// getPeriod is used directly as an index into the period_array string resource.
		String period = getResources().getStringArray(R.array.period_array)[mGame.getPeriod()];
		mClockText.setPeriod(period);
		
		int shotCount = mGame.isHome() ? mGame.getShotCount() : mGame.getOpponentShotCount();
		// Zero-pads to the two-character slot: 7 becomes "07" and 12 stays "12".
		String homeShotCountText = (shotCount < 10 ? "0" : "") + shotCount;
		mClockText.setHomeShotCount(homeShotCountText);
		
		shotCount = mGame.isHome() ? mGame.getOpponentShotCount() : mGame.getShotCount();
		String visitorShotCountText = (shotCount < 10 ? "0" : "") + shotCount;
		mClockText.setVisitorShotCount(visitorShotCountText);
		
		mClockText.setRunningTime(mClock.isRunningTime());
		
		// Passed as SPANNABLE so the spans built by ClockText are kept in the displayed text.
		setText(mClockText.getSsb(), TextView.BufferType.SPANNABLE);
		if (mClock.isRunning()) {
			getBackground().setColorFilter(FILTER_GREEN);
		}
		else {
			getBackground().setColorFilter(FILTER_RED);
		}
	}
}
