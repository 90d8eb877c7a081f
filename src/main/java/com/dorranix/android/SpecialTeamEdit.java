/*
 * Lets the user add or edit one power-play or penalty-kill strength record for a game. onCreate
 * takes a content URI from the intent extras and asks the content resolver for its MIME type. The
 * strength-record item type means an existing record is loaded from that URI. Any other type means
 * a new record is built from the game's current state. fillData copies the record into the radio
 * groups and text fields. The OK button runs saveState, which parses the fields back into the
 * record, marks it completed and saves it, and the screen closes only when every field parsed;
 * Cancel closes with RESULT_CANCELED.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;
import com.dorranix.android.provider.StrengthRecords;

public class SpecialTeamEdit extends Activity
{
	private Uri mUri;
	/**
	 * True only when the URI names a single stored record; otherwise the URI is treated as the
	 * place to add a new one.
	 */
	private boolean mItemExists;
	private Game mGame;
	private StrengthRecord mStrengthRecord;

	private RadioGroup mPeriodView;
	private EditText mTimeView;
	private RadioGroup mStrengthView;
	private EditText mGoalsForView;
	private EditText mGoalsAgainstView;
	private EditText mDurationView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.special_team_edit);

		mPeriodView = (RadioGroup) findViewById(R.id.rg_period_selection);
		mTimeView = (EditText) findViewById(R.id.et_time);
		mStrengthView = (RadioGroup) findViewById(R.id.rg_strength_selection);
		mGoalsForView = (EditText) findViewById(R.id.et_gf);
		mGoalsAgainstView = (EditText) findViewById(R.id.et_ga);
		mDurationView = (EditText) findViewById(R.id.et_duration);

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
		mItemExists = mimeType.equals("vnd.android.cursor.item/vnd.dorranix.strength_record");

		// Both the team id and the game id are read from the strength-record URI, so the URI
		// passed in must carry them for the game lookup to work.
		Uri gameItemUri = ContentUris.withAppendedId(Games.getContentUri(HockeyEvents.getTeamId(mUri)),
				HockeyEvents.getGameId(mUri));
		mGame = Games.retrieve(getContentResolver(), gameItemUri);

		if (mItemExists)
		{
			mStrengthRecord = StrengthRecords.retrieve(getContentResolver(), mUri);
			setTitle(R.string.action_edit_special_team);
			mDurationView.requestFocus();
		}
		else
		{
			// New records default to PP strength. Period, period length and start time come
			// from the game's current state.
			mStrengthRecord = new StrengthRecord(mGame, HockeyEvent.STRENGTH_PP);
			// This must come after the constructor, because setDuration splits on the start time
			// and period length.
			mStrengthRecord.setDuration(HockeyEvent.PENALTY_DURATION_2_MIN);
			setTitle(R.string.action_add_event);
		}

		fillData();
	}

	/**
	 * Applies fields in the order period, start time, strength, duration, goals. The first value
	 * that fails to parse shows a toast and returns false before anything is saved. Values set on
	 * mStrengthRecord before that point stay set in memory.
	 */
	private boolean saveState()
	{
		// If no period button is checked, the record keeps its previous period.
		switch (mPeriodView.getCheckedRadioButtonId())
		{
			case R.id.rb_period_1:
			{
				mStrengthRecord.setPeriod(Game.PERIOD_1);
				break;
			}
			case R.id.rb_period_2:
			{
				mStrengthRecord.setPeriod(Game.PERIOD_2);
				break;
			}
			case R.id.rb_period_3:
			{
				mStrengthRecord.setPeriod(Game.PERIOD_3);
				break;
			}
			case R.id.rb_period_ot:
			{
				mStrengthRecord.setPeriod(Game.PERIOD_OT);
				break;
			}
			default:
				break;
		}

		// Start time is parsed as MM.SS with '.' as separator, the same separator fillData writes.
		long startTime;
		try {
			startTime = TimeUtil.getMMSSTimeInMillis(mTimeView.getText().toString(), '.');
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(getApplicationContext(), "Invalid time entered", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The start time must be set before setDuration below, because setDuration splits the
		// duration using the start time.
		mStrengthRecord.setStartTime(startTime);
		
		switch (mStrengthView.getCheckedRadioButtonId())
		{
			case R.id.rb_pp:
			{
				mStrengthRecord.setStrength(HockeyEvent.STRENGTH_PP);
				break;
			}
			case R.id.rb_pk:
			{
				mStrengthRecord.setStrength(HockeyEvent.STRENGTH_PK);
				break;
			}
			default:
				break;
		}
		
		long duration;
		try {
			duration = TimeUtil.getMMSSTimeInMillis(mDurationView.getText().toString(), '.');
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(getApplicationContext(), "Invalid duration", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Example: start 60000 ms and duration 120000 ms makes setDuration set end time 0,
		// extension start to the period length and extension end to the period length minus 60000.
		mStrengthRecord.setDuration(duration);
		
		try
		{
			// Both counts are parsed before either is set, so a bad goals-against value leaves
			// goals-for unchanged as well. Negatives are sent to the same catch so they share its
			// toast.
			int gf = Integer.parseInt(mGoalsForView.getText().toString());
			if (gf < 0)
				throw new NumberFormatException();
			
			int ga = Integer.parseInt(mGoalsAgainstView.getText().toString());
			if (ga < 0)
				throw new NumberFormatException();
			
			mStrengthRecord.setGoalsFor(gf);
			mStrengthRecord.setGoalsAgainst(ga);
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(getApplicationContext(), "Invalid goal value", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// The list screen's query shows only records with completed set, so this flag is what
		// makes a saved record appear there.
		mStrengthRecord.setCompleted(true);
		
		// The URI returned by save replaces mUri.
		mUri = StrengthRecords.save(getContentResolver(), mGame.getTeamId(), mGame.getId(), mStrengthRecord);

		return true;
	}

	/**
	 * Any period other than the four handled leaves no button checked. saveState then keeps the
	 * record's stored period.
	 */
	private void fillData()
	{
		switch (mStrengthRecord.getPeriod())
		{
			case Game.PERIOD_1:
			{
				mPeriodView.check(R.id.rb_period_1);
				break;
			}
			case Game.PERIOD_2:
			{
				mPeriodView.check(R.id.rb_period_2);
				break;
			}
			case Game.PERIOD_3:
			{
				mPeriodView.check(R.id.rb_period_3);
				break;
			}
			case Game.PERIOD_OT:
			{
				mPeriodView.check(R.id.rb_period_ot);
				break;
			}
			default:
				break;
		}

		// The '.' separator matches what saveState parses back.
		mTimeView.setText(TimeUtil.getFormattedTimeMMSS(mStrengthRecord.getStartTime(), true,
				'.'));
		
		switch (mStrengthRecord.getStrength())
		{
			case HockeyEvent.STRENGTH_PP:
			{
				mStrengthView.check(R.id.rb_pp);
				break;
			}
			case HockeyEvent.STRENGTH_PK:
			{
				mStrengthView.check(R.id.rb_pk);
				break;
			}
			// Any strength other than PP or PK is shown as PP, so saving will store it as PP.
			default:
			{
				mStrengthView.check(R.id.rb_pp);
			}
		}

		mDurationView.setText(TimeUtil.getFormattedTimeMMSS(mStrengthRecord.getDuration(), false,
				'.'));
		// Goal counts are shown as plain integers, the form Integer.parseInt expects on save.
		mGoalsForView.setText("" + mStrengthRecord.getGoalsFor());
		mGoalsAgainstView.setText("" + mStrengthRecord.getGoalsAgainst());
	}
}
