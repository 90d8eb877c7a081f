/*
 * Builds a season statistics screen for one team and can share it by email as a PNG snapshot,
 * optionally with a CSV file. onCreate reads the team from the launching intent, adds fixed header
 * rows and loads the player list once. fillData then reloads games, special-teams intervals,
 * goalie and skater totals for the current game-type filter into fields and rebuilds the table
 * rows below each header. The email export reuses those same fields, so the CSV always matches the
 * filter last applied by fillData. A new filter from GameFilterSelector, or a change to the
 * long-shift or shots preference, triggers fillData again.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.DorraNixDatabaseHelper;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class SeasonStatisticsView extends Activity {
	/**
	 * Request code for GameFilterSelector; onActivityResult only acts when a result carries this
	 * code.
	 */
	private static final int SELECT_GAME_TYPES = 1;

	// Formats for decimal output widgets.
	private static DecimalFormat sDecimalThreeFormat = new DecimalFormat("#.000");
	/**
	 * Renders one decimal place with at least one integer digit, e.g. a faceoff ratio of 0.523
	 * times 100 shows as "52.3".
	 */
	private static DecimalFormat sDecimalOneFormat = new DecimalFormat("#0.0");
	/**
	 * Rounds to a whole number, e.g. 3 of 12 power plays gives 25 and 2 of 3 gives 67.
	 */
	private static DecimalFormat sPercentageFormat = new DecimalFormat("0");

	// Team database information.
	private Uri mTeamUri;
	/**
	 * Loaded once in onCreate from the "URI" extra; its id scopes every players, games and
	 * strength-record query.
	 */
	private Team mTeam;
	/**
	 * Separator placed between CSV fields by every export method, read from a string resource.
	 */
	private String mCsvDelim;
	/**
	 * Display names of the game categories; a category number is an index into this array.
	 */
	private String[] mGameTypeNames;

	/**
	 * Games matching the current filter, with scores filled in; refreshed by each fillData call
	 * and read by both the team record rows and the CSV export.
	 */
	private ArrayList<Game> mGames;
	/**
	 * Holds the power-play and penalty-kill results at the indexes given by their strength
	 * constants; other slots stay null.
	 */
	private SpecialTeamsResult[] mSpecialTeamsResults;
	/**
	 * Full roster, fetched once in onCreate; the statistics filter is applied per player later,
	 * not here.
	 */
	private ArrayList<Player> mPlayers;
	private ArrayList<GoalieStatistics> mGoalieStatistics;
	/**
	 * Sorted in place by player number when the rows are built, so the later CSV export lists
	 * skaters in that order too.
	 */
	private ArrayList<PlayerStatistics> mPlayerStatistics;

	// Helper objects.
	private SharedPreferences mPreferences;
	/**
	 * Shared by all the row-building methods; rows are inflated with attachToRoot false and then
	 * added to their table explicitly.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Opened in onCreate and closed in onDestroy; serves the per-player and per-season aggregate
	 * queries.
	 */
	private DorraNixDatabaseHelper mDatabase;

	// Layout pieces.
	private TableLayout mTeamRecordLayout;
	private TableLayout mSpecialTeamsLayout;
	private TableLayout mGoalieStatsLayout;
	private LinearLayout mPlayerStatsTopHeaderLayout;
	/**
	 * The player table has no permanent header; fillData clears it completely and adds a fresh
	 * header row each time.
	 */
	private TableLayout mPlayerStatsLayout;

	// The current game filter.
	private int[] mGameTypes;

	// This method is called once by the Activity framework
	// when the Activity is first started. The argument contains
	// any data the Activity needs to initialize itself.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header rows are added in onCreate and kept, while fillData later only removes the
		// rows after index 0 in three of the tables.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.season_stats);

		Intent intent = getIntent();
		// getExtras() is called without a check, so this screen must be started with a "URI"
		// parcelable extra.
		mTeamUri = intent.getExtras().getParcelable("URI");
		// Must run before the header text and before any query, since both use mTeam.
		mTeam = Teams.retrieve(getContentResolver(), mTeamUri);

		// Capture preferences.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy so the listener does not outlive the
		// activity.
		mPreferences.registerOnSharedPreferenceChangeListener(mListenerPreferenceChange);

		// Prepare inflater object.
		mLayoutInflater = LayoutInflater.from(this);

		// Set the header.
		TextView summary = (TextView) findViewById(R.id.tv_team_info);
		// Header reads as the team name followed by the season start year.
		summary.setText(mTeam.getName() + " " + mTeam.getSeasonStartYear());

		// Read once so each CSV line in the export methods is joined with the same delimiter.
		mCsvDelim = getResources().getString(R.string.csv_delimiter);

		// Add team record header row.
		mTeamRecordLayout = (TableLayout) findViewById(R.id.tl_team_record);
		// Header rows are added exactly once; fillData relies on each of these three tables
		// keeping its header at child index 0.
		buildTeamRecordHeaderRow();

		// Add special teams header row.
		mSpecialTeamsLayout = (TableLayout) findViewById(R.id.tl_special_teams_season);
		// Same pattern as the team record table: the header stays at index 0 for good.
		buildSpecialTeamsHeaderRow();

		// Add goalie stat header row.
		mGoalieStatsLayout = (TableLayout) findViewById(R.id.tl_goalie_stats_season);
		// Same pattern as above.
		buildGoalieStatHeaderRow();

		mPlayerStatsTopHeaderLayout = (LinearLayout) findViewById(R.id.tl_player_season_stats_header);
		// The player table gets its banner color on a separate top header layout, since its real
		// header row is rebuilt later.
		mPlayerStatsTopHeaderLayout.setBackgroundColor(getResources()
				.getColor(R.color.banner_blue));
		mPlayerStatsLayout = (TableLayout) findViewById(R.id.tl_player_season_stats);

		// Create a database object for this screen.
		mDatabase = new DorraNixDatabaseHelper(getApplicationContext());

		// Needed before getAllGameTypes, which sizes the default filter from this array.
		mGameTypeNames = getResources().getStringArray(R.array.game_category_array);
		// Starts with no filtering: every category index is selected.
		mGameTypes = getAllGameTypes();

		// Fetch the complete list of players. This is used by
		// several child methods.
		mPlayers = fetchPlayers();

		// Calculate the aggregated statistics and display them
		// on screen.
		fillData();
	}

	/**
	 * Reverses the two resources set up in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// Stops preference changes from calling fillData on an activity that is being torn down.
		mPreferences.unregisterOnSharedPreferenceChangeListener(mListenerPreferenceChange);
		// Close the database.
		mDatabase.close();
		super.onDestroy();
	}

	/**
	 * Inflates the filter, email and settings actions.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.season_statistics_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		// Passes the current filter so the selector can begin from it; the choice comes back
		// through onActivityResult.
		case R.id.action_filter: {
			Intent i = new Intent(this, GameFilterSelector.class);
			i.putExtra("GAME_TYPES", mGameTypes);
			startActivityForResult(i, SELECT_GAME_TYPES);
			return true;
		}

		// Exports whatever the tables currently show, including the active filter.
		case R.id.action_email_stats: {
			emailSeasonStats();
			return true;
		}

		// Long-shift and shots changes made there reach this screen through
		// mListenerPreferenceChange.
		case R.id.action_settings: {
			Intent intent = new Intent(this, Preferences.class);
			startActivity(intent);
			return true;
		}

		}
		// Unhandled items go to the default handling.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Inflates one team record row and uses it as the header, labelled from a string array.
	 */
	private void buildTeamRecordHeaderRow() throws SQLException {
		String[] teamRecordAbbr = getResources().getStringArray(R.array.team_record_header_array);
		// attachToRoot is false so the table's layout params are applied without adding the row
		// twice; it is added explicitly below.
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.team_record_row, mTeamRecordLayout,
				false);
		setHeaderRowValues(r, teamRecordAbbr);
		r.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		mTeamRecordLayout.addView(r);
	}

	/**
	 * Builds the special-teams header the same way.
	 */
	private void buildSpecialTeamsHeaderRow() throws SQLException {
		String[] specialTeamAbbr = getResources().getStringArray(R.array.special_teams_header_array);
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.special_teams_summary_row,
				mSpecialTeamsLayout, false);
		setHeaderRowValues(r, specialTeamAbbr);
		r.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		mSpecialTeamsLayout.addView(r);
	}

	/**
	 * Builds the goalie header the same way.
	 */
	private void buildGoalieStatHeaderRow() throws SQLException {
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.goalie_season_stat_row,
				mGoalieStatsLayout, false);
		setHeaderRowValues(r,
				getResources().getStringArray(R.array.goalie_season_stats_header_array));
		r.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		mGoalieStatsLayout.addView(r);
	}

	/**
	 * Called from fillData after the player table has been emptied, so the long-shift header label
	 * always shows the current threshold.
	 */
	private void buildPlayerStatHeaderRow() throws SQLException {

		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.player_season_stat_row,
				mPlayerStatsLayout, false);
		// The long-shift column text set below overrides whatever the header array put there.
		setHeaderRowValues(r, getResources().getStringArray(R.array.player_season_stats_header_array));

		// Set the Long Shift threshold.
		long longShiftThreshold = Player.getLongShiftThreshold();
		// The threshold is shown with a leading ">", e.g. a 60-second threshold reads as greater
		// than that time in minutes and seconds.
		String longShiftsText = TimeUtil.getFormattedTimeMMSS(longShiftThreshold, false);
		((TextView) r.findViewById(R.id.tv_long_shifts)).setText(">" + longShiftsText);

		r.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		mPlayerStatsLayout.addView(r);
	}

	/**
	 * Recomputes every table for mGameTypes. The fetch steps must run before their matching row
	 * steps, since the row methods and the email export read the stored fields.
	 */
	private void fillData() {
		// Fetch the games. This is used by
		// several child methods.
		mGames = fetchGames();

		// The team record display is variable. First I must remove the
		// existing record rows. Then I can add new rows based
		// on the data. The header row should be kept and reused
		// when the table layout resets.
		while (mTeamRecordLayout.getChildCount() > 1) {
			// Removing index 1 repeatedly keeps the header at index 0 and clears all data rows,
			// including any total row.
			mTeamRecordLayout.removeViewAt(1);
		}
		// Reads mGames, so it has to follow fetchGames above.
		addTeamRecordRows();

		mSpecialTeamsResults = fetchSpecialTeamsResults();
		// See note above.
		while (mSpecialTeamsLayout.getChildCount() > 1) {
			mSpecialTeamsLayout.removeViewAt(1);
		}
		// The results are indexed by strength.
		addSpecialTeamsRow(mSpecialTeamsResults[HockeyEvent.STRENGTH_PP]);
		// Only these two rows are shown; the remaining slot in the results array is never filled.
		addSpecialTeamsRow(mSpecialTeamsResults[HockeyEvent.STRENGTH_PK]);

		// Calculate and set the Goalie statistics.
		mGoalieStatistics = fetchGoalieStatistics();

		// See note above.
		while (mGoalieStatsLayout.getChildCount() > 1) {
			mGoalieStatsLayout.removeViewAt(1);
		}
		addGoalieStatRows();

		// Calculate and set the player statistics.
		mPlayerStatistics = fetchPlayerStatistics();
		// The current header has to be replaced, because the long shift
		// threshold shown in it may have changed.
		while (mPlayerStatsLayout.getChildCount() > 0) {
			// Index 0 is removed here as well, because the header is rebuilt by the next call.
			mPlayerStatsLayout.removeViewAt(0);
		}
		buildPlayerStatHeaderRow();
		// The header must be added first so data rows follow it.
		addPlayerStatRows();
	}

	/**
	 * Produces the identity filter {0, 1, ..., n-1}, e.g. three category names give {0, 1, 2}.
	 */
	private int[] getAllGameTypes() {
		int typeCount = mGameTypeNames.length;
		int[] allGameTypes = new int[typeCount];
		for (int i = 0; i < typeCount; i++) {
			allGameTypes[i] = i;
		}
		return allGameTypes;
	}

	private String getFormattedInt(int value) {
		// Zero renders as an empty cell rather than "0", e.g. 0 gives "" and 7 gives "7".
		return value == 0 ? "" : "" + value;
	}

	/**
	 * Adds one row for each filtered category that has games, then a total if more than one row
	 * was added.
	 */
	private void addTeamRecordRows() {
		int displayed = 0;
		for (int gameType : mGameTypes) {
			if (addTeamRecordRow(gameType)) {
				displayed++;
			}
		}
		// -1 adds a total row over all game types.
		if (displayed > 1) {
			addTeamRecordRow(-1);
		}
	}

	/**
	 * Adds one row per skater in number order, then a row of totals built by aggregating each of
	 * them.
	 */
	private void addPlayerStatRows() throws SQLException {

		// The last row holds the totals over all players.
		PlayerStatistics totals = new PlayerStatistics();

		// The sort is in place, so exportSkaterStatistics later writes the same order.
		Collections.sort(mPlayerStatistics, PlayerStatistics.PLAYER_NUMBER_ORDER);
		for (PlayerStatistics ps : mPlayerStatistics) {
			totals.aggregate(ps);
			TableRow r = getPlayerStatRow(ps);
			mPlayerStatsLayout.addView(r);
		}
		// The aggregated object makes getPlayerStatRow print "**" and blank the per-game average
		// columns.
		TableRow r = getPlayerStatRow(totals);
		mPlayerStatsLayout.addView(r);

	}

	// If there are no games of a certain category, then skip
	// the row. A category of -1 counts all games.
	private boolean addTeamRecordRow(int gameCategory) {
		// Counters for one category; each game lands in exactly one of ties, wins, losses or
		// overtime losses.
		int games = 0;
		int ties = 0;
		int wins = 0;
		int losses = 0;
		int otLosses = 0;

		for (Game g : mGames) {

			// Skips games of other categories unless -1 asks for every game.
			if (g.getCategory() != gameCategory && gameCategory != -1) {
				continue;
			} else {
				games++;

				// Equal scores are a tie whatever the period.
				if (g.getScore() == g.getOpponentScore()) {
					ties++;
				} else if (g.getScore() > g.getOpponentScore()) {
					wins++;
				} else if (g.getPeriod() == Game.PERIOD_3) {
					losses++;
				} else {
					otLosses++;
				}
			}

		}

		// Skip gameCategories with no games.
		if (games == 0) {
			// Returning false keeps empty categories out of the count that decides whether a Total
			// row is added.
			return false;
		}

		// Get an inflated TableRow instance for
		// this specific category of games.
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.team_record_row,
				mTeamRecordLayout, false);

		// Populate the List View
		((TextView) r.findViewById(R.id.tv_category))
				.setText(gameCategory == -1 ? "Total" : mGameTypeNames[gameCategory]);
		((TextView) r.findViewById(R.id.tv_games)).setText(getFormattedInt(games));
		((TextView) r.findViewById(R.id.tv_win)).setText(getFormattedInt(wins));
		((TextView) r.findViewById(R.id.tv_loss)).setText(getFormattedInt(losses));
		((TextView) r.findViewById(R.id.tv_ot_loss)).setText(getFormattedInt(otLosses));
		((TextView) r.findViewById(R.id.tv_tie)).setText(getFormattedInt(ties));

		// Rows are appended after the header in the order of mGameTypes.
		mTeamRecordLayout.addView(r);

		return true;
	}

	/**
	 * Fills one special-teams row; the label is picked by strength, so a result of any other
	 * strength is labelled as a penalty kill.
	 */
	private void addSpecialTeamsRow(SpecialTeamsResult stResult) {
		// Get an inflated TableRow instance for
		// this specific category of games.
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.special_teams_summary_row,
				mSpecialTeamsLayout, false);

		// Populate the List View
		// The Special Team row should contain PP or PK.
		((TextView) r.findViewById(R.id.tv_strength)).setText(getString(stResult.mStrength == HockeyEvent.STRENGTH_PP
				? R.string.strength_pp_abbr
				: R.string.strength_pk_abbr));
		((TextView) r.findViewById(R.id.tv_attempts)).setText(stResult.mAttempts + "");
		((TextView) r.findViewById(R.id.tv_success)).setText(stResult.mSuccess + "");

		// Specify the success rate.
		String successPercentage = stResult.mAttempts == 0
				? "0%"
				: sPercentageFormat.format((float) stResult.mSuccess / stResult.mAttempts * 100f) + "%";
		((TextView) r.findViewById(R.id.tv_percent)).setText(successPercentage);

		// Display the time.
		((TextView) r.findViewById(R.id.tv_time)).setText(TimeUtil
				.getFormattedTimeHHMMSS(stResult.mDuration, true));

		// Attempts and successes are shown as plain numbers, so zeros appear here rather than
		// blanks.
		mSpecialTeamsLayout.addView(r);
	}

	/**
	 * Sorted with TOI_ORDER before display; the sort is in place, so the goalie CSV export uses
	 * the same order.
	 */
	private void addGoalieStatRows() throws SQLException {
		// Goalies without any saves or goals allowed are skipped.
		Collections.sort(mGoalieStatistics, GoalieStatistics.TOI_ORDER);
		for (GoalieStatistics goalieStatistic : mGoalieStatistics) {
			int goalsAllowed = goalieStatistic.getGoalsAllowedTotal();
			int saves = goalieStatistic.getSavesTotal();
			// Skipping this case also keeps the save percentage below from dividing by zero.
			if (goalsAllowed == 0 && saves == 0) {
				continue;
			}
			TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.goalie_season_stat_row,
					mGoalieStatsLayout, false);
			((TextView) r.findViewById(R.id.tv_goalie))
					.setText(goalieStatistic.getPlayer().getNumber() + "");
			((TextView) r.findViewById(R.id.tv_games)).setText(goalieStatistic.getGames() + "");
			((TextView) r.findViewById(R.id.tv_saves)).setText(saves + "");
			((TextView) r.findViewById(R.id.tv_goals_allowed)).setText(goalsAllowed + "");
			((TextView) r.findViewById(R.id.tv_save_pct))
					.setText(sDecimalThreeFormat.format(1.0 * saves / (goalsAllowed + saves)));

			// Save percentage is saves over shots faced, e.g. 270 saves and 30 goals give 0.9,
			// shown as ".900" because the pattern has no required integer digit.
			mGoalieStatsLayout.addView(r);
		}
	}

	/**
	 * Builds one player row; columns not set for goalies stay empty from the inflated layout.
	 */
	private TableRow getPlayerStatRow(PlayerStatistics
	statistics) {

		// Inflated fresh for each player, so unset cells keep the layout's default text.
		TableRow r = (TableRow) mLayoutInflater.inflate(R.layout.player_season_stat_row,
				mPlayerStatsLayout, false);

		((TextView) r.findViewById(R.id.tv_number))
				.setText(statistics.isAggregation() ? "**" : (statistics.getPlayer().getNumber() + ""));

		((TextView) r.findViewById(R.id.tv_games)).setText(statistics.isAggregation() ? ""
				: (statistics.getGames() + ""));
		((TextView) r.findViewById(R.id.tv_goals)).setText(getFormattedInt(statistics.getGoals()));
		((TextView) r.findViewById(R.id.tv_assists))
				.setText(getFormattedInt(statistics.getAssists()));
		((TextView) r.findViewById(R.id.tv_points)).setText(getFormattedInt(statistics.getPoints()));
		((TextView) r.findViewById(R.id.tv_shots)).setText(getFormattedInt(statistics.getShots()));
		((TextView) r.findViewById(R.id.tv_hits)).setText(getFormattedInt(statistics.getHits()));
		((TextView) r.findViewById(R.id.tv_blocks))
				.setText(getFormattedInt(statistics.getBlocks()));
		((TextView) r.findViewById(R.id.tv_pim)).setText(getFormattedInt(TimeUtil
				.getMMSS(statistics.getPim())[0]));

		// The following statistics do not apply
		// to goalies.
		if (!statistics.getPlayer().isGoalie()) {
			// Plus-minus is left blank at zero and shows a plus sign when positive, e.g. +3 or -2.
			if (statistics.getPlusMinus() != 0) {
				((TextView) r.findViewById(R.id.tv_plus_minus))
						.setText((statistics.getPlusMinus() > 0 ? "+" : "") + statistics.getPlusMinus());
			}
			// Faceoff percentage appears only when the object's minimum faceoff threshold is met;
			// season objects use SEASON_FACEOFF_THRESHOLD.
			if (statistics.meetsMinimumFaceoffThreshold()) {
				((TextView) r.findViewById(R.id.tv_faceoff_pct))
						.setText(sDecimalOneFormat.format(statistics
								.getFaceoffAverage() * 100));
			}

			((TextView) r.findViewById(R.id.tv_toi)).setText(statistics.isAggregation() ? ""
					: statistics.getToiAverage() == 0
							? ""
							: "" + TimeUtil.getFormattedTimeMMSS(statistics.getToiAverage(), true));

			((TextView) r.findViewById(R.id.tv_shift_avg)).setText(statistics.isAggregation() ? ""
					: statistics.getShiftAverage() == 0
							? ""
							: "" + TimeUtil.getFormattedTimeMMSS(statistics
									.getShiftAverage(), false));

			((TextView) r.findViewById(R.id.tv_long_shifts)).setText(statistics.isAggregation() ? ""
					: statistics.getShifts() == 0
							? "" : (sPercentageFormat.format((float) statistics
									.getLongShifts() / statistics.getShifts() * 100f) + "%"
									));

			// The shots-for share is shown only when nonzero, with one decimal place.
			if (statistics.getShotsForPercentage() * 100 != 0) {
				((TextView) r.findViewById(R.id.tv_shots_for_percent))
						.setText(sDecimalOneFormat.format(statistics.getShotsForPercentage() * 100));
			}
		}

		// The caller adds the row to the player table.
		return r;
	}

	/**
	 * Reads every player of mTeam through the content resolver; an empty roster gives an empty
	 * list.
	 */
	private ArrayList<Player> fetchPlayers() {
		ArrayList<Player> tmpList = new ArrayList<Player>();
		Uri playersUri = Players.getContentUri(mTeam.getId());
		Cursor c = getContentResolver().query(playersUri, Player.PROJECTION_ALL, null, null,
				null);
		// moveToFirst returns false on an empty cursor, which skips the do-while.
		if (c.moveToFirst()) {
			do {
				Player p = Players.fromCursor(c);
				tmpList.add(p);
			} while (c.moveToNext());
		}
		// The cursor is closed on both paths before the list is returned.
		c.close();
		return tmpList;
	}

	/**
	 * Builds one statistics object per player who played at least one filtered game, goalies
	 * included, and keeps those whose shouldDisplay is true.
	 */
	private ArrayList<PlayerStatistics> fetchPlayerStatistics() throws SQLException {
		ArrayList<PlayerStatistics> tmpList = new ArrayList<PlayerStatistics>();
		for (Player player : mPlayers) {

			// Players with no games in the filter are skipped before any event query.
			int games = mDatabase.countGamesPlayed(player.getId(), mGameTypes);

			if (games == 0) {
				continue;
			} else {
				PlayerStatistics ps = new PlayerStatistics(player);
				// Season rows use the season faceoff threshold, which getPlayerStatRow checks
				// before showing a faceoff percentage.
				ps.setMinimumFaceoffThreshold(PlayerStatistics.SEASON_FACEOFF_THRESHOLD);
				ps.setGames(games);

				// Each cursor row is fed to update with columns 0 and 1 read as ints and 2 and 3
				// as longs, in that fixed order.
				Cursor cursor = mDatabase.fetchEventStatisticsBySeason(player.getId(), mGameTypes);

				// Tally the values.
				if (cursor.moveToFirst()) {
					do {
						ps.update(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor
								.getLong(3));
					} while (cursor.moveToNext());
				}
				// Closed before the further per-player queries below.
				cursor.close();

				// Add non-goalie specific stats.
				if (player.getPositionAffinity() != Player.POSITION_AFFINITY_GOALIE) {

					// Plus-minus and long shifts are queried only for players whose position
					// affinity is not goalie.
					int plusMinus = mDatabase.calculatePlusMinusBySeason(player.getId(), mGameTypes);
					ps.setPlusMinus(plusMinus);

					int longShiftCount = mDatabase.calculateLongShiftCountBySeason(player
							.getId(), Player.getLongShiftThreshold(), mGameTypes);
					ps.setLongShifts(longShiftCount);
				} else {
					// Goalies get their time-on-ice data cleared instead.
					ps.resetToiInfo();
				}

				// Filtering happens here, so both the screen and the CSV list only the kept
				// players.
				if (ps.shouldDisplay()) {
					tmpList.add(ps);
				}
			}
		}

		return tmpList;
	}

	/**
	 * Collects one statistics object for each goalie-affinity player with at least one filtered
	 * game; zero-activity goalies are dropped later, at display and export time.
	 */
	private ArrayList<GoalieStatistics> fetchGoalieStatistics() throws SQLException {
		ArrayList<GoalieStatistics> tmpList = new ArrayList<GoalieStatistics>();
		for (Player player : mPlayers) {

			// The games count is queried before the position test, so every player costs one
			// query.
			int games = mDatabase.countGamesPlayed(player.getId(), mGameTypes);

			// Only goalies who played in the filtered games are included.
			if (player.getPositionAffinity() != Player.POSITION_AFFINITY_GOALIE || games == 0) {
				continue;
			} else {

				GoalieStatistics statistic = new GoalieStatistics(player);
				statistic.setGames(games);

				Cursor cursor = mDatabase.fetchEventStatisticsBySeason(player.getId(), mGameTypes);

				// Tally the values.
				if (cursor.moveToFirst()) {
					do {
						// update is called with a first argument of 1 and cursor columns 0, 1 and
						// 2, in that order.
						statistic.update(1, cursor.getInt(0), cursor.getInt(1),
								cursor.getLong(2));
					} while (cursor.moveToNext());
				}
				cursor.close();

				// Every goalie passing the test above is kept, even with no recorded saves or
				// goals.
				tmpList.add(statistic);

			}
		}

		return tmpList;
	}

	/**
	 * Loads the filtered games for mTeam and then runs two extra queries per game for its score
	 * and the opponent's score.
	 */
	private ArrayList<Game> fetchGames() {
		ArrayList<Game> tmpList = new ArrayList<Game>();

		Uri gamesUri = Games.getContentUri(mTeam.getId());
		// The where clause comes from mGameTypes, so the list already matches the filter before
		// addTeamRecordRow does its own category test.
		String whereClause = mDatabase.getGameTypeFilter(mGameTypes);
		Cursor c = getContentResolver()
				.query(gamesUri, Games.PROJECTION_ALL, whereClause, null, null);
		if (c.moveToFirst()) {
			do {
				Game g = Games.fromCursor(c);
				// Scores are set here because the record rows and the CSV export compare them.
				g.setScore(Games.getScore(getContentResolver(), g.getId()));
				g.setOpponentScore(Games.getOpponentScore(getContentResolver(), g.getId()));

				tmpList.add(g);
			} while (c.moveToNext());
		}
		// Closed after all rows are read, including on an empty result.
		c.close();
		return tmpList;
	}

	/**
	 * Tallies completed power-play and penalty-kill intervals of the filtered games.
	 */
	private SpecialTeamsResult[] fetchSpecialTeamsResults() {
		// This method creates two results objects: One for power play stats
		// and another for penalty kill stats.
		SpecialTeamsResult ppResult = new SpecialTeamsResult(HockeyEvent.STRENGTH_PP);
		SpecialTeamsResult pkResult = new SpecialTeamsResult(HockeyEvent.STRENGTH_PK);

		// Records of any other strength fall through both branches and are ignored.
		Cursor cursor = mDatabase.fetchStrengthRecordsBySeason(mTeam.getId(), mGameTypes);

		// Tally the values.
		if (cursor.moveToFirst()) {
			do {
				StrengthRecord record = StrengthRecords.fromCursor(cursor);

				// Collect information from completed Power Play intervals. As in the game statistics,
				// a record still running (completed=0, no end time yet) is not counted.
				if (record.getStrength() == HockeyEvent.STRENGTH_PP && record.isCompleted()) {
					ppResult.mAttempts++;
					// A power play counts as a success when at least one goal was scored for the
					// team during it.
					if (record.getGoalsFor() > 0) {
						ppResult.mSuccess++;
					}
					// The whole duration of the record is counted.
					ppResult.mDuration += record.getDuration();
				} else if (record.getStrength() == HockeyEvent.STRENGTH_PK && record.isCompleted()) {
					pkResult.mAttempts++;
					// A penalty kill counts as a success when no goal was allowed during it.
					if (record.getGoalsAgainst() == 0) {
						pkResult.mSuccess++;
					}
					// Duration adds up over all completed intervals, succeeded or not.
					pkResult.mDuration += record.getDuration();
				}
			} while (cursor.moveToNext());
		}
		// Both results start at zero, so a season with no intervals still yields two valid rows.
		cursor.close();

		// Store the results here, indexed by strength.
		SpecialTeamsResult[] results = new SpecialTeamsResult[3];
		results[HockeyEvent.STRENGTH_PP] = ppResult;
		results[HockeyEvent.STRENGTH_PK] = pkResult;

		return results;
	}

	/**
	 * Labels each child of a header row in order; the array needs at least as many entries as the
	 * row has children and each child must be a TextView.
	 */
	private void setHeaderRowValues(TableRow headerRow, String[] headerText) {
		for (int i = 0; i < headerRow.getChildCount(); i++) {
			TextView tv = (TextView) headerRow.getChildAt(i);
			tv.setText(headerText[i]);
		}
	}

	/**
	 * Snapshots the statistics layout to a PNG in the cache directory, writes the CSV there when
	 * exporting is enabled, and starts a send intent with content URIs for the files.
	 */
	private void emailSeasonStats() {
		boolean exportCsv = GameStatistics.getExportCsv();
		boolean exportCsvHeaderRow = GameStatistics.getExportCsvHeader();

		// Render the statistics layout into a bitmap.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_statistics);
		// The bitmap takes the layout's current size; a zero width or height makes createBitmap
		// throw, so the screen must already be laid out.
		Bitmap bmp = Bitmap.createBitmap(ll.getWidth(), ll
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		ll.draw(canvas);

		// Build file names.
		String pngName = getString(R.string.season_statistics_png);
		String csvName = getString(R.string.season_statistics_csv);

		// Create the file objects.
		File bmpFile = new File(getCacheDir() + File.separator + pngName);
		// The CSV file object is created even when no CSV is written.
		File csvFile = new File(getCacheDir() + File.separator + csvName);

		// Save the PNG file in app cache.
		FileOutputStream out;
		try {
			out = new FileOutputStream(bmpFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			// Write the CSV file.
			if (exportCsv) {
				FileWriter csvOut = new FileWriter(csvFile);
				// The four sections go into one file in this order, each ending with a blank line.
				exportSeasonStatistics(csvOut, exportCsvHeaderRow);
				exportGoalieStatistics(csvOut, exportCsvHeaderRow);
				exportSkaterStatistics(csvOut, exportCsvHeaderRow);
				exportSpecialTeamsStatistics(csvOut, exportCsvHeaderRow);
				csvOut.close();
			}
		} catch (Exception e) {
			// Any I/O failure is rethrown unchecked, so no send intent is started.
			throw new RuntimeException(e);
		}

		// Launch the Send email action.
		if (exportCsv) {
			// With a CSV, a multiple-send intent carries both files under one subject line.
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.setType("multipart/mixed");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hockey Boxscore: " + mTeam.getName() + " "
					+ mTeam.getSeasonStartYear());
			// Lets the receiving app read the content URIs of the cached files.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.parse("content://com.dorranix.cache.provider/" + pngName));
			uris.add(Uri.parse("content://com.dorranix.cache.provider/" + csvName));
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(sendIntent);
		} else {
			// Without a CSV only the image is shared, with the body text "See Attached".
			Uri bmpUri = Uri.parse("content://com.dorranix.cache.provider/" + pngName);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hockey Boxscore: " + mTeam.getName() + " "
					+ mTeam.getSeasonStartYear());
			sendIntent.putExtra(Intent.EXTRA_TEXT, "See Attached");
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.setType("image/png");
			sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			startActivity(sendIntent);
		}
	}

	/**
	 * Writes one record line per filtered category that has games, using the same win, loss,
	 * overtime-loss and tie rules as addTeamRecordRow; no total line is written.
	 */
	private void exportSeasonStatistics(Writer out, boolean writeHeader) {
		try {
			if (writeHeader) {
				out.append(getResources().getString(R.string.season_row_csv_header));
				out.append('\n');
			}
			int games = 0;
			int wins = 0;
			int regulationLosses;
			int otLosses;
			int ties;

			for (int gameCategoryFilter : mGameTypes) {
				// Counters reset for each category so values do not carry over from the previous
				// one.
				games = 0;
				ties = 0;
				wins = 0;
				otLosses = 0;
				regulationLosses = 0;

				for (Game g : mGames) {

					// Unlike addTeamRecordRow, no -1 case is handled here; only exact category
					// matches count.
					if (g.getCategory() != gameCategoryFilter) {
						continue;
					} else {
						games++;

						if (g.getScore() == g.getOpponentScore()) {
							ties++;
						} else if (g.getScore() > g.getOpponentScore()) {
							wins++;
						} else if (g.getPeriod() == Game.PERIOD_3) {
							regulationLosses++;
						} else {
							otLosses++;
						}
					}

				}

				// Skip gameCategories with no games.
				if (games == 0) {
					// Categories with no games produce no CSV line.
					continue;
				} else {
					out.append(getResources().getString(R.string.season_row_record_type)).append(
							mCsvDelim);
					out.append(mTeam.getName()).append(mCsvDelim);
					out.append(mTeam.getSeasonStartYear() + "").append(mCsvDelim);
					out.append(mGameTypeNames[gameCategoryFilter]).append(mCsvDelim);
					out.append(games + "").append(mCsvDelim);
					out.append(wins + "").append(mCsvDelim);
					out.append(regulationLosses + "").append(mCsvDelim);
					out.append(otLosses + "").append(mCsvDelim);
					// Field order after the record type: team, season year, category name, games,
					// wins, regulation losses, overtime losses, ties.
					out.append(ties + "");
					out.append('\n');
				}
			}
			// The blank line separates this section from the goalie section.
			out.append('\n');
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes one line per goalie, skipping the same zero-activity goalies as the on-screen table,
	 * with save percentage in the same ".000" format.
	 */
	private void exportGoalieStatistics(Writer out, boolean writeHeader) {
		try {
			if (writeHeader) {
				out.append(getResources().getString(R.string.goalie_season_row_csv_header));
				out.append('\n');
			}
			for (GoalieStatistics goalieStatistic : mGoalieStatistics) {
				int goalsAllowed = goalieStatistic.getGoalsAllowedTotal();
				int saves = goalieStatistic.getSavesTotal();
				if (goalsAllowed == 0 && saves == 0) {
					continue;
				}
				out.append(getResources().getString(R.string.goalie_season_row_record_type)).append(
						mCsvDelim);
				out.append((goalieStatistic.getPlayer().getNumber()) + "").append(mCsvDelim);
				out.append((goalieStatistic.getGames()) + "").append(mCsvDelim);
				out.append((saves + "")).append(mCsvDelim);
				out.append((goalsAllowed + "")).append(mCsvDelim);
				// The skip above keeps this denominator above zero.
				out.append(sDecimalThreeFormat.format(1.0 * saves / (goalsAllowed + saves)));
				out.append('\n');
			}
			out.append('\n');
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes every kept skater, goalie-affinity players included, in the order left by the sort in
	 * addPlayerStatRows.
	 */
	private void exportSkaterStatistics(Writer out, boolean writeHeader) {
		try {
			if (writeHeader) {
				out.append(getResources().getString(R.string.skater_season_row_csv_header));
				out.append('\n');
			}
			for (PlayerStatistics playerStatistics : mPlayerStatistics) {
				out.append(getResources().getString(R.string.skater_season_row_record_type))
						.append(mCsvDelim);
				out.append(playerStatistics.getPlayer().getNumber() + "").append(mCsvDelim);
				out.append(playerStatistics.getGames() + "").append(mCsvDelim);
				out.append(playerStatistics.getGoals() + "").append(mCsvDelim);
				out.append(playerStatistics.getAssists() + "").append(mCsvDelim);
				out.append(playerStatistics.getShots() + "").append(mCsvDelim);
				out.append(playerStatistics.getHits() + "").append(mCsvDelim);
				out.append((playerStatistics.getBlocks()) + "").append(mCsvDelim);
				out.append(
						(playerStatistics.getPlusMinus() > 0 ? "+" : "") + playerStatistics.getPlusMinus())
						.append(mCsvDelim);
				// The faceoff value is always written here, whereas the screen shows it only when
				// the threshold is met.
				out.append((sDecimalOneFormat.format(playerStatistics.getFaceoffAverage() * 100)))
						.append(mCsvDelim);
				out.append(TimeUtil.getMMSS(playerStatistics.getPim())[0] + "").append(mCsvDelim);
				out.append((TimeUtil.getFormattedTimeHHMMSS(playerStatistics.getToiAverage(), true)))
						.append(mCsvDelim);
				// Both averages use the hours-minutes-seconds format, unlike the minutes-seconds
				// format on screen.
				out.append((TimeUtil.getFormattedTimeHHMMSS(playerStatistics.getShiftAverage(), true)))
						.append(mCsvDelim);
				// Long-shift share is written without a percent sign, and as "0" when there are no
				// shifts.
				out.append(playerStatistics.getShifts() > 0 ? sPercentageFormat
						.format((float) playerStatistics.getLongShifts()
								/ playerStatistics.getShifts() * 100f) : "0").append(mCsvDelim);
				out.append(sDecimalOneFormat.format(playerStatistics.getShotsForPercentage() * 100))
						.append(mCsvDelim);
				out.append(playerStatistics.getPoints() + "");
				out.append('\n');
			}
			out.append('\n');
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the power-play line and then the penalty-kill line from mSpecialTeamsResults.
	 */
	private void exportSpecialTeamsStatistics(Writer out, boolean writeHeader) {
		try {
			if (writeHeader) {
				out.append(getResources().getString(R.string.special_team_row_csv_header));
				out.append('\n');
			}
			// Index 1 is the power play, index 2 the penalty kill.
			for (int i = 1; i < 3; i++) {
				SpecialTeamsResult specialTeamsResult = mSpecialTeamsResults[i];

				out.append(getResources().getString(R.string.special_team_row_record_type))
						.append(mCsvDelim);
				// Labels are written as literal "PP" or "PK" rather than the string resources used
				// on screen.
				out.append(specialTeamsResult.mStrength == HockeyEvent.STRENGTH_PP ? "PP" : "PK")
						.append(mCsvDelim);

				out.append(specialTeamsResult.mAttempts + "").append(mCsvDelim);
				out.append(specialTeamsResult.mSuccess + "").append(mCsvDelim);
				// The success rate is a whole number without a percent sign, e.g. 5 of 20 gives
				// "25".
				out.append(specialTeamsResult.mAttempts == 0 ? "0"
						: (sPercentageFormat.format((float) specialTeamsResult.mSuccess
						/ specialTeamsResult.mAttempts * 100f)))
						.append(mCsvDelim);
				out.append(TimeUtil.getFormattedTimeHHMMSS(specialTeamsResult.mDuration, true));
				out.append('\n');
			}
			out.append('\n');
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * Called when an activity started for result returns. A new game type
	 * filter causes the statistics to be rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		// Any result other than a cancel with this request code replaces the filter; a cancel
		// keeps the previous one.
		super.onActivityResult(requestCode, resultCode,
				data);

		// You can use the requestCode to select between multiple child
		// activities you may have started. Only one is used here.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case SELECT_GAME_TYPES:
			// The returned filter fully replaces mGameTypes, and fillData then recomputes every
			// table from it.
			mGameTypes = data.getExtras().getIntArray("GAME_TYPES");
			// Reset the screen to show the newly filtered data.
			fillData();
			break;
		}
	}

	/**
	 * Reacts to two preferences that change how player statistics are computed, updating the
	 * shared static settings and rebuilding the tables.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mListenerPreferenceChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences,
				String key) {

			// The setting is read as a number of seconds with "60" as default and converted with
			// TimeUtil.ONE_SECOND before being stored on Player.
			if (key.equalsIgnoreCase(getString(R.string.pref_long_shift_key))) {
				String longShiftSetting = mPreferences
						.getString(getString(R.string.pref_long_shift_key), "60");
				int longShiftThreshold = TimeUtil.ONE_SECOND * Integer
						.parseInt(longShiftSetting);
				Player.setLongShiftThreshold(longShiftThreshold);
				// The rebuild refreshes both the long-shift counts and the header label that shows
				// the threshold.
				fillData();
			} else
				if (key.equalsIgnoreCase(getString(R.string.pref_statistics_shots_key))) {

					// Defaults to false when the preference is absent; the flag is static on
					// PlayerStatistics, so it applies to every statistics object.
					PlayerStatistics.setCountGoalsAsShots(mPreferences
							.getBoolean(getString(R.string.pref_statistics_shots_key), false));
					fillData();

				}
		}
	};
}
