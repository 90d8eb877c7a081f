/*
 * Asks for a penalty length with a radio group and returns it, along with the player id it was
 * given, as soon as any choice is checked. PENALTY_DURATION holds a HockeyEvent duration constant,
 * and PLAYER_ID echoes the caller's value.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

public class PenaltySelector extends Activity {
	private long mPlayerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.penalty_select);
		// The id is only passed back, so the caller can tell which player the penalty belongs to.
		mPlayerId = getIntent().getExtras().getLong("PLAYER_ID");
		RadioGroup rgButtons = (RadioGroup)findViewById(R.id.rg_penalty_duration);
		rgButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// durations in milliseconds
				int duration;
				// The first choice returns immediately, with no confirm step. An unknown id falls
				// back to DEFAULT_PENALTY_DURATION.
				switch(checkedId) {
				case R.id.rb_10_min:
					duration = HockeyEvent.PENALTY_DURATION_10_MIN;
					break;
				case R.id.rb_12_min:
					duration = HockeyEvent.PENALTY_DURATION_12_MIN;
					break;
				case R.id.rb_1_30_min:
					duration = HockeyEvent.PENALTY_DURATION_1_30_MIN;
					break;
				case R.id.rb_5_min:
					duration = HockeyEvent.PENALTY_DURATION_5_MIN;
					break;
				case R.id.rb_4_min:
					duration = HockeyEvent.PENALTY_DURATION_4_MIN;
					break;
				case R.id.rb_2_min:
					duration = HockeyEvent.PENALTY_DURATION_2_MIN;
					break;
				default:
					duration = HockeyEvent.DEFAULT_PENALTY_DURATION;
					break;
				}
				// RESULT_OK is always set here; backing out without choosing leaves the activity's
				// default result.
				Intent i = new Intent();
				i.putExtra("PLAYER_ID", mPlayerId);
				i.putExtra("PENALTY_DURATION", duration);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
