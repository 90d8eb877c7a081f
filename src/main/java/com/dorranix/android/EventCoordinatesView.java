/*
 * Plots a game's located events as marker views over an ice-rink image, with options to filter by
 * period, show player numbers instead of circles, or email the plot. onCreate reads the event
 * directory URI, loads the rows into mLocationData through refreshLocationData, and defers
 * drawLocationData until the image has been laid out. A period-filter result or a change to the
 * player-number preference rebuilds the markers the same way. drawLocationData clears the frame
 * and re-adds the image, the markers and the count labels on every call, so repeated draws never
 * stack. emailLocationData renders the frame to a PNG, optionally writes a CSV through
 * exportLocationData, and passes both to a send intent as content URIs.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.HockeyEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Class that is responsible for the view of hockey shot locations on a Game
 */
public class EventCoordinatesView extends Activity {

	/**
	 * Request code that onActivityResult matches to recognise the result of the period filter
	 * picker.
	 */
	private static final int FILTER_RESULT = 1;

	private FrameLayout mFrame;
	private ImageView mIceImage;
	private TextView mLabelTextViewTop;
	private TextView mLabelTextViewBottom;
	private Uri mEventDirUri;
	/**
	 * 0 means all periods; a positive value is appended to the query as a period number, and
	 * Game.PERIOD_OT also selects the overtime label.
	 */
	private int mPeriodFilter;
	/**
	 * Base where clause: an event at (0, 0) counts as having no location and is left out.
	 */
	private String mSelectionClause;
	private String mLabelSuffix;
	/**
	 * Rows of the last query in sort order; both drawing and CSV export read this list, so it must
	 * be reloaded before a redraw after the filter changes.
	 */
	private ArrayList<LocationInfo> mLocationData;
	private DisplayMetrics mDisplayMetrics;
	private Game mGame;
	private String mCsvDelim;
	private SharedPreferences mPreferences;
	private boolean mShowPlayerNumbers;
	/**
	 * Used by the NumberMarkerView constructor during drawing.
	 */
	private float mPlayerNumberPixelSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_coordinates);
		mFrame = (FrameLayout) findViewById(R.id.frame);
		mIceImage = (ImageView) findViewById(R.id.ice_image);
		mLabelTextViewTop = (TextView) findViewById(R.id.tv_locator_label_top);
		mLabelTextViewBottom = (TextView) findViewById(R.id.tv_locator_label_bottom);
		mCsvDelim = getResources().getString(R.string.csv_delimiter);

		Bundle extras = getIntent().getExtras();
		mEventDirUri = extras.getParcelable("URI");

		// Track changes to the show-player-number preference.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The same listener instance is unregistered in onDestroy, which is why it is held in a
		// field.
		mPreferences.registerOnSharedPreferenceChangeListener(mListenerPreferenceChange);
		mShowPlayerNumbers = mPreferences.getBoolean(getString(R.string.pref_event_coordinates_show_player_number_key), false);										

		ContentResolver cr = getContentResolver();
		mGame = Games.retrieve(cr, HockeyEvents.getGameUri(mEventDirUri));

		mPeriodFilter = 0;
		mLabelSuffix = " - Total";
		mSelectionClause = "(loc_x !=0 or loc_y != 0)";

		// Get data for plotting
		refreshLocationData();

		// Add markers to the imageview
		mIceImage.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout, so the frame and image have real sizes; drawing straight from
				// onCreate would scale every marker by a zero width.
				drawLocationData();
			}
		});

		// Set after the draw is scheduled, but the posted runnable runs only after onCreate
		// returns, so number markers still see this size.
		mPlayerNumberPixelSize = getResources().getDimension(R.dimen.player_number_text_size);
	}

	@Override
	protected void onDestroy() {
		mPreferences.unregisterOnSharedPreferenceChangeListener(mListenerPreferenceChange);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_coordinates_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.action_email_ice_sheet_locations:
			emailLocationData();
			return true;
		case R.id.action_filter:
			intent = new Intent(this, PeriodFilterSelector.class);
			intent.putExtra("PERIOD", mPeriodFilter);
			startActivityForResult(intent, FILTER_RESULT);
			return true;
		case R.id.action_help:
			intent = new Intent(this, Help.class);
			intent.putExtra("HELP_CONTENTS", R.layout.help_event_coordinates);
			startActivity(intent);
			return true;
		case R.id.action_settings:
			// Launch Preference activity
			intent = new Intent(this, Preferences.class);
			startActivity(intent);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// if cancelled just return;
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case FILTER_RESULT:
			// The picker returns the chosen period under the same "PERIOD" key used to pass in the
			// current one.
			mPeriodFilter = data.getExtras().getInt("PERIOD");
			// For example, PERIOD_OT gives " - Overtime", 0 gives " - Total" and 2 gives " -
			// Period 2".
			switch (mPeriodFilter) {
			case Game.PERIOD_OT:
				mLabelSuffix = " - Overtime";
				break;
			case 0:
				mLabelSuffix = " - Total";
				break;
			default:
				mLabelSuffix = " - Period " + mPeriodFilter;
				break;
			}
			// Reload before redrawing; a redraw alone would still show the previous period's rows.
			refreshLocationData();
			drawLocationData();
			break;
		}
	}

	/**
	 * Internal class for passing Location Data
	 */
	class LocationInfo {
		public int mLocX;
		public int mLocY;
		public int mEventType;
		public int mPeriod;
		public long mClockTime;
		public int mPlayerNumber;
	}

	/**
	 * Init the array of Location data for plotting
	 */
	private void refreshLocationData() {
		mLocationData = new ArrayList<LocationInfo>();

		// Get all events with a location for this game from the db
		ContentResolver cr = getContentResolver();
		String selectionClause = mSelectionClause;
		// For a filter of 2 the clause becomes "(loc_x !=0 or loc_y != 0) and period=2"; 0 adds
		// nothing, so every period is returned.
		if (mPeriodFilter > 0) {
			selectionClause += " and period=" + mPeriodFilter;
		}
		// The clock counts down from the period length, so descending clock time within ascending
		// period puts rows in game order, with ties broken by event id.
		String sortOrder = "period, clock_time DESC, event._id ASC";
		Cursor c = cr.query(mEventDirUri, HockeyEvent.PROJECTION_QUERY, selectionClause, null, sortOrder);
		// On a null cursor the list stays empty, so a later draw shows only the rink with no
		// labels.
		if (c == null) {
			return;
		}
		// Collect each located event.
		if (c.moveToFirst()) {
			do {
				LocationInfo info = new LocationInfo();
				info.mLocX = c.getInt(c.getColumnIndex("loc_x"));
				info.mLocY = c.getInt(c.getColumnIndex("loc_y"));
				info.mEventType = c.getInt(c.getColumnIndex("type"));
				info.mPeriod = c.getInt(c.getColumnIndex("period"));
				info.mClockTime = c.getLong(c.getColumnIndex("clock_time"));
				info.mPlayerNumber = c.getInt(c.getColumnIndex("number"));
				mLocationData.add(info);
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * Draw the location on an ice rink
	 */
	public void drawLocationData() {
		final int iceWidth = HockeyEvent.ICE_SHEET_WIDTH;
		final int iceHeight = HockeyEvent.ICE_SHEET_LENGTH;
		final int imageWidth = mIceImage.getWidth();
		final int imageHeight = mIceImage.getHeight();
		// Offsets centre the image in the frame; markers are children of the frame, so their
		// coordinates must be frame-relative.
		final int imageXOffset = (mFrame.getWidth() - imageWidth) / 2;
		final int imageYOffset = (mFrame.getHeight() - imageHeight) / 2;

		int circleColor;
		int shotColor = getResources().getColor(R.color.black);
		int goalieColor = getResources().getColor(R.color.green);
		int fillShotColor = getResources().getColor(R.color.red);
		float markerXPos, markerYPos;
		boolean fill;
		int totalShots;
		int totalGoals;
		int totalSaves;
		int totalGA;

		// Draw markers
		totalShots = totalGoals = totalSaves = totalGA = 0;
		// Initial values only satisfy definite assignment; every case that reaches drawing sets
		// position, colour and fill.
		markerXPos = markerYPos = 0;
		circleColor = shotColor;
		fill = false;
		// Clear old views
		mFrame.removeAllViews();
		mFrame.addView(mIceImage);
		for (LocationInfo location : mLocationData) {
			// Other event types get no marker
			switch (location.mEventType) {
			case HockeyEvent.TYPE_GOAL:
				markerXPos = location.mLocX;
				markerYPos = location.mLocY;
				// With numbers shown there is no fill, so goals are told apart from shots by
				// colour instead.
				circleColor = mShowPlayerNumbers ? fillShotColor : shotColor;
				fill = true;
				totalGoals++;
				break;
			case HockeyEvent.TYPE_SHOT:
				markerXPos = location.mLocX;
				markerYPos = location.mLocY;
				circleColor = shotColor;
				fill = false;
				totalShots++;
				break;
			case HockeyEvent.TYPE_SAVE:
				// Saves and goals against are mirrored to the opposite end of the rink. For
				// example, (10, 30) plots at (75, 170).
				markerXPos = iceWidth - location.mLocX;
				markerYPos = iceHeight - location.mLocY;
				circleColor = goalieColor;
				fill = false;
				totalSaves++;
				break;
			case HockeyEvent.TYPE_GOAL_AGAINST:
				markerXPos = iceWidth - location.mLocX;
				markerYPos = iceHeight - location.mLocY;
				circleColor = goalieColor;
				fill = true;
				totalGA++;
				break;
			default:
				// Skips both the marker and the totals for this row.
				continue;
			}

			// Scales rink units to image pixels; with a rink width of 100, an image 400 wide and
			// an offset of 40, an x of 20 lands at 20/100*400+40 = 120. markerXPos is a float so
			// the division is not truncated.
			float markerX = (markerXPos / iceWidth) * imageWidth + imageXOffset;
			float markerY = (markerYPos / iceHeight) * imageHeight + imageYOffset;
			// Player numbers replace circles only for goals and shots. Saves and goals against
			// always use circles.
			View marker = (mShowPlayerNumbers && 
					(location.mEventType == HockeyEvent.TYPE_GOAL || location.mEventType == HockeyEvent.TYPE_SHOT)) ?
					new NumberMarkerView(this, markerX, markerY, location.mPlayerNumber, circleColor) :
					new CircleMarkerView(this, markerX, markerY, fill, circleColor);
			mFrame.addView(marker);
		}

		// add text labels
		String shot = totalShots == 1 ? " shot" : " shots";
		String save = totalSaves == 1 ? " save" : " saves";
		String goal = totalGoals == 1 ? " goal " : " goals ";
		// Each label is added only when its counts are non-zero; since removeAllViews dropped it,
		// a label with no events simply disappears. Three shots and one goal give "3 shots and 1
		// goal  - Total".
		if (totalShots > 0 || totalGoals > 0) {
			mLabelTextViewTop
					.setText(totalShots + shot + " and " + totalGoals + goal + mLabelSuffix);
			mFrame.addView(mLabelTextViewTop);
		}
		if (totalSaves > 0 || totalGA > 0) {
			mLabelTextViewBottom.setText(totalSaves + save + " and " + totalGA + " GA" + mLabelSuffix);
			mFrame.addView(mLabelTextViewBottom);
		}
		mIceImage.invalidate();
	}

	private void emailLocationData() {
		// Check whether a CSV file should be attached
		boolean isCSVRequired = GameStatistics.getExportCsv();
		boolean isCSVHeaderRequired = GameStatistics.getExportCsvHeader();

		// Render the view to a bitmap for email
		FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		// Captures the frame as currently drawn, including markers and labels.
		Bitmap b = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		frame.draw(canvas);

		String pngFileName = getString(R.string.location_data_png);
		String csvFileName = getString(R.string.location_data_csv);
		// Files go in the cache directory under names that the content URIs below repeat, so the
		// two must stay in step.
		File pngFile = new File(getCacheDir() + File.separator + pngFileName);
		File csvFile = new File(getCacheDir() + File.separator + csvFileName);

		try {
			// Save the png file
			FileOutputStream imageOutStream = new FileOutputStream(pngFile);
			b.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
			imageOutStream.close();

			// Save the Csv file.
			if (isCSVRequired) {
				FileWriter csvFileWriter = new FileWriter(csvFile);
				exportLocationData(csvFileWriter, isCSVHeaderRequired);
				csvFileWriter.close();
			}

		} catch (Exception e) {
			// Any write failure becomes unchecked and ends the call before an email is started.
			throw new RuntimeException(e);
		}

		// Email the data
		String content = "See Attached";
		String subject = "DorraNix shot locations for: " + mGame.getOpponent() + " " + mGame.getDateTime();
		Intent email;

		// With a CSV, both files go in one multi-attachment send; otherwise a single PNG is sent
		// with body text.
		if (isCSVRequired) {
			email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			email.setType("multipart/mixed");

			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			// Lets the receiving app open the content URIs.
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Uri pngUri = Uri.parse("content://com.dorranix.cache.provider/" + pngFileName);
			uris.add(pngUri);
			Uri csvUri = Uri.parse("content://com.dorranix.cache.provider/" + csvFileName);
			uris.add(csvUri);
			email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivity(email);
		} else {
			Uri pngUri = Uri.parse("content://com.dorranix.cache.provider/" + pngFileName);
			email = new Intent(android.content.Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, content);
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			email.setType("image/png");
			email.putExtra(Intent.EXTRA_STREAM, pngUri);
			startActivity(email);
		}
	}

	/**
	 * Internal view to hold a circular marker for location views.
	 */
	private class CircleMarkerView extends View {

		/**
		 * Circle radius in pixels.
		 */
		private static final int MARKER_SIZE = 10;

		private float mX;
		private float mY;
		private final Paint mPaint = new Paint();

		public CircleMarkerView(Context context, float x, float y, boolean fill, int color) {
			super(context);

			mX = x;
			mY = y;
			mPaint.setStrokeWidth(4);
			// Goals and goals against are filled; shots and saves are outlines.
			mPaint.setStyle(fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			mPaint.setColor(color);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawCircle(mX, mY, MARKER_SIZE, mPaint);
		}
	}

	/**
	 * Internal view to hold a numeric marker for location views.
	 */
	private class NumberMarkerView extends View {

		private float mX;
		private float mY;
		private int mNumber;
		private int mColor;
		private final Paint mPaint = new Paint();

		public NumberMarkerView(Context context, float x, float y, int number, int color) {
			super(context);

			mX = x;
			mY = y;
			mColor = color;
			mNumber = number;
			mPaint.setColor(color);
			mPaint.setTextSize(mPlayerNumberPixelSize);
			mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// With the default left alignment, (mX, mY) is the left end of the text baseline
			// rather than its centre.
			canvas.drawText("" + mNumber, mX, mY, mPaint);
		}
	}

	/**
	 * Writes an optional header, then one line per location (record type, type abbreviation,
	 * period, MM:SS clock, player number, x, y) and a closing blank line. The type array is
	 * indexed directly by event type, so it needs an entry for every type value in the data.
	 */
	private void exportLocationData(Writer fileWriter, boolean addHeader) {
		String[] type = getResources().getStringArray(R.array.event_type_abbr_array);

		try {
			if (addHeader) {
				fileWriter.append(getResources().getString(R.string.location_data_csv_header));
				fileWriter.append('\n');
			}
			for (LocationInfo location : mLocationData) {
				// add a shot location record
				fileWriter.append(getResources().getString(R.string.location_row_record_type));
				fileWriter.append(mCsvDelim);
				fileWriter.append(type[location.mEventType]).append(mCsvDelim);
				fileWriter.append("" + location.mPeriod).append(mCsvDelim);
				fileWriter.append(TimeUtil.getFormattedTimeMMSS(location.mClockTime, true));
				fileWriter.append(mCsvDelim);
				fileWriter.append("" + location.mPlayerNumber).append(mCsvDelim);
				fileWriter.append("" + location.mLocX).append(mCsvDelim);
				fileWriter.append("" + location.mLocY);
				fileWriter.append('\n');
			}
			fileWriter.append('\n');

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private SharedPreferences.OnSharedPreferenceChangeListener mListenerPreferenceChange = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Only the player-number key triggers a change; the data is not reloaded, just redrawn
			// with the new marker style.
			if (key.equalsIgnoreCase(getString(R.string.pref_event_coordinates_show_player_number_key))) {
				mShowPlayerNumbers = mPreferences.getBoolean(
						getString(R.string.pref_event_coordinates_show_player_number_key), false);
				// Draw markers
				drawLocationData();
			}
		}
	};
}
