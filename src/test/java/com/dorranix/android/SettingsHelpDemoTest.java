/*
 * Robolectric tests that reach each secondary screen from the main activity's menus and check that
 * settings, help pages, the demo game and database export and import have a visible effect. The
 * open helper clicks a menu item, takes the intent that click started, and builds that activity
 * from it. Other helpers read back what a screen shows: table cells, markers, WebView pages and
 * provider row counts. Preference changes land in static values on HockeyEvent, Player and
 * GameStatistics and in activities that stay live. Steps must run in order within a test, because
 * each one relies on screens and stored data left by the one before.
 */
package com.dorranix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each test builds its own activities, so no test relies on another having run first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpDemoTest {

    /** Every user setting the code reads, with the default the code applies when none is stored. */
    private static final Object[][] SETTINGS = {
        {R.string.pref_line_configuration_key, "4:3"}, {R.string.pref_long_shift_key, "60"},
        {R.string.pref_default_penalty_duration_key, "120"}, {R.string.pref_player_display_key, true},
        {R.string.pref_clock_adjust_granularity_key, "10"}, {R.string.pref_clock_adjust_speed_key, "500"},
        {R.string.pref_clock_shake_control_key, false}, {R.string.pref_event_coordinates_shot_goal_key, true},
        {R.string.pref_event_coordinates_save_ga_key, false}, {R.string.pref_statistics_shots_key, false},
        {R.string.pref_export_csv_key, true}, {R.string.pref_export_csv_header_rows_key, false},
        {R.string.pref_show_shift_times_key, false}, {R.string.pref_event_coordinates_show_player_number_key, false}};

    /**
     * Clicking the menu item only queues an intent, and getNextStartedActivity removes it from the
     * shadow's queue. A second call therefore sees the next intent, not this one. The intent needs
     * an explicit component, or getComponent() is null and the class check throws.
     */
    private static <T extends Activity> T open(Activity from, int menuId, Class<T> type) {
        shadowOf(from).clickMenuItem(menuId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so any extras reach it. setup() takes it
        // through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Running posted main-looper work lets anything the new screen defers, such as loading a
        // page, finish before callers inspect it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static DorraNixApplication app(Activity a) {
        return (DorraNixApplication) a.getApplication();
    }

    /**
     * Walks the view tree depth-first and returns the text of the first TextView met, or null if
     * there is none. A view that is neither a TextView nor a ViewGroup ends the loop at once.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = firstText(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** The page a WebView was given, decoded. */
    private static String loaded(Activity a, int webViewId) {
        // Fails unless the page's last loadData call used base64 encoding. The bytes are decoded
        // as UTF-8, so the result can be compared as is with a raw resource.
        ShadowWebView.LoadData page = shadowOf((WebView) a.findViewById(webViewId)).getLastLoadData();
        assertEquals("base64", page.encoding);
        return new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** A raw resource as written. */
    private static String raw(Activity a, int id) throws Exception {
        // try-with-resources closes the stream even if the read throws.
        try (InputStream in = a.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds the preference's adapter position by identity and clicks it as the user would, which
     * opens its dialog or toggles its check box. A preference missing from the list gets no click.
     */
    private static void clickPreference(Preferences settings, Preference p) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenHoldsEverySettingWithTheCodeDefaultAndAppliesAChoice() {
        // The main activity is built first so that it is live and can react when the settings
        // screen changes a value.
        DorraNix main = Robolectric.buildActivity(DorraNix.class).setup().get();
        Preferences settings = open(main, R.id.action_settings, Preferences.class);
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(main).getAll();
        String linesKey = main.getString(R.string.pref_line_configuration_key);
        for (Object[] s : SETTINGS) {
            String key = main.getString((Integer) s[0]);
            Preference p = settings.findPreference(key);
            assertNotNull(key, p);
            // Showing the screen stores each default: it must be the one the code applies.
            assertEquals(key, s[1], stored.get(key));
            // Every entry value in a list must parse. For line configuration that means digits at
            // positions 0 and 2, so "4:3" gives 4 forward lines and 3 defense pairs. Any other
            // list holds a plain integer. A value that does not parse throws NumberFormatException
            // and fails the test.
            if (p instanceof ListPreference) {
                for (CharSequence value : ((ListPreference) p).getEntryValues()) {
                    String v = value.toString();
                    if (key.equals(linesKey)) {
                        Integer.parseInt(v.substring(0, 1));
                        Integer.parseInt(v.substring(2, 3));
                    } else {
                        Integer.parseInt(v);
                    }
                }
            }
        }
        // The current game URI and the goalie shift start have keys but are kept out of the
        // settings screen.
        assertNull(settings.findPreference(main.getString(R.string.pref_current_game_uri_key)));
        assertNull(settings.findPreference(main.getString(R.string.pref_goalie_shift_start_key)));

        // The user picks 3 forward lines and 2 defense pairs in the list dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tr_o_line4).getVisibility());
        // Clicking a ListPreference opens an AlertDialog. The item is then picked by its index in
        // the entry values, not by its label.
        ListPreference lines = (ListPreference) settings.findPreference(linesKey);
        clickPreference(settings, lines);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, lines.findIndexOfValue("3:2"), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("3:2", lines.getValue());
        // Choosing "3:2" hides the fourth forward row and the third and fourth defense rows on the
        // live main screen.
        assertEquals(View.GONE, main.findViewById(R.id.tr_o_line4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tr_d_line3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tr_d_line4).getVisibility());

        // A tap on a check box turns location capture on for saves and goals against.
        assertFalse(HockeyEvent.isLocationCaptureActive(4));
        clickPreference(settings, settings.findPreference(main.getString(R.string.pref_event_coordinates_save_ga_key)));
        assertTrue(HockeyEvent.isLocationCaptureActive(4));
        assertTrue(HockeyEvent.isLocationCaptureActive(8));
    }

    @Test
    public void changedSettingsTakeEffectOnTheMainScreen() {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<DorraNix> controller = Robolectric.buildActivity(DorraNix.class).setup();
        DorraNix main = controller.get();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The accelerometer is added after setup. Pausing and resuming lets the main screen
        // register its sensor listener again, this time with a sensor present.
        controller.pause().resume();
        Preferences settings = open(main, R.id.action_settings, Preferences.class);

        // Shake control defaults to false, so a shake must leave the clock stopped.
        shake(sensors, accelerometer);
        assertFalse(app(main).getClock().isRunning());

        String[][] lists = {{main.getString(R.string.pref_long_shift_key), "90"},
            {main.getString(R.string.pref_default_penalty_duration_key), "300"},
            {main.getString(R.string.pref_clock_adjust_granularity_key), "5"},
            {main.getString(R.string.pref_clock_adjust_speed_key), "1000"}};
        // setValue persists the value, and the stored change notifies listeners with no dialog
        // involved.
        for (String[] l : lists) ((ListPreference) settings.findPreference(l[0])).setValue(l[1]);
        int[] flips = {R.string.pref_clock_shake_control_key, R.string.pref_event_coordinates_shot_goal_key,
            R.string.pref_export_csv_key, R.string.pref_export_csv_header_rows_key, R.string.pref_player_display_key};
        // Flipping each box from its default inverts every boolean below. shot_goal goes false,
        // export goes false, header rows go true, shake goes true and player display goes false.
        for (int key : flips) {
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(main.getString(key));
            box.setChecked(!box.isChecked());
        }

        // The list values are scaled from seconds to milliseconds: "90" gives 90000, "300" gives
        // 300000, and granularity "5" gives a 5000 adjustment. The speed "1000" is used unchanged
        // as a 1000 ms delay.
        assertEquals(90000, Player.getLongShiftThreshold());
        assertEquals(300000, HockeyEvent.DEFAULT_PENALTY_DURATION);
        for (int id : new int[] {R.id.b_clock_increment, R.id.b_clock_decrement}) {
            ClockSetButton button = (ClockSetButton) main.findViewById(id);
            assertEquals(5000, button.getAdjustment());
            assertEquals(1000, button.getDelay());
        }
        // With shot/goal capture now off, codes 0 and 2 no longer record locations.
        assertFalse(HockeyEvent.isLocationCaptureActive(0));
        assertFalse(HockeyEvent.isLocationCaptureActive(2));
        assertFalse(GameStatistics.getExportCsv());
        assertTrue(GameStatistics.getExportCsvHeader());
        // Shake control is now on, so the same three readings start the clock.
        shake(sensors, accelerometer);
        assertTrue(app(main).getClock().isRunning());

        // The name display is applied when the main screen is built.
        Robolectric.buildActivity(DorraNix.class).setup();
        Player player = new Player(1, 9, 11);
        player.setLastName("Robertson");
        assertEquals("9 Roberts", player.getVisibleId());
    }

    /**
     * Sends x readings of 20, 0, then 20 to every listener registered on the shadow SensorManager.
     */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        for (float x : new float[] {20, 0, 20}) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
    }

    /** A cell of the header row (number null) or of the player row with that number. */
    private static String cell(Activity stats, String number, int id) {
        ViewGroup table = (ViewGroup) stats.findViewById(R.id.tl_player_stats);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (number == null ? i == 0 : i > 0 && number.equals(((TextView) row.findViewById(R.id.tv_number)).getText().toString())) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Markers are counted by the simple class name of each child of the map frame.
     */
    private static int numberMarkers(Activity map) {
        int n = 0;
        ViewGroup frame = (ViewGroup) map.findViewById(R.id.frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getClass().getSimpleName().equals("NumberMarkerView")) n++;
        }
        return n;
    }

    @Test
    public void statisticsScreensFollowChangedSettings() {
        DorraNix main = Robolectric.buildActivity(DorraNix.class).setup().get();
        // The demo game is loaded first so that the statistics and the map have events to show.
        shadowOf(main).clickMenuItem(R.id.action_demo);
        // Statistics, map and settings are opened as a chain and all stay live, so settings
        // changes reach the first two directly.
        GameStatisticsView stats = open(main, R.id.action_statistics, GameStatisticsView.class);
        EventCoordinatesView map = open(stats, R.id.action_locations, EventCoordinatesView.class);
        Preferences settings = open(map, R.id.action_settings, Preferences.class);
        // The long-shift header shows the threshold in m:ss form: the default 60 seconds is
        // ">1:00", and 90 becomes ">1:30".
        assertEquals(">1:00", cell(stats, null, R.id.tv_long_shifts));
        int shots = Integer.parseInt(cell(stats, "11", R.id.tv_shots));
        int goals = Integer.parseInt(cell(stats, "11", R.id.tv_goals));
        assertTrue(goals > 0);
        assertEquals(0, numberMarkers(map));

        ((ListPreference) settings.findPreference(main.getString(R.string.pref_long_shift_key))).setValue("90");
        for (int key : new int[] {R.string.pref_statistics_shots_key, R.string.pref_event_coordinates_show_player_number_key}) {
            ((CheckBoxPreference) settings.findPreference(main.getString(key))).setChecked(true);
        }
        assertEquals(">1:30", cell(stats, null, R.id.tv_long_shifts));
        // Once the shots setting is on, player 11's shot cell counts goals as well, so it equals
        // the earlier shots plus goals.
        assertEquals(shots + goals, Integer.parseInt(cell(stats, "11", R.id.tv_shots)));
        assertTrue(numberMarkers(map) > 0);
    }

    @Test
    public void helpAboutAndGettingStartedShowTheirPages() throws Exception {
        DorraNix main = Robolectric.buildActivity(DorraNix.class).setup().get();
        // Help opens on a different first heading depending on which screen started it.
        View content = open(main, R.id.action_help, Help.class).findViewById(android.R.id.content);
        assertEquals("Scoreboard and clock", firstText(content));

        GameStatisticsView stats = open(main, R.id.action_statistics, GameStatisticsView.class);
        content = open(stats, R.id.action_help, Help.class).findViewById(android.R.id.content);
        assertEquals("Game statistics", firstText(content));
        EventCoordinatesView map = open(stats, R.id.action_locations, EventCoordinatesView.class);
        content = open(map, R.id.action_help, Help.class).findViewById(android.R.id.content);
        assertEquals("Shot map", firstText(content));

        BackupView backup = open(main, R.id.action_backup, BackupView.class);
        // Each page shows its raw resource as written, line breaks included.
        assertEquals(raw(main, R.raw.backup_help), loaded(open(backup, R.id.action_help, SimpleHelpView.class), R.id.wv_help));

        About about = open(main, R.id.action_help_about, About.class);
        // About shows the build's version name next to the change history page.
        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.tv_version));
        assertEquals(raw(main, R.raw.change_history), loaded(about, R.id.change_history));

        GettingStarted guide = open(main, R.id.action_getting_started, GettingStarted.class);
        assertEquals(raw(main, R.raw.guide_main), loaded(guide, R.id.wv_getting_started));
    }

    /**
     * Counts the rows a provider query returns and always closes the cursor. A null cursor throws
     * NullPointerException.
     */
    private static int count(ContentResolver cr, Uri uri, String selection) {
        Cursor c = cr.query(uri, null, selection, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void demoGameIsBuiltOnceLoadedAndReused() {
        DorraNix main = Robolectric.buildActivity(DorraNix.class).setup().get();
        ContentResolver cr = main.getContentResolver();
        // The first demo click creates the demo teams, game, players and events in the provider
        // and makes that game current.
        shadowOf(main).clickMenuItem(R.id.action_demo);
        assertEquals("Riverside vs Northside", text(main, R.id.tv_matchup));
        assertEquals("8", ((PlayerButton) main.findViewById(R.id.lw1)).getText().toString());

        Team team = Teams.findTeam(cr, "Riverside", 2013);
        assertTrue(DemoGame.isDemoTeam(team));
        // The demo game is looked up by team, opponent and start time, and it must be the one the
        // application now holds.
        Game game = Games.findGame(cr, team.getId(), "Northside", "2014-02-27 18:00");
        assertEquals(Games.getUri(game), app(main).getGameUri());
        int teams = count(cr, Teams.CONTENT_URI, null);
        int events = count(cr, HockeyEvents.getContentUri(team.getId(), game.getId()), null);
        assertTrue(events > 100);
        assertEquals(19, count(cr, Players.getContentUri(team.getId()), null));
        Uri records = StrengthRecords.getContentUri(team.getId(), game.getId());
        assertEquals(5, count(cr, records, "completed=1"));

        // A second demo click must reuse the stored game. Teams, games, events, players and
        // completed strength records keep their counts, with exactly one game for the team.
        shadowOf(main).clickMenuItem(R.id.action_demo);
        assertEquals(teams, count(cr, Teams.CONTENT_URI, null));
        assertEquals(1, count(cr, Games.getContentUri(team.getId()), null));
        assertEquals(events, count(cr, HockeyEvents.getContentUri(team.getId(), game.getId()), null));
        assertEquals(19, count(cr, Players.getContentUri(team.getId()), null));
        assertEquals(5, count(cr, records, "completed=1"));
        assertEquals("Riverside vs Northside", text(main, R.id.tv_matchup));

        // Cancelling the game list keeps the loaded game, and with it the demo score of 3-2 and
        // shots of 18-19.
        shadowOf(main).clickMenuItem(R.id.action_game_list); // Games, then Back
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Game kept = app(main).getGame();
        assertEquals("3-2 18-19", kept.getScore() + "-" + kept.getOpponentScore() + " " + kept.getShotCount() + "-" + kept.getOpponentShotCount());
    }

    /**
     * Sets the opponent, a game time of 16.11 and running time, then presses OK. The editor's
     * result code and intent are passed back to main with receiveResult, as the system would on
     * return.
     */
    private static void editGame(DorraNix main, String opponent) {
        shadowOf(main).clickMenuItem(R.id.action_edit_game);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        GameEdit edit = Robolectric.buildActivity(GameEdit.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_opponent)).setText(opponent);
        ((EditText) edit.findViewById(R.id.et_time)).setText("16.11");
        ((CheckBox) edit.findViewById(R.id.et_running_time)).setChecked(true);
        edit.findViewById(R.id.b_ok).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Long press on the clock, then export or import the typed file in the maintenance screen. */
    private static void maintenance(ActivityController<DorraNix> controller, int buttonId) {
        DorraNix main = controller.get();
        // Long press on the clock must start the maintenance screen for a result, which only
        // happens under the game set up by editGame.
        assertTrue(main.findViewById(R.id.ctb_clock).performLongClick());
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Main is paused while the maintenance screen runs and resumed only after its result
        // arrives, matching a real switch between screens.
        controller.pause();
        MaintenanceView view = Robolectric.buildActivity(MaintenanceView.class, request.intent).setup().get();
        ((EditText) view.findViewById(R.id.et_dbname)).setText("copy.db");
        // Both export and import finish the screen right after the click.
        view.findViewById(buttonId).performClick();
        assertTrue(view.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        controller.resume();
    }

    @Test
    public void databaseExportAndImportFromTheClockAt1611() throws Exception {
        ActivityController<DorraNix> controller = Robolectric.buildActivity(DorraNix.class).setup();
        DorraNix main = controller.get();
        // Outside running time at 16:11 the long press opens nothing.
        assertFalse(main.findViewById(R.id.ctb_clock).performLongClick());
        assertNull(shadowOf(main).getNextStartedActivity());

        editGame(main, "Westside");
        maintenance(controller, R.id.b_export);
        File db = main.getDatabasePath("hockey_box");
        File copy = new File(main.getExternalFilesDir(null), "copy.db");
        // Export writes copy.db to the app's external files directory as a byte-for-byte copy of
        // the hockey_box database.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(copy.toPath()));

        editGame(main, "Eastside");
        assertTrue(text(main, R.id.tv_matchup).endsWith(" Eastside"));
        // Importing the copy made while the opponent was Westside replaces the later Eastside
        // edit, and the main screen shows Westside again.
        maintenance(controller, R.id.b_import);
        assertTrue(text(main, R.id.tv_matchup).endsWith(" Westside"));
        controller.pause();
        // The current game read back through the provider must also come from the imported
        // database.
        assertEquals("Westside", Games.retrieve(main.getContentResolver(), app(main).getGameUri()).getOpponent());
    }
}
