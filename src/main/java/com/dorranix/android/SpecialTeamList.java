/*
 * Shows the completed special-team records under a strength-record directory URI taken from the
 * intent extras. A CursorLoader queries the provider, and onLoadFinished swaps each new cursor
 * into a SimpleCursorAdapter whose view binder formats three of the row's views. A header row
 * reuses the row layout on a blue background. Tapping a row stores its id and starts a contextual
 * action mode with delete and edit. The options menu's add item opens SpecialTeamEdit with the
 * directory URI.
 */
package com.dorranix.android;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorranix.android.provider.StrengthRecords;

public class SpecialTeamList extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback
{
	private Uri mStrengthRecordDirUri;
	/**
	 * Id of the row last tapped, read by the delete and edit actions.
	 */
	private long mSelectedItemId;

	private ActionMode mActionMode;
	private SimpleCursorAdapter mAdapter;
	/**
	 * Indexed directly by the strength column value, so the resource array's order must match the
	 * strength constants.
	 */
	private String[] mStrengthAbbrs;
	/**
	 * The first delivered cursor is the initial load; a second one means the data changed while
	 * this screen was open.
	 */
	private int mCursorSwapCount = 0;

	/**
	 * Returns true for the three views it fills itself. Returning false lets the adapter bind the
	 * goal counts as plain text.
	 */
	private class SpecialTeamListViewBinder implements SimpleCursorAdapter.ViewBinder
	{
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex)
		{
			if (view.getId() == R.id.tv_period_time)
			{
				// Columns are looked up by name instead of using columnIndex, because this text
				// combines period and start time. Example: period 2 gives "P2 " followed by the
				// formatted start time.
				int periodIndex = cursor.getColumnIndex("period");
				int period = cursor.getInt(periodIndex);
				int startTimeIndex = cursor.getColumnIndex("start_time");
				long time = cursor.getLong(startTimeIndex);
				((TextView) view).setText("P" + period + " " + TimeUtil.getFormattedTimeMMSS(time, true));
				return true;
			}
			else if (view.getId() == R.id.tv_strength)
			{
				int strengthIndex = cursor.getInt(cursor.getColumnIndex("strength"));
				((TextView) view).setText(mStrengthAbbrs[strengthIndex]);
				return true;
			}
			else if (view.getId() == R.id.tv_duration)
			{
				// Duration is built from the whole row through fromCursor, because getDuration
				// combines four time columns.
				StrengthRecord record = StrengthRecords.fromCursor(cursor);
				((TextView) view).setText(TimeUtil.getFormattedTimeMMSS(record.getDuration(), false));
				return true;
			}
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mStrengthAbbrs = getResources().getStringArray(R.array.strength_abbr_array);
		Bundle extras = getIntent().getExtras();
		mStrengthRecordDirUri = (Uri) extras.getParcelable("URI");

		setContentView(R.layout.special_team_list);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id)
			{
				// Routes taps to onListItemClick; id is the row's cursor id, so the header row's
				// position offset does not affect it.
				SpecialTeamList.this.onListItemClick(view, position, id);
			}
		});

		buildHeader();
		fillData();
	}

	private Uri getStrengthItemUri(long id)
	{
		return ContentUris.withAppendedId(mStrengthRecordDirUri, id);
	}

	protected void onListItemClick(View view, int position, final long id)
	{
		view.setSelected(true);
		mSelectedItemId = id;
		// The action mode returned is kept in mActionMode until onDestroyActionMode clears it.
		mActionMode = startActionMode(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.special_team_list_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_add_special_team:
			{
				Intent intent = new Intent(this, SpecialTeamEdit.class);
				intent.putExtra("URI", mStrengthRecordDirUri);
				startActivity(intent);

				return true;
			}
			default:
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void buildHeader()
	{
		// Inflating with attachToRoot false lets addHeaderView attach the row itself.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.special_team_row,
				getListView(), false);
		layout.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		getListView().addHeaderView(layout);
	}

	private void fillData()
	{
		// SimpleCursorAdapter pairs from and to by position, so only the first five columns are
		// mapped: period, strength, goals_for, goals_against and start_time, which is paired with
		// tv_duration. The binder ignores which column it is given for those views.
		String[] from = new String[] { "period", "strength",
			"goals_for", "goals_against",
			"start_time", "end_time",
			"ext_start_time", "ext_end_time" };
		int[] to = new int[] { R.id.tv_period_time, R.id.tv_strength, R.id.tv_goals_for, R.id.tv_goals_against,
			R.id.tv_duration };

		getLoaderManager().initLoader(0, null, this);
		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new SimpleCursorAdapter(this, R.layout.special_team_row, null, from, to, 0);
		mAdapter.setViewBinder(new SpecialTeamListViewBinder());
		setListAdapter(mAdapter);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Hides records not yet completed and any with strength value 0.
		String selection = "completed!=0 and strength!=0";
		CursorLoader cursorLoader = new CursorLoader(this, mStrengthRecordDirUri, StrengthRecords.PROJECTION_ALL,
				selection, null, null);
		cursorLoader.startLoading();
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Swap the new cursor in.(The framework will take care of closing the old cursor once we return.)
		mAdapter.swapCursor(cursor);
		mCursorSwapCount++;

		// The equality check sets RESULT_OK once, on the second cursor; later loads leave the
		// result as it is.
		if (mCursorSwapCount == 2)
			setResult(RESULT_OK, new Intent()); // Tell calling activity that we need to be refreshed
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// This is called when the last Cursor provided to onLoadFinished() above is about to be closed. We need to
		// make sure we are no longer using it.
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.special_team_cab_actions, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// False tells the framework the action menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		if (mSelectedItemId == -1)
			return false;

		switch (item.getItemId())
		{
			case R.id.action_delete:
			{
				// mode.finish() ends the action mode, which runs onDestroyActionMode.
				getContentResolver().delete(getStrengthItemUri(mSelectedItemId), null, null);
				mode.finish();
				return true;
			}
			case R.id.action_edit:
			{
				Intent intent = new Intent(this, SpecialTeamEdit.class);
				// Builds the same item URI as getStrengthItemUri. SpecialTeamEdit sees the item
				// MIME type and opens the record for editing.
				Uri uri = ContentUris.withAppendedId(mStrengthRecordDirUri, mSelectedItemId);
				intent.putExtra("URI", uri);
				startActivity(intent);
				mode.finish();
				return true;
			}
			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		mActionMode = null;
	}
}
