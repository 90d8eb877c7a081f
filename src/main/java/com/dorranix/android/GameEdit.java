/*
 * Provides the form for adding a game or editing a stored one, driven by a URI and two flags
 * passed in the intent extras. onCreate reads the extras and asks the content resolver for the
 * URI's MIME type. The single-game item type loads an existing game, and any other type builds a
 * new Game from a team record; fillData then copies the model into the views. The date/time label
 * holds the chosen date: the picker buttons read it through getViewDateTime, and onDateSet and
 * onTimeSet write it back through setViewDateTime. On OK, saveState validates, copies the form
 * into the model, saves it and hands the resulting URI back to the caller.
 */
package com.dorranix.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.Teams;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GameEdit extends Activity implements 
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

  /**
   * Container for the period, clock and running-time controls, visible only in active mode.
   */
  private LinearLayout mActiveGameDetailsView;
  private EditText mOpponentView;
  private RadioButton mHomeView;
  private RadioButton mAwayView;
  private TextView mDateAndTimeLabel;
  private Spinner mCategoryView;
  private EditText mPeriodLengthView;
  private RadioGroup mPeriodView;
  private EditText mTimeView;
  private CheckBox mRunningTimeView;

  /**
   * Starts as the URI passed in and is replaced by the value Games.save returns, which the OK
   * handler sends back.
   */
  private Uri mUri;
  /**
   * When true, the period, clock and running-time fields are shown, filled and saved; otherwise
   * they stay hidden and saveState leaves period and clock untouched.
   */
  private boolean mActive;
  /**
   * Only presets the checkbox; the value returned on OK is read from the checkbox itself.
   */
  private boolean mRunningTime;
  private Game mGame;
  /**
   * True when the URI's MIME type is the single-game item type.
   */
  private boolean mItemExists;
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game_edit);

    /* set member variables for long-lived references to inflated views */
    mActiveGameDetailsView = (LinearLayout) findViewById(R.id.ll_active_game_details);
    mDateAndTimeLabel = (TextView) findViewById(R.id.tv_dateandtime);
    mOpponentView = (EditText) findViewById(R.id.et_opponent);
    mHomeView = (RadioButton) findViewById(R.id.rb_home);
    mAwayView = (RadioButton) findViewById(R.id.rb_away);
    mCategoryView = (Spinner) findViewById(R.id.sp_category);
    mPeriodLengthView = (EditText) findViewById(R.id.et_period_length);
    mPeriodView = (RadioGroup) findViewById(R.id.rg_period_selection);
    mTimeView = (EditText) findViewById(R.id.et_time);
    mRunningTimeView = (CheckBox) findViewById(R.id.et_running_time);

    /* fill spinner with game category options */
    ArrayAdapter<CharSequence> adapter = ArrayAdapter
        .createFromResource(this, R.array.game_category_array, 
            android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mCategoryView.setAdapter(adapter);

    /* get game URI and what mode was requested */
    Bundle extras = getIntent().getExtras();
    // getExtras returns null when no extras were sent, so the caller must send the bundle; missing
    // booleans read as false.
    mUri = (Uri) extras.getParcelable("URI");
    mActive = extras.getBoolean("ACTIVE");
    mRunningTime = extras.getBoolean("RUNNING_TIME");

    /* reconfigure UI based on mode */
    if (mActive) {
      // Active mode starts with the keyboard hidden and asks for focus on the details block; edit
      // mode shows the keyboard at once.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      mActiveGameDetailsView.setVisibility(View.VISIBLE);
      mActiveGameDetailsView.requestFocus();
    } else {
      mActiveGameDetailsView.setVisibility(View.GONE);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /* if this is an existing game, populate it into our member variables
     * otherwise, create a new object from the teams table record */
    mItemExists = getContentResolver().getType(mUri)
        .equals("vnd.android.cursor.item/vnd.dorranix.game");
    // Any MIME type other than the game item type, such as a directory, is treated as a request
    // for a new game.
    if (mItemExists) {
      // The first row is turned into a Game, and the cursor is closed straight after.
      Cursor cursor = getContentResolver().query(mUri, Game.PROJECTION_ALL, null, null, null);
      cursor.moveToFirst();
      mGame = Games.fromCursor(cursor);
      cursor.close();
      setTitle(R.string.action_edit_game);
    } else {
      // A new game is seeded from the team record at the URI that Games.getTeamUri derives from
      // mUri.
      Team team = Teams.retrieve(getContentResolver(), Games.getTeamUri(mUri));
      mGame = new Game(team);
      setTitle(R.string.action_add_game);
    }

    /* fill the item into the form */
    fillData();
    
    /* set OnClick handler to select date */
    ((Button) findViewById(R.id.b_setdate)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // set up date picker with current game date
        Calendar date = getViewDateTime();
        Bundle args = new Bundle();
        args.putInt("YEAR", date.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, the same as DatePicker's month, so onDateSet can store it
        // back unchanged.
        args.putInt("MONTH", date.get(Calendar.MONTH));
        args.putInt("DAY_OF_MONTH", date.get(Calendar.DAY_OF_MONTH));
        DatePickerFragment dpf = new DatePickerFragment();
        dpf.setArguments(args);
        dpf.show(getFragmentManager(), "Set Date");
      }
    });
    
    /* set OnClick handler to select time */
    ((Button) findViewById(R.id.b_settime)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Calendar time = getViewDateTime();
        Bundle args = new Bundle();
        // HOUR_OF_DAY is 0–23, so 2:30 PM passes HOUR 14 and MINUTE 30.
        args.putInt("HOUR", time.get(Calendar.HOUR_OF_DAY));
        args.putInt("MINUTE", time.get(Calendar.MINUTE));
        TimePickerFragment tpf = new TimePickerFragment();
        tpf.setArguments(args);
        tpf.show(getFragmentManager(), "Set Time");
      }
    });

    
    /* set OnClick handler to save results and finish */
    ((Button) findViewById(R.id.b_ok)).setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            // On a validation failure saveState has already shown a toast, and the form stays open
            // for correction.
            if (saveState()) {
              Intent i = new Intent();
              // Read after saveState, so a new game returns the URI that Games.save produced.
              i.putExtra("URI", mUri);
              if (mActive) {
                i.putExtra("ACTIVE", true);
                // The flag comes from the checkbox, not from the RUNNING_TIME extra received.
                i.putExtra("RUNNING_TIME", mRunningTimeView.isChecked());
              }
              setResult(RESULT_OK, i);
              finish();
            }
          }
        });

    /* set OnClick handler to cancel and finish */
    ((Button) findViewById(R.id.b_cancel)).setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            // Nothing has been written at this point, so cancelling leaves the stored game as it
            // was.
            setResult(RESULT_CANCELED);
            finish();
          }
        });
  }

  /**
   * Returns false without saving when period length or clock time is invalid. The opponent, date,
   * home and category are copied into mGame first, and each later attempt copies them again.
   */
  private boolean saveState() {
    mGame.setOpponent(mOpponentView.getText().toString());
    // The label is parsed back in view format and formatted again in DB format for storage.
    mGame.setDateTime(Game.DB_DATE_TIME_FORMAT.format(getViewDateTime().getTime()));
    // Away is implied: only the home button is read.
    mGame.setHome(mHomeView.isChecked());
    // Stored as the spinner position, an index into game_category_array, which fillData selects
    // again by the same index.
    mGame.setCategory(mCategoryView.getSelectedItemPosition());
    
    try {
      // Empty or non-numeric text throws here, and out-of-range values throw the same exception,
      // so both share one toast. 0 to 60 inclusive is accepted: "20" passes and "61" fails.
      int periodLength = Integer.parseInt(mPeriodLengthView.getText().toString());
      if (periodLength < 0 || periodLength > 60)
        throw new NumberFormatException();
      if (periodLength != mGame.getPeriodLength())
        mGame.setPeriodLength(periodLength);
    } catch (NumberFormatException e) {
      Toast.makeText(getApplicationContext(), "Invalid period length", Toast.LENGTH_SHORT)
        .show();
      return false;
    }
    
    // Period and clock are written only in active mode and only when the stored period is above 0.
    // If no listed button is checked, the period stays as it was.
    if (mActive && mGame.getPeriod() > 0) {
      // period is greater than 0, set value and then get/parse time
      switch (mPeriodView.getCheckedRadioButtonId()) {
      case R.id.rb_period_1:
        mGame.setPeriod(Game.PERIOD_1);
        break;
      case R.id.rb_period_2:
        mGame.setPeriod(Game.PERIOD_2);
        break;
      case R.id.rb_period_3:
        mGame.setPeriod(Game.PERIOD_3);
        break;
      case R.id.rb_period_ot:
        mGame.setPeriod(Game.PERIOD_OT);
        break;
      }
      try {
        // Parsed as minutes and seconds separated by '.', the same separator fillData writes. A
        // NumberFormatException from parsing stops the save.
        mGame.setClockTime(TimeUtil.getMMSSTimeInMillis(
            mTimeView.getText().toString(), '.'));
      } catch (NumberFormatException e) {
        Toast.makeText(getApplicationContext(), 
            "Invalid time entered", Toast.LENGTH_SHORT).show();
        return false;
      } 
    }
    
    // The returned URI is kept so the OK handler can pass it back.
    mUri = Games.save(getContentResolver(), mGame);
    return true;
  }
  
  /**
   * Falls back to the current date and time if the label cannot be parsed, because
   * Calendar.getInstance starts at now and setTime runs only on success.
   */
  private Calendar getViewDateTime() {
    Calendar date = Calendar.getInstance();
    try {
      date.setTime(Game.VIEW_YEAR_DATE_TIME_FORMAT.parse(mDateAndTimeLabel.getText().toString()));
    } catch (ParseException e) { /* this shouldn't happen */ }
    return date;
  }
  
  private void setViewDateTime(Calendar date) {
    mDateAndTimeLabel.setText(Game.VIEW_YEAR_DATE_TIME_FORMAT.format(date.getTime()));
  }

  
  /**
   * Only hour and minute change; the date is kept from the label.
   */
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    Calendar date = getViewDateTime();
    date.set(Calendar.HOUR_OF_DAY, hourOfDay);
    date.set(Calendar.MINUTE, minute);
    setViewDateTime(date);
  }
  
  /**
   * monthOfYear is zero-based like Calendar.MONTH, so it is set directly.
   */
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    Calendar date = getViewDateTime();
    date.set(Calendar.YEAR, year);
    date.set(Calendar.MONTH, monthOfYear);
    date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    setViewDateTime(date);
  }
  
  /**
   * Writes the label in view format, the format getViewDateTime parses later.
   */
  private void fillData() {
    mOpponentView.setText(mGame.getOpponent());
    mPeriodLengthView.setText(mGame.getPeriodLength() + "");
    mHomeView.setChecked(mGame.isHome());
    // Both buttons are set explicitly, so exactly one starts checked.
    mAwayView.setChecked(!mGame.isHome());
    mCategoryView.setSelection(mGame.getCategory());

    try {
      // A stored date that cannot be parsed is rethrown unchecked, so the form never opens with a
      // bad date.
      Date date = Game.DB_DATE_TIME_FORMAT.parse(mGame.getDateTime());
      mDateAndTimeLabel.setText(Game.VIEW_YEAR_DATE_TIME_FORMAT.format(date));
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
    
    // Outside active mode these fields keep their layout defaults, and saveState ignores them.
    if (mActive) {
      switch (mGame.getPeriod()) {
      // Period 0 leaves every button unchecked, and saveState then skips period and clock because
      // getPeriod is 0.
      case 0: /* no radio button selected */ break;
      case Game.PERIOD_1: mPeriodView.check(R.id.rb_period_1); break;
      case Game.PERIOD_2: mPeriodView.check(R.id.rb_period_2); break;
      case Game.PERIOD_3: mPeriodView.check(R.id.rb_period_3); break;
      case Game.PERIOD_OT: mPeriodView.check(R.id.rb_period_ot); break;
      }
      // Uses '.' as the separator, matching the parse in saveState.
      mTimeView.setText(TimeUtil.getFormattedTimeMMSS(mGame.getClockTime(), true, '.'));
      mRunningTimeView.setChecked(mRunningTime);
    }
  }
}
