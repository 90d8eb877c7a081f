/*
 * Runs the main scoring screen of a hockey box-score app. It wires the clock, the strength
 * selector, the event toggle buttons and a grid of player buttons, and turns taps, flings, drags
 * and device shakes into shift changes and recorded events. Team, game, clock, players and the
 * current strength record are read through DorraNixApplication on each use. Changes are written
 * through provider helpers such as Games, Players, HockeyEvents and StrengthRecords. Recording is
 * two-step: an event button is first marked pending, and the next player-button click applies it
 * to that player, while goal against and save are recorded at once. Clock callbacks keep shift
 * starts, penalty countdowns and period changes in step, and onActivityResult handles results from
 * secondary screens by request code.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;

import java.util.ArrayList;
import java.util.List;

/** Main class for Hockey Boxscore application. */
public class DorraNix extends Activity {

    /**
     * Clock time that, while the clock is in running time, lets a long press on the clock open the
     * maintenance view. It is compared for exact equality with Clock.getTime, so at any other
     * clock value the long press does nothing.
     */
    private static final int SQL_DUMP_KEY = 971000;

    ///
    ///  R E Q U E S T  C O D E S
    ///
    private static final int SELECT_TEAM = 50;
    /**
     * Request codes for startActivityForResult, dispatched on in onActivityResult; each must stay
     * distinct, SELECT_TEAM above included, or one result would be handled as another. DB_BACKUP
     * is shared by the backup view and the maintenance view, so a successful result from either
     * resets application state.
     */
    private static final int SELECT_GAME = 51;
    private static final int UPDATE_ROSTER = 52;
    private static final int EDIT_PLAYER = 53;
    private static final int ASSIGN_PLAYER = 54;
    private static final int EDIT_ACTIVE_GAME = 55;
    private static final int SET_PENALTY_DURATION = 56;
    private static final int SHOW_STATISTICS = 57;
    private static final int DB_BACKUP = 58;
    private static final int SET_STRENGTH_DURATION = 59;

    /**
     * Tints applied to button backgrounds through setColorFilter. A LightingColorFilter multiplies
     * each channel by its first color and adds its second. FILTER_NONE multiplies by white and
     * adds zero, so it leaves the drawable unchanged and is how every tint is cleared.
     */
    private static final LightingColorFilter FILTER_NONE = new LightingColorFilter(Color.WHITE, 0);
    private static final LightingColorFilter FILTER_RED = new LightingColorFilter(0xFFFF4444, Color.RED);
    private static final LightingColorFilter FILTER_BLUE = new LightingColorFilter(0xFFAAAAFF, Color.BLUE);
    private static final LightingColorFilter FILTER_YELLOW = new LightingColorFilter(0x0FFFFF00, Color.YELLOW);

    /** Global application state.  Bridges application stores to instance variables. */
    private DorraNixApplication mApplication;

    /** Sensor manager used to detect shake events. */
    private SensorManager mSensorManager;

    /** Shake event listener for triggering a named operation when this event occurs. */
    private ShakeEventListener mSensorListener;

    /** Gesture detector for line flings and drags on the player buttons. */
    private GestureDetector mLineGestureDetector;

    /** Indicates if shake to start/stop clock is enabled. */
    private boolean mShakeEnabled;

    /** Indicates if the shift time is shown on the player buttons. */
    private boolean mShowShiftTimes;

    /** List of hockey events a user may choose from. */
    private ArrayList<ToggleButton> mEventButtons = new ArrayList<ToggleButton>();

    /** List of offense line views. */
    private ArrayList<TableRow> mOffensiveLineViews = new ArrayList<TableRow>();

    /** List of defense line views. */
    private ArrayList<TableRow> mDefensiveLineViews = new ArrayList<TableRow>();

    /** Preferences for the application. */
    private SharedPreferences mPreferences;

    ///
    ///  U I   C O N T R O L S
    ///
    private TextView mMatchupView;
    private ClockView mClockView;
    private ClockSetButton mSetClockBackView;
    private ClockSetButton mSetClockForwardView;
    private TextView mPkClockView;
    private TextView mPpClockView;
    private TextView mScratchView;
    private RadioGroup mStrengthView;
    private TableLayout mOffenseView;
    private TableLayout mDefenseView;
    private RadioButton mPkRb;
    private RadioButton mPpRb;

    //
    //  H E L P E R  M E T H O D S
    //

    /** Marks the given event button as pending and clears any other pending event. */
    private void pendEvent(ToggleButton button) {
        // Keeps at most one event button checked: every other checked button is unchecked and
        // untinted first, so after this call getPendingEventButton finds the button just pended.
        for (ToggleButton b : mEventButtons) {
            if (b.isChecked()) {
                if (b != button) {
                    b.setChecked(false);
                    b.getBackground().setColorFilter(FILTER_NONE);
                }
            }
        }
        // Checked plus yellow marks the pending event; the player click handlers look only at the
        // checked state.
        button.setChecked(true);
        button.getBackground().setColorFilter(FILTER_YELLOW);
    }

    /** Clears the pending state of an event button. */
    private void clearEvent(ToggleButton button) {
        button.setChecked(false);
        button.getBackground().setColorFilter(FILTER_NONE);
    }

