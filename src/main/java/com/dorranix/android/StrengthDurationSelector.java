/*
 * Lets the user choose a strength duration and returns it in the result intent under
 * "STRENGTH_DURATION". The radio group listener updates mStrengthDuration each time the selection
 * changes. On OK, a non-empty typed MM.SS time takes precedence over the radio choice. A time that
 * does not parse shows a toast and keeps the screen open. Cancel returns RESULT_CANCELED with no
 * data.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

public class StrengthDurationSelector extends Activity
{
	/**
	 * Stays 0 until a radio button is checked, so OK with nothing checked and empty text returns
	 * 0.
	 */
	private long mStrengthDuration;

	private EditText mTimeView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.strength_duration_select);

		mTimeView = (EditText) findViewById(R.id.et_time);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_strength_duration);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_2_min:
					{
						mStrengthDuration = HockeyEvent.PENALTY_DURATION_2_MIN;
						break;
					}
					case R.id.rb_4_min:
					{
						mStrengthDuration = HockeyEvent.PENALTY_DURATION_4_MIN;
						break;
					}
					case R.id.rb_5_min:
					{
						mStrengthDuration = HockeyEvent.PENALTY_DURATION_5_MIN;
						break;
					}
					case R.id.rb_1_30_min:
					{
						mStrengthDuration = HockeyEvent.PENALTY_DURATION_1_30_MIN;
						break;
					}
					case R.id.rb_untimed:
					{
						// This marks an untimed strength rather than a length.
						mStrengthDuration = HockeyEvent.PENALTY_DURATION_UNTIMED;
						break;
					}
					// Also reached when checkedId is -1, which happens when the group's selection
					// is cleared.
					default:
					{
						mStrengthDuration = HockeyEvent.DEFAULT_PENALTY_DURATION;
						break;
					}
				}
			}
		});

		Button okButton = (Button) findViewById(R.id.b_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				String timeText = mTimeView.getText().toString();
				// Empty text keeps the radio value.
				if (!timeText.isEmpty())
				{
					try
					{
						mStrengthDuration = TimeUtil.getMMSSTimeInMillis(timeText, '.');
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(getApplicationContext(), "Invalid time entered", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("STRENGTH_DURATION", mStrengthDuration);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.b_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
