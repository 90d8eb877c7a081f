/*
 * Finds or creates one fixed sample hockey game through a ContentResolver and returns it with its
 * details filled in. getDemo first looks the team up by name and season year; when none exists it
 * saves a new team and a 19-player roster. It then looks the game up by team id, opponent and date
 * time, and only when that fails does it load the players, save the game, bulk-insert a long
 * scripted event list and save five strength records. The steps share state through fields: mTeam
 * and mGame supply the ids that later rows store, mPlayers turns jersey numbers into player ids,
 * and mHockeyEvents collects events before the single insert. isDemoTeam lets callers recognise
 * the sample team without touching the database.
 */
package com.dorranix.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.util.ArrayList;
import java.util.List;

/**
 * DemoGame is a utility to package a Game in the databases with rich stats for illustration purposes
 */
public class DemoGame {

    /**
     * getDemo finds the team by this name and SEASON_START_YEAR only, while isDemoTeam also
     * requires PERIOD_LENGTH to match.
     */
    private static String TEAM_NAME = "Riverside";
    /**
     * Part of the team lookup key in getDemo and of the identity test in isDemoTeam, so changing
     * it makes later runs miss a team saved under the old year and build a new one.
     */
    private static int SEASON_START_YEAR = 2013;
    /**
     * Passed to the Team constructor and compared in isDemoTeam; getDemo's lookup ignores it, so a
     * found team with another period length is reused here but rejected by isDemoTeam.
     */
    private static int PERIOD_LENGTH = 15;
    /**
     * Second part of the game lookup key; a game saved under another opponent name is not found,
     * and a new one is built.
     */
    private static String OPPONENT_NAME = "Northside";
    /**
     * With the team id and opponent, this exact string is what findGame matches, so changing its
     * text leads getDemo to create and fill a second game instead of reusing the first.
     */
    private static String GAME_DATE_TIME = "2014-02-27 18:00";

    /**
     * The only route to storage: every lookup, save, query and bulk insert in this class goes
     * through it.
     */
    private ContentResolver mContentResolver;
    /**
     * Set in buildEvents from the team and game ids and used there as the bulk insert target; it
     * is not read elsewhere.
     */
    private Uri mEventContentUri;
    /**
     * Either found by getDemo or created by buildGame; its id is stored in every event and
     * strength record, so it must be saved before those are built.
     */
    private Game mGame;
    /**
     * Filled by buildRoster for a new team or by fetchPlayers from the provider, then searched by
     * getPlayerId. For a new team, buildRoster has already filled it, so fetchPlayers skips its
     * query.
     */
    private List<Player> mPlayers;
    /**
     * Set by getDemo's lookup or by buildTeam; fetchPlayers, createPlayer, buildEvents and
     * addStrengthRecord all read its id, so it must be set before any of them run.
     */
    private Team mTeam;
    /**
     * Built up in memory by populateEventList and then converted, in list order, into the rows for
     * one bulkInsert.
     */
    private ArrayList<HockeyEvent> mHockeyEvents;

    /**
     * Is the given team an instance of the demo team?
     *
     * @param team The team in question
     * @return True is the team is the demo team; false otherwise
     */
    public static boolean isDemoTeam(Team team) {

        // A null team is simply not the demo team; no database access happens in this method.
        if (team == null) {
            return false;
        }
        // All three values must match, so a team with the demo name and year but a different
        // period length returns false.
        return team.getName().equals(TEAM_NAME) && team.getSeasonStartYear() == SEASON_START_YEAR && team.getPeriodLength() == PERIOD_LENGTH;
    }

    /**
     * Only stores the resolver; nothing is read or written until getDemo is called.
     */
    public DemoGame(ContentResolver contentResolver) {

        mContentResolver = contentResolver;
    }

    /**
     * Get a {@link Game} instance
     * <p/>
     * Creates and saves a game in the database if the game does not already exist
     *
     * @return A {@link Game} instance
     */
    public Game getDemo() {

        // Matches on name and season year only, so an existing team is reused whatever its period
        // length.
        mTeam = Teams.findTeam(mContentResolver, TEAM_NAME, SEASON_START_YEAR);
        // A new team also gets a new roster, but an existing team keeps whatever players it
        // already has, and none are added.
        if (mTeam == null) {
            // buildTeam must come before buildRoster, because createPlayer reads mTeam.getId() for
            // each player it saves.
            buildTeam();
            buildRoster();
        }

        // When the team was just created, this lookup runs against a team with no games yet, so
        // the build branch below follows.
        mGame = Games.findGame(mContentResolver, mTeam.getId(), OPPONENT_NAME, GAME_DATE_TIME);
        // When a matching game exists, no events or strength records are written again, so
        // repeated calls reuse the one stored game instead of piling up copies.
        if (mGame == null) {
            // Order matters. fetchPlayers fills mPlayers so buildEvents can turn jersey numbers
            // into player ids. buildGame must save the game before buildEvents and
            // buildStrengthRecords, since both store mGame.getId().
            fetchPlayers();
            buildGame();
            buildEvents();
            buildStrengthRecords();
        }
        // The score and shot counts are read from the event rows, for a found game as for a new one.
        Games.populateGameDetails(mContentResolver, mGame);
        // The same instance is also kept in mGame, so a second getDemo call on this object
        // replaces the field with whatever the new lookup returns.
        return mGame;
    }

