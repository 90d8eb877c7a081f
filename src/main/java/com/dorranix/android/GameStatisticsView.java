package com.dorranix.android;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.DorraNixDatabaseHelper;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class GameStatisticsView extends Activity {

    // Request codes
    private static final int EVENT_LIST        = 1;
    private static final int SPECIAL_TEAMS_LIST = 2;
    private static final int FILTER_RESULT     = 3;
    
    // Formats
    private static DecimalFormat sDecimalThreeFormat = new DecimalFormat("#.000");
    /**
     * Unlike the three-decimal format above, which writes 0.9 as ".900", this always keeps a
     * leading digit: 45.62 gives "45.6", 0.04 gives "0.0".
     */
    private static DecimalFormat sDecimalOneFormat = new DecimalFormat("#0.0");
    /**
     * Rounds to a whole number: 66.67 gives "67".
     */
    private static DecimalFormat sPercentageFormat = new DecimalFormat("0");

    // Preferences
    private SharedPreferences mPreferences;
    
    // Box score layouts
    private TableLayout mBoxScoreLayout;
    private TableLayout mScoringDetailsLayout;
    private TableLayout mGoalieStatsLayout;
    private TableLayout mPlayerStatsLayout;
    private TableLayout mSpecialTeamsLayout;

    // Header View containers
    private LinearLayout mPlayerStatsTopHeaderLayout;
    private TextView mPlayerStatsHeader;
    
    // Used to layout the box score header row and rows
    private int[] periodIds = new int[] { 0, R.id.tv_p1, R.id.tv_p2, R.id.tv_p3, R.id.tv_pOT };
    
    // Periods whose stats should be included
    private int mPeriodFilter;
    
    // Database adapter
    private DorraNixDatabaseHelper mDatabase;
    
    // View inflator
    private LayoutInflater mLayoutInflater;
    
    // Context stores
    private Uri mGameUri;
    private Game mGame;
    private Team mTeam;
    private ArrayList<Player> mPlayers;

    // Strength abbreviations
    private String[] mStrengthAbbrs;

    // CSV delimiter
    private String mCsvDelim;
    
    // Statistics objects displayed
    private GameStatistics mGameStatistics;
    private ArrayList<ScoringDetail> mScoringDetails;
    private ArrayList<GoalieStatistics> mGoalieStatistics;
    private ArrayList<PlayerStatistics> mPlayerStatistics;
    /**
     * Indexed by strength: 1 is power play, 2 is penalty kill, and 0 is unused.
     */
    private SpecialTeamsResult[] mSpecialTeamsResults;

    // Live response to preference changes in the shift duration display on player stat table
    private SharedPreferences.OnSharedPreferenceChangeListener mListenerPreferenceChange  = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			if (key.equalsIgnoreCase(getString(R.string.pref_long_shift_key))) {
				// The preference is stored as a string of seconds and converted to milliseconds.
				// "90" becomes 90000, the default "60" becomes 60000, and a non-numeric value
				// throws NumberFormatException.
				Player.setLongShiftThreshold(Integer.parseInt(mPreferences.getString(
        				getString(R.string.pref_long_shift_key), "60"))*TimeUtil.ONE_SECOND);
				// Reloads so the long-shift counts and header reflect the new threshold.
				fillData();
			} else if (key.equalsIgnoreCase(getString(R.string.pref_statistics_shots_key))) {
					PlayerStatistics.setCountGoalsAsShots(mPreferences.getBoolean(
	        				getString(R.string.pref_statistics_shots_key), false));					
					// Reloads so shot totals include or exclude goals per the new setting.
					fillData();
				}
			}
		};
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_stats);
        
        // STARTUP: Extract data from intent
        mGameUri = getIntent().getExtras().getParcelable("URI");
        // A missing "URI" extra makes getExtras() return null and onCreate fail. The team id is
        // derived from the same game URI.
        mGame = Games.retrieve(getContentResolver(), mGameUri);
        Uri teamUri = ContentUris.withAppendedId(Teams.CONTENT_URI, Games.getTeamId(mGameUri));
        mTeam = Teams.retrieve(getContentResolver(), teamUri);

        // STARTUP: Register preference change listeners
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferences.registerOnSharedPreferenceChangeListener(mListenerPreferenceChange);
        
        // STARTUP: Get layout inflator
        mLayoutInflater = LayoutInflater.from(this);
        
        // STARTUP: Initialize values from resources
        mCsvDelim = getResources().getString(R.string.csv_delimiter);
        mStrengthAbbrs = getResources().getStringArray(R.array.strength_abbr_array);
        
        // STARTUP: Set period filter to display all periods
        mPeriodFilter = 0;
        
        // Set game date
        buildGameDate();

        // The header rows for the box score, special teams and goalie tables are built once here.
        // They must exist before fillData, which keeps child 0 of those tables.
        mBoxScoreLayout = (TableLayout)findViewById(R.id.tl_box_score);
        buildBoxScoreHeaderRow();
        
        // Store scoring details layout, but don't load top table header
        mScoringDetailsLayout = (TableLayout)findViewById(R.id.tl_scoring_details);

        // Add special teams outcome layout
        mSpecialTeamsLayout = (TableLayout)findViewById(R.id.tl_special_teams);
        buildSpecialTeamsHeaderRow();
        
        // Store goalie stats layout and add its header row
        mGoalieStatsLayout = (TableLayout)findViewById(R.id.tl_goalie_stats);
        buildGoalieStatHeaderRow();

        // Add player stats table layout -- fill with periodic player stats
        mPlayerStatsTopHeaderLayout = (LinearLayout)findViewById(R.id.tl_player_stats_header);
        mPlayerStatsTopHeaderLayout.setBackgroundColor(getResources().getColor(R.color.banner_blue));
        mPlayerStatsHeader = (TextView)findViewById(R.id.tv_player_stats_header);
        mPlayerStatsLayout = (TableLayout)findViewById(R.id.tl_player_stats);
        
        // Open database
        mDatabase = new DorraNixDatabaseHelper(getApplicationContext());

        // Fetch team players
        mPlayers = Players.fetchPlayers(getContentResolver(), mTeam.getId());
        
        // Fill in rows with data from database
        fillData();
    }

    /**
     * Stops listening to preference changes and closes the database helper opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        mPreferences.unregisterOnSharedPreferenceChangeListener(mListenerPreferenceChange);
        mDatabase.close();
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.game_statistics_actions, menu);
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        	case R.id.action_email_stats:
        		emailGameStats();
        		return true;
            case R.id.action_event_list:
            	Intent eventList = new Intent(GameStatisticsView.this, HockeyEventList.class);
        		eventList.putExtra("URI", HockeyEvents.getContentUri(mTeam.getId(), mGame.getId()));
        		// Started for a result so edits made there trigger a reload on return.
        		startActivityForResult(eventList, EVENT_LIST);
                return true;
            case R.id.action_filter:
            	Intent filterSelector = new Intent(GameStatisticsView.this, PeriodFilterSelector.class);
            	// The current filter is passed so the selector can show it.
            	filterSelector.putExtra("PERIOD", mPeriodFilter);
        		startActivityForResult(filterSelector, FILTER_RESULT);            	
            	return true;
        	case R.id.action_help:
        		Intent help = new Intent(GameStatisticsView.this, Help.class);
        		help.putExtra("HELP_CONTENTS", R.layout.help_statistics);
        		startActivity(help);
        		return true;
        	case R.id.action_locations:
        		Intent map = new Intent(GameStatisticsView.this, EventCoordinatesView.class);
        		map.putExtra("URI", HockeyEvents.getContentUri(mTeam.getId(), mGame.getId()));
        		startActivity(map);
        		return true;
        	case R.id.action_season_statistics:
        		Intent seasonStatistics = new Intent(GameStatisticsView.this, SeasonStatisticsView.class);
        		seasonStatistics.putExtra("URI", ContentUris.withAppendedId(Teams.getContentUri(), mTeam.getId()));
        		startActivity(seasonStatistics);
        		return true;
        	case R.id.action_settings:
        		Intent settings = new Intent(GameStatisticsView.this, Preferences.class);
        		startActivity(settings);
        		return true;
        	case R.id.action_special_team_list:
        		Intent specialTeams = new Intent(GameStatisticsView.this, SpecialTeamList.class);
        		specialTeams.putExtra("URI", StrengthRecords.getContentUri(mTeam.getId(), mGame.getId()));
        		startActivityForResult(specialTeams, SPECIAL_TEAMS_LIST);
        		return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * A cancelled child activity changes nothing. The filter result reloads only when the period
     * actually changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Return on cancel
    	if (resultCode == RESULT_CANCELED)
    		return;
    	
    	switch (requestCode) {
    	case FILTER_RESULT:
	    	int newFilter = data.getExtras().getInt("PERIOD");
	        if (newFilter != mPeriodFilter) {
	        	mPeriodFilter = newFilter;
	        	// Account for new period filter being applied to stats aggregation 
	    		fillData();
	        }
    		return;
    	case EVENT_LIST:
    	case SPECIAL_TEAMS_LIST:
    		// Changes could have been made to events -- just reload
    		fillData();
    		return;
        }
    }
    
    /**
     * If the stored date fails to parse, the placeholder text "YYYY-MM-DD" is shown instead.
     */
    private void buildGameDate() {
        // Set game date
        String game_date_str = "YYYY-MM-DD";
        try {
        	Date game_date = Game.DB_DATE_TIME_FORMAT.parse(mGame.getDateTime());
        	game_date_str = Game.VIEW_YEAR_DATE_TIME_FORMAT.format(game_date);
        } catch (ParseException pe) {}
        ((TextView)findViewById(R.id.tv_gamedate)).setText(game_date_str);        
    }
    
    /**
     * Filter 0 means all periods, PERIOD_OT means overtime, and 1 to 3 name the period.
     */
    private void setPlayerStatsHeader() {
        if (mPeriodFilter == 0) {
        	mPlayerStatsHeader.setText("Players");
        } else if (mPeriodFilter != Game.PERIOD_OT) {
        	mPlayerStatsHeader.setText("Players [PERIOD " + mPeriodFilter + "]");
        } else {
        	mPlayerStatsHeader.setText("Players [OT]");
        }
    }
    
    private void buildBoxScoreHeaderRow() throws SQLException  {
        // Build first header row with period numbers
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.box_score_row, mBoxScoreLayout, false);
    	String[] headerArray = getResources().getStringArray(R.array.box_score_header_array);
    	setHeaderRowValues(newRow, headerArray);
        newRow.setBackgroundColor(getResources().getColor(R.color.banner_blue));
        mBoxScoreLayout.addView(newRow);
    }

    private void buildScoringDetailsHeaderRow() throws SQLException  {
        // Build header row
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.scoring_detail_row, mScoringDetailsLayout, false);
    	String[] headerArray = getResources().getStringArray(R.array.scoring_details_header_array);
    	setHeaderRowValues(newRow, headerArray);
        newRow.setBackgroundColor(getResources().getColor(R.color.banner_blue));
        mScoringDetailsLayout.addView(newRow);
    }

    private void buildGoalieStatHeaderRow() throws SQLException  {
        // Build header row
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.goalie_game_stat_row, mGoalieStatsLayout, false);
    	String[] headerArray = getResources().getStringArray(R.array.goalie_game_stats_header_array);
    	setHeaderRowValues(newRow, headerArray);
    	newRow.setBackgroundColor(getResources().getColor(R.color.banner_blue));
    	mGoalieStatsLayout.addView(newRow);
    }
    
    private void buildSpecialTeamsHeaderRow() throws SQLException  {
        // Build header row
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.special_teams_summary_row, mSpecialTeamsLayout, false);
    	String[] headerArray = getResources().getStringArray(R.array.special_teams_header_array);
    	setHeaderRowValues(newRow, headerArray);
    	newRow.setBackgroundColor(getResources().getColor(R.color.banner_blue));
    	mSpecialTeamsLayout.addView(newRow);
    }
    
    private void buildPlayerStatHeaderRow() throws SQLException  {
        // Build header row
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.player_game_stat_row, mPlayerStatsLayout, false);
    	
    	// Add period headers
    	String[] headerArray = getResources().getStringArray(R.array.player_game_stats_header_array);
    	setHeaderRowValues(newRow, headerArray);
    	
    	// Update long shift header
    	String longShiftStr = TimeUtil.getFormattedTimeMMSS(Player.getLongShiftThreshold(), false);
    	((TextView)newRow.findViewById(R.id.tv_long_shifts)).setText(">" + longShiftStr);
    	
    	// Specially center TOI label
    	((TextView)newRow.findViewById(R.id.tv_toi)).setGravity(Gravity.CENTER);
    	
    	newRow.setBackgroundColor(getResources().getColor(R.color.banner_blue));
    	mPlayerStatsLayout.addView(newRow);
    }

	/**
	 * Rebuilds every table from the database. The box score, goalie and special teams tables keep
	 * the header row built once in onCreate at index 0, so only children from index 1 are removed.
	 * The scoring details and player tables are emptied completely because their headers are
	 * rebuilt here. Only the player statistics honour mPeriodFilter; the other tables always cover
	 * the whole game.
	 */
	private void fillData() {
		
    	// Populate game details
    	Games.populateGameDetails(getContentResolver(), mGame);

		// Fetch game stats
    	mGameStatistics = fetchGameStatistics();

    	// Rebuild box score rows
    	while (mBoxScoreLayout.getChildCount() > 1)
    		mBoxScoreLayout.removeViewAt(1);
    	addBoxScoreRows();

    	// Fetch scoring details and load into table
    	mScoringDetails = fetchScoringDetails();

    	// Clear children from table
    	while (mScoringDetailsLayout.getChildCount() > 0)
    		mScoringDetailsLayout.removeViewAt(0);

    	// Add all goals scoring detail
    	if (!mScoringDetails.isEmpty()) {
    		// The scoring details header is added only when there is at least one goal, so a
    		// scoreless game shows no empty table.
    		buildScoringDetailsHeaderRow();
    		addScoringDetailRows();
    	}
    	
    	// Fetch goalie statistics
    	mGoalieStatistics = fetchGoalieStatistics();
    	
    	// Clear children from table
    	while (mGoalieStatsLayout.getChildCount() > 1)
    		mGoalieStatsLayout.removeViewAt(1);
    	
    	// Add all goalie statistics
    	addGoalieStatRows();

    	// Add special teams breakdown -- start by fetching records
    	mSpecialTeamsResults = fetchSpecialTeamsResults();
    	
    	// Clear children from table
    	while (mSpecialTeamsLayout.getChildCount() > 1)
    		mSpecialTeamsLayout.removeViewAt(1);

    	// Add special teams rows (power play, then penalty kill)
    	addSpecialTeamsRow(mSpecialTeamsResults[HockeyEvent.STRENGTH_PP]);
    	addSpecialTeamsRow(mSpecialTeamsResults[HockeyEvent.STRENGTH_PK]);
    	
    	// Add player statistics
    	mPlayerStatistics = fetchPlayerStatistics();
    	
    	// Clear children from table
    	while (mPlayerStatsLayout.getChildCount() > 0)
    		mPlayerStatsLayout.removeViewAt(0);

    	// Add player stat header
    	buildPlayerStatHeaderRow();
    	// The header is rebuilt on every fill because it shows the current long-shift threshold.
    	addPlayerStatRows();
    	setPlayerStatsHeader();
	}

    private void addBoxScoreRows() {
    	
    	TableRow gfRow = (TableRow)mLayoutInflater.inflate(R.layout.box_score_row, mBoxScoreLayout, false);
        TableRow gaRow = (TableRow)mLayoutInflater.inflate(R.layout.box_score_row, mBoxScoreLayout, false);
        TableRow shotsRow = (TableRow)mLayoutInflater.inflate(R.layout.box_score_row, mBoxScoreLayout, false);

        // Set GF values
        buildBoxScoreGoalRow(mTeam.getName(), gfRow, mGameStatistics.getGoalsForByPeriod());

        // Set GA values
        buildBoxScoreGoalRow(mGame.getOpponent(), gaRow, mGameStatistics.getGoalsAllowedByPeriod());

        // Set shot values
        int[] gfShotsByPeriod =
        		mGame.isHome() ? mGameStatistics.getOpponentShotsByPeriod() : mGameStatistics.getShotsByPeriod();
        // The for and against shot arrays swap depending on home or away. Keep this in step with
        // the row order below.
        int[] gaShotsByPeriod =
        		mGame.isHome() ? mGameStatistics.getShotsByPeriod() : mGameStatistics.getOpponentShotsByPeriod();
        buildBoxScoreShotRow(getString(R.string.shots_by_period), shotsRow, gfShotsByPeriod, gaShotsByPeriod);

        // GOTCHA:  Added home and away rows in particular order (away row header first for away games)
        
        // Add to table layout
        if (mGame.isHome()) {
            // The away team's row always comes first, so for home games the opponent's row is
            // added before the team's own.
            mBoxScoreLayout.addView(gaRow);
	        mBoxScoreLayout.addView(gfRow);
		} else {
	        mBoxScoreLayout.addView(gfRow);
	        mBoxScoreLayout.addView(gaRow);
		}
        mBoxScoreLayout.addView(shotsRow);
		
    }
    
	/**
	 * Fills only periods 1 through mGame.getPeriod(); later columns keep their layout text.
	 * periodIds covers periods 1 to 4, with index 0 unused, and periodCounts is indexed by period
	 * number, so both need an entry for every period played. With getPeriod() at 2 and counts
	 * {0,1,2,..}, P1 shows 1, P2 shows 2 and the final column shows 3.
	 */
	private void buildBoxScoreGoalRow(String rowHeader, TableRow tableRow, int[] periodCounts) {
        ((TextView)tableRow.findViewById(R.id.tv_team)).setText(rowHeader);

        int total = 0;
		for (int period = 1; period <= mGame.getPeriod(); period++) {
			((TextView)tableRow.findViewById(periodIds[period])).setText("" + periodCounts[period]);
			total += periodCounts[period];
        }
		
		// Set total goal count in last column
        ((TextView)tableRow.findViewById(R.id.tv_final)).setText("" + total);
	}
	
	/**
	 * Each cell reads "for-against". Per-period 10-8 and 15-12 give a final of "25-20".
	 */
	private void buildBoxScoreShotRow(String rowHeader, TableRow tableRow, int[] forCounts, int[] agnCounts) {
        ((TextView)tableRow.findViewById(R.id.tv_team)).setText(rowHeader);

        int totalFor = 0, totalAgn = 0;
        
		for (int period = 1; period <= mGame.getPeriod(); period++) {
        	((TextView)tableRow.findViewById(periodIds[period])).setText(
        			forCounts[period] + "-" + agnCounts[period]);
        	totalFor += forCounts[period];
        	totalAgn += agnCounts[period];
        }
		
        // Set total shot count in last column
        ((TextView)tableRow.findViewById(R.id.tv_final)).setText(totalFor + "-" + totalAgn);
		
	}
	
	private void addScoringDetailRows() throws SQLException {
		for (ScoringDetail sd : mScoringDetails) {

	        // Inflate a new row from the layout file
	    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.scoring_detail_row, mScoringDetailsLayout, false);
	    	
	    	// Format clock time -- append to period
	    	int period = sd.getPeriod();
	    	long clock_time = sd.getClockTime();
	        ((TextView)newRow.findViewById(R.id.tv_period_time)).setText("P" + period + " " +
	        		TimeUtil.getFormattedTimeMMSS(clock_time, true));
	        
	        // Get scoring detail type
	        int scoreType = sd.getType();
	        // Only goals for and against are fetched, so anything other than a goal for is shown
	        // as goal against.
	        String abbrStr = (scoreType == HockeyEvent.TYPE_GOAL_FOR) ?
	        		getResources().getString(R.string.event_gf_abbr) :
	        			getResources().getString(R.string.event_ga_abbr);
	        ((TextView)newRow.findViewById(R.id.tv_type)).setText(abbrStr);
	        
	        // Get event strength
	        int strength = sd.getStrength();
	        ((TextView)newRow.findViewById(R.id.tv_strength)).setText(mStrengthAbbrs[strength]);
	        
	        // Add goal (-1 means no player)
	        int goalNumber = sd.getGoal();
	        if (goalNumber != -1)
	        	((TextView)newRow.findViewById(R.id.tv_goal)).setText("" + goalNumber);
	        
	        // Add first assist
	        int assistNumber = sd.getAssist1();
	        if (assistNumber != -1)
	        	((TextView)newRow.findViewById(R.id.tv_assist_1)).setText("" + assistNumber);
	        
	        // Add second assist
	        assistNumber = sd.getAssist2();
	        if (assistNumber != -1)
	        	((TextView)newRow.findViewById(R.id.tv_assist_2)).setText("" + assistNumber);
	        
	        // Add skaters on ice
	        if (sd.getSkatersOnIce().size() > 0) {
	        	boolean isFirst = true;
	        	StringBuilder skatersOnIce = new StringBuilder();
	        	for (int num : sd.getSkatersOnIce()) {
	        		// Joins the numbers with commas: [12, 7, 3] becomes "12,7,3".
	        		skatersOnIce.append((isFirst) ? "" : ",").append(num);
	        		isFirst = false;
	        	}
	            ((TextView)newRow.findViewById(R.id.tv_on_ice)).setText(skatersOnIce.toString());
	        }

        	mScoringDetailsLayout.addView(newRow);
		}
	}

	/**
	 * Goalies are sorted by TOI_ORDER. fetchGoalieStatistics adds an object for every goalie on
	 * the roster, so goalies with no saves, goals allowed or ice time are skipped here.
	 */
	private void addGoalieStatRows() throws SQLException {
				
		// Add goalie statistics to GoalieStats view 
		Collections.sort(mGoalieStatistics, GoalieStatistics.TOI_ORDER);
		for (GoalieStatistics gs : mGoalieStatistics) {
			
			// Only fill rows where goalie record data is non-empty
			int totalSaves = gs.getSavesTotal();
			int ga = gs.getGoalsAllowedTotal();
			long toi = gs.getToiTotal();
			
			if (ga == 0 && totalSaves == 0 && toi == 0)
				continue;
			
	        // Inflate a new row from the layout file
	    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.goalie_game_stat_row, mGoalieStatsLayout, false);
	    	
	    	// Populate row with goalie game statistics
	    	((TextView)newRow.findViewById(R.id.tv_goalie)).setText("" + gs.getPlayer().getNumber());
	    	
	    	// Add period stats
	    	int[] savesByPeriod = gs.getSavesByPeriod();
	    	int[] gaByPeriod = gs.getGoalsAllowedByPeriod();
			for (int period = 1; period <= mGame.getPeriod(); period++) {
	        	((TextView)newRow.findViewById(periodIds[period])).setText(
	        			savesByPeriod[period] + "-" + gaByPeriod[period]);
			}

			// Add totals
			((TextView)newRow.findViewById(R.id.tv_total)).setText(totalSaves + "-" + ga);
			
			// Only display save percentage when saves exist
			if (totalSaves > 0)
				((TextView)newRow.findViewById(R.id.tv_save_pct)).setText(
						sDecimalThreeFormat.format(totalSaves*1.0/(totalSaves+ga)));
			
			// Only display TOI when duration is non-zero
			if (toi > 0)
				((TextView)newRow.findViewById(R.id.tv_toi)).setText(
					TimeUtil.getFormattedTimeMMSS(toi, false));

        	mGoalieStatsLayout.addView(newRow);
		}

	}
	
	private void addSpecialTeamsRow(SpecialTeamsResult result) throws SQLException {

        // Inflate a new row from the layout file
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.special_teams_summary_row, mSpecialTeamsLayout, false);
    	
    	// Add strength
    	((TextView)newRow.findViewById(R.id.tv_strength)).setText(
    			getString((result.mStrength == HockeyEvent.STRENGTH_PP) ? R.string.strength_pp_abbr : R.string.strength_pk_abbr));
    	
    	// Add attempts
    	((TextView)newRow.findViewById(R.id.tv_attempts)).setText("" + result.mAttempts);
    	
    	// Add successes
    	((TextView)newRow.findViewById(R.id.tv_success)).setText("" + result.mSuccess);
    	
    	// Add percentage
    	((TextView)newRow.findViewById(R.id.tv_percent)).setText((result.mAttempts == 0) ? "0%" :
    		sPercentageFormat.format(((float)result.mSuccess / (float)result.mAttempts)*100) + "%");
    	
    	// Add duration
    	((TextView)newRow.findViewById(R.id.tv_time)).setText(
    			TimeUtil.getFormattedTimeMMSS(result.mDuration, true));

    	mSpecialTeamsLayout.addView(newRow);

	}
	
	/**
	 * Zero becomes an empty string so the tables show blanks instead of zeros.
	 */
	private String getFormattedInt(int value) {
		return (value != 0) ? "" + value : "";
	}
	
	/**
	 * The cumulative row, shown as "**", goes last and aggregates every listed player in the
	 * sorted order.
	 */
	private void addPlayerStatRows() throws SQLException {
		
		// Create container for cumulative player statistics
		PlayerStatistics cumulative = new PlayerStatistics();
		
		// Add player statistics to PlayerStats view
		Collections.sort(mPlayerStatistics, PlayerStatistics.TOI_ORDER);
		for (PlayerStatistics ps : mPlayerStatistics) {
	    	// Add statistic to cumulative object
			cumulative.aggregate(ps);
			
			// Add table row
			TableRow newRow = getPlayerStatRow(ps);
	    	mPlayerStatsLayout.addView(newRow);
		}
			
		// Add player cumulative rows
    	TableRow newRow = getPlayerStatRow(cumulative);
    	mPlayerStatsLayout.addView(newRow);
    	
	}
	
	/**
	 * Zero counts show as blank cells. Skater-only columns stay empty for goalies, and shots for
	 * and against are left blank on the cumulative row.
	 */
	private TableRow getPlayerStatRow(PlayerStatistics ps) {
        // Inflate a new row from the layout file
    	TableRow newRow = (TableRow)mLayoutInflater.inflate(R.layout.player_game_stat_row, mPlayerStatsLayout, false);
    	
    	// Display player number, or ** for the cumulative row
    	((TextView)newRow.findViewById(R.id.tv_number)).setText(
    			(ps.isAggregation()) ? "**" : "" + ps.getPlayer().getNumber());
    	
    	// Populate row, formatting integers for empty strings
    	((TextView)newRow.findViewById(R.id.tv_goals)).setText(getFormattedInt(ps.getGoals()));
    	((TextView)newRow.findViewById(R.id.tv_assists)).setText(getFormattedInt(ps.getAssists()));
    	((TextView)newRow.findViewById(R.id.tv_points)).setText(getFormattedInt(ps.getPoints()));
    	((TextView)newRow.findViewById(R.id.tv_shots)).setText(getFormattedInt(ps.getShots()));
    	((TextView)newRow.findViewById(R.id.tv_hits)).setText(getFormattedInt(ps.getHits()));
    	((TextView)newRow.findViewById(R.id.tv_blocks)).setText(getFormattedInt(ps.getBlocks()));
    	
    	// PIM displayed as total minutes
    	((TextView)newRow.findViewById(R.id.tv_pim)).setText(getFormattedInt(TimeUtil.getMMSS(ps.getPim())[0]));

    	// Fill skater fields
    	if (!ps.getPlayer().isGoalie()) {
    		// Only fill plus-minus (+n or -m) when non-zero
    		if (ps.getPlusMinus() != 0)
    			((TextView)newRow.findViewById(R.id.tv_plus_minus)).setText(
    					((ps.getPlusMinus() > 0) ? "+" : "") + ps.getPlusMinus());
    		// Only display faceoffs when > 0
    		int faceoffTotal = ps.getFaceoffLosses() + ps.getFaceoffWins();
    		if (faceoffTotal > 0)
    			((TextView)newRow.findViewById(R.id.tv_faceoffs)).setText(
    					ps.getFaceoffWins() + "-" + faceoffTotal);

    		// Fill shifts and long shifts values
        	((TextView)newRow.findViewById(R.id.tv_toi)).setText(
        			TimeUtil.getFormattedTimeMMSS(ps.getToi(), true));
        	((TextView)newRow.findViewById(R.id.tv_shift_count)).setText(
        			(ps.getShifts() < 10 ? "0" : "") + ps.getShifts());
        	((TextView)newRow.findViewById(R.id.tv_long_shifts)).setText(
        			(ps.getLongShifts() < 10 ? "0" : "") + ps.getLongShifts());
        	((TextView)newRow.findViewById(R.id.tv_shift_avg)).setText(
        			TimeUtil.getFormattedTimeMMSS(ps.getShiftAverage(), false));
        	
        	// Fill shots for, shots against and the shots for percentage
        	if (!ps.isAggregation()) {
            	((TextView)newRow.findViewById(R.id.tv_shots_for)).setText(getFormattedInt(ps.getShotsFor()));
            	((TextView)newRow.findViewById(R.id.tv_shots_against)).setText(getFormattedInt(ps.getShotsAgainst()));
        	}
        	// The fraction is shown as a percentage with one decimal: 0.5833 shows "58.3". Zero
        	// leaves the cell empty.
        	if (ps.getShotsForPercentage()*100 != 0)
            	((TextView)newRow.findViewById(R.id.tv_shots_for_percent)).setText(
            			sDecimalOneFormat.format(ps.getShotsForPercentage()*100));
    	}
    	
    	return newRow;
	}
	
    /**
     * Team-level goal markers are events with player_id 0 and type 7 (goal for) or 8 (goal
     * against), ordered by period and then by clock_time descending within a period.
     */
    private ArrayList<ScoringDetail> fetchScoringDetails() {
    	// Query database for cursor of 'detail' events that are not attributed to any player (aka GF or GA)
		Cursor gdCursor = getContentResolver().query(HockeyEvents.getContentUri(mTeam.getId(), mGame.getId()),
				HockeyEvent.PROJECTION_QUERY,
				"player_id = 0 and (type = 7 or type = 8)", null, 
				"period, clock_time DESC");

		// Load events into scoring details
		ArrayList<ScoringDetail> scoringDetails = new ArrayList<ScoringDetail>();
		if (gdCursor.moveToFirst()) {
			do {
				// Create scoring detail
				ScoringDetail sd = new ScoringDetail(
							gdCursor.getInt(gdCursor.getColumnIndexOrThrow("period")),
							gdCursor.getLong(gdCursor.getColumnIndexOrThrow("clock_time")),
							gdCursor.getInt(gdCursor.getColumnIndexOrThrow("type")),
							gdCursor.getInt(gdCursor.getColumnIndexOrThrow("strength")));
				
				scoringDetails.add(sd);
				
			} while (gdCursor.moveToNext());
		}
		gdCursor.close();
		
		// Load details with events that occur at the same period and within one second of the scoring detail
		for (ScoringDetail sd : scoringDetails) {
			// Goal markers carry no players, so the scorer, assists and on-ice skaters are taken
			// from player events in the same period within one second either side of the goal. For
			// a goal at clock_time 754000 that is 753000 to 755000 inclusive, since SQL between
			// includes both ends.
			Cursor seCursor = getContentResolver().query(HockeyEvents.getContentUri(mTeam.getId(), mGame.getId()),
					HockeyEvent.PROJECTION_QUERY, 
					"player_id != 0 and period = " + sd.getPeriod() + " and clock_time between " +
						(sd.getClockTime() - TimeUtil.ONE_SECOND) + " and " + (sd.getClockTime() + TimeUtil.ONE_SECOND), 
					null, null);
			
			if (seCursor.moveToFirst()) {
				do {
					int type = seCursor.getInt(seCursor.getColumnIndexOrThrow("type"));
					// p is null when the event's player_id is not in mPlayers, and it goes to
					// sd.update as is.
					Player p = getPlayerById(seCursor.getLong(seCursor.getColumnIndexOrThrow("player_id")));
					sd.update(type, p);
				} while (seCursor.moveToNext());
			}
			seCursor.close();
		}

		return scoringDetails;
	}
    
	/**
	 * Players with no events in this game, within the period filter, are skipped before the
	 * heavier queries run. shouldDisplay() makes the final decision on inclusion.
	 */
	private ArrayList<PlayerStatistics> fetchPlayerStatistics() throws SQLException {

		ArrayList<PlayerStatistics> playerStatistics = new ArrayList<PlayerStatistics>();
		
		// Collect player statistics from database
		for (Player player : mPlayers) {
			// Only create statistic if it has database rows
			String query = "player_id=" + player.getId();
			if (mPeriodFilter > 0)
				query += " and period=" + mPeriodFilter;
			if (HockeyEvents.count(getContentResolver(), mGame.getTeamId(), mGame.getId(), query) == 0)
				continue;
			
			PlayerStatistics ps = new PlayerStatistics(player);
			
			Cursor eventCursor =
				mDatabase.fetchEventStatistics(player.getId(), mGame.getId(), mPeriodFilter);
			
			if (eventCursor.moveToFirst()) {
				do {
					// Columns are read by position 0 to 3, so their order must match the query in
					// fetchEventStatistics.
					ps.update(eventCursor.getInt(0), eventCursor.getInt(1), eventCursor.getLong(2), eventCursor.getLong(3));
				} while(eventCursor.moveToNext());
			}
			eventCursor.close();
				
			// Query for non-event based statistics associated with skaters
			if (player.getPositionAffinity() == Player.POSITION_AFFINITY_GOALIE) {
				ps.resetToiInfo();
			} else {
				ps.setPlusMinus(mDatabase.calculatePlusMinus(player.getId(), mGame.getId(), mPeriodFilter));
				ps.setLongShifts(mDatabase.calculateLongShiftCount(player.getId(), mGame.getId(), mPeriodFilter,
						Player.getLongShiftThreshold()));
			}
			
			if (ps.shouldDisplay())
				playerStatistics.add(ps);
		}
		
		return playerStatistics;
	}

	/**
	 * Goalie statistics always cover the whole game; mPeriodFilter is not applied. The per-period
	 * cursor rows feed gs.update by column position.
	 */
	private ArrayList<GoalieStatistics> fetchGoalieStatistics() throws SQLException {
		
		ArrayList<GoalieStatistics> goalieStatistics = new ArrayList<GoalieStatistics>();
		
		// Create goalie statistics records
		for (Player player : mPlayers) {
			
			// Create goalie statistic object
			GoalieStatistics gs = new GoalieStatistics(player);

			// Only query database for goalies
			if (player.getPositionAffinity() != Player.POSITION_AFFINITY_GOALIE)
				continue;
			
			Cursor cursor = mDatabase.fetchEventStatisticsByPeriod(player.getId(), mGame.getId());
			
			if (cursor.moveToFirst()) {
				do {
					gs.update(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getLong(3));
				} while(cursor.moveToNext());
			}

			cursor.close();
				
			// Save goalie statistics
			goalieStatistics.add(gs);
		}

		return goalieStatistics;
	}

	/**
	 * Each cursor row is (period, count) and is passed to gs.update with the type code it was
	 * queried for: 7 goals for, 8 goals against, 2 shots for, 4 shots against.
	 */
	private GameStatistics fetchGameStatistics() {
		
		// Create game statistics object
		GameStatistics gs = new GameStatistics();
		
		// Query goals for and goals against by period
		Cursor cursor = mDatabase.fetchGoalsByPeriod(HockeyEvent.TYPE_GOAL_FOR, mGame.getId());
		if (cursor.moveToFirst()) {
			do {
				gs.update(cursor.getInt(0), HockeyEvent.TYPE_GOAL_FOR, cursor.getInt(1));
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		cursor = mDatabase.fetchGoalsByPeriod(HockeyEvent.TYPE_GOAL_AGAINST, mGame.getId());
		if (cursor.moveToFirst()) {
			do {
				gs.update(cursor.getInt(0), HockeyEvent.TYPE_GOAL_AGAINST, cursor.getInt(1));
			} while(cursor.moveToNext());
		}
		cursor.close();

		// Query shots for and shots against (saves) by period
		cursor = mDatabase.fetchCountByPeriod(HockeyEvent.TYPE_SHOT, mGame.getId());
		if (cursor.moveToFirst()) {
			do {
				gs.update(cursor.getInt(0), HockeyEvent.TYPE_SHOT, cursor.getInt(1));
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		cursor = mDatabase.fetchCountByPeriod(HockeyEvent.TYPE_SAVE, mGame.getId());
		if (cursor.moveToFirst()) {
			do {
				gs.update(cursor.getInt(0), HockeyEvent.TYPE_SAVE, cursor.getInt(1));
			} while(cursor.moveToNext());
		}
		cursor.close();
			
		return gs;
	}
	
	/**
	 * Only records with completed=1 count. A power play succeeds when at least one goal for was
	 * scored; a penalty kill succeeds when no goal was allowed. Power plays with 1, 0 and 2 goals
	 * for give 3 attempts and 2 successes. Strengths other than 1 and 2 are ignored, and durations
	 * are summed per strength.
	 */
	private SpecialTeamsResult[] fetchSpecialTeamsResults() {
		// Create special teams aggregation (power play, penalty kill)
		SpecialTeamsResult pp = new SpecialTeamsResult(HockeyEvent.STRENGTH_PP);
		SpecialTeamsResult pk = new SpecialTeamsResult(HockeyEvent.STRENGTH_PK);
		
		// Fetch strength records and aggregate power play and penalty kill statistics
		Uri recordsUri = StrengthRecords.getContentUri(mTeam.getId(), mGame.getId());
		Cursor cursor = getContentResolver().query(recordsUri,
				StrengthRecords.PROJECTION_ALL, "completed=1", null, null);

		if (cursor.moveToFirst()) {
			do {
				StrengthRecord strengthRecord = StrengthRecords.fromCursor(cursor);
				
				// Update object based on strength
				if (strengthRecord.getStrength() == HockeyEvent.STRENGTH_PP) {
					pp.mAttempts++;
					if (strengthRecord.getGoalsFor() > 0)
						pp.mSuccess++;
					pp.mDuration += strengthRecord.getDuration();
				} else if (strengthRecord.getStrength() == HockeyEvent.STRENGTH_PK) {
					pk.mAttempts++;
					if (strengthRecord.getGoalsAgainst() == 0)
						pk.mSuccess++;
					pk.mDuration += strengthRecord.getDuration();
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		
		// Return special teams result as array indexed by strength
		SpecialTeamsResult[] results = new SpecialTeamsResult[3];
		results[HockeyEvent.STRENGTH_PP] = pp;
		results[HockeyEvent.STRENGTH_PK] = pk;
		
		return results;
	}
	
	/**
	 * Linear search of the roster; returns null when no player has that id.
	 */
	private Player getPlayerById(long id) {
		for (Player p : mPlayers) {
			if (p.getId() == id)
				return p;
		}
		
		return null;
	}
	
	/**
	 * Header text is assigned by child index, so the string array needs at least as many entries
	 * as the row has children.
	 */
	private void setHeaderRowValues(TableRow row, String[] headerArray) {
    	for (int index = 0; index < row.getChildCount(); index++)
    		((TextView)row.getChildAt(index)).setText(headerArray[index]);
	}
	
	/**
	 * Draws the whole statistics layout into a bitmap, so it must already be laid out; a zero
	 * width or height makes createBitmap throw. The files go to the cache directory and are shared
	 * through content URIs whose names must match those file names. The read-URI grant lets the
	 * receiving app open them.
	 */
	private void emailGameStats() {
		// Determine whether we're exporting CSV files  
		boolean exportCsv = GameStatistics.getExportCsv();
		boolean exportCsvHeader = GameStatistics.getExportCsvHeader();
		
		// Create bitmap of the entire game statistic view
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_statistics);
		Bitmap b = Bitmap.createBitmap(ll.getWidth(), ll.getHeight(), Bitmap.Config.ARGB_8888);
		ll.draw(new Canvas(b));
		
		// Create images and files for statistics
		String pngFileName = getString(R.string.game_statistics_png);
		String csvFileName = getString(R.string.game_statistics_csv);
		File pngFile = new File(getCacheDir() + File.separator + pngFileName);
		File csvFile = new File(getCacheDir() + File.separator + csvFileName);
		
		// Write bitmap and exported data if needed
		try {
			FileOutputStream out = new FileOutputStream(pngFile);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
			// Write out statistics files if raised
			if (exportCsv) {
				// The CSV sections are written in a fixed order, each ending with a blank line.
				// Any write failure is rethrown as RuntimeException.
				FileWriter csvWriter = new FileWriter(csvFile);
				exportGameStatistics(csvWriter, exportCsvHeader);
				exportScoringDetailsStatistics(csvWriter, exportCsvHeader);
				exportGoalieStatistics(csvWriter, exportCsvHeader);
				exportSkaterStatistics(csvWriter, exportCsvHeader);
				exportSpecialTeamsStatistics(csvWriter, exportCsvHeader);
				csvWriter.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		// Attach content using the cache content provider
		if (exportCsv) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			// Two attachments of different types are sent, so the type is multipart/mixed.
			i.setType("multipart/mixed");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, 
					"DorraNix for: " + mGame.getOpponent() + " " + mGame.getDateTime());
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			// Create array list with split content uris for PNG and CSV
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.parse("content://com.dorranix.cache.provider/" + pngFileName));
			uris.add(Uri.parse("content://com.dorranix.cache.provider/" + csvFileName));

			// Add attachments -- uri extra for multiple
			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
			startActivity(i);
		} else {
			Uri bmpUri = Uri.parse("content://com.dorranix.cache.provider/" + pngFileName);
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"DorraNix for: " + mGame.getOpponent() + " " + mGame.getDateTime());
			i.putExtra(android.content.Intent.EXTRA_TEXT, "See Attached");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setType("image/png");
			i.putExtra(Intent.EXTRA_STREAM, bmpUri);
			startActivity(i);
		}
	}
	
	private void exportGameStatistics(Writer out, boolean exportCsvHeader) {
		// Full game category names
		String[] gameCategoryFull = getResources().getStringArray(R.array.game_category_array);
		
		try {
			// Output column names
			if (exportCsvHeader) {
				out.append(getResources().getString(R.string.game_row_csv_header));
				out.append('\n');
			}

			// Output overall game statistics
			out.append(getResources().getString(R.string.game_row_record_type)).append(mCsvDelim);
			out.append(mTeam.getName()).append(mCsvDelim);
		        out.append("" + mTeam.getSeasonStartYear()).append(mCsvDelim);
			// Split game date and time
			String[] dateAndTime = mGame.getDateTime().split(" ");
			out.append(dateAndTime[0]).append(mCsvDelim);
			out.append(dateAndTime[1]).append(mCsvDelim);
			// Construct full game category string
			out.append(gameCategoryFull[mGame.getCategory()]).append(mCsvDelim);
			out.append(mGame.isHome() ?
					getResources().getString(R.string.home) : getResources().getString(R.string.away)).append(mCsvDelim);
			out.append(mGame.getOpponent()).append(mCsvDelim);
			
			exportPeriodIntArray(mGameStatistics.getShotsByPeriod(), out);
			exportPeriodIntArray(mGameStatistics.getGoalsForByPeriod(), out);
			exportPeriodIntArray(mGameStatistics.getOpponentShotsByPeriod(), out);
			exportPeriodIntArray(mGameStatistics.getGoalsAllowedByPeriod(), out);

			out.append(TimeUtil.getFormattedTimeHHMMSS(Player.getLongShiftThreshold(), true)).append(mCsvDelim);
			// Period length is the last field, so it has no trailing delimiter.
			out.append("" + mGame.getPeriodLength());
			out.append('\n').append('\n');
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
			
	}

	/**
	 * Every row gets exactly five on-ice slots, padded with empty fields so the columns line up.
	 * Two skaters produce two values followed by three empty fields. A list longer than five
	 * writes every entry.
	 */
	private void exportScoringDetailsStatistics(Writer out, boolean exportCsvHeader) {
		try {
			// Output column names
			if (exportCsvHeader) {
				out.append(getResources().getString(R.string.scoring_deail_row_csv_header));
				out.append('\n');
			}
			
			for (ScoringDetail sd : mScoringDetails) {
				out.append(getResources().getString(R.string.scoring_detail_row_record_type)).append(mCsvDelim);
				out.append("" + sd.getPeriod()).append(mCsvDelim);
				out.append(TimeUtil.getFormattedTimeHHMMSS(sd.getClockTime(), true)).append(mCsvDelim);
				out.append(sd.getType() == HockeyEvent.TYPE_GOAL_FOR ?
						getResources().getString(R.string.event_gf_abbr) :
	        			getResources().getString(R.string.event_ga_abbr)).append(mCsvDelim);
				out.append(mStrengthAbbrs[sd.getStrength()]).append(mCsvDelim);
				// A -1 player writes only the delimiter, leaving the field empty.
				out.append(sd.getGoal() == -1 ? mCsvDelim : sd.getGoal() + mCsvDelim);
				out.append(sd.getAssist1() == -1 ? mCsvDelim : sd.getAssist1() + mCsvDelim);
				out.append(sd.getAssist2() == -1 ? mCsvDelim : sd.getAssist2() + mCsvDelim);
				// Output 5 on-ice player slots
				ArrayList<Integer> skatersOnIce = sd.getSkatersOnIce();
				int index = 0;
				for (; index < skatersOnIce.size(); index++)
					out.append(skatersOnIce.get(index) + mCsvDelim);
				for (; index < 5; index ++)
					out.append(mCsvDelim);
				out.append('\n');
			}
			out.append('\n');
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void exportGoalieStatistics(Writer out,  boolean exportCsvHeader) {
		try {
			// Output column names
			if (exportCsvHeader) {
				out.append(getResources().getString(R.string.goalie_game_row_csv_header));
				out.append('\n');
			}
			
			for (GoalieStatistics gs : mGoalieStatistics) {
				// Skip empty rows
				int totalSaves = gs.getSavesTotal();
				int ga = gs.getGoalsAllowedTotal();
				long toi = gs.getToiTotal();
				
				// The same empty goalie rows skipped in the table are skipped here.
				if (ga == 0 && totalSaves == 0 && toi == 0)
					continue;
				
				// Output row record type
				out.append(getResources().getString(R.string.goalie_game_row_record_type)).append(mCsvDelim);
				
				// Populate row with goalie game statistics
				out.append("" + gs.getPlayer().getNumber()).append(mCsvDelim);
				
				// Add period stats
		    	exportPeriodIntArray(gs.getSavesByPeriod(), out);
		    	exportPeriodIntArray(gs.getGoalsAllowedByPeriod(), out);
				
				// Add save percentage, left empty when the goalie faced no shot
				if (totalSaves + ga > 0)
					out.append(sDecimalThreeFormat.format(totalSaves*1.0/(totalSaves+ga)));
				out.append(mCsvDelim);
				out.append(TimeUtil.getFormattedTimeHHMMSS(toi, true));
				out.append('\n');
			}
			out.append('\n');
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Exports every row in mPlayerStatistics, but not the cumulative row. Zeros are written as
	 * values rather than blanks.
	 */
	private void exportSkaterStatistics(Writer out, boolean exportCsvHeader) {
		try {
			// Output column names
			if (exportCsvHeader) {
				out.append(getResources().getString(R.string.skater_game_row_csv_header));
				out.append('\n');
			}
			
			for (PlayerStatistics ps : mPlayerStatistics) {
				out.append(getResources().getString(R.string.skater_game_row_record_type)).append(mCsvDelim);
				out.append("" + ps.getPlayer().getNumber()).append(mCsvDelim);
				out.append("" + ps.getGoals()).append(mCsvDelim);
				out.append("" + ps.getAssists()).append(mCsvDelim);
				out.append("" + ps.getShots()).append(mCsvDelim);
				out.append("" + ps.getHits()).append(mCsvDelim);
				out.append("" + ps.getBlocks()).append(mCsvDelim);
				// Prefix positive plus-minus values with a sign
				out.append(((ps.getPlusMinus() > 0) ? "+" : "") + ps.getPlusMinus()).append(mCsvDelim);
				out.append("" + ps.getFaceoffWins()).append(mCsvDelim);
				out.append("" + ps.getFaceoffLosses()).append(mCsvDelim);
	        	// PIM exported as total minutes
		    	out.append("" + TimeUtil.getHHMMSS(ps.getPim())[1]).append(mCsvDelim);
	        	out.append(TimeUtil.getFormattedTimeHHMMSS(ps.getToi(), true)).append(mCsvDelim);
	        	out.append("" + ps.getShifts()).append(mCsvDelim);
	        	out.append("" + ps.getLongShifts()).append(mCsvDelim);
	        	out.append(TimeUtil.getFormattedTimeHHMMSS(ps.getShiftAverage(), true)).append(mCsvDelim);
	        	out.append("" + ps.getShotsFor()).append(mCsvDelim);
	        	out.append("" + ps.getShotsAgainst()).append(mCsvDelim);
	        	out.append(sDecimalOneFormat.format(ps.getShotsForPercentage()*100)).append(mCsvDelim);
	        	out.append("" + ps.getPoints());
				out.append('\n');
			}
			out.append('\n');
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void exportSpecialTeamsStatistics(Writer out, boolean exportCsvHeader) {
		try {
			// Output column names
			if (exportCsvHeader) {
				out.append(getResources().getString(R.string.special_team_row_csv_header));
				out.append('\n');
			}
			
			// Power play (1) and penalty kill (2) results
			for (int index = 1; index < 3; index++) {
				SpecialTeamsResult str = mSpecialTeamsResults[index];
				out.append(getResources().getString(R.string.special_team_row_record_type)).append(mCsvDelim);
				out.append((str.mStrength == HockeyEvent.STRENGTH_PP) ? "PP" : "PK").append(mCsvDelim);
				out.append("" + str.mAttempts).append(mCsvDelim);
				out.append("" + str.mSuccess).append(mCsvDelim);
				// Same percentage as the table but without the "%" sign, and 0 when there were no
				// attempts.
				out.append((str.mAttempts == 0) ? "0" :
						sPercentageFormat.format(((float)str.mSuccess / (float)str.mAttempts)*100)).append(mCsvDelim);
				out.append(TimeUtil.getFormattedTimeHHMMSS(str.mDuration, true));
				out.append('\n');
			}
			out.append('\n');
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Always writes periods 1 to 4, whatever was played, so every CSV row has the same columns.
	 * Index 0 is skipped, so the array needs at least five entries. With a comma delimiter,
	 * {0,3,1,2,0} writes "3,1,2,0,".
	 */
	private void exportPeriodIntArray(int[] array, Writer out) throws IOException {
		for (int index = 1; index < 5; index++) {
			out.append("" + array[index]).append(mCsvDelim);
		}
	}
	
}
