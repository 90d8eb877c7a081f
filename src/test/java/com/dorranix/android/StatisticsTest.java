/*
 * Saves two recorded games through the app's provider classes, then opens DorraNix with game 1 as
 * the current game. It drives the statistics screens from their menus as a user would. The @Before
 * method saves the team, four players, both games and their event and strength rows, then launches
 * the main screen and opens game statistics, so every test starts on that screen. Helpers open the
 * screen a menu item starts, pass a selector's result back to its caller, flatten TableLayouts to
 * text, and share files and read them back through the content resolver. Each expected string can
 * be traced to the rows saved here.
 */
package com.dorranix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorranix.android.provider.DorraNixDatabaseHelper;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Two games recorded the way DorraNix records them: a 2-1 league win at home (game 1, current) and
 * a 1-2 playoff overtime loss away (game 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Test state is rebuilt before every test by recordTwoGames, so no test sees changes made by
     * another.
     */
    ContentResolver cr;
    SharedPreferences prefs;
    Team team;
    Game g1, g2;
    /**
     * g30 is the player that save() always credits, so every goalie table and CSV row holds only
     * number 30.
     */
    Player c9, w17, d4, g30;
    /**
     * main is kept so a test can still click its power-play button while the statistics screen is
     * open; stats is the screen every test starts from.
     */
    DorraNix main;
    GameStatisticsView stats;

    @Before
    public void recordTwoGames() {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A period length of 20 makes a full period 20 × 60000 = 1200000 ms, the duration given to
        // the goalie rows below.
        team = new Team("Hawks", 20, 2024);
        Teams.save(cr, team);
        c9 = player(9, 12); w17 = player(17, 11); d4 = player(4, 51); g30 = player(30, 80);
        // Game 1 is at home, category 0 (League in the tables), and left in period 3; game 2 is
        // away, category 2 (Playoff), and left in period 4, the period of its last goal against.
        g1 = game("Bears", true, 0, 3, "2024-10-05 19:00");
        g2 = game("Wolves", false, 2, 4, "2024-10-12 18:30");
        // No goalie shift in period 3: DorraNix resumes (deletes) a goalie shift of the current period.
        ev(g1, g30, 1, 0, 6, 0, 1200000, 0, 0); ev(g1, g30, 2, 0, 6, 0, 1200000, 0, 0);
        // Each skater gets one first-period row whose duration is his TOI: 50000, 70000 and 90000
        // ms show as 00:50, 01:10 and 01:30, for 03:30 in all.
        ev(g1, c9, 1, 1150000, 6, 0, 50000, 0, 0); ev(g1, w17, 1, 1150000, 6, 0, 70000, 0, 0);
        ev(g1, d4, 1, 1150000, 6, 0, 90000, 0, 0);
        // An even-strength goal with all three skaters on the ice: it is the +1 that w17 keeps and
        // that c9 and d4 lose again to the goal against in period 2.
        goal(g1, 1, 900000, 0, c9, new Player[] { w17, d4 }, 40, 30, c9, w17, d4);
        shot(g1, w17, 1, 800000, 20, 40, c9, w17, d4);
        save(g1, 1, 700000, 30, 50, c9, w17, d4);
        ga(g1, 2, 600000, 50, 60, c9, d4, g30);
        // A power-play goal (strength 1): goal() skips its strength-0 rows, so it adds neither SF
        // nor plus-minus, and w17 stays at +1.
        goal(g1, 2, 500000, 1, w17, new Player[] { c9 }, 45, 20, c9, w17, d4);
        ev(g1, d4, 2, 450000, 3, 0, 0, 0, 0); ev(g1, d4, 2, 440000, 9, 0, 0, 0, 0);
        // The only duration here is c9's 120000 ms, which becomes the 2 in his PIM column.
        ev(g1, c9, 2, 400000, 5, 0, 120000, 0, 0);
        // c9's three period-3 rows are what his FO column reads as 2-3.
        ev(g1, c9, 3, 1100000, 10, 0, 0, 0, 0); ev(g1, c9, 3, 1000000, 10, 0, 0, 0, 0);
        ev(g1, c9, 3, 900000, 11, 0, 0, 0, 0);
        save(g1, 3, 400000, 35, 45, c9);
        shot(g1, c9, 3, 300000, 60, 20, c9);
        // Game 1's power play lasted 60000 ms and scored, and its penalty kill lasted 120000 ms:
        // these are the 01:00 and 02:00 of the special-teams table.
        record(g1, 1, 1, 0, 60000); record(g1, 2, 0, 0, 120000);
        ev(g2, c9, 1, 1150000, 6, 0, 80000, 0, 0); ev(g2, w17, 1, 1150000, 6, 0, 40000, 0, 0);
        ev(g2, d4, 1, 1150000, 6, 0, 60000, 0, 0); ev(g2, g30, 1, 0, 6, 0, 1200000, 0, 0);
        // c9 is on the ice for both of game 2's goals against, in periods 1 and 4, which gives his
        // season -2.
        ga(g2, 1, 1000000, 10, 30, c9, d4, g30);
        save(g2, 1, 900000, 0, 0, c9, d4);
        save(g2, 2, 900000, 0, 0);
        // An unassisted shorthanded goal (strength 2) with w17 and d4 on the ice. Season
        // plus-minus counts it, so w17 ends at +2 and d4's -1 from the period-1 goal against is
        // cancelled.
        goal(g2, 2, 700000, 2, d4, new Player[0], 0, 0, w17, d4);
        save(g2, 3, 900000, 0, 0);
        ga(g2, 4, 200000, 0, 0, c9, g30);
        // Game 2's penalty kill has a goal for and none against, and its power play has no goal.
        // Season PP is therefore 1 of 2 (50%, 00:03:00) and PK 2 of 2 (100%, 00:04:00).
        record(g2, 2, 1, 0, 120000); record(g2, 1, 0, 0, 120000);
        // Committed before DorraNix is built, so the main screen and its statistics open on game
        // 1.
        prefs.edit().putString("pref_current_game_uri_key", Games.getUri(g1).toString()).commit();
        // The user opens the game statistics from the main screen's menu.
        main = Robolectric.buildActivity(DorraNix.class).setup().get();
        stats = open(main, R.id.action_statistics, GameStatisticsView.class);
    }

    Player player(int number, int position) {
        // Notes are null, and the last name is "L" followed by the number.
        Player p = new Player(team.getId(), "F", "L" + number, number, position, null, null);
        Players.save(cr, p);
        return p;
    }

    Game game(String opponent, boolean home, int category, int period, String date) {
        Game g = new Game(team);
        g.setOpponent(opponent); g.setHome(home); g.setCategory(category); g.setDateTime(date);
        // The saved game's clock stays 0; record() later changes only the in-memory copy.
        g.setPeriod(period); g.setClockTime(0);
        Games.save(cr, g);
        return g;
    }

    void ev(Game g, Player p, int period, long clock, int type, int strength, long duration, int x, int y) {
        // A null player is stored as player id 0, the form that goal() and ga() use for their
        // team-level row.
        HockeyEvents.save(cr, team.getId(), g.getId(), new HockeyEvent(g.getId(), p == null ? 0 : p.getId(),
                period, clock, type, strength, duration, x, y));
    }

    /** The rows of DorraNix.recordGoal, plus the assists. */
    void goal(Game g, int period, long clock, int strength, Player scorer, Player[] assists, int x, int y, Player... onIce) {
        ev(g, scorer, period, clock, 0, strength, 0, x, y);
        for (Player a : assists) ev(g, a, period, clock, 1, strength, 0, 0, 0);
        // The null-player row is written once per goal, beside one row of the same type for each
        // skater listed as on the ice.
        ev(g, null, period, clock, 7, strength, 0, 0, 0);
        for (Player p : onIce) {
            ev(g, p, period, clock, 7, strength, 0, 0, 0);
            // Only at strength 0, which is why the power-play and shorthanded goals add no SF.
            if (strength == 0) ev(g, p, period, clock, 12, strength, 0, 0, 0);
        }
    }

    /** The rows of DorraNix.recordGoalAgainst at even strength. */
    void ga(Game g, int period, long clock, int x, int y, Player... onIce) {
        // Every goal against is recorded at even strength. The team row carries the location that
        // the shot map and the LOCATION CSV rows show, for example 50,60 in period 2.
        ev(g, null, period, clock, 8, 0, 0, x, y);
        for (Player p : onIce) { ev(g, p, period, clock, 8, 0, 0, 0, 0); ev(g, p, period, clock, 13, 0, 0, 0, 0); }
    }

    void shot(Game g, Player shooter, int period, long clock, int x, int y, Player... onIce) {
        ev(g, shooter, period, clock, 2, 0, 0, x, y);
        // Only the shooter's row has a location; the rows for the skaters on the ice are what add
        // to their SF.
        for (Player p : onIce) ev(g, p, period, clock, 12, 0, 0, 0, 0);
    }

    void save(Game g, int period, long clock, int x, int y, Player... onIce) {
        // The listed skaters get rows that add to their SA; c9's SA of 3 in game 1 comes from two
        // saves and one goal against.
        ev(g, g30, period, clock, 4, 0, 0, x, y);
        for (Player p : onIce) ev(g, p, period, clock, 13, 0, 0, 0, 0);
    }

    /** A completed power play (1) or penalty kill (2). */
    void record(Game g, int strength, int gf, int ga, long duration) {
        // Sets the clock of the in-memory game only, before the record is built from it; the saved
        // game row is not rewritten.
        g.setClockTime(800000);
        StrengthRecord r = new StrengthRecord(g, strength);
        // Marked completed: the season test shows that a power play still running is not counted
        // as an attempt.
        r.setDuration(duration); r.setGoalsFor(gf); r.setGoalsAgainst(ga); r.setCompleted(true);
        StrengthRecords.save(cr, team.getId(), g.getId(), r);
    }

    /** Picks a menu item and starts the activity it asks for. */
    <T extends Activity> T open(Activity from, int menuId, Class<T> cls) {
        shadowOf(from).clickMenuItem(menuId);
        // Takes the intent the menu click just started; the class check fails at once if the menu
        // opens a different screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        // Runs work posted while the screen started, so the views are filled before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Clicks a selector's button and hands its result back to the caller. */
    void close(Activity caller, Activity selector, int button) {
        // The caller must have started the selector for a result, because the request intent comes
        // from getNextStartedActivityForResult. The result code, RESULT_CANCELED included, is
        // passed on unchanged.
        selector.findViewById(button).performClick();
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Cell texts of a table's rows from index first on: "a|b|\n". */
    static String table(Activity a, int tableId, int first) {
        TableLayout t = a.findViewById(tableId);
        StringBuilder sb = new StringBuilder();
        // The newline is appended in the loop update, so every row, the last one too, ends with
        // '\n', and every cell ends with '|', with an empty cell showing as '||'. first = 1 skips
        // the header, 0 keeps it, and 2 also skips the visitors row of the box score.
        for (int r = first; r < t.getChildCount(); r++, sb.append('\n')) {
            ViewGroup row = (ViewGroup) t.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) sb.append(((TextView) row.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shares, then reads back every file of the send intent through the content resolver. */
    List<String> share(Activity a, int menuId, View captured) throws Exception {
        shadowOf(a).clickMenuItem(menuId);
        Intent send = shadowOf(a).getNextStartedActivity();
        // Every share must grant read access to its URIs. A single file goes out as ACTION_SEND of
        // type image/png; otherwise ACTION_SEND_MULTIPLE is required.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(send.getAction())) {
            assertEquals("image/png", send.getType());
            uris.add(send.getParcelableExtra(Intent.EXTRA_STREAM));
        } else {
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            uris.addAll(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        }
        List<String> files = new ArrayList<>();
        for (Uri u : uris) {
            byte[] b = read(u);
            // A PNG is checked by its four-byte signature, a non-zero first pixel and a size equal
            // to the captured view's. Every file, the PNG too, is then added as UTF-8 text, and
            // the tests read the CSV at index 1.
            if (u.getPath().endsWith(".png")) {
                // A PNG of the laid-out view, its background drawn (LEGACY graphics draws no text).
                assertEquals("\u0089PNG", new String(b, 0, 4, "ISO-8859-1"));
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                assertNotEquals(0, bmp.getPixel(0, 0));
                assertEquals(captured.getWidth() + "x" + captured.getHeight(), bmp.getWidth() + "x" + bmp.getHeight());
            }
            files.add(new String(b, "UTF-8"));
        }
        return files;
    }

    /** Not closed: closing a provider stream needs --add-opens java.base/java.io on JDK 17. */
    byte[] read(Uri u) throws Exception {
        return cr.openInputStream(u).readAllBytes();
    }

    @Test
    public void gameStatisticsShowBoxScoreScoringSpecialTeamsGoaliesPlayersAndShare() throws Exception {
        // Stored as "2024-10-05 19:00", shown in this long form.
        assertEquals("Sat Oct 05, 2024 7:00 PM", text(stats, R.id.tv_gamedate));
        // Home game: the visitors' row comes first, shots read visitors-home.
        assertEquals("Bears|0|1|0||1|\nHawks|1|1|0||2|\nShots|1-2|1-1|1-1||3-4|\n", table(stats, R.id.tl_box_score, 1));
        // Clocks 900000, 600000 and 500000 ms show as 15:00, 10:00 and 08:20. Strength 0 reads EV
        // and 1 reads PP. On-ice numbers are ascending, and the goal against lists 4,9 even though
        // g30 was passed too.
        assertEquals("P1 15:00|GF|EV|9|17|4|4,9,17|\nP2 10:00|GA|EV||||4,9|\nP2 08:20|GF|PP|17|9||4,9,17|\n",
                table(stats, R.id.tl_scoring_details, 1));
        assertEquals("PP|1|1|100%|01:00|\nPK|1|1|100%|02:00|\n", table(stats, R.id.tl_special_teams, 1));
        // Saves and goals against per period, then 2-1 in total, giving 2/3 = .667. The 40:00 is
        // the two 1200000 ms goalie rows of periods 1 and 2.
        assertEquals("30|1-0|0-1|1-0||2-1|.667|40:00|\n", table(stats, R.id.tl_goalie_stats, 1));
        // Rows run by TOI, highest first (4, 17, 9), then the ** totals. The three shifts of
        // 210000 ms in all average 1:10, and two of them pass 1:00. SF% is SF/(SF+SA): 17 has 2/3
        // = 66.7, and the team has 7/13 = 53.8.
        assertEquals("No|G|A|P|S|HIT|BLK|PIM|+/-|FO|TOI|SFT|>1:00|AVG|SF|SA|SF%|\n"
                + "4||1|1||1|1||||01:30|01|01|1:30|2|2|50.0|\n17|1|1|2|1||||+1||01:10|01|01|1:10|2|1|66.7|\n"
                + "9|1|1|2|1|||2||2-3|00:50|01|00|0:50|3|3|50.0|\n**|2|3|5|2|1|1|2||2-3|03:30|03|02|1:10|||53.8|\n",
                table(stats, R.id.tl_player_stats, 0));

        // The statistics layout is captured as the PNG, and the CSV gives times as hh:mm:ss.
        List<String> files = share(stats, R.id.action_email_stats, stats.findViewById(R.id.ll_statistics));
        // The GAME row ends with the long-shift threshold (00:01:00, which becomes 00:00:45 in the
        // settings test) and the period length 20. SKATER_GAME rows keep the table's TOI order.
        assertEquals("GAME,Hawks,2024,2024-10-05,19:00,League,Home,Bears,2,1,1,0,1,1,0,0,1,1,1,0,0,1,0,0,00:01:00,20\n\n"
                + "SCORING,1,00:15:00,GF,EV,9,17,4,4,9,17,,,\nSCORING,2,00:10:00,GA,EV,,,,4,9,,,,\n"
                + "SCORING,2,00:08:20,GF,PP,17,9,,4,9,17,,,\n\nGOALIE_GAME,30,1,0,1,0,0,1,0,0,.667,00:40:00\n\n"
                + "SKATER_GAME,4,0,1,0,1,1,0,0,0,0,00:01:30,1,1,00:01:30,2,2,50.0,1\n"
                + "SKATER_GAME,17,1,1,1,0,0,+1,0,0,0,00:01:10,1,1,00:01:10,2,1,66.7,2\n"
                + "SKATER_GAME,9,1,1,1,0,0,0,2,1,2,00:00:50,1,0,00:00:50,3,3,50.0,2\n\n"
                + "SPECIAL_TEAM,PP,1,1,100,00:01:00\nSPECIAL_TEAM,PK,1,1,100,00:02:00\n\n", files.get(1));
    }

    @Test
    public void periodFilterLimitsPlayerRowsAndCancelKeepsIt() {
        // Spinner position 1 is period 1, as the header below shows.
        PeriodFilterSelector sel = open(stats, R.id.action_filter, PeriodFilterSelector.class);
        ((Spinner) sel.findViewById(R.id.sp_period)).setSelection(1);
        close(stats, sel, R.id.b_ok);
        assertEquals("Players [PERIOD 1]", text(stats, R.id.tv_player_stats_header));
        // Only period-1 rows count. All three skaters were on the ice for the even-strength goal,
        // so each is +1, and SF 2 (goal and shot) against SA 1 (save) gives 66.7.
        assertEquals("4||1|1|||||+1||01:30|01|01|1:30|2|1|66.7|\n17||1|1|1||||+1||01:10|01|01|1:10|2|1|66.7|\n"
                + "9|1||1|||||+1||00:50|01|00|0:50|2|1|66.7|\n**|1|2|3|1||||||03:30|03|02|1:10|||66.7|\n",
                table(stats, R.id.tl_player_stats, 1));
        // The box score and goalies still cover the whole game.
        assertEquals("Hawks|1|1|0||2|\nShots|1-2|1-1|1-1||3-4|\n", table(stats, R.id.tl_box_score, 2));
        assertEquals("30|1-0|0-1|1-0||2-1|.667|40:00|\n", table(stats, R.id.tl_goalie_stats, 1));

        sel = open(stats, R.id.action_filter, PeriodFilterSelector.class);
        // Reopening shows the selector starts at the choice already applied.
        assertEquals(1, ((Spinner) sel.findViewById(R.id.sp_period)).getSelectedItemPosition());
        ((Spinner) sel.findViewById(R.id.sp_period)).setSelection(0);
        close(stats, sel, R.id.b_cancel);
        // Cancel throws away the spinner change, so the header still names period 1.
        assertEquals("Players [PERIOD 1]", text(stats, R.id.tv_player_stats_header));
    }

    @Test
    public void seasonStatisticsShowRecordSpecialTeamsGoaliesPlayersAndShare() throws Exception {
        // A power play still running on the main screen is no attempt yet.
        main.findViewById(R.id.rb_pp).performClick();
        SeasonStatisticsView season = open(stats, R.id.action_season_statistics, SeasonStatisticsView.class);
        assertEquals("Hawks 2024", text(season, R.id.tv_team_info));
        // One game per category: game 1 is the league win, and game 2, lost in period 4, fills the
        // playoff row; Total adds both.
        assertEquals("League|1|1||||\nPlayoff|1|||1||\nTotal|2|1||1||\n", table(season, R.id.tl_team_record, 1));
        assertEquals("PP|2|1|50%|00:03:00|\nPK|2|2|100%|00:04:00|\n", table(season, R.id.tl_special_teams_season, 1));
        // Two games: saves 2 + 3 = 5 against goals 1 + 2 = 3, so 5/8 = .625.
        assertEquals("30|2|5|3|.625|\n", table(season, R.id.tl_goalie_stats_season, 1));
        // Rows follow season TOI per game: 4 has (90000 + 60000)/2 = 01:15, 9 has 01:05 and 17 has
        // 00:55. c9 is -2 from game 2's two goals against. w17 is +2 from game 1's even-strength
        // goal and game 2's shorthanded one.
        assertEquals("4|2|1|1|2||1|1||||01:15|1:15|100%|33.3|\n9|2|1|1|2|1|||2|-2||01:05|1:05|50%|33.3|\n"
                + "17|2|1|1|2|1||||+2||00:55|0:55|50%|66.7|\n**||3|3|6|2|1|1|2||||||38.9|\n",
                table(season, R.id.tl_player_season_stats, 1));

        List<String> files = share(season, R.id.action_email_stats, season.findViewById(R.id.ll_statistics));
        // One SEASON row for each category that has games.
        assertEquals("SEASON,Hawks,2024,League,1,1,0,0,0\nSEASON,Hawks,2024,Playoff,1,0,0,1,0\n\n"
                + "GOALIE_SEASON,30,2,5,3,.625\n\n"
                + "SKATER_SEASON,4,2,1,1,0,1,1,0,0.0,0,00:01:15,00:01:15,100,33.3,2\n"
                + "SKATER_SEASON,9,2,1,1,1,0,0,-2,0.0,2,00:01:05,00:01:05,50,33.3,2\n"
                + "SKATER_SEASON,17,2,1,1,1,0,0,+2,0.0,0,00:00:55,00:00:55,50,66.7,2\n\n"
                + "SPECIAL_TEAM,PP,2,1,50,00:03:00\nSPECIAL_TEAM,PK,2,2,100,00:04:00\n\n", files.get(1));
    }

    @Test
    public void gameTypeFilterLimitsSeasonAndEmptyChoiceKeepsIt() {
        SeasonStatisticsView season = open(stats, R.id.action_season_statistics, SeasonStatisticsView.class);
        GameFilterSelector sel = open(season, R.id.action_filter, GameFilterSelector.class);
        ListView list = sel.getListView();
        // Seven category items start checked. Clicking position 2 unchecks category 2, which is
        // game 2's, leaving only the league game.
        assertEquals(7, list.getCheckedItemCount());
        list.performItemClick(null, 2, 2);
        close(season, sel, R.id.b_ok);
        String leagueOnly = "League|1|1||||\n";
        assertEquals(leagueOnly, table(season, R.id.tl_team_record, 1));
        assertEquals("PP|1|1|100%|00:01:00|\nPK|1|1|100%|00:02:00|\n", table(season, R.id.tl_special_teams_season, 1));
        assertEquals("30|1|2|1|.667|\n", table(season, R.id.tl_goalie_stats_season, 1));
        // c9 in the league game alone: his one 50000 ms shift is not longer than 1:00, so 0%, and
        // SF 3 against SA 3 gives 50.0.
        assertTrue(table(season, R.id.tl_player_season_stats, 1).contains("\n9|1|1|1|2|1|||2|||00:50|0:50|0%|50.0|\n"));

        sel = open(season, R.id.action_filter, GameFilterSelector.class);
        list = sel.getListView();
        assertEquals(6, list.getCheckedItemCount());
        assertFalse(list.isItemChecked(2));
        // Unchecks every item still checked, leaving no category at all.
        for (int i = 0; i < 7; i++) if (list.isItemChecked(i)) list.performItemClick(null, i, i);
        close(season, sel, R.id.b_ok);
        // An empty choice returns RESULT_CANCELED, so the league-only filter applied earlier stays
        // in force.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sel).getResultCode());
        assertEquals(leagueOnly, table(season, R.id.tl_team_record, 1));
        // No category at all keeps no game.
        assertEquals(0, new DorraNixDatabaseHelper(season).fetchEventStatisticsBySeason(c9.getId(), new int[0]).getCount());
    }

    /** Where a marker of the shot map is drawn. */
    static String at(View marker) throws Exception {
        // Reads the marker's private mX and mY by reflection and joins them as "x,y", so the
        // result can be compared with the float sums built in the test.
        java.lang.reflect.Field x = marker.getClass().getDeclaredField("mX"), y = marker.getClass().getDeclaredField("mY");
        x.setAccessible(true); y.setAccessible(true);
        return x.get(marker) + "," + y.get(marker);
    }

    @Test
    public void shotMapPlacesCountsFiltersNumbersAndShares() throws Exception {
        ev(g1, d4, 1, 850000, 3, 0, 0, 25, 35); // a hit with a location gets no marker
        EventCoordinatesView map = open(stats, R.id.action_locations, EventCoordinatesView.class);
        ViewGroup frame = map.findViewById(R.id.frame);
        View ice = map.findViewById(R.id.ice_image);
        assertEquals("2 shots and 2 goals  - Total", text(map, R.id.tv_locator_label_top));
        assertEquals("2 saves and 1 GA - Total", text(map, R.id.tv_locator_label_bottom));
        // One child comes before the markers, then seven markers, which are the 2 + 2 + 2 + 1
        // counted in the labels, then two more children; the located hit adds none.
        assertEquals(1 + 7 + 2, frame.getChildCount());
        // Shot at (20,40) as stored; the save at (30,50) is seen from the other end, at (55,150).
        int dx = (frame.getWidth() - ice.getWidth()) / 2, dy = (frame.getHeight() - ice.getHeight()) / 2;
        assertEquals((20f / 85 * ice.getWidth() + dx) + "," + (40f / 200 * ice.getHeight() + dy), at(frame.getChildAt(2)));
        // A save is drawn from the other end: 85 - 30 = 55 and 200 - 50 = 150.
        assertEquals((55f / 85 * ice.getWidth() + dx) + "," + (150f / 200 * ice.getHeight() + dy), at(frame.getChildAt(3)));

        prefs.edit().putBoolean("pref_event_coordinates_show_player_number_key", true).commit();
        // The map is not reopened: four numbered markers must appear as soon as the preference is
        // committed.
        int numbers = 0;
        for (int i = 1; i <= 7; i++) if (frame.getChildAt(i).getClass().getSimpleName().equals("NumberMarkerView")) numbers++;
        assertEquals(4, numbers);

        PeriodFilterSelector sel = open(map, R.id.action_filter, PeriodFilterSelector.class);
        ((Spinner) sel.findViewById(R.id.sp_period)).setSelection(2);
        // Period 2 holds only w17's power-play goal and the goal against, so two markers remain.
        close(map, sel, R.id.b_ok);
        assertEquals("0 shots and 1 goal  - Period 2", text(map, R.id.tv_locator_label_top));
        assertEquals("0 saves and 1 GA - Period 2", text(map, R.id.tv_locator_label_bottom));
        assertEquals(1 + 2 + 2, frame.getChildCount());

        List<String> files = share(map, R.id.action_email_ice_sheet_locations, frame);
        // Clocks show as mm:ss. The goal against has no player, so its number is 0, and its
        // location is the 50,60 saved by ga().
        assertEquals("LOCATION,GA,2,10:00,0,50,60\nLOCATION,G,2,08:20,17,45,20\n\n", files.get(1));
    }

    @Test
    public void settingsTakeEffectWhenChanged() throws Exception {
        SeasonStatisticsView season = open(stats, R.id.action_season_statistics, SeasonStatisticsView.class);
        // Long shift becomes 45 s, goals count toward S, and CSV export is off. No screen is
        // reopened afterwards, so each one must react to the change.
        prefs.edit().putString("pref_long_shift_key", "45").putBoolean("pref_statistics_shots_key", true)
                .putBoolean("pref_export_csv_key", false).commit();
        String players = table(stats, R.id.tl_player_stats, 0);
        // c9's 50000 ms shift now passes 45 s, so his >0:45 reads 01 and the total 03. S now adds
        // the goal: c9 goes from 1 to 2, and the total from 2 to 4.
        assertTrue(players, players.contains("|SFT|>0:45|") && players.contains("\n9|1|1|2|2|||2||2-3|00:50|01|01|0:50|")
                && players.contains("\n**|2|3|5|4|1|1|2||2-3|03:30|03|03|"));
        // Both of c9's season shifts (50 s and 80 s) now pass 45 s, giving 100%.
        assertTrue(table(season, R.id.tl_player_season_stats, 1).contains("\n9|2|1|1|2|2|||2|-2||01:05|1:05|100%|"));
        // With CSV off, each share holds only the PNG.
        assertEquals(1, share(stats, R.id.action_email_stats, stats.findViewById(R.id.ll_statistics)).size());
        assertEquals(1, share(season, R.id.action_email_stats, season.findViewById(R.id.ll_statistics)).size());

        prefs.edit().putBoolean("pref_export_csv_key", true).putBoolean("pref_export_csv_header_rows_key", true).commit();
        String csv = share(stats, R.id.action_email_stats, stats.findViewById(R.id.ll_statistics)).get(1);
        // Header rows now come before the sections, and the GAME row carries the 00:00:45
        // threshold.
        assertTrue(csv, csv.startsWith(stats.getString(R.string.game_row_csv_header) + "\nGAME,")
                && csv.contains(",00:00:45,20\n") && csv.contains("\n" + stats.getString(R.string.skater_game_row_csv_header)
                + "\nSKATER_GAME,4,0,1,0,1,1,0,0,0,0,00:01:30,1,1,00:01:30,2,2,50.0,1\n"));
        // Five pieces mean "\nRecord," appears four times in the game CSV.
        assertEquals(5, csv.split("\nRecord,", -1).length);
        csv = share(season, R.id.action_email_stats, season.findViewById(R.id.ll_statistics)).get(1);
        assertTrue(csv, csv.startsWith(season.getString(R.string.season_row_csv_header) + "\nSEASON,"));
    }

    @Test
    public void cacheProviderServesOnlyFilesOfTheCache() throws Exception {
        File cache = stats.getCacheDir();
        // a.csv lies inside the cache directory, and b.csv one level above it.
        for (File f : new File[] { new File(cache, "a.csv"), new File(cache.getParentFile(), "b.csv") })
            try (FileWriter w = new FileWriter(f)) { w.write("x"); }
        String root = "content://com.dorranix.cache.provider/";
        assertEquals("x", new String(read(Uri.parse(root + "a.csv"))));
        // An encoded "../" that leaves the cache, a file that does not exist and a path into a
        // subdirectory must each fail with FileNotFoundException.
        for (String bad : new String[] { "%2E%2E%2Fb.csv", "c.csv", "x/a.csv" }) {
            try { read(Uri.parse(root + bad)); fail(bad); } catch (FileNotFoundException expected) { }
        }
    }
}