    // Load the player list for this team
    public void fetchPlayers() {

        // Queries only when the list is null or empty. After buildRoster it already holds 19
        // players, so no query runs. If a found team has no player rows, the list stays empty and
        // every later getPlayerId call returns 0.
        if (mPlayers == null || mPlayers.isEmpty()) {
            mPlayers = new ArrayList<>();
            // Needs mTeam, which only getDemo sets; called before getDemo, this line would
            // dereference a null team.
            Uri uri = Players.getContentUri(mTeam.getId());
            // No selection, arguments or sort order are given, so the rows come back in whatever
            // order the provider returns for this team's player URI.
            Cursor cursor = mContentResolver.query(uri, Player.PROJECTION_ALL, null, null, null);
            try {
                // moveToFirst returns false on an empty result, which skips the loop and leaves
                // mPlayers empty but not null.
                if (cursor.moveToFirst()) {
                    do {
                        Player player = Players.fromCursor(cursor);
                        mPlayers.add(player);

                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally frees the cursor even when Players.fromCursor throws partway
                // through the rows.
                cursor.close();
            }
        }
    }

    /**
     * Linear scan over mPlayers. When two players share a number, the first one in list order
     * wins. With no match it returns 0, as for the player number 0 events in populateEventList,
     * since no roster entry uses 0.
     */
    private long getPlayerId(int playerNumber) {

        for (Player player : mPlayers) {
            if (player.getNumber() == playerNumber) {
                return player.getId();
            }
        }
        return 0;
    }

    /**
     * Saves each player at once under the current team and returns that same object, so the
     * entries buildRoster keeps are the ones getPlayerId later reads ids from.
     */
    private Player createPlayer(int playerNumber, int positionCode) {

        Player player = new Player(mTeam.getId(), playerNumber, positionCode);
        Players.save(mContentResolver, player);
        return player;
    }

    private void buildTeam() {

        // The constructor takes period length before season year, the reverse of the argument
        // order in the Teams.findTeam call in getDemo.
        mTeam = new Team(TEAM_NAME, PERIOD_LENGTH, SEASON_START_YEAR);
        Teams.save(mContentResolver, mTeam);
    }

    private void buildGame() {

        // Built from mTeam, so the team must already be found or saved.
        mGame = new Game(mTeam);
        mGame.setHome(true);
        mGame.setOpponent(OPPONENT_NAME);
        mGame.setDateTime(GAME_DATE_TIME);
        // 5 * 60 * 1000 = 300,000 milliseconds, five minutes on the clock, set together with the
        // third period.
        mGame.setClockTime(5 * 60 * 1000);
        mGame.setPeriod(Game.PERIOD_3);

        // Saved before buildEvents and buildStrengthRecords run, because both read mGame.getId()
        // for the rows they store.
        Games.save(mContentResolver, mGame);
    }

    private void buildRoster() {

        // Replaces any earlier list, so the roster is exactly the 19 players below: three blocks
        // of three, three blocks of two and one single player.
        mPlayers = new ArrayList<>();
        // Each call passes a jersey number and a position code. The 19 jersey numbers are all
        // distinct, which keeps the first-match lookup in getPlayerId unambiguous; every number
        // used in populateEventList except 0 appears here.
        mPlayers.add(createPlayer(8, 11));
        mPlayers.add(createPlayer(15, 12));
        mPlayers.add(createPlayer(6, 13));

        mPlayers.add(createPlayer(11, 21));
        mPlayers.add(createPlayer(10, 22));
        mPlayers.add(createPlayer(19, 23));

        mPlayers.add(createPlayer(2, 31));
        mPlayers.add(createPlayer(3, 32));
        mPlayers.add(createPlayer(18, 33));

        mPlayers.add(createPlayer(13, 41));
        mPlayers.add(createPlayer(5, 42));
        mPlayers.add(createPlayer(39, 43));

        mPlayers.add(createPlayer(16, 51));
        mPlayers.add(createPlayer(22, 52));

        mPlayers.add(createPlayer(9, 61));
        mPlayers.add(createPlayer(24, 62));

        mPlayers.add(createPlayer(7, 71));
        mPlayers.add(createPlayer(4, 72));

        // Player 30 is the one given a full-period duration of "15:00" at "00:00" in the first and
        // second periods of the event list.
        mPlayers.add(createPlayer(30, 80));
    }

    // Start and end times are in minute:second form (mm:ss) and the events occurred with the given game period (1st, 2nd etc)
    private void addStrengthRecord(int strength, int goalsFor, int goalsAgainst, int period, String start, String end) {

        // Both strings are in the same mm:ss form as event times and are converted by the same
        // TimeUtil call, so records and events share one time unit.
        long startTime = TimeUtil.getMMSSTimeInMillis(start);
        long endTime = TimeUtil.getMMSSTimeInMillis(end);

        // Tied to mGame at construction, and saved below with both team and game ids, so it needs
        // the game already saved by buildGame.
        StrengthRecord strengthRecord = new StrengthRecord(mGame, strength);
        strengthRecord.setGoalsFor(goalsFor);
        strengthRecord.setGoalsAgainst(goalsAgainst);
        strengthRecord.setPeriod(period);
        strengthRecord.setStartTime(startTime);
        strengthRecord.setEndTime(endTime);
        // Every demo record is marked completed.
        strengthRecord.setCompleted(true);

        // Each record is saved on its own call, unlike the events, which go in one bulk insert.
        StrengthRecords.save(mContentResolver, mTeam.getId(), mGame.getId(), strengthRecord);
    }

    private void buildStrengthRecords() {

        // The start string is the higher one ("14:00" before "12:00"), the same descending order
        // the event times follow within each period. All five records carry zero goals for and
        // against.
        addStrengthRecord(1, 0, 0, 1, "14:00", "12:00");

        // Strength 1 gets one record in each of the three periods; strength 2 gets records only in
        // periods 2 and 3.
        addStrengthRecord(1, 0, 0, 2, "10:00", "8:00");
        addStrengthRecord(1, 0, 0, 3, "14:00", "12:00");

        addStrengthRecord(2, 0, 0, 2, "8:00", "6:00");
        addStrengthRecord(2, 0, 0, 3, "8:00", "6:00");
    }

    private void buildEvents() {

        // Both ids must already exist, so the team and game have to be saved before this runs, as
        // getDemo's order ensures.
        mEventContentUri = HockeyEvents.getContentUri(mTeam.getId(), mGame.getId());

        // Starts a fresh list on each call, so events from an earlier build on this object are not
        // inserted twice.
        mHockeyEvents = new ArrayList<>();

        // Fills mHockeyEvents through the two addEvent overloads, which also resolve jersey
        // numbers through mPlayers.
        populateEventList();

        // The array matches the list in size and order, so rows reach the provider in exactly the
        // order populateEventList added them.
        ContentValues values[] = new ContentValues[mHockeyEvents.size()];
        for (int i = 0; i < mHockeyEvents.size(); i++) {
            values[i] = HockeyEvents.getContentValues(mHockeyEvents.get(i));
        }
        try {
            // One bulkInsert for the whole list rather than one insert per event.
            mContentResolver.bulkInsert(mEventContentUri, values);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so getDemo throws instead of returning. The game
            // row saved earlier by buildGame is not removed here, and no strength records are
            // built.
            throw new RuntimeException("Could not create demo game operations", e);
        }
    }

    // Create a hockey event with a duration; the time and duration are in minute:second form (mm:ss)
    private void addEvent(int period, String time, int eventCode, int playerNumber, int strength, String duration) {

        // Time and duration go through the same mm:ss conversion; a duration of "00:00" passes
        // through this conversion like any other string.
        long millisInPeriod = TimeUtil.getMMSSTimeInMillis(time);
        long durationMillis = TimeUtil.getMMSSTimeInMillis(duration);
        // An unknown number, such as 0, yields player id 0 rather than an error.
        long playerId = getPlayerId(playerNumber);

        // mGame must already carry its saved id here, since every event stores it.
        HockeyEvent hockeyEvent = new HockeyEvent(mGame.getId(), playerId, period, millisInPeriod, eventCode, strength, durationMillis);
        mHockeyEvents.add(hockeyEvent);
    }

    // Create a hockey event that carries a pair of location values instead of a duration
    private void addEvent(int period, String time, int eventCode, int playerNumber, int strength, int locationX, int locationY) {

        // Picked by overload resolution when the last two arguments are ints. For example,
        // addEvent(1, "13:55", 2, 16, 0, 30, 30) lands here with x 30 and y 30, while a call
        // ending in a string such as "00:00" uses the duration form above.
        long millisInPeriod = TimeUtil.getMMSSTimeInMillis(time);
        // Player numbers resolve exactly as in the duration overload, so a number of 0 gives
        // player id 0.
        long playerId = getPlayerId(playerNumber);

        // Same field order as the other overload. The 0L is the duration, followed by the x and y
        // values.
        HockeyEvent hockeyEvent = new HockeyEvent(mGame.getId(), playerId, period, millisInPeriod, eventCode, strength, 0L, locationX, locationY);
        // Appended after any earlier events, keeping the script's order for the bulk insert.
        mHockeyEvents.add(hockeyEvent);
    }

    /**
     * The script runs three periods in order. Within each period, times mostly fall from about
     * 14:55 toward 00:00, and several rows often share one time stamp and event code across a
     * group of players. Rows are inserted in exactly this written order.
     */
    private void populateEventList() {

        // 1st PERIOD
        addEvent(1, "13:55", 12, 16, 0, "00:00");
        // Five rows with the same period, time and code differ only in player number, one row per
        // listed player.
        addEvent(1, "13:55", 12, 22, 0, "00:00");
        addEvent(1, "13:55", 12, 6, 0, "00:00");
        addEvent(1, "13:55", 12, 10, 0, "00:00");
        addEvent(1, "13:55", 12, 11, 0, "00:00");
        // Ends in two ints, so this row takes the location overload with x 30 and y 30 and a
        // duration of 0.
        addEvent(1, "13:55", 2, 16, 0, 30, 30);
        addEvent(1, "13:51", 6, 6, 0, "01:08");
        addEvent(1, "13:51", 6, 10, 0, "01:08");
        addEvent(1, "13:51", 6, 11, 0, "01:08");
        addEvent(1, "13:51", 6, 16, 0, "01:08");
        addEvent(1, "13:51", 6, 22, 0, "01:08");
        addEvent(1, "13:30", 3, 16, 0, "00:00");
        addEvent(1, "13:20", 6, 19, 0, "00:31");
        addEvent(1, "13:20", 6, 15, 0, "00:31");
        addEvent(1, "13:20", 6, 8, 0, "00:31");
        addEvent(1, "12:52", 13, 24, 0, "00:00");
        addEvent(1, "12:52", 13, 9, 0, "00:00");
        addEvent(1, "12:52", 13, 18, 0, "00:00");
        addEvent(1, "12:52", 13, 13, 0, "00:00");
        addEvent(1, "12:52", 13, 3, 0, "00:00");
        addEvent(1, "12:52", 4, 30, 0, 26, 38);
        addEvent(1, "12:52", 6, 24, 0, "00:59");
        addEvent(1, "12:52", 6, 9, 0, "00:59");
        addEvent(1, "12:52", 6, 18, 0, "00:28");
        addEvent(1, "12:52", 6, 13, 0, "00:28");
        addEvent(1, "12:52", 6, 3, 0, "00:28");
        // Player number 0 is not on the roster, so getPlayerId returns 0 and this row is stored
        // with player id 0.
        addEvent(1, "12:30", 7, 0, 0, "00:00");
        addEvent(1, "12:30", 7, 16, 0, "00:00");
        addEvent(1, "12:30", 7, 22, 0, "00:00");
        addEvent(1, "12:30", 7, 6, 0, "00:00");
        addEvent(1, "12:30", 7, 10, 0, "00:00");
        addEvent(1, "12:30", 7, 11, 0, "00:00");
        addEvent(1, "12:30", 12, 16, 0, "00:00");
        addEvent(1, "12:30", 12, 22, 0, "00:00");
        addEvent(1, "12:30", 12, 6, 0, "00:00");
        addEvent(1, "12:30", 12, 10, 0, "00:00");
        addEvent(1, "12:30", 12, 11, 0, "00:00");
        // Event code 0 goes through the location overload, as the seven-argument call shows.
        addEvent(1, "12:30", 0, 11, 0, 22, 35);
        addEvent(1, "12:30", 1, 10, 0, "00:00");
        addEvent(1, "12:10", 6, 16, 0, "00:42");
        addEvent(1, "12:10", 5, 16, 0, "02:00");
        addEvent(1, "12:10", 6, 22, 0, "00:42");
        addEvent(1, "12:10", 6, 11, 0, "00:42");
        addEvent(1, "11:24", 6, 10, 0, "01:28");
        addEvent(1, "11:24", 5, 10, 0, "02:00");
        addEvent(1, "11:24", 6, 6, 0, "01:28");
        addEvent(1, "11:24", 6, 24, 0, "00:46");
        addEvent(1, "10:18", 6, 22, 0, "01:06");
        addEvent(1, "09:39", 6, 15, 0, "01:44");
        addEvent(1, "09:39", 6, 9, 0, "02:30");
        addEvent(1, "09:39", 6, 24, 0, "00:39");
        // The fifth argument is the strength value; most rows pass 0, and this one passes 2.
        addEvent(1, "09:09", 6, 4, 2, "00:30");
        addEvent(1, "09:09", 3, 16, 0, "00:00");
        addEvent(1, "09:09", 12, 8, 0, "00:00");
        addEvent(1, "09:09", 12, 6, 0, "00:00");
        addEvent(1, "09:09", 12, 10, 0, "00:00");
        addEvent(1, "09:09", 12, 11, 0, "00:00");
        // Only this row of its group passes strength 1; the other four at the same time pass 0.
        addEvent(1, "09:09", 12, 22, 1, "00:00");
        addEvent(1, "09:09", 2, 22, 0, 30, 35);
        addEvent(1, "09:05", 6, 19, 2, "00:56");
        addEvent(1, "09:05", 6, 8, 2, "00:30");
        addEvent(1, "08:55", 6, 6, 0, "00:14");
        addEvent(1, "08:55", 6, 10, 0, "00:14");
        addEvent(1, "08:55", 6, 11, 0, "00:14");
        addEvent(1, "08:54", 6, 22, 1, "00:45");
        addEvent(1, "08:54", 6, 9, 0, "00:15");
        addEvent(1, "07:20", 13, 19, 0, "00:00");
        addEvent(1, "07:20", 13, 15, 0, "00:00");
        addEvent(1, "07:20", 13, 8, 0, "00:00");
        addEvent(1, "07:20", 13, 22, 0, "00:00");
        addEvent(1, "07:20", 13, 4, 0, "00:00");
        // The jersey 30 rows with location values are stored with that player's id, unlike the
        // rows for number 0.
        addEvent(1, "07:20", 4, 30, 0, 15, 70);
        addEvent(1, "06:18", 7, 0, 0, "00:00");
        addEvent(1, "06:18", 7, 19, 0, "00:00");
        addEvent(1, "06:18", 7, 15, 0, "00:00");
        addEvent(1, "06:18", 7, 8, 0, "00:00");
        addEvent(1, "06:18", 7, 22, 0, "00:00");
        addEvent(1, "06:18", 7, 4, 0, "00:00");
        addEvent(1, "06:18", 12, 19, 0, "00:00");
        addEvent(1, "06:18", 12, 15, 0, "00:00");
        addEvent(1, "06:18", 12, 8, 0, "00:00");
        addEvent(1, "06:18", 12, 22, 0, "00:00");
        addEvent(1, "06:18", 12, 4, 0, "00:00");
        addEvent(1, "06:18", 0, 19, 0, 44, 20);
        addEvent(1, "06:15", 1, 8, 0, "00:00");
        addEvent(1, "06:15", 1, 15, 0, "00:00");
        // These "06:18" rows follow rows at "06:15", so the list is not strictly time-sorted, and
        // the inserted order keeps them as written.
        addEvent(1, "06:18", 12, 16, 0, "00:00");
        addEvent(1, "06:18", 12, 19, 0, "00:00");
        addEvent(1, "06:18", 12, 15, 0, "00:00");
        addEvent(1, "06:18", 12, 11, 0, "00:00");
        addEvent(1, "06:18", 12, 4, 0, "00:00");
        addEvent(1, "06:18", 2, 16, 0, 60, 40);
        addEvent(1, "06:15", 6, 19, 0, "00:33");
        addEvent(1, "06:15", 6, 15, 0, "00:33");
        addEvent(1, "06:15", 6, 8, 0, "00:33");
        addEvent(1, "05:12", 6, 22, 0, "01:34");
        addEvent(1, "05:12", 6, 4, 0, "01:34");
        addEvent(1, "05:12", 6, 6, 0, "01:03");
        addEvent(1, "05:12", 6, 10, 0, "01:03");
        addEvent(1, "05:12", 6, 11, 0, "01:03");
        addEvent(1, "04:48", 3, 19, 0, "00:00");
        addEvent(1, "04:24", 13, 19, 0, "00:00");
        addEvent(1, "04:24", 13, 15, 0, "00:00");
        addEvent(1, "04:24", 13, 8, 0, "00:00");
        addEvent(1, "04:24", 13, 9, 0, "00:00");
        addEvent(1, "04:24", 13, 24, 0, "00:00");
        addEvent(1, "04:24", 4, 30, 0, 65, 40);
        addEvent(1, "04:24", 6, 19, 0, "00:48");
        addEvent(1, "04:24", 6, 15, 0, "00:48");
        addEvent(1, "04:24", 6, 8, 0, "00:48");
        addEvent(1, "04:24", 6, 9, 0, "00:48");
        addEvent(1, "04:24", 6, 24, 0, "00:48");
        addEvent(1, "03:30", 6, 11, 0, "00:54");
        addEvent(1, "03:25", 6, 6, 0, "00:59");
        addEvent(1, "03:21", 6, 7, 0, "01:03");
        addEvent(1, "03:21", 6, 22, 0, "01:03");
        addEvent(1, "03:21", 6, 10, 0, "01:03");
        addEvent(1, "02:25", 12, 19, 0, "00:00");
        addEvent(1, "02:25", 12, 15, 0, "00:00");
        addEvent(1, "02:25", 12, 8, 0, "00:00");
        addEvent(1, "02:25", 12, 9, 0, "00:00");
        addEvent(1, "02:25", 12, 24, 0, "00:00");
        addEvent(1, "02:25", 2, 19, 0, 35, 20);
        addEvent(1, "02:21", 6, 19, 0, "01:00");
        addEvent(1, "02:21", 6, 15, 0, "01:11");
        addEvent(1, "02:21", 6, 8, 0, "01:04");
        addEvent(1, "02:21", 6, 9, 0, "01:00");
        addEvent(1, "02:21", 6, 24, 0, "01:00");
        addEvent(1, "02:11", 6, 18, 0, "00:10");
        addEvent(1, "01:05", 13, 22, 0, "00:00");
        addEvent(1, "01:05", 13, 4, 0, "00:00");
        addEvent(1, "01:05", 13, 13, 0, "00:00");
        addEvent(1, "01:05", 13, 3, 0, "00:00");
        addEvent(1, "01:05", 13, 39, 0, "00:00");
        addEvent(1, "01:05", 4, 30, 0, 10, 14);
        addEvent(1, "00:58", 6, 22, 0, "01:23");
        addEvent(1, "00:58", 6, 4, 0, "01:23");
        addEvent(1, "00:58", 6, 13, 0, "01:23");
        addEvent(1, "00:58", 6, 3, 0, "01:23");
        addEvent(1, "00:58", 6, 39, 0, "01:13");
        addEvent(1, "00:30", 3, 15, 0, "00:00");
        addEvent(1, "00:00", 6, 24, 0, "00:58");
        addEvent(1, "00:00", 6, 9, 0, "00:58");
        addEvent(1, "00:00", 6, 6, 0, "00:58");
        addEvent(1, "00:00", 6, 10, 0, "00:58");
        addEvent(1, "00:00", 6, 11, 0, "00:58");
        // A single row for player 30 from "00:00" with a duration of "15:00"; the second period
        // closes with the same row.
        addEvent(1, "00:00", 6, 30, 0, "15:00");

        // 2nd Period
        addEvent(2, "14:23", 6, 6, 0, "01:34");
        // Second period; the same grouped pattern of shared time stamps and player numbers
        // repeats.
        addEvent(2, "14:23", 6, 10, 0, "01:34");
        addEvent(2, "14:23", 6, 11, 0, "01:34");
        addEvent(2, "14:23", 6, 16, 0, "00:36");
        addEvent(2, "14:23", 6, 22, 0, "00:36");
        addEvent(2, "14:23", 12, 24, 0, "00:00");
        addEvent(2, "14:23", 12, 9, 0, "00:00");
        addEvent(2, "14:23", 12, 19, 0, "00:00");
        addEvent(2, "14:23", 12, 15, 0, "00:00");
        addEvent(2, "14:23", 12, 8, 0, "00:00");
        addEvent(2, "14:23", 2, 15, 0, 37, 60);
        addEvent(2, "13:13", 13, 24, 0, "00:00");
        addEvent(2, "13:13", 13, 9, 0, "00:00");
        addEvent(2, "13:13", 13, 19, 0, "00:00");
        addEvent(2, "13:13", 13, 15, 0, "00:00");
        addEvent(2, "13:13", 13, 8, 0, "00:00");
        addEvent(2, "13:13", 4, 30, 0, 44, 25);
        addEvent(2, "13:13", 6, 24, 0, "02:08");
        addEvent(2, "13:13", 6, 9, 0, "02:08");
        addEvent(2, "13:13", 6, 19, 0, "01:10");
        addEvent(2, "13:13", 6, 15, 0, "01:10");
        addEvent(2, "13:13", 6, 8, 0, "01:10");
        addEvent(2, "13:10", 12, 10, 0, "00:00");
        addEvent(2, "13:10", 12, 11, 0, "00:00");
        addEvent(2, "13:10", 12, 16, 0, "00:00");
        addEvent(2, "13:10", 12, 22, 0, "00:00");
        addEvent(2, "13:10", 12, 9, 0, "00:00");
        addEvent(2, "13:10", 2, 10, 0, 35, 55);
        addEvent(2, "12:39", 13, 15, 0, "00:00");
        addEvent(2, "12:39", 13, 19, 0, "00:00");
        addEvent(2, "12:39", 13, 16, 0, "00:00");
        addEvent(2, "12:39", 13, 22, 0, "00:00");
        addEvent(2, "12:39", 13, 6, 0, "00:00");
        addEvent(2, "12:39", 4, 30, 0, 45, 30);
        addEvent(2, "12:39", 6, 6, 0, "00:34");
        addEvent(2, "12:39", 6, 10, 0, "00:34");
        addEvent(2, "12:39", 6, 11, 0, "00:34");
        addEvent(2, "12:39", 6, 16, 0, "00:34");
        addEvent(2, "12:39", 6, 22, 0, "00:34");
        addEvent(2, "12:15", 6, 9, 0, "00:24");
        addEvent(2, "11:48", 6, 24, 0, "00:51");
        addEvent(2, "11:44", 6, 8, 0, "00:55");
        addEvent(2, "11:39", 6, 15, 0, "01:00");
        addEvent(2, "11:30", 6, 19, 0, "01:09");
        addEvent(2, "10:50", 12, 16, 0, "00:00");
        addEvent(2, "10:50", 12, 22, 0, "00:00");
        addEvent(2, "10:50", 12, 6, 0, "00:00");
        addEvent(2, "10:50", 12, 10, 0, "00:00");
        addEvent(2, "10:50", 12, 11, 0, "00:00");
        addEvent(2, "10:50", 2, 11, 0, 22, 40);
        addEvent(2, "10:44", 6, 16, 0, "01:05");
        addEvent(2, "10:44", 6, 22, 0, "01:31");
        addEvent(2, "10:44", 6, 6, 0, "01:01");
        addEvent(2, "10:44", 6, 10, 0, "00:46");
        addEvent(2, "10:44", 6, 11, 0, "00:55");
        addEvent(2, "10:05", 13, 19, 0, "00:00");
        addEvent(2, "10:05", 13, 15, 0, "00:00");
        addEvent(2, "10:05", 13, 8, 0, "00:00");
        addEvent(2, "10:05", 13, 24, 0, "00:00");
        addEvent(2, "10:05", 13, 9, 0, "00:00");
        addEvent(2, "10:05", 4, 30, 0, 65, 55);
        addEvent(2, "10:05", 12, 19, 0, "00:00");
        addEvent(2, "10:05", 12, 15, 0, "00:00");
        addEvent(2, "10:05", 12, 8, 0, "00:00");
        addEvent(2, "10:05", 12, 24, 0, "00:00");
        addEvent(2, "10:05", 12, 9, 0, "00:00");
        // Location row with x 62 and y 30 at "09:39", after the group of code 12 rows at "10:05".
        addEvent(2, "09:39", 2, 8, 0, 62, 30);
        addEvent(2, "09:37", 6, 19, 0, "01:06");
        addEvent(2, "09:37", 6, 15, 0, "01:06");
        addEvent(2, "09:37", 6, 8, 0, "01:06");
        addEvent(2, "09:37", 6, 24, 0, "01:06");
        addEvent(2, "09:37", 6, 9, 0, "01:06");
        addEvent(2, "08:42", 6, 6, 0, "00:56");
        addEvent(2, "08:42", 6, 10, 0, "00:55");
        addEvent(2, "08:42", 6, 11, 0, "00:55");
        addEvent(2, "08:42", 6, 16, 0, "00:55");
        addEvent(2, "08:42", 6, 22, 0, "00:55");
        addEvent(2, "07:50", 3, 10, 0, "00:00");
        addEvent(2, "07:50", 3, 16, 0, "00:00");
        addEvent(2, "07:43", 6, 19, 0, "00:59");
        addEvent(2, "07:43", 6, 15, 0, "00:59");
        addEvent(2, "07:43", 6, 8, 0, "00:59");
        addEvent(2, "07:41", 13, 24, 0, "00:00");
        addEvent(2, "07:41", 13, 9, 0, "00:00");
        addEvent(2, "07:41", 13, 6, 0, "00:00");
        addEvent(2, "07:41", 13, 10, 0, "00:00");
        addEvent(2, "07:41", 13, 13, 0, "00:00");
        addEvent(2, "07:41", 4, 30, 0, 18, 41);
        addEvent(2, "07:41", 6, 24, 0, "01:01");
        addEvent(2, "07:41", 6, 9, 0, "01:01");
        addEvent(2, "06:55", 6, 6, 0, "00:48");
        addEvent(2, "06:55", 6, 10, 0, "00:48");
        addEvent(2, "06:55", 6, 11, 0, "00:48");
        addEvent(2, "06:55", 6, 16, 0, "00:46");
        addEvent(2, "06:55", 6, 22, 0, "00:46");
        addEvent(2, "06:35", 6, 18, 0, "00:20");
        addEvent(2, "06:35", 6, 13, 0, "00:20");
        addEvent(2, "06:35", 6, 3, 0, "00:20");
        addEvent(2, "05:25", 6, 24, 0, "01:30");
        addEvent(2, "05:25", 6, 9, 0, "01:30");
        addEvent(2, "05:25", 6, 19, 0, "01:10");
        addEvent(2, "05:25", 6, 15, 0, "01:10");
        addEvent(2, "05:25", 6, 8, 0, "01:10");
        addEvent(2, "05:25", 12, 10, 0, "00:00");
        addEvent(2, "05:25", 12, 11, 0, "00:00");
        addEvent(2, "05:25", 12, 16, 0, "00:00");
        addEvent(2, "05:25", 12, 22, 0, "00:00");
        addEvent(2, "05:25", 12, 8, 0, "00:00");
        addEvent(2, "05:25", 2, 24, 0, 40, 30);
        addEvent(2, "04:37", 13, 22, 0, "00:00");
        addEvent(2, "04:37", 13, 8, 0, "00:00");
        addEvent(2, "04:37", 13, 19, 0, "00:00");
        addEvent(2, "04:37", 13, 24, 0, "00:00");
        addEvent(2, "04:37", 13, 9, 0, "00:00");
        addEvent(2, "04:37", 4, 30, 0, 75, 70);
        addEvent(2, "04:30", 12, 6, 0, "00:00");
        addEvent(2, "04:30", 12, 10, 0, "00:00");
        addEvent(2, "04:30", 12, 16, 0, "00:00");
        addEvent(2, "04:30", 12, 22, 0, "00:00");
        addEvent(2, "04:30", 12, 8, 0, "00:00");
        addEvent(2, "04:30", 2, 6, 0, 25, 20);
        addEvent(2, "03:37", 6, 6, 0, "00:48");
        addEvent(2, "03:37", 6, 10, 0, "00:48");
        addEvent(2, "03:37", 6, 11, 0, "00:48");
        addEvent(2, "03:37", 6, 16, 0, "00:48");
        addEvent(2, "03:37", 6, 22, 0, "00:48");
        addEvent(2, "02:52", 6, 8, 0, "01:44");
        addEvent(2, "02:50", 6, 19, 0, "01:46");
        addEvent(2, "02:47", 6, 24, 0, "01:49");
        addEvent(2, "02:47", 6, 9, 0, "01:49");
        addEvent(2, "02:43", 13, 15, 0, "00:00");
        addEvent(2, "02:43", 13, 6, 0, "00:00");
        addEvent(2, "02:43", 13, 39, 0, "00:00");
        addEvent(2, "02:43", 13, 3, 0, "00:00");
        addEvent(2, "02:43", 13, 8, 0, "00:00");
        addEvent(2, "02:43", 4, 30, 0, 26, 16);
        addEvent(2, "02:33", 6, 15, 0, "01:53");
        addEvent(2, "02:00", 6, 6, 0, "00:53");
        // Number 0 again, now with the location overload, so the row has player id 0 plus x 38 and
        // y 16.
        addEvent(2, "01:28", 8, 0, 0, 38, 16);
        addEvent(2, "01:28", 8, 10, 0, "00:00");
        addEvent(2, "01:28", 8, 16, 0, "00:00");
        addEvent(2, "01:28", 8, 22, 0, "00:00");
        addEvent(2, "01:28", 8, 11, 0, "00:00");
        addEvent(2, "01:28", 8, 3, 0, "00:00");
        addEvent(2, "01:28", 8, 30, 0, "00:00");
        addEvent(2, "01:28", 13, 10, 0, "00:00");
        addEvent(2, "01:28", 13, 16, 0, "00:00");
        addEvent(2, "01:28", 13, 22, 0, "00:00");
        addEvent(2, "01:28", 13, 11, 0, "00:00");
        addEvent(2, "01:28", 13, 3, 0, "00:00");
        addEvent(2, "01:28", 6, 10, 0, "01:21");
        addEvent(2, "01:28", 6, 11, 0, "01:16");
        addEvent(2, "01:28", 6, 3, 0, "00:32");
        addEvent(2, "01:28", 6, 16, 0, "01:19");
        addEvent(2, "01:28", 6, 22, 0, "01:19");
        addEvent(2, "00:59", 6, 24, 0, "00:29");
        addEvent(2, "00:59", 6, 9, 0, "00:29");
        addEvent(2, "00:29", 6, 19, 0, "00:59");
        addEvent(2, "00:29", 6, 15, 0, "00:59");
        addEvent(2, "00:29", 6, 8, 0, "00:59");
        addEvent(2, "00:29", 12, 19, 0, "00:00");
        addEvent(2, "00:29", 12, 10, 0, "00:00");
        addEvent(2, "00:29", 12, 16, 0, "00:00");
        addEvent(2, "00:29", 12, 22, 0, "00:00");
        addEvent(2, "00:29", 12, 6, 0, "00:00");
        addEvent(2, "00:29", 2, 19, 0, 20, 37);
        addEvent(2, "00:05", 13, 11, 0, "00:00");
        addEvent(2, "00:05", 13, 10, 0, "00:00");
        addEvent(2, "00:05", 13, 16, 0, "00:00");
        addEvent(2, "00:05", 13, 22, 0, "00:00");
        addEvent(2, "00:05", 13, 6, 0, "00:00");
        addEvent(2, "00:05", 4, 30, 0, 48, 15);
        addEvent(2, "00:05", 6, 11, 0, "00:24");
        addEvent(2, "00:05", 6, 10, 0, "00:24");
        addEvent(2, "00:00", 6, 16, 0, "00:59");
        addEvent(2, "00:00", 6, 22, 0, "00:59");
        addEvent(2, "00:00", 6, 6, 0, "00:29");
        // Same full-period row for player 30 as at the end of the first period.
        addEvent(2, "00:00", 6, 30, 0, "15:00");

        // 3rd Period
        addEvent(3, "14:30", 3, 19, 0, "00:00");
        // Third period; player 16 gets a code 6 row and a code 5 row at the same time stamp with
        // different durations.
        addEvent(3, "14:17", 6, 16, 0, "01:41");
        addEvent(3, "14:17", 5, 16, 0, "02:00");
        addEvent(3, "14:17", 6, 22, 0, "01:41");
        addEvent(3, "14:17", 6, 6, 0, "01:11");
        addEvent(3, "14:17", 6, 10, 0, "00:42");
        addEvent(3, "14:17", 6, 11, 0, "00:42");
        addEvent(3, "13:04", 6, 9, 0, "01:13");
        addEvent(3, "13:04", 5, 9, 0, "02:00");
        addEvent(3, "13:04", 6, 24, 0, "01:13");
        addEvent(3, "13:04", 6, 15, 0, "01:13");
        addEvent(3, "13:04", 6, 19, 0, "01:18");
        addEvent(3, "11:52", 6, 22, 1, "01:12");
        addEvent(3, "11:32", 6, 24, 0, "00:22");
        addEvent(3, "11:32", 6, 4, 1, "01:32");
        addEvent(3, "11:32", 6, 6, 1, "01:32");
        addEvent(3, "11:32", 12, 16, 0, "00:00");
        addEvent(3, "11:32", 12, 22, 0, "00:00");
        addEvent(3, "11:32", 12, 8, 0, "00:00");
        addEvent(3, "11:32", 12, 24, 0, "00:00");
        addEvent(3, "11:32", 12, 15, 0, "00:00");
        addEvent(3, "11:32", 2, 15, 0, 22, 55);
        addEvent(3, "10:21", 13, 8, 0, "00:00");
        addEvent(3, "10:21", 13, 13, 0, "00:00");
        addEvent(3, "10:21", 13, 9, 0, "00:00");
        addEvent(3, "10:21", 13, 19, 0, "00:00");
        addEvent(3, "10:21", 13, 24, 0, "00:00");
        addEvent(3, "10:21", 4, 30, 0, 48, 40);
        // A run of rows with strength 2 and then strength 1 starts here, mixed with rows at
        // strength 0.
        addEvent(3, "10:21", 6, 16, 2, "01:11");
        addEvent(3, "10:21", 6, 22, 2, "01:11");
        addEvent(3, "10:15", 6, 8, 2, "01:48");
        addEvent(3, "09:21", 6, 24, 0, "01:00");
        addEvent(3, "09:21", 6, 9, 0, "00:59");
        addEvent(3, "09:21", 6, 19, 0, "01:26");
        addEvent(3, "09:21", 6, 8, 0, "00:54");
        addEvent(3, "09:21", 6, 10, 2, "02:11");
        addEvent(3, "09:00", 3, 7, 0, "00:00");
        addEvent(3, "08:55", 6, 22, 1, "01:06");
        addEvent(3, "08:53", 6, 16, 1, "01:08");
        addEvent(3, "08:53", 6, 15, 1, "01:08");
        addEvent(3, "08:53", 6, 6, 1, "01:08");
        addEvent(3, "08:53", 6, 11, 1, "01:08");
        addEvent(3, "08:35", 6, 24, 1, "00:37");
        addEvent(3, "08:35", 6, 9, 1, "00:40");
        addEvent(3, "08:35", 6, 10, 1, "00:37");
        addEvent(3, "08:35", 12, 16, 0, "00:00");
        addEvent(3, "08:35", 12, 24, 0, "00:00");
        addEvent(3, "08:35", 12, 9, 0, "00:00");
        addEvent(3, "08:35", 12, 6, 0, "00:00");
        addEvent(3, "08:35", 12, 10, 0, "00:00");
        addEvent(3, "08:35", 2, 10, 0, 45, 20);
        addEvent(3, "08:30", 13, 8, 0, "00:00");
        addEvent(3, "08:30", 13, 15, 0, "00:00");
        addEvent(3, "08:30", 13, 19, 0, "00:00");
        addEvent(3, "08:30", 13, 22, 0, "00:00");
        addEvent(3, "08:30", 13, 16, 0, "00:00");
        addEvent(3, "08:30", 4, 30, 0, 65, 30);
        addEvent(3, "08:30", 6, 8, 1, "01:31");
        addEvent(3, "08:23", 6, 15, 0, "01:11");
        addEvent(3, "08:23", 6, 19, 1, "01:48");
        addEvent(3, "08:23", 6, 22, 0, "01:11");
        addEvent(3, "08:23", 6, 16, 0, "01:11");
        addEvent(3, "07:50", 6, 24, 0, "00:41");
        addEvent(3, "07:50", 6, 9, 0, "00:41");
        addEvent(3, "07:50", 6, 6, 0, "00:58");
        addEvent(3, "07:50", 6, 10, 0, "00:41");
        addEvent(3, "07:50", 6, 11, 0, "00:41");
        addEvent(3, "07:50", 2, 8, 0, 45, 25);
        addEvent(3, "07:50", 4, 30, 0, 60, 20);
        addEvent(3, "07:43", 6, 16, 0, "01:09");
        addEvent(3, "07:43", 6, 22, 0, "01:09");
        addEvent(3, "07:43", 6, 19, 0, "01:09");
        addEvent(3, "07:43", 6, 15, 0, "01:09");
        addEvent(3, "07:41", 12, 4, 0, "00:00");
        addEvent(3, "07:41", 12, 24, 0, "00:00");
        addEvent(3, "07:41", 12, 11, 0, "00:00");
        addEvent(3, "07:41", 12, 8, 0, "00:00");
        addEvent(3, "07:41", 12, 16, 0, "00:00");
        addEvent(3, "07:41", 2, 15, 0, 65, 40);
        addEvent(3, "07:33", 13, 4, 0, "00:00");
        addEvent(3, "07:33", 13, 24, 0, "00:00");
        addEvent(3, "07:33", 13, 9, 0, "00:00");
        addEvent(3, "07:33", 13, 8, 0, "00:00");
        addEvent(3, "07:33", 13, 10, 0, "00:00");
        addEvent(3, "07:33", 4, 30, 0, 68, 40);
        addEvent(3, "07:33", 6, 8, 0, "01:09");
        // Another number 0 row taking the location overload, followed by rows for the listed
        // players at the same time stamp.
        addEvent(3, "07:30", 8, 0, 0, 62, 32);
        addEvent(3, "07:30", 8, 24, 0, "00:00");
        addEvent(3, "07:30", 8, 9, 0, "00:00");
        addEvent(3, "07:30", 8, 6, 0, "00:00");
        addEvent(3, "07:30", 8, 10, 0, "00:00");
        addEvent(3, "07:30", 8, 11, 0, "00:00");
        addEvent(3, "07:30", 8, 30, 0, "00:00");
        addEvent(3, "07:30", 13, 24, 0, "00:00");
        addEvent(3, "07:30", 13, 9, 0, "00:00");
        addEvent(3, "07:30", 13, 6, 0, "00:00");
        addEvent(3, "07:30", 13, 10, 0, "00:00");
        addEvent(3, "07:30", 13, 11, 0, "00:00");
        addEvent(3, "07:28", 6, 4, 0, "00:26");
        addEvent(3, "07:28", 6, 24, 0, "00:52");
        addEvent(3, "07:27", 6, 9, 0, "00:53");
        addEvent(3, "07:26", 7, 0, 0, "00:00");
        addEvent(3, "07:26", 7, 6, 0, "00:00");
        addEvent(3, "07:26", 7, 10, 0, "00:00");
        addEvent(3, "07:26", 7, 11, 0, "00:00");
        addEvent(3, "07:26", 7, 22, 0, "00:00");
        addEvent(3, "07:26", 7, 16, 0, "00:00");
        addEvent(3, "07:26", 12, 6, 0, "00:00");
        addEvent(3, "07:26", 12, 10, 0, "00:00");
        addEvent(3, "07:26", 12, 11, 0, "00:00");
        addEvent(3, "07:26", 12, 22, 0, "00:00");
        addEvent(3, "07:26", 12, 16, 0, "00:00");
        // Location row with event code 0, as in the first period, here with x 20 and y 70.
        addEvent(3, "07:26", 0, 10, 0, 20, 70);
        addEvent(3, "07:26", 6, 6, 0, "01:07");
        addEvent(3, "07:26", 6, 10, 0, "01:07");
        addEvent(3, "07:26", 6, 11, 0, "01:07");
        addEvent(3, "07:25", 4, 30, 0, 18, 30);
        addEvent(3, "07:25", 6, 16, 0, "00:14");
        addEvent(3, "07:25", 6, 22, 0, "00:46");
        addEvent(3, "06:48", 6, 24, 0, "00:39");
        addEvent(3, "06:48", 6, 9, 0, "00:39");
        addEvent(3, "06:48", 6, 19, 0, "00:38");
        addEvent(3, "06:48", 6, 15, 0, "00:38");
        addEvent(3, "06:48", 6, 8, 0, "00:38");
        addEvent(3, "06:41", 6, 22, 1, "00:57");
        addEvent(3, "06:41", 5, 22, 1, "02:00");
        addEvent(3, "06:41", 6, 16, 1, "00:57");
        addEvent(3, "06:41", 6, 6, 1, "00:57");
        addEvent(3, "06:41", 6, 10, 1, "00:57");
        addEvent(3, "06:41", 6, 11, 1, "00:57");
        // This code 4 row uses the duration overload with "00:00", unlike the other code 4 rows
        // for player 30, which pass location values.
        addEvent(3, "06:27", 4, 30, 0, "00:00");
        // Last scripted row: the third period stops at "06:27", so nothing below that time is
        // inserted.
        addEvent(3, "06:27", 6, 24, 0, "01:23");

    }

}
