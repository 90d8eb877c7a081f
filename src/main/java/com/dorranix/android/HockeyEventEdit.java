package com.dorranix.android;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.Players;

/**
 * Edits, duplicates or adds one hockey event. The intent must carry "URI", either an event item or
 * the event directory, from which the team and game ids are read, plus an optional "CLONE" flag.
 * It finishes with RESULT_OK only after a successful save.
 */
public class HockeyEventEdit extends Activity {
	private boolean mItemExists;
	private Uri mUri;
	private Uri mPlayerDirUri;           // content:// style URI for the stored players of this team
    private boolean mClone;                           // True if duplicating rather than editing. Ignored for a new row
    
	private Game mGame;

	private RadioGroup mPeriodView;
	private EditText mTimeView;
	private Spinner mEventTypeView;
	private EditText mPlayerNumberView;
	private RadioGroup mStrengthView;
	private EditText mDurationView;
	private EditText mLocXView;
	private EditText mLocYView;
	
	private HockeyEvent mEvent;
	private Player mPlayer;
	
	private static final int SELECT_PLAYER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_edit);

		mPeriodView = (RadioGroup) findViewById(R.id.rg_period_selection);
		mTimeView = (EditText) findViewById(R.id.et_time);
		mEventTypeView = (Spinner) findViewById(R.id.sp_event_type);
		mStrengthView = (RadioGroup) findViewById(R.id.rg_strength_selection);
		mDurationView = (EditText) findViewById(R.id.et_duration);
		mLocXView = (EditText) findViewById(R.id.et_locx);
		mLocYView = (EditText) findViewById(R.id.et_locy);

		ArrayAdapter<CharSequence> eventAdapter = ArrayAdapter.createFromResource(
				this, R.array.event_type_array, 
				android.R.layout.simple_spinner_item);

		eventAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEventTypeView.setAdapter(eventAdapter);

		Bundle extras = getIntent().getExtras();
		
		// Extract various data from the intent
		mUri = extras.getParcelable("URI");
		mClone = extras.getBoolean("CLONE");
		mPlayerDirUri = Players.getContentUri(HockeyEvents.getTeamId(mUri));
		
		// An event item MIME type means an existing row is loaded. Any other type creates a new
		// event from the game defaults.
		mItemExists = (getContentResolver().getType(mUri)).equals("vnd.android.cursor.item/vnd.dorranix.event");
		
		// Fetch the game object so we can retrieve the period, etc.
		Uri gameUri = ContentUris.withAppendedId(Games.getContentUri(HockeyEvents.getTeamId(mUri)), HockeyEvents.getGameId(mUri));
		mGame = Games.retrieve(getContentResolver(), gameUri);
		
		if (mItemExists) {
			// Fetch the event data and populate as appropriate
			mEvent = HockeyEvents.retrieve(getContentResolver(), mUri);
			if (mClone)
				mEvent = new HockeyEvent(mEvent);		// Work on a copy when duplicating
			// A player id of 0 means no player. mPlayer then stays null and the number field
			// starts empty.
			if (mEvent.getPlayerId() != 0) {
				// Retrieve the player
				Uri playerUri = ContentUris.withAppendedId(mPlayerDirUri, mEvent.getPlayerId());
				mPlayer = Players.retrieve(getContentResolver(), playerUri);
			}
			setTitle(mClone ? R.string.action_duplicate_event : R.string.action_edit_event);
		}
		
		// Create the event, pre-populated with game defaults
		else {
			mEvent = new HockeyEvent(mGame);
			setTitle(R.string.action_add_event);
		}

		mPlayerNumberView = (EditText) findViewById(R.id.et_player_number);
		mPlayerNumberView.setOnClickListener(new View.OnClickListener() {
			// Don't allow this click for a team event (goal for or against) without a player
			public void onClick(View view) {
				// This checks the type held in mEvent. A new spinner choice only reaches mEvent in
				// saveState, so it does not affect this check until a save.
				if ((mEvent.getPlayerId() != 0) || ((mEvent.getType() != HockeyEvent.TYPE_GOAL_FOR) && (mEvent.getType() != HockeyEvent.TYPE_GOAL_AGAINST))) {
				
					// Display the player selector so user can choose a player
					Intent selectPlayerIntent = new Intent(HockeyEventEdit.this, PlayerSelector.class);
					selectPlayerIntent.putExtra("URI", mPlayerDirUri);
					selectPlayerIntent.putExtra("SELECT_ONLY", true);
					startActivityForResult(selectPlayerIntent, SELECT_PLAYER);
				}
			}
		});
		
		Button confirmButton = (Button) findViewById(R.id.b_ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            if (saveState()) {
	                setResult(RESULT_OK);
	                finish();
	            }
	        }
	    });
		 
		Button cancelButton = (Button) findViewById(R.id.b_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            // To cancel, we set the result to indicated we've cancelled, then we shutdown, and return to our caller
	            setResult(RESULT_CANCELED);
	            finish();
	        }
	    });

		// fillData reads both mEvent and mPlayer, so it must run after either branch has set them.
		fillData();
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Nothing to do if the child Activity was cancelled
    	if (resultCode == RESULT_CANCELED) {
    		return;
    	}

    	// Field should always be populated with player number of player selected
    	if (requestCode == SELECT_PLAYER) {
    		// The selector returns the ID of the chosen player
    		Bundle extras = data.getExtras();
    		// An id of 0 clears the player: the number field is emptied and the event's player id
    		// is set to 0.
    		long playerId = extras.getLong("PLAYER_ID");

    		// Now retrieve the player's data to get their number
    		if (playerId != 0) {
    			Uri playerUri = ContentUris.withAppendedId(mPlayerDirUri, playerId);
    			mPlayer = Players.retrieve(getContentResolver(), playerUri);

    			mPlayerNumberView.setText(mPlayer.getNumber() + "");
    		}
    		else
    			mPlayerNumberView.setText("");
    		
    		// Update the player ID of the event
    		mEvent.setPlayerId(playerId);
    	}
    }
	
    // We store the data by modifying the fields of an existing event and just writing the data back instead of duplicating it
    private boolean saveState() {
    	// Returns false, after a toast, at the first invalid field. Fields checked earlier may
    	// already be changed in mEvent, but nothing is written.
    	long time;

		switch (mPeriodView.getCheckedRadioButtonId()) {
			case R.id.rb_period_1:
				mEvent.setPeriod(Game.PERIOD_1);
				break;
			case R.id.rb_period_2:
				mEvent.setPeriod(Game.PERIOD_2);
				break;
			case R.id.rb_period_3:
				mEvent.setPeriod(Game.PERIOD_3);
				break;
			case R.id.rb_period_ot:
				// Overtime is stored as PERIOD_OT, the same value fillData maps back to
				// rb_period_ot.
				mEvent.setPeriod(Game.PERIOD_OT);
				break;
			default:		// Leave the period unchanged
		}
		
		// These parsers throw an exception if they fail - otherwise they return a long time in milliseconds
		try {
			time = TimeUtil.getMMSSTimeInMillis(mTimeView.getText().toString(), '.');
		}
		catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "Invalid time entered", Toast.LENGTH_SHORT).show();
			return false;
		}
		mEvent.setClockTime(time);
		
		// The spinner position is stored as the type code, so event_type_array must list types in
		// code order.
		mEvent.setType(mEventTypeView.getSelectedItemPosition());

		int playerNumber;
		
		try {
			playerNumber = Integer.parseInt(mPlayerNumberView.getText().toString());
		}
		
		// If the user didn't enter a number, they can still specify the player ID (for example, the player selector returns both)
		// otherwise we assume an empty field indicates that player ID is not applicable, i.e. for a team penalty
		catch (NumberFormatException e) {
			// An empty or unparsable field keeps the currently loaded player. A player is removed
			// only when mPlayer is null, which gives -1.
			if (mPlayer != null)
				playerNumber = mPlayer.getNumber();
			else
				playerNumber = -1;
		}

		if (playerNumber == -1) {
			// Means we got here because they specified no player ID
			mEvent.setPlayerId(0);
		}
		
		// Only perform a database query if we have to
		else if (mPlayer == null || playerNumber != mPlayer.getNumber()) {
			// Find the ID of the new player number
			Uri playerDirectoryUri = mPlayer != null ? Players.getContentUri(mPlayer.getTeamId()) : mPlayerDirUri;
			Cursor playerCursor = getContentResolver().query(playerDirectoryUri, new String[] { "_id" }, 
					"number=" + playerNumber, null, null );
			if (playerCursor.getCount() > 0) {
				playerCursor.moveToFirst();
				mEvent.setPlayerId(playerCursor.getLong(0)); //_id field
			}
			else {
				// No player on the team has the typed number, so nothing is saved.
				playerCursor.close();
				Toast.makeText(getApplicationContext(), "Invalid player number", Toast.LENGTH_SHORT).show();
				return false;
			}
			playerCursor.close();
		}
		
		switch (mStrengthView.getCheckedRadioButtonId()) {
			case R.id.rb_even:
				// The strength codes match fillData.
				mEvent.setStrength(HockeyEvent.STRENGTH_EVEN);
				break;
			case R.id.rb_pp:
				mEvent.setStrength(HockeyEvent.STRENGTH_PP);
				break;
			case R.id.rb_pk:
				mEvent.setStrength(HockeyEvent.STRENGTH_PK);
				break;
			default:		// Leave the strength unchanged
		}

		// FInally set the duration 
		try {
			time = TimeUtil.getMMSSTimeInMillis(mDurationView.getText().toString(), '.');
		}
		catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "Invalid duration", Toast.LENGTH_SHORT).show();
			return false;
		}
		mEvent.setDuration(time);

		try {
			int locX = Integer.parseInt(mLocXView.getText().toString());
			// Valid X is 0 to 85 and Y is 0 to 200, inclusive. Out-of-range values throw
			// NumberFormatException so they share the parse-failure message.
			if ((locX < 0) || (locX > HockeyEvent.ICE_SHEET_WIDTH)) {
				throw new NumberFormatException();
			}
			int locY = Integer.parseInt(mLocYView.getText().toString());
			if ((locY < 0) || (locY > HockeyEvent.ICE_SHEET_LENGTH)) {
				throw new NumberFormatException();
			}
			
			// Set new values, then fall to update the event state
			mEvent.setLocX(locX);
			mEvent.setLocY(locY);
		}
		catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "Invalid location value", Toast.LENGTH_SHORT).show();
			return false;
		}

		// mUri is replaced by the URI that save returns.
		mUri = HockeyEvents.save(getContentResolver(),
				mGame.getTeamId(),
				mGame.getId(),
				mEvent);
		
		return true;
	}
    
    
	// Populate the data fields
	private void fillData() {

		switch (mEvent.getPeriod()) {
			case Game.PERIOD_1:
				mPeriodView.check(R.id.rb_period_1);
				break;
			case Game.PERIOD_2:
				mPeriodView.check(R.id.rb_period_2);
				break;
			case Game.PERIOD_3:
				mPeriodView.check(R.id.rb_period_3);
				break;
			case Game.PERIOD_OT:
				mPeriodView.check(R.id.rb_period_ot);
				break;
		}

		mTimeView.setText(TimeUtil.getFormattedTimeMMSS(mEvent.getClockTime(), true, '.'));
		
		mEventTypeView.setSelection(mEvent.getType());
		mPlayerNumberView.setText(mPlayer != null ? (mPlayer.getNumber() + "") : "");
		
		switch (mEvent.getStrength()) {
			case HockeyEvent.STRENGTH_EVEN:
				mStrengthView.check(R.id.rb_even);
				break;
			case HockeyEvent.STRENGTH_PP:
				mStrengthView.check(R.id.rb_pp);
				break;
			case HockeyEvent.STRENGTH_PK:
				mStrengthView.check(R.id.rb_pk);
				break;
			default:		// Unknown strength shows as power play
				mStrengthView.check(R.id.rb_pp);
				break;
		}
		
		mDurationView.setText(TimeUtil.getFormattedTimeMMSS(mEvent.getDuration(), false, '.'));
		mLocXView.setText(mEvent.getLocX() + "");
		mLocYView.setText(mEvent.getLocY() + "");
	}
}
