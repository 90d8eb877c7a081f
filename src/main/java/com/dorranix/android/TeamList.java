/*
 * Shows every team from the Teams provider in a list under a header row, loaded by a CursorLoader
 * into a SimpleCursorAdapter. Tapping a row stores its id in mSelectedItemId and starts a
 * contextual action mode. That mode can return the team's URI as this activity's result, open
 * TeamEdit on it, or ask before deleting. The delete dialog counts the team's games and players,
 * and the deletion itself runs later in onAlertFinish, still keyed by mSelectedItemId.
 */
package com.dorranix.android;

import android.app.Dialog;
import android.app.DialogFragment;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.Teams;

public class TeamList extends ListActivity
implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback, AlertDialogFragment.AlertDialogListener {

	private SimpleCursorAdapter mAdapter;
	/**
	 * Id of the row last tapped; the delete-dialog callback reads it after the action mode has
	 * ended, and nothing clears it there.
	 */
	private long mSelectedItemId;
	private ActionMode mActionMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.team_list);
		
		// This listener replaces ListActivity's own, routing taps to the three-argument overload
		// below instead of the framework's four-argument onListItemClick.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				onListItemClick(view, position, id);
			}
		});

		// The header is added before fillData calls setListAdapter, the order ListView required on
		// older platform releases.
		buildHeader();
		fillData();
	}

	private Uri getTeamItemUri(long id) {
		return ContentUris.withAppendedId(Teams.CONTENT_URI, id);
	}

	/**
	 * Because the list has a header, its adapter is wrapped in a HeaderViewListAdapter, and a tap
	 * on the header arrives here with id -1.
	 */
	protected void onListItemClick(View view, int position, long id) {
		view.setSelected(true);
		mSelectedItemId = id;
		mActionMode = startActionMode(this);
	}
	

	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.team_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {
    	    case R.id.action_add_team:
    		    Intent i = new Intent(this, TeamEdit.class);
    		    i.putExtra("URI", Teams.CONTENT_URI);
    		    startActivity(i);
    		    return true;
    		    
    		default:
    			return super.onMenuItemSelected(featureId, item);
    	}
    }
	
	/**
	 * Reuses the row layout so the header's columns line up with the rows; attachToRoot false
	 * applies the list's layout params without adding it as a child.
	 */
	private void buildHeader() {
		LinearLayout header = (LinearLayout) LayoutInflater.from(this).
				inflate(R.layout.team_row, getListView(), false);
		header.setBackgroundColor(getResources().getColor(R.color.banner_blue));
		getListView().addHeaderView(header);	
	}
	
	private void fillData() {
		String[] from = new String[] { 
				"team_name", 
				"period_length",
				"season_start_year"
				};
		int[] to = new int[] { 
				R.id.tv_name, 
				R.id.tv_period_length,
				R.id.tv_season 
				};

		LoaderManager lm = getLoaderManager();
		lm.initLoader(0,  null, this);
		// Flags 0 registers no content observer; fresh data arrives through the loader and
		// onLoadFinished instead.
		mAdapter = new SimpleCursorAdapter(this, R.layout.team_row, null, 
				from, to, 0);
		mAdapter.setViewBinder(new TeamListViewBinder());
		setListAdapter(mAdapter);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// SimpleCursorAdapter needs an _id column, so Team.PROJECTION_ALL must keep it; no
		// selection or sort order is applied.
		CursorLoader cursorLoader = new CursorLoader(this, 
				Teams.CONTENT_URI, Team.PROJECTION_ALL, null, null, null);
		cursorLoader.startLoading();
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	//** ACTION MODE IMPLEMENTATION METHODS ***********
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.team_cab_actions, menu);
		return true;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Each handled action ends the mode; select also returns the URI in the "URI" extra with
	 * RESULT_OK and closes this activity, while delete only opens the dialog.
	 */
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
		// A header tap lands here with id -1, so its actions do nothing.
		if (mSelectedItemId == -1)
			return false;
		
		switch (item.getItemId()) {
			case R.id.action_select:
			    Intent i = new Intent();
			    i.putExtra("URI", getTeamItemUri(mSelectedItemId));		
			    setResult(RESULT_OK, i);
			    mode.finish();
			    finish();
			    return true;
			    
			case R.id.action_edit:
				i = new Intent(this, TeamEdit.class);
			    i.putExtra("URI", getTeamItemUri(mSelectedItemId));
			    startActivity(i);
			    mode.finish();			    
				return true;
				
			case R.id.action_delete:
                requestDelete();
                mode.finish();
			    return true;
				
			default:
				return false;
		}
	}

	public void onDestroyActionMode(ActionMode mode) {
		mActionMode  = null;
	}
	
	/**
	 * With 3 games and 5 players the message reads "This team, 3 games, and" then "5 players will
	 * be deleted."; with 1 game the middle reads "1 game, and its".
	 */
	private void requestDelete() {
		Team team;
        DialogFragment dialog;
        Bundle args;
        int gameCount;
        int playerCount;

        gameCount = Games.count(getContentResolver(), mSelectedItemId);
        playerCount = Players.count(getContentResolver(), mSelectedItemId);
        team = Teams.retrieve(getContentResolver(), getTeamItemUri(mSelectedItemId));

        dialog = new AlertDialogFragment();
        args = new Bundle();
        args.putString("TITLE", "Delete team " + team.getName() + "?");
        args.putString("MESSAGE", "Warning!\n" + 
        		"\t\tThis team, " + gameCount + " game" + (gameCount > 1 ? "s, and" : ", and its") + "\n" + 
        		"\t\t" + playerCount + " players will be deleted.");
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "tag");
	}

	@Override
	public void onAlertFinish(int which) {
		if (which ==  Dialog.BUTTON_POSITIVE)
			Teams.delete(getContentResolver(), getTeamItemUri(mSelectedItemId));
	}

	//** FILL LIST CLASS ***********************************************************
	
	private class TeamListViewBinder implements SimpleCursorAdapter.ViewBinder {

		/**
		 * A stored season value y shows as "y-(y+1)", so 100 becomes "100-101"; returning false
		 * leaves every other column to the adapter's default text binding.
		 */
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			
			if (columnIndex == 
					cursor.getColumnIndex("season_start_year")) {
				TextView tv = (TextView) view;
				int year = cursor.getInt(columnIndex);
				tv.setText(year + "-" + (year + 1));
				return true;
			} 
			
			return false;
		}
		
	}
}
