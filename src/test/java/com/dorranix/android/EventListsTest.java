/*
 * Exercises the event list, event editor, event filter, email export and special-team list screens
 * reached from GameStatisticsView. setUp opens the statistics screen from the main screen's menu
 * and takes the team and game ids from the URI it was started with. It then saves two players and
 * five events and builds the statistics activity. Child screens are opened by finding the next
 * started intent of the wanted class, and back() hands a finished child's result to its parent as
 * the system would. Expected rows are the visible TextViews of a list row, each followed by "|".
 */
package com.dorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class EventListsTest {
    /**
     * The five events saved in setUp, in list order: period 3, then 2, then 1, and within a period
     * the lower clock first (04:00 before 05:00). The columns are period and clock, number, last
     * name, event code, strength and duration.
     */
    private static final String FOL = "P3 04:00|7|Jones|FOL|||", FOW = "P3 05:00|12|Smith|FOW|||",
            PEN = "P2 08:00|7|Jones|PEN|PK|2:00|", SHOT = "P1 10:00|7|Jones|S|PP||",
            GOAL = "P1 15:00|12|Smith|G|||";
    private DorraNix main;   // kept: its settings listener passes the CSV settings on
    private ContentResolver cr;
    private GameStatisticsView stats;
    /**
     * Both ids come from the game URI the statistics screen was started with; every provider call
     * in these tests is scoped by them.
     */
    private long team, game;
    private Player smith, jones;
    /**
     * The intent of the most recently opened child. A test copies it before opening another child,
     * because back() needs the request that started that particular child.
     */
    private Intent last;

    @Before
    public void setUp() {
        // Runs each AsyncTask inline on the submitting thread, so list and statistics loads finish
        // before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(DorraNix.class).setup().get();
        cr = main.getContentResolver();
        shadowOf(main).clickMenuItem(R.id.action_statistics);
        Intent si = next(GameStatisticsView.class);
        Uri gameUri = si.getParcelableExtra("URI");
        // The game URI carries the team id as well as the game id, so both are read from it.
        team = Games.getTeamId(gameUri);
        game = ContentUris.parseId(gameUri);
        smith = new Player(team, "Al", "Smith", 12, 12, null, null);   // first-line centre
        jones = new Player(team, "Bo", "Jones", 7, 0, null, null);
        Players.save(cr, smith);
        Players.save(cr, jones);
        event(1, 15, 0, smith, 0, 0);
        event(1, 10, 2, jones, 1, 0);
        event(3, 5, 10, smith, 0, 0);
        event(3, 4, 11, jones, 0, 0);
        event(2, 8, 5, jones, 2, 120000);
        // Built only after the events are saved, so its first load already includes them.
        stats = Robolectric.buildActivity(GameStatisticsView.class, si).setup().get();
    }

    private void event(int period, int min, int type, Player p, int strength, long duration) {
        // Minutes become clock milliseconds: min 15 gives 15 * 60000 = 900000.
        HockeyEvents.save(cr, team, game,
                new HockeyEvent(game, p.getId(), period, min * 60000L, type, strength, duration));
    }

    private Intent next(Class<?> c) {
        Intent i;
        // Consumes and discards started intents of other classes, for example those started while
        // DorraNix was set up, until one for class c appears.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!i.getComponent().getClassName().equals(c.getName()));
        return i;
    }

    private <T extends Activity> T open(Class<T> c) {
        // Recorded before building, so a later back() can pass the child's result for this exact
        // request.
        last = next(c);
        T a = Robolectric.buildActivity(c, last).setup().get();
        // Idling lets loaders started during setup deliver their rows before the caller reads
        // them.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Passes child's result to parent for the request that started child. */
    private static void back(Activity parent, Intent request, Activity child) {
        // The child must already have finished, so its result code and intent are final when they
        // are passed on.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void ok(Activity a) {
        a.findViewById(R.id.b_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View v) {
        // Each TextView adds its text plus "|", so an empty column still adds "|", which is why
        // blank fields appear as "||".
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Other view groups are walked depth-first; views that are neither a TextView nor a
        // ViewGroup add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Shown rows below the header. */
    private static List<String> rows(ListActivity a) {
        // Idles first so a reload triggered by the last action has reached the adapter.
        ShadowLooper.idleMainLooper();
        ListView lv = a.getListView();
        List<String> r = new ArrayList<>();
        // Starts at 1 to skip the header. Rows come from the adapter, not the laid-out list, so
        // rows off the screen are included.
        for (int i = 1; i < lv.getCount(); i++)
            r.add(text(lv.getAdapter().getView(i, null, lv)));
        return r;
    }

    /** Taps row pos (1 = first under the header), then the action item. */
    private static void act(ListActivity a, int pos, int item) {
        ListView lv = a.getListView();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        // The row click starts an ActionMode held in the activity's private mActionMode field,
        // which is read by reflection to run the item.
        ActionMode mode = ReflectionHelpers.getField(a, "mActionMode");
        mode.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    private HockeyEventList events() {
        shadowOf(stats).clickMenuItem(R.id.action_event_list);
        return open(HockeyEventList.class);
    }

    private HockeyEventEdit editor(HockeyEventList list, int pos, int item) {
        // pos 0 stands for no row: the item is then run from the options menu instead of a row's
        // action mode.
        if (pos == 0)
            shadowOf(list).clickMenuItem(item);
        else
            act(list, pos, item);
        return open(HockeyEventEdit.class);
    }

    /**
     * The flattened statistics panel, compared before and after a change to the events.
     */
    private String shown() {
        return text(stats.findViewById(R.id.ll_statistics));
    }

    @Test
    public void listShowsEventsLatestPeriodFirst() {
        assertEquals(Arrays.asList(FOL, FOW, PEN, SHOT, GOAL), rows(events()));
    }

    @Test
    public void addEventWithTypedNumberReloadsStatistics() {
        HockeyEventList list = events();
        // Saved now because opening the editor overwrites last.
        Intent listRequest = last;
        String before = shown();
        HockeyEventEdit edit = editor(list, 0, R.id.action_add_event);
        assertEquals("Add event", edit.getTitle().toString());
        // Read as minutes.seconds: 12 * 60000 + 30 * 1000 = 750000 ms, the clock time checked
        // below.
        type(edit, R.id.et_time, "12.30");
        ((Spinner) edit.findViewById(R.id.sp_event_type)).setSelection(2);
        // A typed number is matched to a player by jersey number, here Smith (#12).
        type(edit, R.id.et_player_number, "12");
        type(edit, R.id.et_locx, "40");
        type(edit, R.id.et_locy, "150");
        ok(edit);
        HockeyEvent e = HockeyEvents.findLastEvent(cr, team, game, 2);
        assertEquals(smith.getId(), e.getPlayerId());
        assertEquals(1, e.getPeriod());
        assertEquals(750000L, e.getClockTime());
        assertEquals(150, e.getLocY());
        // The new row sorts inside period 1 between SHOT (10:00) and GOAL (15:00).
        assertEquals(Arrays.asList(FOL, FOW, PEN, SHOT, "P1 12:30|12|Smith|S|||", GOAL), rows(list));
        list.finish();
        back(stats, listRequest, list);
        // The statistics screen reloads when the list's result arrives, so both shots figures rise
        // by one.
        assertEquals(before.replace("Shots|1-0||||1-0", "Shots|2-0||||2-0"), shown());
    }

    @Test
    public void editEventPicksPlayerWithoutMovingHim() {
        HockeyEventList list = events();
        // Row 4 is SHOT, which belongs to Jones.
        HockeyEventEdit edit = editor(list, 4, R.id.action_edit);
        assertEquals("Edit event", edit.getTitle().toString());
        // Clicking the number field opens PlayerSelector instead of editing text.
        edit.findViewById(R.id.et_player_number).performClick();
        PlayerSelector picker = open(PlayerSelector.class);
        ListView lv = picker.getListView();
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));   // #12 Smith
        back(edit, last, picker);
        assertEquals("12", ((TextView) edit.findViewById(R.id.et_player_number)).getText().toString());
        ok(edit);
        // The shot now belongs to Smith and keeps its PP strength.
        assertEquals(Arrays.asList(FOL, FOW, PEN, "P1 10:00|12|Smith|S|PP||", GOAL), rows(list));
        Uri smithUri = ContentUris.withAppendedId(Players.getContentUri(team), smith.getId());
        // Choosing a player for an event must not change his stored lineup position, which stays
        // 12.
        assertEquals(12, Players.retrieve(cr, smithUri).getPosition());

        // Row 2 is FOW. Choosing "None" in the picker clears its player, so the number and name
        // columns come back empty.
        edit = editor(list, 2, R.id.action_edit);
        edit.findViewById(R.id.et_player_number).performClick();
        picker = open(PlayerSelector.class);
        picker.findViewById(R.id.b_add).performClick();   // "None"
        back(edit, last, picker);
        ok(edit);
        assertEquals("P3 05:00|||FOW|||", rows(list).get(1));
    }

    @Test
    public void duplicateEventKeepsOriginal() {
        HockeyEventList list = events();
        // Row 3 is PEN, so the duplicate editor starts from its period, strength and duration.
        HockeyEventEdit edit = editor(list, 3, R.id.action_duplicate);
        assertEquals("Duplicate event", edit.getTitle().toString());
        type(edit, R.id.et_time, "7.00");
        type(edit, R.id.et_player_number, "99");   // nobody wears it
        ok(edit);
        // An unknown number is refused with a toast. Nothing is saved and the editor stays open,
        // so the number can be corrected below.
        assertEquals("Invalid player number", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(FOL, FOW, PEN, SHOT, GOAL), rows(list));
        type(edit, R.id.et_player_number, "7");
        ok(edit);
        // The copy at 07:00 keeps period 2, PK and 2:00 and sorts before the original at 08:00,
        // which remains.
        assertEquals(Arrays.asList(FOL, FOW, "P2 07:00|7|Jones|PEN|PK|2:00|", PEN, SHOT, GOAL), rows(list));
    }

    @Test
    public void deleteEventRemovesIt() {
        HockeyEventList list = events();
        Intent listRequest = last;
        String before = shown();
        // Row 4 is SHOT.
        act(list, 4, R.id.action_delete);
        assertEquals(Arrays.asList(FOL, FOW, PEN, GOAL), rows(list));
        // A null where clause counts every event of the game: 5 - 1 = 4.
        assertEquals(4, HockeyEvents.count(cr, team, game, null));
        list.finish();
        back(stats, listRequest, list);
        // Deleting the only shot brings both shots figures down to zero once the statistics
        // reload.
        assertEquals(before.replace("Shots|1-0||||1-0", "Shots|0-0||||0-0"), shown());
    }

    private void filter(HockeyEventList list, String label, String number) {
        shadowOf(list).clickMenuItem(R.id.action_filter);
        HockeyEventFilterSelector f = open(HockeyEventFilterSelector.class);
        Spinner s = f.findViewById(R.id.sp_event_type);
        int i = 0;
        // Finds the spinner entry by its shown label, so the tests do not depend on the order of
        // the entries.
        while (!s.getItemAtPosition(i).equals(label))
            i++;
        s.setSelection(i);
        type(f, R.id.et_player_number, number);
        ok(f);
        back(list, last, f);
    }

    @Test
    public void filterByTypePairAndPlayerNumber() {
        HockeyEventList list = events();
        // One entry covers both faceoff codes, so FOL and FOW both pass.
        filter(list, "Faceoff win/loss", "");
        assertEquals(Arrays.asList(FOL, FOW), rows(list));
        // A number alone keeps every event of #7.
        filter(list, "All", "7");
        assertEquals(Arrays.asList(FOL, PEN, SHOT), rows(list));
        // Type and number together: only Smith's goal.
        filter(list, "Goal/Assist", "12");
        assertEquals(Arrays.asList(GOAL), rows(list));
        filter(list, "Penalty", "");
        assertEquals(Arrays.asList(PEN), rows(list));
        // With no type and no number chosen, the selector cancels and the list shows everything
        // again.
        filter(list, "All", "");   // nothing chosen: the selector cancels and the filter clears
        assertEquals(Arrays.asList(FOL, FOW, PEN, SHOT, GOAL), rows(list));
    }

    private void setting(String key, boolean value) {
        // commit() writes synchronously, so the new value is in effect before the next menu click.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(key, value).commit();
    }

    @Test
    public void emailSendsShownEventsWithCsvAttachment() throws Exception {
        HockeyEventList list = events();
        // With the filter on #12, only Smith's two events are sent.
        filter(list, "All", "12");
        setting("pref_export_csv_header_rows_key", true);
        shadowOf(list).clickMenuItem(R.id.action_email_event_data);
        Intent sent = shadowOf(list).getNextStartedActivity();
        // A parcel round trip checks that the text and the URI list survive marshalling as they
        // would on their way to another app.
        Parcel p = Parcel.obtain();   // the system parcels the intent on its way to the mail app
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        sent = Intent.CREATOR.createFromParcel(p);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The body lists the shown events, one per line.
        assertEquals("P3 05:00 Faceoff win #12 (Smith) \nP1 15:00 Goal #12 (Smith)",
                sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Not closed: closing a ParcelFileDescriptor stream needs java.io opened to Robolectric.
        InputStream in = cr.openInputStream(uris.get(0));
        // The header row setting adds the column line. Each event is an EVENT record, and the
        // content ends with a blank line. The "\A" delimiter makes Scanner return the whole stream
        // as one token.
        assertEquals("Record,Event,Period,Clock,Number,Strength,Duration,X,Y\n"
                + "EVENT,FOW,3,05:00,12,EV,00:00,0,0\nEVENT,G,1,15:00,12,EV,00:00,0,0\n\n", new Scanner(in).useDelimiter("\\A").next());

        // With CSV export turned off, a single ACTION_SEND without an attachment is sent.
        setting("pref_export_csv_key", false);
        shadowOf(list).clickMenuItem(R.id.action_email_event_data);
        sent = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getExtras().get(Intent.EXTRA_STREAM));
    }

    // ---- special teams ----

    private void record(int period, int strength, int startMin, boolean completed, int gf) {
        StrengthRecord r = new StrengthRecord();
        r.setGameId(game);
        r.setPeriod(period);
        r.setStrength(strength);
        // Start is startMin in clock ms, and the end is two minutes lower, so every record lasts
        // 2:00 (start - end = 120000).
        r.setStartTime(startMin * 60000L);
        r.setEndTime(startMin * 60000L - 120000);
        r.setCompleted(completed);
        r.setGoalsFor(gf);
        StrengthRecords.save(cr, team, game, r);
    }

    private SpecialTeamList specialTeams() {
        // Clears the records already stored for the game so the list starts from exactly these
        // four.
        cr.delete(StrengthRecords.getContentUri(team, game), null, null);
        // Of the four, only the two completed records with a non-zero strength appear in the
        // expected rows: the incomplete one and the strength-0 one are not listed.
        record(1, 1, 18, true, 1);
        record(2, 2, 9, true, 0);
        record(2, 1, 5, false, 0);
        record(3, 0, 3, true, 0);
        shadowOf(stats).clickMenuItem(R.id.action_special_team_list);
        return open(SpecialTeamList.class);
    }

    /**
     * Columns: start, strength, goals for, goals against, duration.
     */
    private static final String PP = "P1 18:00|PP|1|0|2:00|", PK = "P2 09:00|PK|0|0|2:00|";

    @Test
    public void specialTeamAddShowsRecordAndReloadsStatistics() {
        SpecialTeamList list = specialTeams();
        Intent listRequest = last;
        assertEquals(Arrays.asList(PP, PK), rows(list));
        shadowOf(list).clickMenuItem(R.id.action_add_special_team);
        SpecialTeamEdit edit = open(SpecialTeamEdit.class);
        edit.findViewById(R.id.rb_period_3).performClick();
        edit.findViewById(R.id.rb_pk).performClick();
        type(edit, R.id.et_time, "6.00");
        type(edit, R.id.et_duration, "1.30");
        type(edit, R.id.et_ga, "1");
        ok(edit);
        // Period 3 at 06:00, PK, one goal against, lasting 1:30.
        assertEquals(Arrays.asList(PP, PK, "P3 06:00|PK|0|1|1:30|"), rows(list));
        list.finish();
        back(stats, listRequest, list);
        // After the reload the PK totals count both kills, with a duration of 3:30 (2:00 + 1:30)
        // and 1 goal against in 2, shown as 50%.
        assertTrue(shown(), shown().contains("|PP|1|1|100%|02:00|PK|2|1|50%|03:30|"));
    }

    @Test
    public void specialTeamEditAndDelete() {
        SpecialTeamList list = specialTeams();
        // Row 1 is the PP record.
        act(list, 1, R.id.action_edit);
        SpecialTeamEdit edit = open(SpecialTeamEdit.class);
        assertEquals("Edit special team", edit.getTitle().toString());
        // Changing goals for to 2 shows in the third column.
        type(edit, R.id.et_gf, "2");
        ok(edit);
        assertEquals(Arrays.asList("P1 18:00|PP|2|0|2:00|", PK), rows(list));
        // Row 2 is the PK record.
        act(list, 2, R.id.action_delete);
        assertEquals(Arrays.asList("P1 18:00|PP|2|0|2:00|"), rows(list));
        // Three records remain in the table, since the incomplete and strength-0 records are
        // stored but not listed.
        assertEquals(3, StrengthRecords.count(cr, team, game));
    }
}