    /** Select the event button that is currently checked, or null if none are checked. */
    private ToggleButton getPendingEventButton() {
        // Returns the first checked button, in the order initializeEventButtons added them. Null
        // means a player click starts or ends a shift instead of recording an event.
        for (ToggleButton button : mEventButtons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below; every control lookup in this
        // method depends on it.
        setContentView(R.layout.main);

        // Load settings.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Once registered, edits made in the Preferences screen reach mListenerPreferenceChange
        // one key at a time; setPreferences applies the stored values once, further down.
        mPreferences.registerOnSharedPreferenceChangeListener(mListenerPreferenceChange);

        // This allows the application to manage data objects in a single location.
        mApplication = (DorraNixApplication) getApplication();

        // Configure shake listening.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Shakes reach mShakeListener, which acts only when the shake preference is on. The
        // listener is bound to the accelerometer in onResume and released in onPause.
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(mShakeListener);

        // Configure gesture detection to handle multi-player line edits.
        mLineGestureDetector = new GestureDetector(this, new LineGestureDetectorListener());

        // Collect references to all important UI controls.
        mMatchupView = (TextView) findViewById(R.id.tv_matchup);
        mClockView = (ClockView) findViewById(R.id.ctb_clock);
        // The long press opens the maintenance view only when the SQL_DUMP_KEY condition holds;
        // otherwise the press is not consumed.
        mClockView.setOnLongClickListener(mListenerClockViewLongClick);
        mPkClockView = (TextView) findViewById(R.id.tv_pk_clock);
        mPpClockView = (TextView) findViewById(R.id.tv_pp_clock);
        mScratchView = (TextView) findViewById(R.id.tv_scratch);
        mScratchView.setOnDragListener(mListenerDrag);
        // Captured once, before checkForTooManyMen can recolor the view red, so clearing the
        // warning can restore the layout's own colors.
        mScratchViewColors = mScratchView.getTextColors();
        mOffenseView = (TableLayout) findViewById(R.id.tl_offense);
        mDefenseView = (TableLayout) findViewById(R.id.tl_defense);
        mStrengthView = (RadioGroup) findViewById(R.id.rg_strength_selection);
        mStrengthView.setOnCheckedChangeListener(mListenerStrengthOnCheckedChange);
        mPkRb = (RadioButton) findViewById(R.id.rb_pk);
        mPkRb.setOnLongClickListener(mListenerStrengthLongClick);
        mPpRb = (RadioButton) findViewById(R.id.rb_pp);
        mPpRb.setOnLongClickListener(mListenerStrengthLongClick);

        mSetClockBackView = (ClockSetButton) findViewById(R.id.b_clock_decrement);
        // Both adjustment buttons share mListenerClockAdjustment, and setIsDecrement is what tells
        // them apart. setPreferredClockAdjustmentGranularity and setPreferredClockAdjustmentSpeed
        // later give both buttons the same step and delay.
        mSetClockBackView.setIsDecrement(true);
        mSetClockBackView.setOnAdjustmentListener(mListenerClockAdjustment);

        mSetClockForwardView = (ClockSetButton) findViewById(R.id.b_clock_increment);
        mSetClockForwardView.setIsDecrement(false);
        mSetClockForwardView.setOnAdjustmentListener(mListenerClockAdjustment);

        // Load the most recently selected game, if any.
        String uriString = mPreferences.getString(getString(R.string.pref_current_game_uri_key), null);
        // With no stored URI setGameUri is skipped, so the clock view below is built from whatever
        // game the application already returns.
        if (uriString != null) {
            mApplication.setGameUri(Uri.parse(uriString));
        }

        // Configure the clock view.
        mClockView.initialize(getGame(), getClock());
        // Only after this call do ticks, time sets and period expiry reach mListenerClock, which
        // keeps shift starts, penalty countdowns and the game's stored clock time in step.
        getClock().setListener(mListenerClock);

        // Apply the preferences before the player buttons are initialized.
        this.setPreferences();

        // Initializes player buttons based on the current team and game.
        this.initializeGrid();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-reads preferences and rebuilds the grid, so the buttons match current application
        // state after the framework restores view state.
        this.setPreferences();
        this.initializeGrid();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Disable the accelerometer.
        mSensorManager.unregisterListener(mSensorListener);

        // Make sure the game stores the latest clock time.
        Game game = getGame();
        // The game is null-checked here, unlike in most callers of getGame. Saving it stores the
        // clock time that the clock listener copies into the game on every tick and time set.
        if (game != null) {
            Games.save(getContentResolver(), game);
        }
    }

    @Override
    protected void onResume() {
        // resetText redraws the clock view in case the clock ran while the activity was hidden.
        // The accelerometer listener is registered again at UI-rate delivery, pairing with its
        // removal in onPause.
        super.onResume();

        // Reset the clock view in case the clock is running.
        mClockView.resetText();

        // Initialize/restore the accelerometer.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /** Initializes the grid using the table rows in the layout.  This uses a hard-coded approach
     * based on the existing layout. */
    private void initializeGrid() {
        // Each line's buttons take their listeners and checked state from the current players. The
        // goalie button is set up next, which may start the goalie's shift, and the event buttons
        // are wired before the display refresh. This runs again after team, game, roster, demo and
        // backup changes.
        initializeOffensiveLine(R.id.tr_o_line1);
        initializeOffensiveLine(R.id.tr_o_line2);
        initializeOffensiveLine(R.id.tr_o_line3);
        initializeOffensiveLine(R.id.tr_o_line4);
        initializeDefensiveLine(R.id.tr_d_line1);
        initializeDefensiveLine(R.id.tr_d_line2);
        initializeDefensiveLine(R.id.tr_d_line3);
        initializeDefensiveLine(R.id.tr_d_line4);
        initializeGoalieButton();
        initializeEventButtons();
        updateDisplay();
    }

    private void updateDisplay() {
        // Re-initializes the clock view from the application's current game and clock, then
        // refreshes the strength radio buttons, the penalty countdown and the matchup title. It is
        // called after nearly every state change, including each clock tick.
        mClockView.initialize(getGame(), getClock());
        updateStrengthView();
        updateTitle();
    }

    /** Called to initialize the options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Handles selection of the options menu items. */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each handled item starts its screen and returns true. Screens started for a result
        // finish in onActivityResult under the request code used here; help, about, getting
        // started and settings need no result.
        switch(item.getItemId()) {
        case R.id.action_add_game:
            Intent game_edit = new Intent(this, GameEdit.class);
            // GameEdit and GameList both receive the current team's games content URI, so a new or
            // chosen game belongs to that team, and both report back under SELECT_GAME.
            game_edit.putExtra("URI", Games.getContentUri(getTeam().getId()));
            this.startActivityForResult(game_edit, SELECT_GAME);
            return true;
        case R.id.action_backup:
            startActivityForResult(new Intent(this, BackupView.class), DB_BACKUP);
            return true;
        case R.id.action_demo:
            DemoGame demo = new DemoGame(getContentResolver());
            // The demo game's URI becomes the current game, and the grid and display are rebuilt
            // at once with no activity result involved.
            mApplication.setGameUri(Games.getUri(demo.getDemo()));
            initializeGrid();
            updateDisplay();
            Toast.makeText(getApplicationContext(), "Demo game loaded", Toast.LENGTH_SHORT).show();
            return true;
        case R.id.action_edit_game:
            // The clock is stopped and the game saved first so GameEdit loads the latest clock
            // time. The EDIT_ACTIVE_GAME result then compares that time with the edited one to
            // decide whether on-ice shifts restart.
            getClock().stop();
            Games.save(getContentResolver(), getGame());
            Intent edit_game = new Intent(this, GameEdit.class);
            edit_game.putExtra("URI", mApplication.getGameUri());
            edit_game.putExtra("ACTIVE", true);
            edit_game.putExtra("RUNNING_TIME", getClock().isRunningTime());
            this.startActivityForResult(edit_game, EDIT_ACTIVE_GAME);
            return true;
        case R.id.action_game_list:
            Intent game_list = new Intent(this, GameList.class);
            game_list.putExtra("URI", Games.getContentUri(getTeam().getId()));
            this.startActivityForResult(game_list, SELECT_GAME);
            return true;
        case R.id.action_getting_started:
            Intent getting_started = new Intent(this, GettingStarted.class);
            this.startActivity(getting_started);
            return true;
        case R.id.action_help:
            Intent help = new Intent(this, Help.class);
            help.putExtra("HELP_CONTENTS", R.layout.help_main);
            this.startActivity(help);
            return true;
        case R.id.action_help_about:
            Intent about = new Intent(this, About.class);
            this.startActivity(about);
            return true;
        case R.id.action_roster:
            Intent roster = new Intent(this, RosterList.class);
            roster.putExtra("URI", Players.getContentUri(getTeam().getId()));
            this.startActivityForResult(roster, UPDATE_ROSTER);
            return true;
        case R.id.action_settings:
            Intent preference = new Intent(this, Preferences.class);
            this.startActivity(preference);
            return true;
        case R.id.action_statistics:
            Intent statistics = new Intent(this, GameStatisticsView.class);
            // Statistics need the URI of this one game, built by appending the game's id to the
            // team's games content URI. On return the game details are reloaded whatever the
            // result code.
            Uri uri = ContentUris.withAppendedId(Games.getContentUri(getTeam().getId()), getGame().getId());
            statistics.putExtra("URI", uri);
            this.startActivityForResult(statistics, SHOW_STATISTICS);
            return true;
        case R.id.action_team_list:
            Intent team_list = new Intent(this, TeamList.class);
            this.startActivityForResult(team_list, SELECT_TEAM);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /** Handles strength selection checked change event. */
    private RadioGroup.OnCheckedChangeListener mListenerStrengthOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {
            // A RadioGroup reports -1 when its selection is cleared; strength does not change
            // then.
            if (id == -1) return;

            int strength = HockeyEvent.STRENGTH_EVEN;
            switch (mStrengthView.getCheckedRadioButtonId()) {
            case R.id.rb_even:
                strength = HockeyEvent.STRENGTH_EVEN;
                break;
            case R.id.rb_pp:
                strength = HockeyEvent.STRENGTH_PP;
                break;
            case R.id.rb_pk:
                strength = HockeyEvent.STRENGTH_PK;
                break;
            }
            // updateStrengthView checks the button of the current record's strength; that check
            // keeps the record running.
            if (strength == getStrengthRecord().getStrength()) return;

            // The running record is completed at the current clock time, and saved or deleted,
            // before the application creates the record for the new strength.
            finalizeStrengthRecord();
            mApplication.createStrengthRecord(strength);

            // Entering a power play or penalty kill sets the countdown to the default penalty
            // duration. A long press on PK or PP can replace it through SET_STRENGTH_DURATION.
            if (strength != HockeyEvent.STRENGTH_EVEN) {
                getClock().setPenaltyDuration(HockeyEvent.DEFAULT_PENALTY_DURATION);
                Toast.makeText(getApplicationContext(), "Long press to adjust time",
                        Toast.LENGTH_SHORT).show();
            }

            updateStrengthView();
        }
    };

    /** Shows a duration dialog when a user holds either the PK or PP radio buttons. */
    private View.OnLongClickListener mListenerStrengthLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View vClicked) {
            // Either radio button opens the same selector. onActivityResult applies the chosen
            // duration only if the current record is not even strength.
            Intent strengthDuration = new Intent(DorraNix.this, StrengthDurationSelector.class);
            startActivityForResult(strengthDuration, SET_STRENGTH_DURATION);
            return true;
        }
    };

    /** Update timer state based on the currently selected strength. */
    private void updateStrengthView() {
        // Reads the strength from the current record and the countdown from the clock, then checks
        // the matching radio button. That check fires mListenerStrengthOnCheckedChange, which
        // returns at once because the strengths match.
        int strength = getStrengthRecord().getStrength();

        long remainingTime = getClock().getRemainingPenaltyTime();
        boolean countdown = getClock().isTrackingPenaltyTime();
        // With no penalty time tracked, both countdown labels are hidden whatever the strength,
        // and the switch below only checks a radio button.
        if (!countdown) {
            // If we're not counting down, hide the penalty clocks.
            mPpClockView.setVisibility(View.INVISIBLE);
            mPkClockView.setVisibility(View.INVISIBLE);
        }

        switch (strength) {
        case HockeyEvent.STRENGTH_EVEN:
            ((RadioButton) findViewById(R.id.rb_even)).setChecked(true);
            if (countdown) {
                mPpClockView.setVisibility(View.INVISIBLE);
                mPkClockView.setVisibility(View.INVISIBLE);
            }
            break;
        case HockeyEvent.STRENGTH_PP:
            ((RadioButton) findViewById(R.id.rb_pp)).setChecked(true);
            if (countdown) {
                mPpClockView.setVisibility(View.VISIBLE);
                mPkClockView.setVisibility(View.INVISIBLE);
                mPpClockView.setText(TimeUtil.getFormattedTimeMMSS(remainingTime, false));
                // The countdown turns yellow once the remaining time is at or below
                // TimeUtil.TEN_SECONDS: eight seconds left shows yellow, eleven shows white. The
                // PK branch below uses the same rule.
                mPpClockView.setTextColor(remainingTime > TimeUtil.TEN_SECONDS ? Color.WHITE : Color.YELLOW);
            }
            break;
        case HockeyEvent.STRENGTH_PK:
            ((RadioButton) findViewById(R.id.rb_pk)).setChecked(true);
            if (countdown) {
                mPpClockView.setVisibility(View.INVISIBLE);
                mPkClockView.setVisibility(View.VISIBLE);
                mPkClockView.setText(TimeUtil.getFormattedTimeMMSS(remainingTime, false));
                mPkClockView.setTextColor(remainingTime > TimeUtil.TEN_SECONDS ? Color.WHITE : Color.YELLOW);
            }
            break;
        }
    }

