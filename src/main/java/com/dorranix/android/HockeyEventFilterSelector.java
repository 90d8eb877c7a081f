/*
 * Lets the user build an event filter from an event-type spinner and an optional player number,
 * then returns it to the calling activity as result extras. The confirm handler matches the chosen
 * spinner label against string resources to get one or two event type codes, and parses the player
 * number field separately. When no type matches and no number is given, the activity finishes as
 * cancelled instead of returning an empty filter; cancel does the same.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class HockeyEventFilterSelector extends Activity {

	private EditText mPlayerNumberView;
	private Spinner mEventTypeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_filter);

		mEventTypeView = (Spinner) findViewById(R.id.sp_event_type);
		mPlayerNumberView = (EditText) findViewById(R.id.et_player_number);

		// The entries come from the event_filter_type_array resource, so each label must match one
		// of the strings compared in the confirm handler to map to a type code.
		ArrayAdapter<CharSequence> eventAdapter = ArrayAdapter.createFromResource(
				this, R.array.event_filter_type_array, 
				android.R.layout.simple_spinner_item);
		eventAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mEventTypeView.setAdapter(eventAdapter);

		setTitle("Filter event data");
		
		Button confirmButton = (Button) findViewById(R.id.b_ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
				    // The selected item is cast to String, which holds because the adapter is
				    // built from a string-array resource.
				    String eventTypeLabel = (String) mEventTypeView.getSelectedItem();
				    int eventType1;
				    // Stays the assist type only for the paired goal/assist filter and is the
				    // faceoff loss type for the faceoff filter. Every other choice resets it to -1.
				    int eventType2 = HockeyEvent.TYPE_ASSIST;

				    // Goal/assist selects the event type pair goal and assist, faceoffs the pair
				    // faceoff win and faceoff loss
				    if (eventTypeLabel.equals(getString(R.string.event_filter_goal_assist))) {
				    	eventType1 = HockeyEvent.TYPE_GOAL;
				    }
				    else if (eventTypeLabel.equals(getString(R.string.event_filter_fow_fol))) {
				    	eventType1 = HockeyEvent.TYPE_FACEOFF_WIN;
				    	eventType2 = HockeyEvent.TYPE_FACEOFF_LOSS;
				    }
				    else {
				    	// All other filters select a single event type
				    	if (eventTypeLabel.equals(getString(R.string.event_shot))) {
				    		eventType1 = HockeyEvent.TYPE_SHOT;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_shift))) {
				    		eventType1 = HockeyEvent.TYPE_SHIFT;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_hit))) {
				    		eventType1 = HockeyEvent.TYPE_HIT;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_block))) {
				    		eventType1 = HockeyEvent.TYPE_BLOCK;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_save))) {
				    		eventType1 = HockeyEvent.TYPE_SAVE;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_penalty))) {
				    		eventType1 = HockeyEvent.TYPE_PENALTY;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_gf))) {
				    		eventType1 = HockeyEvent.TYPE_GOAL_FOR;
				    	}
				    	else if (eventTypeLabel.equals(getString(R.string.event_ga))) {
				    		eventType1 = HockeyEvent.TYPE_GOAL_AGAINST;
				    	}
				    	else {
				    		// A label that matches none of the compared strings leaves the first
				    		// type at -1, so only a player number can then make the filter
				    		// non-empty.
				    		eventType1 = -1;
				    	}
				    	eventType2 = -1;
				    }
				    
				    // -1 marks no player: an empty or non-numeric entry leaves it at -1 because
				    // the parse exception is ignored. For example "" gives -1 and "12" gives 12,
				    // while a typed "-1" is also read as no player.
				    int playerNumber = -1;
				    try {
				        playerNumber = Integer.parseInt(mPlayerNumberView.getText().toString());
				    } 
				    catch (NumberFormatException ignore) {}
				    
				    // No filter selected at all
				    if ((eventType1 == -1) && (eventType2 == -1) && (playerNumber == -1)) {
				    	setResult(RESULT_CANCELED);
	                    finish();
	                    return;
				    }

				    // On an OK result all three extras are always present, with -1 wherever that
				    // part was left unset. For example, shots for any player give EVENT_FILTER_1 =
				    // TYPE_SHOT, EVENT_FILTER_2 = -1 and PLAYER_NUMBER = -1.
				    Intent data = new Intent();
	                data.putExtra("EVENT_FILTER_1", eventType1);
	                data.putExtra("EVENT_FILTER_2", eventType2);
				    data.putExtra("PLAYER_NUMBER", playerNumber);
				    setResult(RESULT_OK, data);
				    finish();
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
	}

}
