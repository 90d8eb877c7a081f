/*
 * Lets the user add or edit one team. The content URI from the intent extras is checked by MIME
 * type: the team item type loads the stored team, and any other type starts a new team. A new team
 * gets a name from a string resource and the Team defaults for the other fields. OK validates the
 * year and period length, saves through Teams.save and closes only on success. Cancel closes with
 * RESULT_CANCELED.
 */
package com.dorranix.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorranix.android.provider.Teams;

public class TeamEdit extends Activity
{
	private Uri mUri;
	private boolean mItemExists;
	private Team mTeam;

	private EditText mTeamNameView;
	private EditText mPeriodLengthView;
	private EditText mSeasonStartYearView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_edit);

		mSeasonStartYearView = (EditText) findViewById(R.id.et_season_start_year);
		mTeamNameView = (EditText) findViewById(R.id.et_name);
		mPeriodLengthView = (EditText) findViewById(R.id.et_period_length);

		Button okButton = (Button) findViewById(R.id.b_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (saveState())
				{
					setResult(RESULT_OK);
					finish();
				}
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

		Bundle extras = getIntent().getExtras();
		mUri = (Uri) extras.getParcelable("URI");

		String mimeType = getContentResolver().getType(mUri);

		// Any MIME type other than the team item type is treated as a request to add a team.
		mItemExists = mimeType.equals("vnd.android.cursor.item/vnd.dorranix.team");
		if (mItemExists)
		{
			mTeam = Teams.retrieve(getContentResolver(), mUri);
			setTitle(R.string.action_edit_team);
		}
		else
		{
			mTeam = new Team(getString(R.string.team_name));
			setTitle(R.string.action_add_team);
		}

		fillData();
	}

	private boolean saveState()
	{
		// The name is applied without checks before the numbers are validated, so an empty name is
		// accepted and the name stays set even if a later field fails.
		mTeam.setName(mTeamNameView.getText().toString());
		try
		{
			int year = Integer.parseInt(mSeasonStartYearView.getText().toString());
			// Years before 2010 are rejected through the same catch and toast as non-numeric text.
			if (year < 2010)
				throw new NumberFormatException();
			mTeam.setSeasonStartYear(year);
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(getApplicationContext(), "Invalid season start year", Toast.LENGTH_SHORT).show();
			return false;
		}
		try
		{
			int periodLength = Integer.parseInt(mPeriodLengthView.getText().toString());
			// Period length must lie from 0 to 60 inclusive. Example: 61 is rejected and 0 is
			// accepted.
			if (periodLength < 0 || periodLength > 60)
				throw new NumberFormatException();
			mTeam.setPeriodLength(periodLength);
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(getApplicationContext(), "Invalid period length", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The URI returned by save replaces mUri.
		mUri = Teams.save(getContentResolver(), mTeam);

		return true;
	}

	private void fillData()
	{
		mTeamNameView.setText(mTeam.getName());
		mPeriodLengthView.setText("" + mTeam.getPeriodLength());
		mSeasonStartYearView.setText("" + mTeam.getSeasonStartYear());
	}

	// Puts the picked number into the period length field
	public void onDialogNumberSet(int id, int number, double value, boolean negative, double extra)
	{
		// Only number is used; value, negative and extra are ignored.
		mPeriodLengthView.setText("" + number);
	}
}