    /** Handles results from secondary activities. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branch order matters. A canceled DB_BACKUP falls through to the RESULT_CANCELED check.
        // SELECT_TEAM, SELECT_GAME and SHOW_STATISTICS are handled before that check, so they act
        // on canceled results too. Every branch after it reads extras from data.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DB_BACKUP && resultCode == Activity.RESULT_OK) {
            // Everything has changed; reset application state.
            mApplication.reset();
            initializeGrid();
            updateDisplay();
            return;
        }
        // On OK the chosen team URI becomes current. Otherwise the team is refreshed, and the grid
        // is rebuilt only if the refresh changed the current game URI; the display updates in both
        // cases.
        if (requestCode == SELECT_TEAM) {
            if (resultCode == Activity.RESULT_OK) {
                Uri teamUri = (Uri) data.getExtras().getParcelable("URI");
                mApplication.setTeam(teamUri);
                initializeGrid();
            }
            else {
                Uri uri = mApplication.getGameUri();
                mApplication.refreshTeam();
                if (!mApplication.getGameUri().equals(uri)) {
                    initializeGrid();
                }
            }
            updateDisplay();
            return;
        }
        else if (requestCode == SELECT_GAME) {
            if (resultCode == Activity.RESULT_OK) {
                Uri gameUri = (Uri) data.getExtras().getParcelable("URI");
                mApplication.setGameUri(gameUri);
                initializeGrid();
            }
            else if (DemoGame.isDemoTeam(getTeam())) {
                // Canceling the game screen while the demo team is current reloads the demo game
                // directly.
                DemoGame demo = new DemoGame(getContentResolver());
                mApplication.setGame(demo.getDemo());
                initializeGrid();
            }
            else {
                // The game is refreshed, and the grid is rebuilt only when the refreshed game URI
                // differs from the one held before.
                Uri uri = mApplication.getGameUri();
                mApplication.refreshGame();
                if (!mApplication.getGameUri().equals(uri)) {
                    initializeGrid();
                }
            }
            updateDisplay();
            return;
        }
        else if (requestCode == SHOW_STATISTICS) {
            // Reload game results.
            Games.populateGameDetails(getContentResolver(), getGame());
            updateDisplay();
            return;
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // Only the request codes below remain, and each of them reads extras from data, so a
            // canceled result stops here before any of them runs.
            return;
        }
        else if (requestCode == SET_STRENGTH_DURATION) {
            // The chosen duration applies only while a power play or penalty kill is running; at
            // even strength the result is ignored.
            if (!getStrengthRecord().isEven()) {
                long duration = data.getExtras().getLong("STRENGTH_DURATION");
                getClock().setPenaltyDuration(duration);
                updateStrengthView();
            }
        }
        else if (requestCode == UPDATE_ROSTER) {
            // The in-memory player list is reloaded from the provider and every button is rebuilt
            // from it.
            mApplication.refreshPlayers();
            initializeGrid();
        }
        else if (requestCode == EDIT_PLAYER) {
            // The edited player is read from the returned URI. Only its number is copied onto the
            // in-memory player with the same id, and then that player's button text is redrawn.
            Uri uri = (Uri) data.getExtras().getParcelable("URI");
            Player eventPlayer = Players.retrieve(getContentResolver(), uri);
            Player player = getPlayerById(eventPlayer.getId());
            player.setNumber(eventPlayer.getNumber());
            PlayerButton button = getSkaterButton(player.getPosition());
            setPlayerButtonText(button, player);
        }
        else if (requestCode == ASSIGN_PLAYER) {
            // Players are reloaded first so getPlayerById, and the position read from its result,
            // reflect what the selector stored. A goalie assigned this way starts a shift at once.
            long playerId = data.getExtras().getLong("PLAYER_ID");
            mApplication.refreshPlayers();
            Player player = getPlayerById(playerId);
            PlayerButton button = getSkaterButton(player.getPosition());
            setPlayerButtonText(button, player);

            if (player.isGoalie()) {
                startShift(button, player);
            }
        }
        else if (requestCode == EDIT_ACTIVE_GAME) {
            // The clock time is read before refreshGame replaces the game, so the size of the edit
            // can be measured.
            long oldTime = getClock().getTime();
            mApplication.refreshGame();

            // Update the shift start of existing players if the time setting has changed by more than a minute.
            if (Math.abs(getClock().getTime() - oldTime) > TimeUtil.ONE_MINUTE) {
                // For example, editing the clock from 12:00 to 15:00 moves every on-ice skater's
                // shift start to 15:00, so those shifts restart from zero. A 30-second correction
                // leaves shift starts alone, and goalies are always skipped.
                for (Player player : getPlayers()) {
                    if (player.isOnIce()) {
                        if (player.isGoalie()) {
                            continue;
                        }
                        player.setShiftStart(getClock().getTime());
                    }
                }
            }
            // Running-time mode is taken from the editor's result and applied to the refreshed
            // clock.
            getClock().setRunningTime(data.getExtras().getBoolean("RUNNING_TIME"));
            updateDisplay();
        }
        else if (requestCode == SET_PENALTY_DURATION) {
            // The duration arrives as an int and becomes the penalty event's duration.
            long playerId = data.getExtras().getLong("PLAYER_ID");
            int duration = data.getExtras().getInt("PENALTY_DURATION");

            Player player = getPlayerById(playerId);
            // The penalty is recorded with the chosen duration before the skater's shift is ended.
            recordEvent(HockeyEvent.TYPE_PENALTY, player, duration);
            Toast.makeText(getApplicationContext(),
                    "Penalty recorded for " + player.getNumber(),
                    Toast.LENGTH_SHORT).show();
            // End player shift if skater; a goalie penalty is recorded only.
            if (!player.isGoalie()) {
                // A skater on the ice has the shift ended first, so the shift is recorded before
                // the penalty-box flag turns the button red. A skater already off the ice just
                // goes to the box.
                PlayerButton button = getSkaterButton(player.getPosition());
                if (player.isOnIce()) {
                    endShift(button, player);
                }
                player.setInPenaltyBox(true);
                updatePlayerButton(button, player);
            }
        }
    }

    /** Assigns a player to an empty position or releases a player from the penalty box. */
    private View.OnLongClickListener mListenerPlayerLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View vClicked) {

            // The button's view id maps to a roster position, and the player is found by that
            // position. An empty position opens PlayerSelector for it, and a boxed player is
            // released.
            PlayerButton button = (PlayerButton) vClicked;
            int position = Player.positionForId(button.getId());
            Player player = getPlayerByButton(button);
            if (player == null) {
                Intent assignPlayer = new Intent(DorraNix.this, PlayerSelector.class);
                assignPlayer.putExtra("URI", Players.getContentUri(getTeam().getId()));
                assignPlayer.putExtra("POSITION", position);
                startActivityForResult(assignPlayer, ASSIGN_PLAYER);
            }
            else if (player.isInPenaltyBox()) {
                player.setInPenaltyBox(false);
                updatePlayerButton(button, player);
                // A released player returns to the bench, not the ice, so the button stays
                // unchecked.
                button.setChecked(false);
            }
            else {
                // For any other player the long press is left unconsumed.
                return false;
            }
            return true;
        }
    };

    /** Opens the maintenance view (SQL dump) on a long press of the clock while it runs
     * in running time and shows the maintenance key time. */
    private View.OnLongClickListener mListenerClockViewLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Both conditions must hold. The request code reused here is DB_BACKUP, so an OK
            // result resets application state exactly as a backup result does.
            if (getClock().isRunningTime() && getClock().getTime() == SQL_DUMP_KEY) {
                Intent in = new Intent(DorraNix.this, MaintenanceView.class);
                startActivityForResult(in, DB_BACKUP);
                return true;
            }
            return false;
        }
    };

    /** Goalie button click listener implementation. */
    private View.OnClickListener mListenerGoalieClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the skater handler, this one finds the player with getGoalie rather than by
            // button; with no goalie assigned, a click does nothing.
            PlayerButton button = (PlayerButton) v;
            Player player = getGoalie();
            if (player == null) {
                return;
            }
            else if (getPendingEventButton() != null) {
                // If we have a pending task, apply it to this player.
                button.setChecked(!button.isChecked());
                // The click has already toggled the button, and the line above toggles it back, so
                // recording an event leaves the goalie's on-ice state unchanged. Only assist,
                // goal, shot and penalty apply to a goalie; any other pending event falls to the
                // default case and is simply cleared.
                ToggleButton eventButton = getPendingEventButton();
                switch (eventButton.getId()) {
                case R.id.b_event_assist:
                    recordEvent(HockeyEvent.TYPE_ASSIST, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Assist recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_goal:
                    recordGoal(player);
                    Toast.makeText(getApplicationContext(),
                            "Goal recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_shot:
                    recordShot(player);
                    Toast.makeText(getApplicationContext(),
                            "Shot recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_penalty:
                    // The penalty is recorded only when PenaltySelector returns under
                    // SET_PENALTY_DURATION.
                    Intent penalty = new Intent(DorraNix.this, PenaltySelector.class);
                    penalty.putExtra("PLAYER_ID", player.getId());
                    startActivityForResult(penalty, SET_PENALTY_DURATION);
                    break;
                default:
                    break;
                }

                // The pending event is cleared however the switch ended, including for a penalty,
                // whose recording waits on the selector's result.
                eventButton.setChecked(false);
                eventButton.getBackground().setColorFilter(FILTER_NONE);
            }
            else {
                // With no pending event, the new checked state decides the shift: checked starts
                // it and unchecked ends it.
                if (button.isChecked()) {
                    startShift(button, player);
                }
                else {
                    endShift(button, player);
                }
            }
        }
    };

    /** Player button click listener implementation. */
    private View.OnClickListener mListenerSkaterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerButton button = (PlayerButton) v;
            Player player = getPlayerByButton(button);
            // An empty position cannot go on the ice: the click is undone and the button is
            // redrawn as "--".
            if (player == null) {
                button.setChecked(false);
                updatePlayerButton(button, null);
                return;
            }
            else if (getPendingEventButton() != null) {
                // If we have a pending task, apply it to this player.
                button.setChecked(!button.isChecked());
                // As for the goalie, the line above restores the button's checked state so
                // recording leaves the skater's shift as it was. All eight event types in this
                // switch can apply to a skater.
                ToggleButton eventButton = getPendingEventButton();
                switch (eventButton.getId()) {
                case R.id.b_event_assist:
                    recordEvent(HockeyEvent.TYPE_ASSIST, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Assist recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_goal:
                    recordGoal(player);
                    Toast.makeText(getApplicationContext(),
                            "Goal recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_shot:
                    recordShot(player);
                    Toast.makeText(getApplicationContext(),
                            "Shot recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_hit:
                    recordEvent(HockeyEvent.TYPE_HIT, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Hit recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_block:
                    recordEvent(HockeyEvent.TYPE_BLOCK, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Block recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_penalty:
                    Intent penalty = new Intent(DorraNix.this, PenaltySelector.class);
                    penalty.putExtra("PLAYER_ID", player.getId());
                    startActivityForResult(penalty, SET_PENALTY_DURATION);
                    break;
                case R.id.b_event_faceoff_win:
                    recordEvent(HockeyEvent.TYPE_FACEOFF_WIN, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Faceoff win recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case R.id.b_event_faceoff_loss:
                    recordEvent(HockeyEvent.TYPE_FACEOFF_LOSS, player, 0);
                    Toast.makeText(getApplicationContext(),
                            "Faceoff loss recorded for " + player.getNumber(),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

                eventButton.setChecked(false);
                eventButton.getBackground().setColorFilter(FILTER_NONE);
            }
            else if (player.isInPenaltyBox()) {
                // A boxed skater cannot start a shift by a click; the click is undone, and only a
                // long press releases the player.
                button.setChecked(false);
                Toast.makeText(getApplicationContext(), "Long press to remove from penalty box", Toast.LENGTH_SHORT).show();
            }
            else {
                if (button.isChecked()) {
                    startShift(button, player);
                }
                else {
                    endShift(button, player);
                }
            }

            // Runs after every branch except the empty-position one, so the strength view and
            // title follow any recorded goal or shift change.
            updateDisplay();
        }
    };

    /** Toggle button click listener implementation. */
    private View.OnClickListener mListenerEventClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The click has already toggled the button, so an unchecked button here means the user
            // cancelled that pending event.
            ToggleButton button = (ToggleButton) v;
            if (!button.isChecked()) {
                clearEvent(button);
                return;
            }

            // Clear any existing pending event selection and set the UI to indicate
            // a user must select a player to record the event.
            pendEvent(button);

            // Some events are processed immediately without a player selection; others
            // only adjust the clock and wait for a player choice.
            switch (button.getId()) {
            case R.id.b_event_goal:
            case R.id.b_event_assist:
            case R.id.b_event_penalty:
                // Goal, assist and penalty stop the clock through conditionalStop and then wait
                // for a player click. Shot, hit and block match no case here and only wait.
                getClock().conditionalStop();
                break;
            case R.id.b_event_faceoff_loss:
            case R.id.b_event_faceoff_win:
                // Either faceoff button starts a stopped clock and then waits for the player.
                if (!getClock().isRunning()) {
                    getClock().start();
                }
                break;
            case R.id.b_event_ga:
                // Immediately record the goal against and reset the button.
                getClock().conditionalStop();
                recordGoalAgainst();
                Toast.makeText(getApplicationContext(), "Goal against recorded", Toast.LENGTH_SHORT).show();
                clearEvent(button);
                break;
            case R.id.b_event_save:
                // Immediately record the save and reset the button.
                Player player = getGoalie();
                // A save needs a goalie who is on the ice. The button is cleared either way, so a
                // save is never left pending.
                if (player != null && player.isOnIce()) {
                    recordSave(player);
                    Toast.makeText(getApplicationContext(), "Save recorded", Toast.LENGTH_SHORT).show();
                    updateDisplay();
                }
                else {
                    Toast.makeText(getApplicationContext(), "No goalie in net", Toast.LENGTH_SHORT).show();
                }
                clearEvent(button);
                break;
            }
        }
    };


    private void checkForTooManyMen() {
        // Determine if we should show warning.
        int playersOnIce = 0;
        // Counts every on-ice player, goalie included. Seven players on the ice show "7 " followed
        // by the on-ice string in red in the scratch view; six or fewer restore its normal label
        // and captured colors.
        for (Player player : getPlayers()) {
            if (player.isOnIce()) {
                playersOnIce++;
            }
        }
        if (playersOnIce > 6) {
            mScratchView.setText(playersOnIce + " " + getResources().getString(R.string.on_ice));
            mScratchView.setTextColor(Color.RED);
        }
        else {
            mScratchView.setText(getResources().getString(R.string.scratch));
            mScratchView.setTextColor(mScratchViewColors);
        }
    }

    /**
     * Text colors of the scratch view as inflated, captured in onCreate and reapplied when the
     * too-many-men warning clears.
     */
    ColorStateList mScratchViewColors;

    private void endShift(PlayerButton button, Player player) {
        // A null player, or one already off the ice, only produces a toast. button may be null; it
        // is then left untouched while the shift is still ended and recorded.
        if (player == null) return;
        else if (!player.isOnIce()) {
            Toast.makeText(getApplicationContext(),
                    player.getNumber() + " not on ice",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Player.endShift returns the shift length. startShift later rebuilds a start as this
        // event's clock time plus that length, so the event's clock time marks the shift's end.
        long shiftDuration = player.endShift(getClock().getTime());
        if (button != null) {
            button.setChecked(false);
            updatePlayerButton(button, player);
        }

        // Record the shift if it lasted at least 10 seconds.
        if (shiftDuration >= TimeUtil.TEN_SECONDS) {
            // The shift event is tagged even strength whatever the current strength record says.
            // startShift relies on its clock time and duration to resume a split shift.
            recordEvent(new HockeyEvent(getGame().getId(), player.getId(), getGame().getPeriod(),
                    getClock().getTime(), HockeyEvent.TYPE_SHIFT, HockeyEvent.STRENGTH_EVEN, shiftDuration));
        }

        // Both endShift and startShift refresh the too-many-men warning after the on-ice count
        // changes.
        checkForTooManyMen();
    }

    private void startShift(PlayerButton button, Player player) {
        // A skater already on the ice gets only a toast, but a goalie may start a shift again even
        // while on the ice.
        if (player == null) return;
        else if (!player.isGoalie() && player.isOnIce()) {
            Toast.makeText(getApplicationContext(),
                    player.getNumber() + " already on ice",
                    Toast.LENGTH_SHORT).show();
            return;
        }


        // If the player's last shift in this period ended no more than 5 seconds ago,
        // resume that shift instead of starting a new one.
        long clockTime = getClock().getTime();
        // This looks up the player's most recent shift entry, the kind endShift writes when a
        // shift is recorded.
        HockeyEvent lastShift = HockeyEvents.findLastEventForPlayer(getContentResolver(), getTeam().getId(),
                getGame().getId(), HockeyEvent.TYPE_SHIFT, player.getId());
        // Example with the clock counting down: the last shift ended at 10:00 after 45 seconds,
        // and the clock now reads 9:57 in the same period. 10:00 minus five seconds is 9:55, which
        // is not above 9:57, so the shift resumes with a start of 10:45 and the stored entry is
        // deleted. endShift later records one entry covering both pieces.
        if (lastShift != null && lastShift.getPeriod() == getGame().getPeriod() && 
                (lastShift.getClockTime() - TimeUtil.FIVE_SECONDS) <= clockTime) {
            // Shift starts at the beginning of the last shift.
            player.startShift(lastShift.getClockTime() + lastShift.getDuration());

            // Delete the last shift entry to aggregate the split
            // shift length into a single entry.
            HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), lastShift);
        }
        else {
            // Start shift at the games clock time.
            player.startShift(clockTime);
        }

        // Unlike endShift, this needs a non-null button. updatePlayerButton then tints it blue, or
        // yellow for a long shift.
        button.setChecked(true);
        updatePlayerButton(button, player);

        checkForTooManyMen();
    }

    private void updatePlayerButton(PlayerButton button, Player player) {
        setPlayerButtonText(button, player);
        setPlayerButtonBackgroundColor(button, player);
    }

    private void setPlayerButtonBackgroundColor(PlayerButton button, Player player) {
        // Tint precedence: an empty position is untinted. A goalie is untinted in net and yellow
        // out of it. A skater off the ice is red in the box and untinted otherwise. An on-ice
        // skater is yellow past the long-shift threshold and blue before it.
        if (player == null) {
            button.getBackground().setColorFilter(FILTER_NONE);
        }
        else if (player.isGoalie()) {
            if (player.isOnIce()) {
                button.getBackground().setColorFilter(FILTER_NONE);
            }
            else {
                button.getBackground().setColorFilter(FILTER_YELLOW);
            }
        }
        else if (!player.isOnIce()) {
            if (player.isInPenaltyBox()) {
                button.getBackground().setColorFilter(FILTER_RED);
            }
            else {
                button.getBackground().setColorFilter(FILTER_NONE);
            }
        }
        else if (player.isLongShift(getClock().getTime())){
            button.getBackground().setColorFilter(FILTER_YELLOW);
        }
        else {
            button.getBackground().setColorFilter(FILTER_BLUE);
        }
    }

    private void setPlayerButtonText(PlayerButton button, Player player) {
        // The label starts with the player's visible id, or "--" for an empty position. A goalie
        // out of the net is drawn all red. An on-ice skater may get the elapsed shift time
        // appended at 70% size, and the whole label turns red once the shift is long.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.RED);

        if (player == null) {
            sb.append("--");
        }
        else {
            sb.append(player.getVisibleId());
            if (player.isGoalie()) {
                if (!player.isOnIce()) {
                    sb.setSpan(foregroundSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            else {
                if (player.isOnIce()) {
                    if (mShowShiftTimes) {
                        sb.append("  ");
                        int start = sb.length();
                        // Elapsed time is shift start minus clock time because the clock counts
                        // down: a shift started at 10:00 with the clock at 9:15 shows 45 seconds.
                        // The tick and time-set handler raises any start that falls below the
                        // clock time, so the value shown after those events is not negative.
                        sb.append(TimeUtil.getFormattedTimeMMSS(player.getShiftStart() - getClock().getTime(), false));
                        sb.setSpan(relativeSizeSpan, start, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // The red span covers the whole label, shift time included, because it is set
                    // after the time is appended.
                    if (player.isLongShift(getClock().getTime())) {
                        sb.setSpan(foregroundSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // The same text is used for the on and off states so toggling does not replace the label;
        // re-setting the checked state makes the button apply it.
        button.setText(sb, TextView.BufferType.SPANNABLE);
        button.setTextOn(sb);
        button.setTextOff(sb);
        button.setChecked(button.isChecked());
    }

    private void swapPlayers(PlayerButton source, PlayerButton destination) {
        // Positions come from the two button ids, and each player takes the other's position and
        // is saved. An empty side moves as an empty slot, so dragging onto an empty button moves
        // the player there. Each button's checked state then follows the player it now shows.
        int from_position = Player.positionForId(source.getId());
        int to_position = Player.positionForId(destination.getId());

        Player fromPlayer = getPlayerByButton(source);
        Player toPlayer = getPlayerByButton(destination);

        if (fromPlayer != null) {
            fromPlayer.setPosition(to_position);
            Players.save(getContentResolver(), fromPlayer);
            destination.setChecked(fromPlayer.isOnIce());
            updatePlayerButton(destination, fromPlayer);
        }
        else {
            destination.setChecked(false);
            updatePlayerButton(destination, null);
        }

        if (toPlayer != null) {
            toPlayer.setPosition(from_position);
            Players.save(getContentResolver(), toPlayer);
            source.setChecked(toPlayer.isOnIce());
            updatePlayerButton(source, toPlayer);
        }
        else {
            source.setChecked(false);
            updatePlayerButton(source, null);
        }
    }

    private PlayerButton getSkaterButton(int position) {
        // Maps a position back to its view id. Some callers check the result for null before using
        // it.
        int id = Player.idForPosition(position);
        return (PlayerButton) findViewById(id);
    }

    private void initializeOffensiveLine(int lineId) {
        TableRow row = (TableRow) mOffenseView.findViewById(lineId);
        // Rows are collected for mListenerLineTouch, which walks them to start or end whole lines
        // on a fling.
        mOffensiveLineViews.add(row);

        for (int i = 0; i < row.getChildCount(); i++) {
            View field = row.getChildAt(i);
            if (field instanceof PlayerButton) {
                initializeSkaterButton((PlayerButton) field);
            }
        }
    }

    private void initializeDefensiveLine(int lineId) {
        TableRow row = (TableRow) mDefenseView.findViewById(lineId);
        mDefensiveLineViews.add(row);

        for (int i = 0; i < row.getChildCount(); i++) {
            View field = row.getChildAt(i);
            // The goalie button is skipped here; initializeGoalieButton gives it its own click
            // listener.
            if (field instanceof PlayerButton && field.getId() != R.id.goalie) {
                initializeSkaterButton((PlayerButton)field);
            }
        }
    }

    private void initializeSkaterButton(PlayerButton button) {
        // Every skater button gets the same four listeners: click for shifts and events, long
        // click for assignment and box release, touch for line gestures, and drag for drops. Its
        // checked state then follows whether the player is on the ice.
        Player player = getPlayerByButton(button);
        button.setOnClickListener(mListenerSkaterClick);
        button.setOnLongClickListener(mListenerPlayerLongClick);
        button.setOnTouchListener(mListenerLineTouch);
        button.setOnDragListener(mListenerDrag);
        if (player != null) {
            button.setChecked(player.isOnIce());
        }
        else {
            button.setChecked(false);
        }
        updatePlayerButton(button, player);
    }

    private void initializeGoalieButton() {
        PlayerButton button = (PlayerButton) findViewById(R.id.goalie);
        button.setOnClickListener(mListenerGoalieClick);
        button.setOnLongClickListener(mListenerPlayerLongClick);
        button.setOnTouchListener(mListenerLineTouch);
        button.setOnDragListener(mListenerDrag);

        // The goalie is placed in net whenever one is assigned. The button is checked, and a
        // goalie not already on the ice starts a shift at the current clock time, or resumes a
        // recent shift as startShift allows.
        Player player = getGoalie();
        setPlayerButtonText(button, player);
        if (player != null) {
            button.setChecked(true);
            if (!player.isOnIce()) {
                startShift(button, player);
            }
        }
    }

    private void initializeEventButtons() {
        // This order sets the order getPendingEventButton scans. Every event button shares one
        // click listener and one long-click listener, and both switch on the view id.
        int[] ids = new int[] { R.id.b_event_goal, R.id.b_event_assist, R.id.b_event_ga, R.id.b_event_shot,
                R.id.b_event_hit, R.id.b_event_penalty, R.id.b_event_save, R.id.b_event_block,
                R.id.b_event_faceoff_win, R.id.b_event_faceoff_loss
        };
        for (int id : ids) {
            ToggleButton button = (ToggleButton) findViewById(id);
            button.setOnClickListener(mListenerEventClick);
            button.setOnLongClickListener(mListenerEventLongClick);
            mEventButtons.add(button);
        }
    }

    /** Global view listener implementation. This allows a user to undo an action
     * by long clicking it. */
    private View.OnLongClickListener mListenerEventLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press undoes the most recent event of the button's type in this game.
            // deleteLastEvent removes it, and the case then reverses any team totals that
            // recordGoal, recordGoalAgainst, recordShot or recordSave changed.
            ToggleButton button = (ToggleButton) v;
            HockeyEvent event = null;
            switch (button.getId()) {
            case R.id.b_event_goal:
                event = deleteLastEvent(HockeyEvent.TYPE_GOAL);
                if (event != null) {
                    // Besides the goal row, a raw where clause deletes rows of the listed type
                    // codes at the same clock time, which removes entries written together with
                    // the goal. The score, shot count and strength goals-for are then lowered to
                    // mirror recordGoal, and the game is saved.
                    String clause = "type in(7,12) and clock_time=" + event.getClockTime();
                    HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), clause);

                    Toast.makeText(getApplicationContext(), "Undo goal for ", Toast.LENGTH_SHORT).show();
                    getGame().decrementScore();
                    getGame().decrementShotCount();
                    getStrengthRecord().decrementGoalsFor();
                    Games.save(getContentResolver(), getGame());
                    updateDisplay();
                }
                break;
            case R.id.b_event_ga:
                event = deleteLastEvent(HockeyEvent.TYPE_GOAL_AGAINST);
                if (event != null) {
                    // Same pattern as the goal undo. It lowers the opponent score, the opponent
                    // shots and the strength record's goals against to mirror recordGoalAgainst.
                    String clause = "type in(8,13) and clock_time=" + event.getClockTime();
                    HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), clause);

                    Toast.makeText(getApplicationContext(), "Undo goal against ", Toast.LENGTH_SHORT).show();
                    getGame().decrementOpponentScore();
                    getGame().decrementOpponentShotCount();
                    getStrengthRecord().decrementGoalsAgainst();
                    Games.save(getContentResolver(), getGame());
                    updateDisplay();
                }
                break;
            case R.id.b_event_assist:
                event = deleteLastEvent(HockeyEvent.TYPE_ASSIST);
                if (event != null) {
                    Toast.makeText(getApplicationContext(), "Undo assist", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.b_event_shot:
                event = deleteLastEvent(HockeyEvent.TYPE_SHOT);
                if (event != null) {
                    // Lowers the team shot count but does not save the game here, matching
                    // recordShot, which also leaves saving to a later Games.save.
                    String clause = "type=12 and clock_time=" + event.getClockTime();
                    HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), clause);

                    Toast.makeText(getApplicationContext(), "Undo shot", Toast.LENGTH_SHORT).show();
                    getGame().decrementShotCount();
                    updateDisplay();
                }
                break;
            case R.id.b_event_hit:
                event = deleteLastEvent(HockeyEvent.TYPE_HIT);
                if (event != null) {
                    Toast.makeText(getApplicationContext(), "Undo hit", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.b_event_penalty:
                event = deleteLastEvent(HockeyEvent.TYPE_PENALTY);
                if (event != null) {
                    // Only the penalty event is removed. A player still in the box is released to
                    // the bench with the button unchecked; a player already released gets no
                    // toast.
                    Player player = getPlayerById(event.getPlayerId());
                    if (player != null && player.isInPenaltyBox()) {
                        player.setInPenaltyBox(false);
                        PlayerButton plb = getSkaterButton(player.getPosition());
                        updatePlayerButton(plb, player);
                        plb.setChecked(false);
                        Toast.makeText(getApplicationContext(), "Undo penalty", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.b_event_save:
                event = deleteLastEvent(HockeyEvent.TYPE_SAVE);
                if (event != null) {
                    // Mirrors recordSave by lowering the opponent shot count, and also removes
                    // entries of the listed type code at the same clock time.
                    String clause = "type=13 and clock_time=" + event.getClockTime();
                    HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), clause);

                    Toast.makeText(getApplicationContext(), "Undo save", Toast.LENGTH_SHORT).show();
                    getGame().decrementOpponentShotCount();
                    updateDisplay();
                }
                break;
            case R.id.b_event_block:
                event = deleteLastEvent(HockeyEvent.TYPE_BLOCK);
                if (event != null) {
                    Toast.makeText(getApplicationContext(), "Undo block", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.b_event_faceoff_win:
                event = deleteLastEvent(HockeyEvent.TYPE_FACEOFF_WIN);
                if (event != null) {
                    Toast.makeText(getApplicationContext(), "Undo faceoff win", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.b_event_faceoff_loss:
                event = deleteLastEvent(HockeyEvent.TYPE_FACEOFF_LOSS);
                if (event != null) {
                    Toast.makeText(getApplicationContext(), "Undo faceoff loss", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // The long press is always consumed, even when nothing was undone.
            return true;
        }
    };

    private void recordGoal(Player scorer) {
        // First record the goal for the player and a team event with no player.
        recordEvent(HockeyEvent.TYPE_GOAL, scorer, 0);
        // The team event carries no player. The scorer's own goal is written first, so when goal
        // location capture is on, recordEvent opens the capture screen for the scorer's event.
        recordEvent(HockeyEvent.TYPE_GOAL_FOR, null, 0);

        // Record the goal for every skater on the ice.
        for (Player player : getPlayers()) {
            // Goalies get no goal-for credit. Each skater's shot-for entry is added only at even
            // strength, though the team shot count rises at every strength.
            if (player.isOnIce() && !player.isGoalie()) {
                recordEvent(HockeyEvent.TYPE_GOAL_FOR, player, 0);

                if (getStrengthRecord().isEven()) {
                    recordEvent(HockeyEvent.TYPE_SHOT_FOR, player, 0);
                }
            }
        }

        // Increase the game team count.
        getGame().incrementShotCount();
        // A goal also counts as a shot in the game totals, which the goal undo reverses with
        // decrementShotCount.
        getGame().incrementScore();
        getStrengthRecord().incrementGoalsFor();

        Games.save(getContentResolver(), getGame());
        updateDisplay();
    }

    private void recordGoalAgainst() {
        // The team event is written first. Unlike recordGoal, every on-ice player, the goalie
        // included, gets a goal-against entry, and recordEvent opens location capture only for the
        // team event.
        recordEvent(HockeyEvent.TYPE_GOAL_AGAINST, null, 0);
        for (Player player : getPlayers()) {
            if (player.isOnIce()) {
                recordEvent(HockeyEvent.TYPE_GOAL_AGAINST, player, 0);

                if (getStrengthRecord().isEven()) {
                    recordEvent(HockeyEvent.TYPE_SHOT_AGAINST, player, 0);
                }
            }
        }

        getGame().incrementOpponentShotCount();
        getGame().incrementOpponentScore();
        getStrengthRecord().incrementGoalsAgainst();

        Games.save(getContentResolver(), getGame());
        updateDisplay();
    }

    private void recordShot(Player shooter) {
        // Only the team total changes here, plus each on-ice skater's shot-for entry at even
        // strength. The game is not saved, so the count reaches storage the next time the game is
        // saved, for example in onPause.
        recordEvent(HockeyEvent.TYPE_SHOT, shooter, 0);

        if (getStrengthRecord().isEven()) {
            for (Player player : getPlayers()) {
                if (player.isOnIce() && !player.isGoalie()) {
                    recordEvent(HockeyEvent.TYPE_SHOT_FOR, player, 0);
                }
            }
        }

        getGame().incrementShotCount();
    }

    private void recordSave(Player goalie) {
        // Mirrors recordShot from the other side: the goalie gets the save, and at even strength
        // each on-ice skater gets a shot-against entry. The opponent shot count rises without
        // saving the game.
        recordEvent(HockeyEvent.TYPE_SAVE, goalie, 0);

        if (getStrengthRecord().isEven()) {
            for (Player player : getPlayers()) {
                if (player.isOnIce() && !player.isGoalie()) {
                    recordEvent(HockeyEvent.TYPE_SHOT_AGAINST, player, 0);
                }
            }
        }

        getGame().incrementOpponentShotCount();
    }

    private Uri recordEvent(int type, Player player, long duration) {
        // Every event built here carries the current record's strength, so a strength change
        // before recording changes how events are tagged. player may be null for team events.
        HockeyEvent event = new HockeyEvent(getGame(), player, type, getStrengthRecord().getStrength(), duration);
        return recordEvent(event);
    }

    private Uri recordEvent(HockeyEvent event) {
        // The event is saved first so its URI can be passed to the coordinates screen. Types with
        // location capture turned off just return the URI.
        Uri uri = HockeyEvents.save(getContentResolver(), getTeam().getId(), getGame().getId(), event);
        if (HockeyEvent.isLocationCaptureActive(event.getType())) {
            // A goal against is located only once, on the team event without a player.
            if (event.getType() == HockeyEvent.TYPE_GOAL_AGAINST && event.getPlayerId() != 0) {
                return uri;
            }

            Intent intent = new Intent(DorraNix.this, EventCoordinatesCapture.class);
            intent.putExtra("EVENT_URI", uri);
            startActivity(intent);
        }
        return uri;
    }

    private HockeyEvent deleteLastEvent(int type) {
        // Finds the newest event of this type for the current team and game. It returns the event
        // only if the delete removed at least one row, so callers reverse totals only for an event
        // that was actually removed.
        HockeyEvent lastEvent = HockeyEvents.findLastEvent(getContentResolver(),
                getTeam().getId(), getGame().getId(), type);
        if (lastEvent == null) {
            return null;
        }

        int count = HockeyEvents.delete(getContentResolver(), getTeam().getId(), getGame().getId(), lastEvent);
        if (count <= 0) {
            return null;
        }
        else {
            return lastEvent;
        }
    }

    /**
     * 
     * @param button PlayerButton corresponding to player to retrieve.
     * @return Player corresponding to the current team and player button.
     */
    private Player getPlayerByButton(PlayerButton button) {
        // Buttons and players are linked through positions: the button's view id maps to a
        // position, and the player holding that position is returned, or null if none.
        return getPlayerByPosition(Player.positionForId(button.getId()));
    }

    private Player getPlayerByPosition(int position) {
        // Linear scan where the first match wins. Null for an empty position is what callers treat
        // as an empty button.
        for (Player player : getPlayers()) {
            if (player.getPosition() == position) {
                return player;
            }
        }
        return null;
    }

    private Player getPlayerById(long id) {
        for (Player player : getPlayers()) {
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }

    private Player getGoalie() {
        // The goalie is whoever holds the position mapped from the goalie button's id.
        return getPlayerByPosition(Player.positionForId(R.id.goalie));
    }

    /**
     * Receives every clock event. Ticks and time sets adjust shifts and strength, expiry closes
     * out a period, and any other action only refreshes the display.
     */
    Clock.Listener mListenerClock = new Clock.Listener() {
        @Override
        public void onClockEvent(Clock.Event event) {
            StrengthRecord strengthRecord = getStrengthRecord();
            switch (event.getAction()) {
            // For ticks and time sets, skater shift starts are raised to the clock time when the
            // clock passes them. For example, a start of 600000 with the clock at 620000 becomes
            // 620000, so the shift shows 00:00.
            case Clock.Event.ACTION_TICK:
            case Clock.Event.ACTION_TIME_SET:
                // Keep skater shift starts within the clock time and refresh their buttons.
                for (Player player : getPlayers()) {
                    if (player.isOnIce() && !player.isGoalie()) {
                        if (event.getTime() > player.getShiftStart()) {
                            player.setShiftStart(event.getTime());
                        }
                        PlayerButton button = getSkaterButton(player.getPosition());
                        if (button != null) {
                            updatePlayerButton(button, player);
                        }
                    }
                }

                // Return to even strength once the penalty time has run out.
                if (getClock().isTrackingPenaltyTime() && !strengthRecord.isEven() && getClock().getRemainingPenaltyTime() <= 0)  {
                    // Checked on every tick and time set: once the countdown is at or below zero
                    // while a power play or penalty kill runs, that record is completed and an
                    // even-strength record begins. The radio group then shows even at the display
                    // update below.
                    finalizeStrengthRecord();
                    mApplication.createStrengthRecord(HockeyEvent.STRENGTH_EVEN);
                }

                // The game keeps the latest clock time so onPause and other saves store it.
                getGame().setClockTime(event.getTime());
                updateDisplay();
                break;
            case Clock.Event.ACTION_EXPIRY:
                // End of the period: end all shifts.
                for (Player player : getPlayers()) {
                    // At period end all on-ice players, goalie included, have their shifts ended
                    // and recorded.
                    if (player != null && player.isOnIce()) {
                        PlayerButton button = getSkaterButton(player.getPosition());
                        if (player.isGoalie()) {
                            // Restore the saved goalie shift start if it is missing.
                            if (player.getShiftStart() == 0) {
                                // A goalie shift start of 0 is replaced with the value saved when
                                // the period began, so the goalie's recorded shift runs from that
                                // saved start.
                                long start = mPreferences.getLong(getString(R.string.pref_goalie_shift_start_key), 0L);
                                if (start != 0L) {
                                    player.setShiftStart(start);
                                }
                            }
                        }
                        endShift(button, player);
                    }
                }

                // Before Game.PERIOD_3 the period advances, and the same strength record is
                // carried over with the game's clock time after the advance and then saved. After
                // the third period the record is finalized and the game clock set to 0.
                if (getGame().getPeriod() < Game.PERIOD_3) {
                    // Advance the game period and save the strength record from the old period.
                    getGame().incrementPeriod();

                    strengthRecord.carryOver(getGame().getClockTime());
                    StrengthRecords.save(getContentResolver(), getTeam().getId(), getGame().getId(), strengthRecord);
                }
                else {
                    finalizeStrengthRecord();
                    getGame().setClockTime(0);
                }

                // Update the clock to reflect the current period time.
                getClock().setTime(getGame().getClockTime());

                // Place the goalie back in net and start the next period.
                Player player = getGoalie();
                // The goalie starts the new period in net at the clock's current time. That start
                // is saved in preferences so a later expiry can recover it if the in-memory start
                // is 0.
                if (player != null) {
                    PlayerButton button = getSkaterButton(player.getPosition());
                    long clockTime = getClock().getTime();
                    player.startShift(clockTime);
                    button.setChecked(true);
                    updatePlayerButton(button, player);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DorraNix.this).edit();
                    editor.putLong(getString(R.string.pref_goalie_shift_start_key), clockTime);
                    editor.apply();
                }

                updateDisplay();
                break;
            default:
                updateDisplay();
                break;
            }
        }
    };

    /** Handle clock button clicks. */
    private ClockSetButton.OnAdjustmentListener mListenerClockAdjustment = new ClockSetButton.OnAdjustmentListener() {
        @Override
        public void onAdjustment(ClockSetButton button, int adjustment) {
            // Adds the button's adjustment to the current time; the granularity preference sets
            // that step.
            getClock().setTime(getClock().getTime() + adjustment);
        }
    };

    /** Handles device shake events and starts/stops clock if the option is enabled. */
    private final ShakeEventListener.OnShakeListener mShakeListener = new ShakeEventListener.OnShakeListener() {
        @Override
        public void onShake() {
            // A shake acts as a click on the clock view, but only while the shake preference is
            // on; the clock view's own click handling starts or stops the clock.
            if (mShakeEnabled) {
                mClockView.performClick();
            }
        }
    };

    /** Detects horizontal flings and vertical drags on the player buttons. */
    class LineGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds in pixels and pixels per second. A fling must move more than
         * FLING_MIN_DISTANCE horizontally, at least FLING_THRESHOLD_VELOCITY fast, with no more
         * than FLING_MAX_OFF_PATH of vertical drift.
         */
        private static final int FLING_MIN_DISTANCE = 120;
        private static final int FLING_THRESHOLD_VELOCITY = 200;
        private static final int FLING_MAX_OFF_PATH = 250;

        @Override
        public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            float diffAbs = Math.abs(me1.getY() - me2.getY());
            if (diffAbs > FLING_MAX_OFF_PATH) {
                return false;
            }

            // Prevent any gesture that is too slow.
            if (Math.abs(velocityX) < FLING_THRESHOLD_VELOCITY) return false;

            // Left fling.
            float diff = me1.getX() - me2.getX();
            // Example: a touch moving from x 300 to x 450, with 40 px of vertical drift and 800
            // px/s horizontal speed, passes both checks. The right-fling difference of 150 exceeds
            // 120, so only the right flag is set.
            mFlingLeftDetected = diff > FLING_MIN_DISTANCE;

            // Right fling.
            diff = me2.getX() - me1.getX();
            mFlingRightDetected = diff > FLING_MIN_DISTANCE;

            // The flags are left for mListenerLineTouch, which reads them once the detector
            // returns true.
            return (mFlingLeftDetected || mFlingRightDetected) ? true : super.onFling(me1, me2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll step moving more than 10 px vertically and less than 10 px horizontally
            // marks a drag. The distances are per step since the last scroll callback, so the test
            // applies to each step, not to the whole gesture.
            if (Math.abs(distanceY) > 10 && Math.abs(distanceX) < 10) {
                mDragDetected = true;
                return true;
            }
            mDragDetected = false;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }
    }

    /** This listener implementation looks for and handles client calls to line edit gestures. */
    private final View.OnTouchListener mListenerLineTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Trigger gesture events.
            if (mLineGestureDetector.onTouchEvent(event)) {
                PlayerButton button = (PlayerButton) view;
                Player player = getPlayerByButton(button);
                // Reached only when the detector handled a fling or a drag scroll. Dragging an
                // assigned player starts a drag and drop that carries the source view as local
                // state.
                if (mDragDetected && player != null) {
                    PlayerDragShadowBuilder shadow = new PlayerDragShadowBuilder(view);

                    // Before API 24 the deprecated startDrag is used. From 24, startDragAndDrop is
                    // used and the source button is also remembered, for mListenerDrag to use when
                    // a drop carries no local state.
                    if (Build.VERSION.SDK_INT < 24) {
                        view.startDrag(null, shadow, view, 0);
                    }
                    else {
                        mDragSourcePlayerButton = button;
                        view.startDragAndDrop(null, shadow, view, 0);
                    }

                    return true;
                }
                // A drag from an empty position has nothing to move and leaves the lines alone.
                if (mDragDetected) {
                    return true;
                }

                // The touched button's row and table decide whether the offense or the defense
                // line list is walked.
                TableRow row = (TableRow) view.getParent();
                TableLayout layout = (TableLayout) row.getParent();
                boolean offense = layout.equals(mOffenseView) ? true : false;
                ArrayList<TableRow> lines = offense ? mOffensiveLineViews : mDefensiveLineViews;

                for (TableRow line : lines) {
                    // A right fling starts shifts on the flung row and ends them on every other
                    // row of the same table. A left fling ends every shift in that table. Goalie
                    // buttons are left alone.
                    boolean startShift = mFlingRightDetected && (view.getParent() == line) ? true : false;

                    for (int i = 0; i < line.getChildCount(); i++) {
                        View field = line.getChildAt(i);
                        if (field instanceof PlayerButton && field.getId() != R.id.goalie) {
                            setState((PlayerButton) field, startShift);
                        }
                    }
                }
                return true;
            }
            return false;
        }

        private void setState(PlayerButton button, boolean start) {
            // Starting skips players already on the ice or in the box, and ending skips players
            // already off, so a fling never triggers the toasts that startShift and endShift show
            // for those cases.
            Player player = getPlayerByButton(button);
            if (start) {
                // Skip players already on ice or in the penalty box.
                if (player != null && !player.isOnIce() && !player.isInPenaltyBox()) {
                    startShift(button, player);
                }
            }
            else {
                if (player != null && player.isOnIce()) {
                    endShift(button, player);
                }
            }
        }

        class PlayerDragShadowBuilder extends View.DragShadowBuilder {
            public PlayerDragShadowBuilder(View view) {
                super(view);
            }

            @Override
            public void onDrawShadow(Canvas canvas) {
                // Draws the button's default shadow, then fills the canvas with light gray.
                super.onDrawShadow(canvas);
                canvas.drawColor(Color.LTGRAY);
            }
        }
    };

    /**
     * Gesture results written by LineGestureDetectorListener during
     * mLineGestureDetector.onTouchEvent and read right after it in mListenerLineTouch.
     */
    private volatile boolean mDragDetected;
    private volatile boolean mFlingLeftDetected;
    private volatile boolean mFlingRightDetected;

    /**
     * The <code>PlayerButton</code> that started a drag with
     * <code>startDragAndDrop</code>.  Used as the drag source when a drop
     * event carries no local state.
     */
    private PlayerButton mDragSourcePlayerButton;

    /** This listener implementation handles drop events. */
    private final View.OnDragListener mListenerDrag = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                // The local state is the view passed to startDrag or startDragAndDrop, that is,
                // the source player button.
                PlayerButton source = (PlayerButton) event.getLocalState();

                // Fall back to the remembered drag source.
                if (source == null) {
                    // With neither local state nor a remembered source, the drop is ignored. A
                    // remembered source is used once and then cleared.
                    if (mDragSourcePlayerButton == null) {
                        return true;
                    }
                    else {
                        source = mDragSourcePlayerButton;
                        mDragSourcePlayerButton = null;
                    }
                }

                // Dropping on the scratch view takes the player off the lines: any shift is ended
                // and recorded, the source button shows "--", and position 0 is saved for the
                // player.
                if (view.equals(mScratchView)) {
                    Player player = getPlayerByButton(source);
                    if (player != null) {
                        if (player.isOnIce()) {
                            endShift(source, player);
                        }

                        setPlayerButtonText(source, null);
                        player.setPosition(0);
                        Players.save(getContentResolver(), player);
                    }
                }
                else if (view instanceof PlayerButton) {
                    PlayerButton destination = (PlayerButton) view;
                    // Drops between skater buttons swap positions; a drop onto or from the goalie
                    // button does nothing.
                    if (destination.getId() == R.id.goalie || source.getId() == R.id.goalie) {
                        // Do not allow swapping of goalie.
                    }
                    else {
                        swapPlayers(source, destination);
                    }
                }
            }
            // Returning true for every action, the drag start included, keeps this view receiving
            // the drag's events up to the drop.
            return true;
        }
    };

    /** Sets preferences that can be edited by the client. */
    private void setPreferences() {
        // Each setter reads one stored preference and pushes it either to fields of this activity
        // or to class-wide settings on other classes. mListenerPreferenceChange calls the same
        // setters one at a time as keys change.
        setPreferredLineConfiguration();
        setPreferredLongShiftLength();
        setPreferredDefaultPenaltyDuration();
        setPreferredPlayerDisplayFormat();
        setPreferredClockAdjustmentGranularity();
        setPreferredClockAdjustmentSpeed();
        setPreferredClockShakeControl();
        setPreferredShotAndGoalCapture();
        setPreferredSaveAndGaCapture();
        setPreferredShotStatistics();
        setPreferredCsvExport();
        setPreferredCsvExportHeader();
        setPreferredShowShiftTimes();
    }

    /** Set user preference for the number of lines on offense and defense. */
    private void setPreferredLineConfiguration() {
        // Set the rows to visible based on the current preference.
        String lines = mPreferences.getString(getString(R.string.pref_line_configuration_key), "4:3");

        // The value is read as "offense:defense" by single characters, so "4:3" gives four offense
        // and three defense lines. "3:2" hides the fourth offense row and the third and fourth
        // defense rows. Rows not named here stay as the layout defines them.
        int offense = Integer.parseInt(lines.substring(0, 1));
        int defense = Integer.parseInt(lines.substring(2, 3));

        TableRow lineOffense4 = (TableRow) mOffenseView.findViewById(R.id.tr_o_line4);
        TableRow lineDefense3 = (TableRow) mDefenseView.findViewById(R.id.tr_d_line3);
        TableRow lineDefense4 = (TableRow) mDefenseView.findViewById(R.id.tr_d_line4);

        lineOffense4.setVisibility(offense == 4 ? View.VISIBLE : View.GONE);
        lineDefense3.setVisibility(defense >= 3 ? View.VISIBLE : View.GONE);
        lineDefense4.setVisibility(defense == 4 ? View.VISIBLE : View.GONE);
    }

    /** Set user preference for the number of seconds to wait before warning against long shifts. */
    private void setPreferredLongShiftLength() {
        String stringValue = mPreferences.getString(getString(R.string.pref_long_shift_key), "60");
        // The default "60" sets the long-shift threshold behind the yellow tint and red label on
        // skater buttons.
        int value = Integer.parseInt(stringValue);

        // The option value is in seconds.  Multiply by 1,000 to convert to milliseconds.
        Player.setLongShiftThreshold(value * TimeUtil.ONE_SECOND);
    }

    private void setPreferredDefaultPenaltyDuration() {
        // The duration is set on HockeyEvent as a class-wide setting, not per game.
        String stringValue = mPreferences.getString(getString(R.string.pref_default_penalty_duration_key), "120");
        int value = Integer.parseInt(stringValue);

        // The option value is in seconds.  Multiply by 1,000 to convert to milliseconds.
        HockeyEvent.setDefaultPenaltyDuration(value * TimeUtil.ONE_SECOND);
    }

    /** Set user preference for the number characters to display in a player button. */
    private void setPreferredPlayerDisplayFormat() {
        // Set options format for display players.
        boolean value = mPreferences.getBoolean(getString(R.string.pref_player_display_key), true);
        // The flag is set on the Player class, so every player's visible id changes at once; the
        // change listener redraws the buttons afterwards.
        Player.setDisplayJerseyNumberOnly(value);
    }

    /** Set user preference to capture shake event as start/stop clock. */
    private void setPreferredClockShakeControl() {
        // mShakeListener reads this on each shake, so a change takes effect at the next shake
        // without re-registering the sensor.
        mShakeEnabled = mPreferences.getBoolean(getString(R.string.pref_clock_shake_control_key), false);
    }

    private void setPreferredClockAdjustmentGranularity() {
        String stringValue = mPreferences.getString(getString(R.string.pref_clock_adjust_granularity_key), "10");
        // The preference in seconds becomes a step in milliseconds, so the default "10" gives a
        // 10-second step on both clock buttons.
        int adjustment = Integer.parseInt(stringValue) * TimeUtil.ONE_SECOND;
        mSetClockBackView.setAdjustment(adjustment);
        mSetClockForwardView.setAdjustment(adjustment);
    }

    private void setPreferredClockAdjustmentSpeed() {
        String stringValue = mPreferences.getString(getString(R.string.pref_clock_adjust_speed_key), "500");
        // The delay is passed to both buttons unchanged, with "500" as the default.
        int delay = Integer.parseInt(stringValue);
        mSetClockBackView.setDelay(delay);
        mSetClockForwardView.setDelay(delay);
    }

    private void setPreferredShotAndGoalCapture() {
        boolean shotAndGoal = mPreferences.getBoolean(getString(R.string.pref_event_coordinates_shot_goal_key), true);
        // Shots and goals share one preference, and saves and goals against share another in
        // setPreferredSaveAndGaCapture.
        HockeyEvent.setLocationCapture(HockeyEvent.TYPE_SHOT, shotAndGoal);
        HockeyEvent.setLocationCapture(HockeyEvent.TYPE_GOAL, shotAndGoal);
    }

    private void setPreferredSaveAndGaCapture() {
        boolean saveAndGa = mPreferences.getBoolean(getString(R.string.pref_event_coordinates_save_ga_key), false);
        // Off by default, unlike shot and goal capture, which defaults to on.
        HockeyEvent.setLocationCapture(HockeyEvent.TYPE_SAVE, saveAndGa);
        HockeyEvent.setLocationCapture(HockeyEvent.TYPE_GOAL_AGAINST, saveAndGa);
    }

    private void setPreferredShotStatistics() {
        boolean value = mPreferences.getBoolean(getString(R.string.pref_statistics_shots_key), false);
        PlayerStatistics.setCountGoalsAsShots(value);
    }

    private void setPreferredCsvExport() {
        boolean value = mPreferences.getBoolean(getString(R.string.pref_export_csv_key), true);
        GameStatistics.setExportCsv(value);
    }

    private void setPreferredCsvExportHeader() {
        boolean value = mPreferences.getBoolean(getString(R.string.pref_export_csv_header_rows_key), false);
        GameStatistics.setExportCsvHeader(value);
    }

    private void setPreferredShowShiftTimes() {
        mShowShiftTimes = mPreferences.getBoolean(getString(R.string.pref_show_shift_times_key), false);
    }

    /** Listen for preference changes. */
    private SharedPreferences.OnSharedPreferenceChangeListener mListenerPreferenceChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys are compared ignoring case, and each changed key re-runs only its own setter.
            // Only the display-format and shift-time keys also redraw buttons; the other settings
            // take effect at their next use or redraw.
            if (key.equalsIgnoreCase(getString(R.string.pref_line_configuration_key))) {
                setPreferredLineConfiguration();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_long_shift_key))) {
                setPreferredLongShiftLength();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_default_penalty_duration_key))) {
                setPreferredDefaultPenaltyDuration();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_clock_adjust_granularity_key))) {
                setPreferredClockAdjustmentGranularity();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_clock_adjust_speed_key))) {
                setPreferredClockAdjustmentSpeed();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_clock_shake_control_key))) {
                setPreferredClockShakeControl();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_event_coordinates_shot_goal_key))) {
                setPreferredShotAndGoalCapture();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_event_coordinates_save_ga_key))) {
                setPreferredSaveAndGaCapture();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_statistics_shots_key))) {
                setPreferredShotStatistics();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_export_csv_key))) {
                setPreferredCsvExport();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_export_csv_header_rows_key))) {
                setPreferredCsvExportHeader();
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_player_display_key))) {
                setPreferredPlayerDisplayFormat();

                // Every player with a button shows the new format; scratched players have none.
                for (Player player : getPlayers()) {
                    PlayerButton btn = getSkaterButton(player.getPosition());
                    if (btn != null) {
                        updatePlayerButton(btn, player);
                    }
                }
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_show_shift_times_key))) {
                setPreferredShowShiftTimes();

                for (Player player : getPlayers()) {
                    // Only on-ice players show a shift time, so only their buttons need redrawing.
                    if (player.isOnIce()) {
                        PlayerButton btn = getSkaterButton(player.getPosition());
                        updatePlayerButton(btn, player);
                    }
                }
            }
        }
    };

    /** Updates the title to reflect the current team and game details. */
    private void updateTitle() {
        // Shows, for example, "North vs South" for a home game and "North @ South" for an away
        // game.
        mMatchupView.setText(getTeam().getName() + 
                (getGame().isHome() ? " vs " : " @ ") + 
                getGame().getOpponent());
    }

    /** Saves the current strength record if it completes at the current clock time;
     * otherwise deletes it. */
    private void finalizeStrengthRecord() {
        StrengthRecord record = getStrengthRecord();
        // complete decides, at the current clock time, whether the record is kept. A kept record
        // is saved and announced as PK or PP; any other is deleted.
        if (record.complete(getClock().getTime())) {
            StrengthRecords.save(getContentResolver(), getTeam().getId(), getGame().getId(), record);

            String toastText = "Recorded " + (getStrengthRecord().isPK() ? "PK" : "PP");
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
        else {
            StrengthRecords.delete(getContentResolver(), getTeam().getId(), getGame().getId(), record);
        }
    }

    private Team getTeam() {
        // These accessors always go back to the application instead of caching, so objects
        // replaced by setGameUri, setTeam, reset or the refresh calls are seen at once.
        return mApplication.getTeam();
    }

    private Game getGame() {
        return mApplication.getGame();
    }

    private Clock getClock() {
        return mApplication.getClock();
    }

    private List<Player> getPlayers() {
        return mApplication.getPlayers();
    }

    private StrengthRecord getStrengthRecord() {
        return mApplication.getStrengthRecord();
    }
}
