/*
 * Drives the main DorraNix screen through taps, touch strokes, drags, long presses, sensor events
 * and activity results. It then checks the clock, which players are on the ice, label and button
 * colours, and the event and strength-record rows written through the providers. The team is saved
 * in the instance initializer and the players in start(), and state is read back through
 * DorraNixApplication, which holds the clock, current game, strength record and cached players.
 * Time passes by idling the paused main looper for given milliseconds, and child screens are built
 * from the intent the main screen started, with their results handed back by hand.
 */
package com.dorranix.android;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Drives the main screen (DorraNix) and the selector screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();
    private final Team team = new Team("My Team");
    private DorraNix a;
    private DorraNixApplication app;

    {
        // Runs for each test instance after the field initializers and before start(), so the team
        // has an id when players are saved for it.
        Teams.save(cr, team);
    }

    /** Saves players as (number, position) pairs and starts the main screen. */
    private void start(int... numPos) {
        // Pairs of arguments: start(9, 11, 30, 80) saves #9 at position 11 and #30 at position 80.
        for (int i = 0; i < numPos.length; i += 2) {
            Players.save(cr, new Player(team.getId(), numPos[i], numPos[i + 1]));
        }
        a = Robolectric.buildActivity(DorraNix.class).setup().get();
        app = (DorraNixApplication) a.getApplication();
    }

    private void pref(int key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        // Takes the key's string resource id. Booleans and strings are the only kinds handled, and
        // any other value fails the String cast.
        if (value instanceof Boolean) e.putBoolean(ctx.getString(key), (Boolean) value);
        else e.putString(ctx.getString(key), (String) value);
        e.commit();
    }

    private <T extends View> T v(int id) { return a.findViewById(id); }
    private void tap(int... ids) { for (int id : ids) v(id).performClick(); }
    private String text(int id) { return ((TextView) v(id)).getText().toString(); }
    private int color(int id) { return ((TextView) v(id)).getCurrentTextColor(); }
    private boolean checked(int id) { return ((Checkable) v(id)).isChecked(); }
    /**
     * Moves the paused main looper's clock forward by ms and runs everything that falls due, which
     * is how clock ticks and repeat timers fire.
     */
    private static void run(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }
    /**
     * Starts the clock and lets ms pass. It then stops the clock unless it already stopped by
     * itself, as at a period end, so the clock is left stopped either way.
     */
    private void runClock(long ms) {
        tap(R.id.ctb_clock);
        run(ms);
        if (clock().isRunning()) tap(R.id.ctb_clock);
    }
    private Clock clock() { return app.getClock(); }
    private Game game() { return app.getGame(); }
    /**
     * Searches the application's cached players, not the database. It returns null when nobody
     * wears the number.
     */
    private Player p(int number) {
        for (Player p : app.getPlayers()) if (p.getNumber() == number) return p;
        return null;
    }
    /**
     * Reads the player back from the provider to check what was stored rather than the cached
     * copy.
     */
    private Player stored(int number) { return Players.retrieve(cr, p(number).getPlayerUri()); }
    private int count(String where) { return HockeyEvents.count(cr, team.getId(), game().getId(), where); }
    /** Asserts the event count of each "type:number" (number 0: the team row with no player). */
    private void counts(int expected, String... typeAtNumber) {
        for (String t : typeAtNumber) {
            int n = Integer.parseInt(t.split(":")[1]);
            // Example: "7:10" counts rows with type=7 and the id of player #10.
            assertEquals(t, expected, count("type=" + t.split(":")[0] + " and player_id=" + (n == 0 ? 0 : p(n).getId())));
        }
    }
    /**
     * Counts completed records only; the caller's condition is appended after "completed!=0 and ".
     */
    private int records(String where) { return StrengthRecords.count(cr, team.getId(), game().getId(), "completed!=0 and " + where); }
    /** The colour added by a button's background filter (passed on to the nine-patch of its current state). */
    private int filterAdd(int id) {
        // The button's current background state is expected to be a NinePatchDrawable carrying a
        // LightingColorFilter; anything else fails the casts.
        NinePatchDrawable state = (NinePatchDrawable) v(id).getBackground().getCurrent();
        return ((LightingColorFilter) state.getPaint().getColorFilter()).getColorAdd();
    }

    private static void touch(View view, int action, float x, float y) {
        // The current uptime is used as both the down time and the event time.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        // Puts 20 ms of clock time between consecutive events, so a stroke's points are spread
        // over time instead of arriving at one instant.
        SystemClock.sleep(20);
    }

    /** Touches down at the first point, moves through the others and ends with the given action. */
    private static void stroke(View view, int end, float... xy) {
        // The first point is ACTION_DOWN, the last uses end and the rest ACTION_MOVE. For example,
        // (5,5, 80,5, 155,5) is a down at (5,5), a move to (80,5) and an end at (155,5).
        for (int i = 0; i < xy.length; i += 2) touch(view, i == 0 ? ACTION_DOWN : i == xy.length - 2 ? end : ACTION_MOVE, xy[i], xy[i + 1]);
    }

    /** A vertical drag on a button (which starts the drag), then a drop on the target. */
    private void drag(int from, int to) throws Exception {
        View b = v(from);
        // The repeated last point ends the stroke in place with ACTION_CANCEL.
        stroke(b, ACTION_CANCEL, 5, 5, 5, 40, 5, 80, 5, 80);
        // DragEvent has no public factory: the hidden obtain(action, x, y, ..., localState, ...) is used.
        Method obtain = DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class, float.class,
                int.class, Object.class, android.content.ClipDescription.class, android.content.ClipData.class,
                android.view.SurfaceControl.class, com.android.internal.view.IDragAndDropPermissions.class, boolean.class);
        // The dragged view b is passed as localState, which is how the drop target learns which
        // button was dragged; the other fields are zero, null or false.
        Object[] args = {DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, b, null, null, null, null, false};
        v(to).dispatchDragEvent((DragEvent) obtain.invoke(null, args));
    }

    /** Builds the screen the main screen started for a result. */
    private <T extends Activity> T next(Class<T> type) {
        // Consumes the next start-for-result and checks its target class before building that
        // screen.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private void handBack(Activity screen) {
        // The child was built from the request intent, so its own getIntent() serves as the
        // request when the result is delivered.
        shadowOf(a).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void penalty(int button, int length) {
        // Penalty, then the player's button, opens PenaltySelector. The chosen length is clicked
        // and its result returned.
        tap(R.id.b_event_penalty, button);
        PenaltySelector s = next(PenaltySelector.class);
        s.findViewById(length).performClick();
        handBack(s);
    }

    private static SensorEvent accelerometer(float x) {
        // A single accelerometer reading with its force entirely on x.
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 0}).build();
    }

    private void shake() {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Three readings of +15, -15, +15 on x go to every registered listener; the app's listener
        // decides whether they make a shake.
        for (float x : new float[] {15, -15, 15}) shadowOf(sm).sendSensorEventToListeners(accelerometer(x));
    }

    @Test
    public void clockTapStartsAndStops() {
        // The clock starts at 20:00 (1200000 ms) and counts down: 5 s gives 19:55. Once stopped,
        // the later 3 s change nothing, so the time stays at 1200000 - 5000 = 1195000.
        start();
        tap(R.id.ctb_clock);
        run(5000);
        assertTrue(clock().isRunning() && text(R.id.ctb_clock).contains("19:55"));
        tap(R.id.ctb_clock);
        run(3000);
        assertFalse(clock().isRunning());
        assertEquals(1195000, clock().getTime());
    }

    @Test
    public void holdingClockButtonsStepsOneSecondThenBySettings() {
        // A press steps one second at once: 1200000 - 1000 = 1199000. Holding it for 1 s takes 20
        // s more, giving 1179000, and the idle after release changes nothing.
        start();
        View minus = v(R.id.b_clock_decrement), plus = v(R.id.b_clock_increment);
        touch(minus, ACTION_DOWN, 1, 1);
        assertEquals(1199000, clock().getTime());
        run(1000);
        touch(minus, ACTION_UP, 1, 1);
        run(2000);
        assertEquals(1179000, clock().getTime());
        // With granularity 30 and speed 200, the press adds 1 s and 200 ms of holding adds one 30
        // s repeat: 1179000 + 1000 + 30000 = 1210000.
        pref(R.string.pref_clock_adjust_granularity_key, "30");
        pref(R.string.pref_clock_adjust_speed_key, "200");
        touch(plus, ACTION_DOWN, 1, 1);
        run(200);
        touch(plus, ACTION_UP, 1, 1);
        assertEquals(1210000, clock().getTime());
        // A cancelled press stops the repeat as a release does.
        touch(plus, ACTION_DOWN, 1, 1);
        touch(plus, ACTION_CANCEL, 1, 1);
        run(2000);
        assertEquals(1211000, clock().getTime());
    }

    @Test
    public void periodTimeRegressCarriesIntoThePreviousPeriodButNotBeforeTheFirst() {
        // Arguments are period length, period and clock time. Going back 100000 ms from 1160000 in
        // period 2 passes the period's start after 40000 and continues 60000 into period 1,
        // landing at 60000; advance reverses it exactly. In period 1 the same step leaves the time
        // unchanged.
        PeriodTime back = new PeriodTime(1200000, 2, 1160000).regress(100000);
        assertEquals(1, back.mPeriod);
        assertEquals(60000, back.mTimeMillis);
        assertTrue(back.advance(100000).equals(new PeriodTime(1200000, 2, 1160000)));
        PeriodTime first = new PeriodTime(1200000, 1, 1160000).regress(100000);
        assertTrue(first.equals(new PeriodTime(1200000, 1, 1160000)));
    }

    @Test
    public void periodEndEndsShiftsAdvancesPeriodAndPutsGoalieBack() {
        start(9, 11, 30, 80);
        clock().setTime(15000); // where the -/+ buttons would take it
        // With 15 s left, a 16 s run ends period 1; the clock shows P2 at 20:00 and stops there.
        tap(R.id.lw1, R.id.ctb_clock);
        run(16000);
        assertEquals(2, game().getPeriod());
        assertTrue(text(R.id.ctb_clock).contains("20:00") && text(R.id.ctb_clock).contains("P2"));
        // The period end takes #9 off and writes his type 6 row lasting the 15000 ms he played.
        assertFalse(p(9).isOnIce() || checked(R.id.lw1));
        assertEquals(1, count("type=6 and duration=15000 and player_id=" + p(9).getId()));
        counts(1, "6:30");
        // The goalie ends up back on the ice with no colour span on his label.
        assertTrue(p(30).isOnIce() && checked(R.id.goalie));
        Spanned goalie = (Spanned) ((TextView) v(R.id.goalie)).getText();
        assertEquals(0, goalie.getSpans(0, goalie.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void runningTimeFromGameEditorKeepsClockRunningOnGoal() {
        start(9, 11);
        shadowOf(a).clickMenuItem(R.id.action_edit_game);
        GameEdit edit = next(GameEdit.class);
        ((CheckBox) edit.findViewById(R.id.et_running_time)).setChecked(true);
        edit.findViewById(R.id.b_ok).performClick();
        handBack(edit);
        // With running time on, a goal leaves the clock running.
        tap(R.id.ctb_clock, R.id.b_event_goal);
        assertTrue(clock().isRunningTime() && clock().isRunning());
    }

    @Test
    public void longShiftColourShiftTimesAndTooManyOnIce() {
        pref(R.string.pref_show_shift_times_key, true);
        pref(R.string.pref_long_shift_key, "30");
        start(1, 11, 2, 12, 3, 13, 4, 51, 5, 52, 6, 21, 30, 80);
        // Six skaters are tapped on and the label reads "7 on ice", so one player was on before
        // the taps; the label turns red.
        tap(R.id.lw1, R.id.c1, R.id.rw1, R.id.ld1, R.id.rd1, R.id.lw2);
        assertEquals("7 on ice", text(R.id.tv_scratch));
        assertEquals(Color.RED, color(R.id.tv_scratch));
        // Taking one skater off brings back the plain Scratch label.
        tap(R.id.lw2);
        assertEquals("Scratch", text(R.id.tv_scratch));
        assertNotEquals(Color.RED, color(R.id.tv_scratch));
        // After 31 s, past the 30 s threshold, lw1 shows number and shift time and its background
        // filter adds yellow.
        runClock(31000);
        assertEquals("1  0:31", text(R.id.lw1));
        assertEquals(Color.YELLOW, filterAdd(R.id.lw1));
    }

    @Test
    public void flingRightPutsLineOnAndLeftTakesGroupOff() {
        start(9, 11, 10, 12, 21, 21, 4, 51, 30, 80);
        // lw2 and ld1 are on before the flings.
        tap(R.id.lw2, R.id.ld1);
        // A rightward stroke on lw1 puts its line on (#9 and #10) and takes #21 on lw2 off.
        stroke(v(R.id.lw1), ACTION_UP, 5, 5, 80, 5, 155, 5);
        assertTrue(p(9).isOnIce() && p(10).isOnIce() && checked(R.id.c1));
        assertFalse(p(21).isOnIce());
        // A leftward stroke on c1 takes that line off, while #4 on ld1 and goalie #30 stay on.
        stroke(v(R.id.c1), ACTION_UP, 300, 5, 225, 5, 150, 5);
        assertFalse(p(9).isOnIce() || p(10).isOnIce());
        assertTrue(p(4).isOnIce() && p(30).isOnIce());
        // A vertical drag from the empty rd1 moves nobody and takes nobody off.
        stroke(v(R.id.rd1), ACTION_CANCEL, 5, 5, 5, 40, 5, 80, 5, 80);
        assertTrue(p(4).isOnIce());
    }

    @Test
    public void dragSwapsPositionsSparesGoalieAndScratchClearsPosition() throws Exception {
        start(9, 11, 10, 12, 30, 80);
        tap(R.id.lw1);
        // Dragging lw1 onto c1 swaps the stored positions 11 and 12, and the on-ice check follows
        // #9 to c1.
        drag(R.id.lw1, R.id.c1);
        assertEquals(12, stored(9).getPosition());
        assertEquals(11, stored(10).getPosition());
        assertEquals("9", text(R.id.c1));
        assertTrue(checked(R.id.c1) && !checked(R.id.lw1));
        // A drop on the goalie slot moves nobody: #9 stays at 12 and #30 at 80.
        drag(R.id.c1, R.id.goalie);
        assertEquals(12, p(9).getPosition());
        assertEquals(80, p(30).getPosition());
        // A drop on the scratch label stores position 0, takes #9 off and leaves c1 showing "--".
        drag(R.id.c1, R.id.tv_scratch);
        assertEquals(0, stored(9).getPosition());
        assertFalse(p(9).isOnIce());
        assertEquals("--", text(R.id.c1));
    }

    @Test
    public void longPressOnEmptyPositionAssignsPlayerOfTheRightKind() {
        // #9 is saved at position 0, and #31 is created at 80 and then moved to 0, so two players
        // have position 0.
        start(5, 11, 9, 0);
        Player g = new Player(team.getId(), 31, 80);
        g.setPosition(0);
        Players.save(cr, g);
        v(R.id.c1).performLongClick();
        PlayerSelector s = next(PlayerSelector.class);
        // Only #9 is offered for c1; #31 is left out even though his position is also 0.
        assertEquals(1, s.getListView().getCount());
        assertEquals("9", s.getListView().getItemAtPosition(0).toString());
        s.getListView().performItemClick(null, 0, 0);
        handBack(s);
        assertEquals("9", text(R.id.c1));
        // Choosing from the selector stores c1's position, 12, for #9.
        assertEquals(12, stored(9).getPosition());
    }

    @Test
    public void selectorAddsPlayerByNumberAndRefusesUsedOrBadNumber() {
        Players.save(cr, new Player(team.getId(), "Al", "Robertson", 7, 13, null, null));
        start(5, 11);
        // The buttons show the number alone until the display setting is turned off; after that
        // Robertson is cut to seven letters.
        assertEquals("7", text(R.id.rw1));
        pref(R.string.pref_player_display_key, false);
        assertEquals("7 Roberts", text(R.id.rw1));
        v(R.id.c1).performLongClick();
        PlayerSelector s = next(PlayerSelector.class);
        // A used number and a non-number are each refused with their own toast; 44 is accepted.
        String[][] tries = {{"5", "Jersey number already exists"}, {"x", "Invalid jersey number"}, {"44", null}};
        for (String[] t : tries) {
            ((EditText) s.findViewById(R.id.et_number)).setText(t[0]);
            s.findViewById(R.id.b_add).performClick();
            // Only an accepted number finishes the selector.
            assertEquals(t[1] == null, s.isFinishing());
            if (t[1] != null) assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        handBack(s);
        assertEquals("44", text(R.id.c1));
        assertEquals(12, stored(44).getPosition());
        // After reset, refreshPlayers reloads from the provider: #7, #5 and #44 make 3.
        app.reset();
        app.refreshPlayers(); // a refresh with no players cached
        assertEquals(3, app.getPlayers().size());
    }

    @Test
    public void eventThenPlayerRecordsRowsScoreAndShots() {
        start(9, 11, 10, 12, 30, 80);
        // Goal then #9 writes a type 0 row for him, type 7 rows for the team row and for #10, and
        // a type 12 row for #9; the goalie #30 gets no type 7 row.
        tap(R.id.lw1, R.id.c1, R.id.b_event_goal, R.id.lw1);
        counts(1, "0:9", "7:0", "7:10", "12:9");
        counts(0, "7:30");
        int[][] events = {{R.id.b_event_assist, 1}, {R.id.b_event_shot, 2}, {R.id.b_event_hit, 3},
                {R.id.b_event_block, 9}, {R.id.b_event_faceoff_win, 10}, {R.id.b_event_faceoff_loss, 11}};
        // Each event button followed by #10 writes one row of its type for him and unchecks the
        // button, while #10 stays on the ice.
        for (int[] e : events) {
            tap(e[0], R.id.c1);
            counts(1, e[1] + ":10");
            assertFalse(checked(e[0]));
        }
        counts(2, "12:9");
        assertTrue(p(10).isOnIce() && checked(R.id.c1));
        // The goal and the shot give 1 goal and 2 shots, and the strength record's goals for is 1.
        assertEquals(1, game().getScore());
        assertEquals(2, game().getShotCount());
        assertEquals(1, app.getStrengthRecord().getGoalsFor());
        assertTrue(text(R.id.ctb_clock).endsWith("02    1"));
    }

    @Test
    public void saveAndGoalAgainstNeedOneTap() {
        start(9, 11, 30, 80);
        // Save and GA each take a single tap with no player. Save writes rows for goalie #30 and
        // for #9 on the ice.
        tap(R.id.lw1, R.id.b_event_save);
        counts(1, "4:30", "13:9");
        // GA writes rows for the team, for #9, for the goalie and another type 13 row for him, and
        // adds one to the opponent's score and shots.
        tap(R.id.b_event_ga);
        counts(1, "8:0", "8:9", "8:30", "13:30");
        assertFalse(checked(R.id.b_event_ga));
        assertEquals(1, game().getOpponentScore());
        assertEquals(2, game().getOpponentShotCount());
        // With the goalie tapped off, Save is refused with a toast and no new row is written.
        tap(R.id.goalie, R.id.b_event_save);
        assertEquals("No goalie in net", ShadowToast.getTextOfLatestToast());
        counts(1, "4:30");
    }

    @Test
    public void penaltySendsSkaterToBoxUntilLongPress() {
        start(9, 11);
        tap(R.id.lw1);
        // A 5-minute penalty is stored with duration 300000 ms and sends #9 to the box, off the
        // ice.
        penalty(R.id.lw1, R.id.rb_5_min);
        assertEquals(1, count("type=5 and duration=300000 and player_id=" + p(9).getId()));
        assertTrue(p(9).isInPenaltyBox());
        assertFalse(p(9).isOnIce() || checked(R.id.lw1));
        assertEquals(Color.RED, filterAdd(R.id.lw1));
        // While he is in the box, a tap does not put him back on.
        tap(R.id.lw1);
        assertFalse(p(9).isOnIce());
        // A long press releases him, and the next tap puts him on.
        v(R.id.lw1).performLongClick();
        assertFalse(p(9).isInPenaltyBox());
        tap(R.id.lw1);
        assertTrue(p(9).isOnIce());
    }

    @Test
    public void tappingPendingEventAgainCancelsIt() {
        start(9, 11);
        // A second Goal tap cancels the pending goal, so the following player tap just puts #9 on.
        tap(R.id.b_event_goal, R.id.b_event_goal, R.id.lw1);
        assertEquals(0, count("type=0"));
        assertTrue(p(9).isOnIce());
        // Tapping another event replaces the pending one, so the player tap below records the
        // second event instead of the first.
        tap(R.id.b_event_hit, R.id.b_event_block);
        assertFalse(checked(R.id.b_event_hit));
        tap(R.id.lw1);
        counts(1, "9:9");
        counts(0, "3:9");
        // A player tap that records an event does not toggle him off.
        assertTrue(p(9).isOnIce());
    }

    @Test
    public void longPressUndoesLatestGoalWithCompanions() {
        start(9, 11, 10, 12);
        tap(R.id.lw1, R.id.c1, R.id.b_event_goal, R.id.lw1);
        // 2 s later, so the second goal has its own clock time.
        runClock(2000);
        tap(R.id.b_event_goal, R.id.c1);
        // The long press undoes only the latest goal, #10's. #9's goal row stays, and the score,
        // shots and strength record's goals for drop back to one.
        v(R.id.b_event_goal).performLongClick();
        counts(1, "0:9");
        counts(0, "0:10");
        assertEquals(3, count("type=7"));
        assertEquals(2, count("type=12"));
        assertEquals(1, game().getScore());
        assertEquals(1, game().getShotCount());
        assertEquals(1, app.getStrengthRecord().getGoalsFor());
        assertTrue(text(R.id.ctb_clock).endsWith("01    1"));
    }

    @Test
    public void powerPlayCountdownSetByLongPressReturnsToEvenAndIsSaved() {
        start();
        // Choosing PP shows a 2:00 countdown.
        tap(R.id.rb_pp);
        assertEquals(View.VISIBLE, v(R.id.tv_pp_clock).getVisibility());
        assertEquals("2:00", text(R.id.tv_pp_clock));
        // A long press opens the duration selector, where 1:30 replaces the default.
        v(R.id.rb_pp).performLongClick();
        StrengthDurationSelector s = next(StrengthDurationSelector.class);
        s.findViewById(R.id.rb_1_30_min).performClick();
        s.findViewById(R.id.b_ok).performClick();
        handBack(s);
        assertEquals("1:30", text(R.id.tv_pp_clock));
        // After 90 s the countdown runs out, strength returns to even and a completed record with
        // start - end = 90000 is stored.
        runClock(90000);
        assertTrue(checked(R.id.rb_even));
        assertEquals(View.INVISIBLE, v(R.id.tv_pp_clock).getVisibility());
        assertEquals(1, records("strength=1 and start_time-end_time=90000"));
    }

    @Test
    public void shotOpensLocationCaptureAndTapStoresXY() {
        start(9, 11);
        // Shot then #9 saves the event and opens EventCoordinatesCapture with that event's URI.
        tap(R.id.b_event_shot, R.id.lw1);
        Intent i = shadowOf(a).getNextStartedActivity();
        EventCoordinatesCapture cap = Robolectric.buildActivity(EventCoordinatesCapture.class, i).setup().get();
        View ice = cap.findViewById(R.id.ice_image), frame = cap.findViewById(R.id.frame);
        // A point inside the ice image, a quarter of its width from its left edge and three
        // quarters of its height from its top.
        float x = ice.getLeft() + ice.getWidth() / 4f, y = ice.getTop() + ice.getHeight() * 3 / 4f;
        // A cancelled press comes first; the coordinates checked below come from the later down
        // and up pair, after which the capture finishes.
        touch(frame, ACTION_DOWN, 1, 1);
        touch(frame, ACTION_CANCEL, 1, 1);
        touch(frame, ACTION_DOWN, x, y);
        touch(frame, ACTION_UP, x, y);
        HockeyEvent e = HockeyEvents.retrieve(cr, i.getParcelableExtra("EVENT_URI"));
        assertEquals(p(9).getId(), e.getPlayerId());
        assertEquals(21, e.getLocX());
        assertEquals(150, e.getLocY());
        assertTrue(cap.isFinishing());
        // With coordinate capture off for shots and goals, the shot is recorded and no capture
        // screen starts.
        pref(R.string.pref_event_coordinates_shot_goal_key, false);
        tap(R.id.b_event_shot, R.id.lw1);
        counts(2, "2:9");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shakeStartsAndStopsClockWhenEnabled() {
        start();
        // Shake control is off by default, so the readings leave the clock alone.
        shake();
        assertFalse(clock().isRunning());
        pref(R.string.pref_clock_shake_control_key, true);
        shake();
        assertTrue(clock().isRunning());
        shake();
        assertFalse(clock().isRunning());
        // A listener built with no callback must take a shake without throwing.
        ShakeEventListener unheard = new ShakeEventListener();
        for (float x : new float[] {15, -15, 15}) unheard.onSensorChanged(accelerometer(x));
    }

    @Test
    public void playerTapSavesShiftAndReturnWithinFiveSecondsMergesIt() {
        start(9, 11);
        // #9 goes on at 20:00 (1200000).
        tap(R.id.lw1);
        assertTrue(p(9).isOnIce() && checked(R.id.lw1));
        runClock(12000);
        // After 12 s he goes off, writing a row of 12000 ms at clock time 1188000.
        tap(R.id.lw1);
        assertFalse(p(9).isOnIce() || checked(R.id.lw1));
        assertEquals(1, count("type=6 and duration=12000 and clock_time=1188000 and player_id=" + p(9).getId()));
        runClock(5000);
        // Back on 5 s later, within the limit: the saved row is removed and his shift resumes from
        // 1200000.
        tap(R.id.lw1);
        counts(0, "6:9");
        assertEquals(1200000, p(9).getShiftStart());
        runClock(3000);
        // Off again at 1180000, giving one merged row of 1200000 - 1180000 = 20000 ms.
        tap(R.id.lw1);
        assertEquals(1, count("type=6 and duration=20000"));
        runClock(6000);
        // Back on after 6 s, past the limit, so a new shift starts at 1174000.
        tap(R.id.lw1);
        assertEquals(1174000, p(9).getShiftStart());
        runClock(9000);
        tap(R.id.lw1);
        counts(1, "6:9");
    }

    @Test
    public void undoRemovesCompanionRowsAndCountersOfEachType() {
        start(9, 11, 30, 80);
        // A shot by #9, then a one-tap save.
        tap(R.id.lw1, R.id.b_event_shot, R.id.lw1, R.id.b_event_save);
        runClock(2000);
        tap(R.id.b_event_ga);
        // Undoing GA removes its type 8 rows and its own type 13 row, and gives back the opponent
        // goal; the save's type 13 row and one opponent shot remain.
        v(R.id.b_event_ga).performLongClick();
        assertEquals(0, count("type=8"));
        assertEquals(1, count("type=13"));
        assertEquals(0, game().getOpponentScore());
        assertEquals(1, game().getOpponentShotCount());
        // Undoing the save clears the remaining type 4 and 13 rows and the last opponent shot.
        v(R.id.b_event_save).performLongClick();
        assertEquals(0, count("type in (4,13)"));
        assertEquals(0, game().getOpponentShotCount());
        v(R.id.b_event_shot).performLongClick();
        v(R.id.b_event_shot).performLongClick();
        assertEquals(0, count("type in (2,12)"));
        assertEquals(0, game().getShotCount());
        // Undoing a penalty also releases the player from the box.
        penalty(R.id.lw1, R.id.rb_2_min);
        v(R.id.b_event_penalty).performLongClick();
        assertEquals(0, count("type=5"));
        assertFalse(p(9).isInPenaltyBox());
    }

    @Test
    public void penaltyCountdownTurnsYellowAndFollowsClockAdjustments() {
        start();
        // Choosing PK shows a 2:00 countdown; 110 s later, 0:10 is left.
        tap(R.id.rb_pk);
        assertEquals("2:00", text(R.id.tv_pk_clock));
        runClock(110000);
        // The main screen built again (as after a rotation) keeps the running penalty kill.
        a = Robolectric.buildActivity(DorraNix.class).setup().get();
        // A new main screen keeps the running penalty kill: no completed record yet, 0:10 left,
        // and the countdown shown in yellow.
        assertEquals(0, records("strength=2"));
        assertEquals("0:10", text(R.id.tv_pk_clock));
        assertEquals(Color.YELLOW, color(R.id.tv_pk_clock));
        // One + press adds a second to both the game clock and the countdown, so at 0:11 it is
        // white again.
        touch(v(R.id.b_clock_increment), ACTION_DOWN, 1, 1);
        touch(v(R.id.b_clock_increment), ACTION_UP, 1, 1);
        assertEquals("0:11", text(R.id.tv_pk_clock));
        assertEquals(Color.WHITE, color(R.id.tv_pk_clock));
        // The last 11 s end the kill, return strength to even and store one completed record.
        runClock(11000);
        assertTrue(checked(R.id.rb_even));
        assertEquals(1, records("strength=2"));
    }

    @Test
    public void periodEndCarriesPowerPlayOverAndPeriodThreeEndFinalizesIt() {
        start();
        // With 60 s left, a 2:00 PP starts. The 61 s run ends period 1 after 60 s and carries the
        // remaining 1:00 into period 2.
        clock().setTime(60000);
        tap(R.id.rb_pp);
        runClock(61000);
        assertEquals(2, game().getPeriod());
        assertEquals("1:00", text(R.id.tv_pp_clock));
        assertTrue(checked(R.id.rb_pp));
        // That 1:00 runs out in period 2, completing the first record.
        runClock(60000);
        assertTrue(checked(R.id.rb_even));
        assertEquals(1, records("strength=1"));
        // Ends period 2 at once: 1 s left and a 2 s run.
        clock().setTime(1000);
        runClock(2000);
        // In period 3 a PP with 30 s left is cut off by the period end. The clock stays at 00:00
        // without a fourth period, and the record is completed anyway, making 2.
        clock().setTime(30000);
        tap(R.id.rb_pp);
        runClock(31000);
        assertEquals(3, game().getPeriod());
        assertTrue(text(R.id.ctb_clock).contains("00:00"));
        assertEquals(2, records("strength=1"));
    }
}
