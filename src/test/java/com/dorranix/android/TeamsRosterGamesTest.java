/*
 * Drives the team, roster and game screens the way a user does. A DorraNix menu item starts a
 * screen for a result, a list starts an editor or runs a contextual action on a row, and the
 * result is handed back to DorraNix. Fixtures are saved straight through the provider classes.
 * Outcomes are checked both on screen, by flattening list rows to text, and through the provider.
 * setUp makes AsyncTask work run inline and saves My Team, so every test starts with that team and
 * no games.
 */
package com.dorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.SQLException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Teams, roster and games: list, add, edit, delete and select, from DorraNix's menu. */
@RunWith(RobolectricTestRunner.class)
public class TeamsRosterGamesTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private Team mine;
    /**
     * Number of games made so far in the test, giving each one a later day in January 2030.
     */
    private int games;
    private Intent request; // what DorraNix's menu last started for a result

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // list loaders load at once
        // Listed as "My Team|20|2023-2024": period length, then the season from the start year to
        // the next year.
        mine = team("My Team", 20);
    }

    // ---- fixtures, through the app's provider classes ----
    private Team team(String name, int periodLength) {
        Team t = new Team(name, periodLength, 2023);
        Teams.save(cr, t);
        return t;
    }

    private Game game(Team t, String opponent, int period, long clock) {
        Game g = new Game(t);
        // The day is appended after a '0', so dates stay valid only for the first nine games in a
        // test.
        g.setDateTime("2030-01-0" + ++games + " 19:00"); // listed in the order made
        g.setOpponent(opponent);
        g.setPeriod(period);
        g.setClockTime(clock);
        Games.save(cr, g);
        return g;
    }

    private Player player(Team t, int number, int position) {
        // Empty notes show as the empty trailing cells of roster rows such as "4|F4|L4||".
        Player p = new Player(t.getId(), "F" + number, "L" + number, number, position, "", "");
        Players.save(cr, p);
        return p;
    }

    // ---- driving screens ----
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume before it is returned; a
        // null intent leaves Robolectric to supply a default one.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Picks a main-menu item and opens the screen it starts for a result. */
    private <T extends Activity> T menu(DorraNix main, int item, Class<T> c) {
        shadowOf(main).clickMenuItem(item);
        // Kept in a field because back() must answer the same request; each menu() call replaces
        // it.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), request.getComponent().getClassName());
        return open(c, request);
    }

    /** Hands a finished screen's result back to DorraNix. */
    private void back(DorraNix main, Activity child) {
        // A list screen may hand back its result without finishing, so only other screens are
        // required to be finishing.
        assertTrue(child.isFinishing() || child instanceof ListActivity);
        shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the editor a list started, from its options menu or its contextual action. */
    private static <T extends Activity> T editor(Activity list, Class<T> c) {
        // The editor's result is read later from its own shadow, and the list is checked through
        // its rows.
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** Taps data row {@code row} (0 = first under the header) and picks a contextual action. */
    private static void act(ListActivity list, int row, int action) throws Exception {
        ListView lv = list.getListView();
        // Header views come first in the adapter, so the data row is offset by their count. The
        // tap must start an action mode, which is read from the list's private mActionMode field
        // before the action runs on its menu.
        int pos = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        java.lang.reflect.Field f = list.getClass().getDeclaredField("mActionMode");
        f.setAccessible(true);
        ((android.view.ActionMode) f.get(list)).getMenu().performIdentifierAction(action, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The data rows as shown, cells joined with '|', rows with '/'. */
    private static String rows(ListActivity list) {
        // Idles first so that loader results and list refreshes posted to the main looper are
        // shown before the rows are read.
        ShadowLooper.idleMainLooper();
        ListView lv = list.getListView();
        StringBuilder sb = new StringBuilder();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
            for (int c = 0; c < row.getChildCount(); c++)
                sb.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            sb.append('/');
        }
        return sb.toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void ok(Activity a) {
        a.findViewById(R.id.b_ok).performClick();
        // Idles so that the save, the toast or the list refresh the click posts has happened
        // before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so that whatever the button posts, such as a delete and list reload, has run.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- teams ----
    @Test
    public void addTeamChecksSeasonYear() throws Exception {
        TeamList list = menu(open(DorraNix.class, null), R.id.action_team_list, TeamList.class);
        assertEquals("My Team|20|2023-2024/", rows(list));
        shadowOf(list).clickMenuItem(R.id.action_add_team);
        TeamEdit edit = editor(list, TeamEdit.class);
        type(edit, R.id.et_name, "Hawks");
        type(edit, R.id.et_season_start_year, "2009");
        type(edit, R.id.et_period_length, "15");
        // The start year 2009 is refused: a toast is shown, the editor stays open and no team is
        // added.
        ok(edit);
        assertFalse(edit.isFinishing());
        assertEquals("Invalid season start year", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Teams.count(cr));
        // With 2021 the save goes through, and the new row appears in the list that is still open,
        // as 2021-2022.
        type(edit, R.id.et_season_start_year, "2021");
        ok(edit);
        assertTrue(edit.isFinishing());
        assertEquals("My Team|20|2023-2024/Hawks|15|2021-2022/", rows(list));
        // A team row the database refuses (no name) is reported, not returned as created.
        ContentValues nameless = new ContentValues();
        nameless.put("season_start_year", 2021);
        nameless.put("period_length", 15);
        // The provider throws SQLException rather than returning a URI, and the team count stays
        // at 2.
        assertThrows(SQLException.class, () -> cr.insert(Teams.CONTENT_URI, nameless));
        assertEquals(2, Teams.count(cr));
    }

    @Test
    public void editTeamUpdatesItsRow() throws Exception {
        team("Hawks", 15);
        TeamList list = menu(open(DorraNix.class, null), R.id.action_team_list, TeamList.class);
        // Row 1 is Hawks, below My Team.
        act(list, 1, R.id.action_edit);
        TeamEdit edit = editor(list, TeamEdit.class);
        assertEquals("Hawks", text(edit, R.id.et_name));
        type(edit, R.id.et_name, "Eagles");
        type(edit, R.id.et_period_length, "12");
        ok(edit);
        // The season stays 2023-2024 while the name and period length change.
        assertEquals("My Team|20|2023-2024/Eagles|12|2023-2024/", rows(list));
    }

    @Test
    public void selectTeamReloadsMainScreen() throws Exception {
        Team hawks = team("Hawks", 15);
        game(hawks, "Wolves", 1, 900000);
        player(hawks, 9, 11);
        DorraNix main = open(DorraNix.class, null);
        TeamList list = menu(main, R.id.action_team_list, TeamList.class);
        // Selecting finishes the list. Only once its result reaches DorraNix does the main screen
        // show the Hawks game and put player 9, saved with position 11, on lw1.
        act(list, 1, R.id.action_select);
        assertTrue(list.isFinishing());
        back(main, list);
        assertEquals("Hawks @ Wolves", text(main, R.id.tv_matchup));
        assertEquals("9", text(main, R.id.lw1));
    }

    @Test
    public void deleteTeamOnlyAfterConfirmRemovesItsGamesAndPlayers() throws Exception {
        Team hawks = team("Hawks", 15);
        game(hawks, "Wolves", 1, 900000);
        game(hawks, "Bears", 1, 900000);
        player(hawks, 9, 0);
        TeamList list = menu(open(DorraNix.class, null), R.id.action_team_list, TeamList.class);
        assertEquals(2, Games.fetchGames(cr, hawks.getId()).size());
        act(list, 1, R.id.action_delete);
        // Cancelling the confirmation leaves both teams in place.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Teams.count(cr));
        act(list, 1, R.id.action_delete);
        assertEquals("Delete team Hawks?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Confirming deletes the team along with the Hawks game rows and player checked below.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("My Team|20|2023-2024/", rows(list));
        assertEquals(0, Games.count(cr, hawks.getId()));
        assertEquals(0, Players.count(cr, hawks.getId()));
        // My Team's one game is not a fixture: it was made when the main screen opened with none
        // saved, and the delete leaves it alone.
        assertEquals(1, Games.count(cr, mine.getId()));
    }

    // ---- roster ----
    @Test
    public void addPlayerRefusesTakenNumber() throws Exception {
        player(mine, 9, 0);
        player(mine, 4, 0);
        DorraNix main = open(DorraNix.class, null);
        RosterList list = menu(main, R.id.action_roster, RosterList.class);
        // Rows are sorted by number, so 4 comes before 9 whatever order they were saved in.
        assertEquals("4|F4|L4||/9|F9|L9||/", rows(list));
        shadowOf(list).clickMenuItem(R.id.action_add_player);
        PlayerEdit edit = editor(list, PlayerEdit.class);
        type(edit, R.id.et_first_name, "Ann");
        type(edit, R.id.et_last_name, "Lee");
        type(edit, R.id.et_number, "9");
        type(edit, R.id.et_note_1, "mom");
        type(edit, R.id.et_note_2, "dad");
        ((Spinner) edit.findViewById(R.id.sp_position_affinity)).setSelection(1);
        ok(edit);
        // Number 9 is taken: a toast is shown and the editor stays open.
        assertFalse(edit.isFinishing());
        assertEquals("Jersey number already exists", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_number, "12");
        ok(edit);
        assertTrue(edit.isFinishing());
        // Number 12 sorts after 9, and both notes are shown.
        assertEquals("4|F4|L4||/9|F9|L9||/12|Ann|Lee|mom|dad/", rows(list));
        // The editor's result intent carries the new player's URI under "URI". The affinity
        // spinner's position 1 is stored as 1.
        Player added = Players.retrieve(cr, shadowOf(edit).getResultIntent().getParcelableExtra("URI"));
        assertEquals(1, added.getPositionAffinity());
        back(main, list);
        // After the roster result, the application's player list holds all three players.
        assertEquals(3, ((DorraNixApplication) main.getApplication()).getPlayers().size());
    }

    @Test
    public void editPlayerKeepsOwnNumberAndMainScreenShowsNewOne() throws Exception {
        player(mine, 7, 11);
        player(mine, 9, 0);
        DorraNix main = open(DorraNix.class, null);
        // Player 7, saved with position 11, is the one shown on lw1.
        assertEquals("7", text(main, R.id.lw1));
        RosterList list = menu(main, R.id.action_roster, RosterList.class);
        act(list, 0, R.id.action_edit);
        PlayerEdit edit = editor(list, PlayerEdit.class);
        type(edit, R.id.et_note_1, "captain");
        ok(edit); // number unchanged: not refused as taken by the player himself
        assertTrue(edit.isFinishing());
        act(list, 0, R.id.action_edit);
        edit = editor(list, PlayerEdit.class);
        // The note survived the first save.
        assertEquals("captain", text(edit, R.id.et_note_1));
        type(edit, R.id.et_number, "17");
        ok(edit);
        // Renumbered to 17, the player now sorts after 9.
        assertEquals("9|F9|L9||/17|F7|L7|captain|/", rows(list));
        back(main, list);
        // Only after the roster result is handed back does lw1 show the new number.
        assertEquals("17", text(main, R.id.lw1));
    }

    @Test
    public void deletePlayerRefusedWhileHeHasEvents() throws Exception {
        Player seven = player(mine, 7, 0);
        player(mine, 9, 0);
        Game g = game(mine, "Wolves", 1, 900000);
        // A single event is enough to block this player's deletion.
        HockeyEvents.save(cr, mine.getId(), g.getId(), new HockeyEvent(g, seven, 2, 0, 0));
        RosterList list = menu(open(DorraNix.class, null), R.id.action_roster, RosterList.class);
        // Row 0 is 7 (numbers ascend), and he is refused with a toast. Row 1 is 9, who has no
        // events, and he is deleted with no dialog in this flow.
        act(list, 0, R.id.action_delete);
        assertEquals("Player has hockey events, can't delete", ShadowToast.getTextOfLatestToast());
        act(list, 1, R.id.action_delete);
        assertEquals("7|F7|L7||/", rows(list));
    }

    // ---- games ----
    @Test
    public void addGameWithPickedDateChecksPeriodLength() throws Exception {
        Game played = game(mine, "Wolves", 2, 0);
        // A game with one saved event, to compare its list row with a new game's.
        HockeyEvents.save(cr, mine.getId(), played.getId(), new HockeyEvent(played, null, 7, 0, 0));
        GameList list = menu(open(DorraNix.class, null), R.id.action_game_list, GameList.class);
        shadowOf(list).clickMenuItem(R.id.action_add_game);
        GameEdit edit = editor(list, GameEdit.class);
        // A new game hides ll_active_game_details, which is shown when the current game is edited
        // from the main menu.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_active_game_details).getVisibility());
        type(edit, R.id.et_opponent, "Bears");
        edit.findViewById(R.id.rb_home).performClick();
        ((Spinner) edit.findViewById(R.id.sp_category)).setSelection(2);
        // The category spinner set just above to position 2 shows as PO in the list.
        edit.findViewById(R.id.b_setdate).performClick();
        ShadowLooper.idleMainLooper();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
        // Month 0 is January, as in java.util.Calendar, so the date is January 15.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        edit.findViewById(R.id.b_settime).performClick();
        ShadowLooper.idleMainLooper();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(19, 30);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        type(edit, R.id.et_period_length, "61");
        ok(edit);
        // A period length of 61 is refused with a toast; 15 is accepted below.
        assertFalse(edit.isFinishing());
        assertEquals("Invalid period length", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_period_length, "15");
        ok(edit);
        assertTrue(edit.isFinishing());
        Game added = Games.retrieve(cr, shadowOf(edit).getResultIntent().getParcelableExtra("URI"));
        assertEquals("2030-01-15 19:30", added.getDateTime());
        // A new game's clock starts at the full period: 15 × 60000 = 900000 ms.
        assertEquals(15 * 60000L, added.getClockTime());
        String shown = rows(list);
        // The game with an event shows numbers where the new one shows "--". Away games read "@",
        // home games "vs", and category 0 shows as LG.
        assertTrue(shown, shown.endsWith("|@ Wolves|LG|1|0/Tue Jan 15\n7:30 PM|vs Bears|PO|--|--/"));
    }

    @Test
    public void editGameFromListKeepsClockUnlessPeriodLengthChanges() throws Exception {
        game(mine, "Wolves", 2, 300000);
        game(mine, "Bears", 1, 1200000);
        GameList list = menu(open(DorraNix.class, null), R.id.action_game_list, GameList.class);
        // Row 0 is Wolves, whose date comes first.
        act(list, 0, R.id.action_edit);
        GameEdit edit = editor(list, GameEdit.class);
        type(edit, R.id.et_opponent, "Lynx");
        ok(edit);
        Game g = Games.retrieve(cr, shadowOf(edit).getResultIntent().getParcelableExtra("URI"));
        assertEquals("Lynx", g.getOpponent());
        // Changing only the opponent keeps the 300000 ms clock.
        assertEquals(300000, g.getClockTime());
        act(list, 0, R.id.action_edit);
        edit = editor(list, GameEdit.class);
        type(edit, R.id.et_period_length, "15");
        ok(edit);
        g = Games.retrieve(cr, Games.getUri(g));
        // A new period length resets the clock to the full period: 15 × 60000 = 900000 ms.
        assertEquals(15 * 60000L, g.getClockTime());
        assertTrue(rows(list).contains("|@ Lynx|"));
    }

    @Test
    public void deleteGameAfterConfirmRemovesItsEventsAndStrengthRecords() throws Exception {
        Game g = game(mine, "Wolves", 1, 900000);
        game(mine, "Bears", 1, 900000);
        HockeyEvents.save(cr, mine.getId(), g.getId(), new HockeyEvent(g, null, 7, 0, 0));
        StrengthRecords.save(cr, mine.getId(), g.getId(), new StrengthRecord(g, 1));
        GameList list = menu(open(DorraNix.class, null), R.id.action_game_list, GameList.class);
        act(list, 0, R.id.action_delete);
        // Confirming deletes the game along with its event and its strength record; Bears stays in
        // the list.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(Games.retrieve(cr, Games.getUri(g)));
        assertEquals(0, HockeyEvents.count(cr, mine.getId(), g.getId(), null));
        assertEquals(0, StrengthRecords.count(cr, mine.getId(), g.getId()));
        assertTrue(rows(list).contains("|@ Bears|"));
        assertFalse(rows(list).contains("Wolves"));
    }

    @Test
    public void selectGameMakesItCurrent() throws Exception {
        game(mine, "Wolves", 1, 900000);
        Game bears = game(mine, "Bears", 1, 900000);
        DorraNix main = open(DorraNix.class, null);
        // On opening, the main screen shows Wolves, the first game made.
        assertEquals("My Team @ Wolves", text(main, R.id.tv_matchup));
        GameList list = menu(main, R.id.action_game_list, GameList.class);
        // Row 1 is Bears; selecting it finishes the list.
        act(list, 1, R.id.action_select);
        assertTrue(list.isFinishing());
        back(main, list);
        assertEquals("My Team @ Bears", text(main, R.id.tv_matchup));
        // After the result, both the matchup and the application's current game URI point to
        // Bears.
        assertEquals(Games.getUri(bears), ((DorraNixApplication) main.getApplication()).getGameUri());
    }

    @Test
    public void addGameFromMainMenuMakesItCurrent() throws Exception {
        game(mine, "Wolves", 1, 900000);
        DorraNix main = open(DorraNix.class, null);
        GameEdit edit = menu(main, R.id.action_add_game, GameEdit.class);
        type(edit, R.id.et_opponent, "Bears");
        ok(edit);
        back(main, edit);
        // The result of an editor started from the main menu makes the new game current.
        assertEquals("My Team @ Bears", text(main, R.id.tv_matchup));
        assertEquals(2, Games.count(cr, mine.getId()));
    }

    @Test
    public void editGameFromMainMenuSetsPeriodClockAndRunningTime() throws Exception {
        game(mine, "Wolves", 1, 900000);
        DorraNix main = open(DorraNix.class, null);
        GameEdit edit = menu(main, R.id.action_edit_game, GameEdit.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_active_game_details).getVisibility());
        // The 900000 ms clock is shown as minutes.seconds: 15.00.
        assertEquals("15.00", text(edit, R.id.et_time));
        ((RadioGroup) edit.findViewById(R.id.rg_period_selection)).check(R.id.rb_period_2);
        type(edit, R.id.et_time, "12.34");
        ((CheckBox) edit.findViewById(R.id.et_running_time)).setChecked(true);
        ok(edit);
        back(main, edit);
        DorraNixApplication app = (DorraNixApplication) main.getApplication();
        assertEquals(2, app.getGame().getPeriod());
        // "12.34" is read as 12 min 34 s, so 12 × 60000 + 34 × 1000 = 754000 ms, not a decimal
        // fraction of a minute.
        assertEquals(754000L, app.getClock().getTime());
        assertTrue(app.getClock().isRunningTime());
        // Once the result is handed back, running time is on and the main clock shows 12:34.
        assertTrue(text(main, R.id.ctb_clock), text(main, R.id.ctb_clock).contains("12:34"));
    }
}
