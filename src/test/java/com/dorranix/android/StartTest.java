/*
 * Launches the DorraNix main screen on an empty database and checks two things: the matchup text
 * begins with "My Team", and the clock shows a full 20:00 period.
 */
package com.dorranix.android;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFirstTeamAndFullPeriod() {
        DorraNix activity = Robolectric.buildActivity(DorraNix.class).setup().get();

        String matchup = ((TextView) activity.findViewById(R.id.tv_matchup)).getText().toString();
        assertTrue(matchup, matchup.startsWith("My Team"));
        String clock = ((ClockView) activity.findViewById(R.id.ctb_clock)).getText().toString();
        assertTrue(clock, clock.contains("20:00"));
    }
}
