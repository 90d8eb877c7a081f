/*
 * Lists the games under a directory URI, loaded by a CursorLoader, with a header row inflated from
 * the same row layout. Tapping a row stores its id and opens a contextual action bar. Its actions
 * return that game's URI as the result, open GameEdit on it, or ask for delete confirmation
 * through an AlertDialogFragment. The options menu adds a game by passing the directory URI to
 * GameEdit. A custom ViewBinder formats the date, opponent, category and score cells of each row.
 */
package com.dorranix.android;

import android.app.DialogFragment;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorranix.android.provider.Games;

import java.text.ParseException;
import java.util.Date;

public class GameList extends ListActivity
    implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback,
                AlertDialogFragment.AlertDialogListener {

  /**
   * Directory URI; each item URI is built by appending a row id to it.
   */
  private Uri mGameDirUri;
  private ListView mListView;
  private SimpleCursorAdapter mAdapter;
  private String[] mGameCategoryAbbrs;

  /**
   * Id of the last tapped row, read by the action bar and later by the delete confirmation, after
   * the action mode has already ended.
   */
  private long mSelectedItemId;
  
  private ActionMode mActionMode;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game_list);
    // Routes clicks to the three-argument onListItemClick below.
    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        onListItemClick(v, position, id);
      }
    });
    // The same URI is given to GameEdit for adding; since it is not the item MIME type, GameEdit
    // creates a new game from it.
    mGameDirUri = (Uri) getIntent().getExtras().getParcelable("URI");
    mGameCategoryAbbrs = getResources().getStringArray(R.array.game_category_abbr_array);

    // The header is added before fillData sets the adapter.
    buildHeader();
    fillData();
  }

  private Uri getGameItemUri(long id) {
    // For example, a directory URI ending in games with id 7 yields one ending in games/7.
    return ContentUris.withAppendedId(mGameDirUri, id);
  }
  
  protected void onListItemClick(View v, int position, long id) {
    v.setSelected(true);
    mSelectedItemId = id;
    mActionMode = startActionMode(this);
  }

  /* Options Menu */
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.game_list_actions, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
    case R.id.action_add_game:
      Intent i = new Intent(GameList.this, GameEdit.class);
      i.putExtra("URI", mGameDirUri);
      startActivity(i);
      return true;

    default:
      return super.onMenuItemSelected(featureId, item);
    }
  }
  
  /* ListView */
  
  private void buildHeader() {
    LayoutInflater inflater = LayoutInflater.from(this);
    LinearLayout header = (LinearLayout) inflater
        .inflate(R.layout.game_row, getListView(), false);
    header.setBackgroundColor(getResources().getColor(R.color.banner_blue));
    getListView().addHeaderView(header);
  }

  private void fillData() {
    // SimpleCursorAdapter pairs columns and views by index, so only the first five columns get a
    // view. The binder matches the date by column and every other cell by view id, so tv_category
    // still shows the category even though it is paired with home.
    String[] from = new String[] {"date_time", "opponent", "home", "category",
        "period", "clock_time", "_id" };
    int[] to = new int[] { R.id.tv_date, R.id.tv_opponent, R.id.tv_category,
        R.id.tv_our_score, R.id.tv_opp_score };

    getLoaderManager().initLoader(0, null, this);
    
    // Starts without a cursor; onLoadFinished installs each loaded cursor.
    mAdapter = new SimpleCursorAdapter(this, R.layout.game_row, null, from, to, 0);
    
    mAdapter.setViewBinder(new GameListViewBinder());
    setListAdapter(mAdapter);
  }
  
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = new CursorLoader(this, mGameDirUri, 
        Game.PROJECTION_ALL, null, null, null);
    loader.startLoading();
    return loader;
  }

  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // swapCursor does not close the old cursor, which the loader owns.
    mAdapter.swapCursor(data);
  }

  public void onLoaderReset(Loader<Cursor> loader) {
    mAdapter.swapCursor(null);
  }
  
  /* Contextual Action Bar */
  
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.game_cab_actions, menu);
    return true;
  }

  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // False means the menu was not changed.
    return false;
  }

  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Rows in the header report id -1, so selecting the header runs no action.
    if (mSelectedItemId == -1L)
      return false;
    
    Uri gameUri = getGameItemUri(mSelectedItemId);

    switch (item.getItemId()) {
    case R.id.action_select:
      Intent data = new Intent();
      data.putExtra("URI", gameUri);
      setResult(RESULT_OK, data);
      // Ends the action mode and the activity, returning the chosen game's URI.
      mode.finish();
      finish();
      return true;
    case R.id.action_edit:
      Intent edit = new Intent(GameList.this, GameEdit.class);
      edit.putExtra("URI", gameUri);
      startActivity(edit);
      mode.finish();
      return true;
    case R.id.action_delete:
      // The dialog answers later through onAlertFinish, which still has mSelectedItemId after the
      // mode ends.
      requestDelete();
      mode.finish();
      return true;
    default:
      return false;
    }
  }

  public void onDestroyActionMode(ActionMode mode) {
    mActionMode = null;
  }
  
  /* handler to request delete from user via dialog fragment */
  
  private void requestDelete() {
    DialogFragment df = new AlertDialogFragment();
    Bundle args = new Bundle();
    args.putString("TITLE", "Delete game?");
    args.putString("MESSAGE", "This game and all of its events will be deleted");
    df.setArguments(args);
    df.show(getFragmentManager(), "tag");
  }

  public void onAlertFinish(int which) {
    // Only the positive button deletes; any other answer keeps the game.
    if (which == DialogInterface.BUTTON_POSITIVE)
      Games.delete(getContentResolver(), getGameItemUri(mSelectedItemId));
  }

  /* Custom ViewBinder */

  private class GameListViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Returns true when it set the view itself, and false to leave the default binding.
     */
    public boolean setViewValue(View view, Cursor cursor, int colIndex) {
      /* date and time (formatted) */
      if (colIndex == cursor.getColumnIndex("date_time")) {
        String dateTimeString = cursor.getString(colIndex);
        TextView textView = (TextView) view;
        try {
          Date dateTime = Game.DB_DATE_TIME_FORMAT.parse(dateTimeString);
          textView.setText(Game.VIEW_DATE_TIME_FORMAT.format(dateTime));
        } catch (ParseException e) {
          textView.setText(dateTimeString);
        }
        return true;
      }
      /* opponent vs/@ opponent (string) */
      if (view.getId() == R.id.tv_opponent) {
        String opponent = cursor.getString(cursor.getColumnIndex("opponent"));
        int home = cursor.getInt(cursor.getColumnIndex("home"));
        TextView textView = (TextView) view;
        // For example, home 1 gives "vs Eagles" and any other value gives "@ Eagles".
        textView.setText((home == 1 ? "vs " : "@ ") + opponent);
        return true;
      }
      /* game category (abbr) */
      if (view.getId() == R.id.tv_category) {
        int category = cursor.getInt(cursor.getColumnIndex("category"));
        TextView textView = (TextView) view;
        // The stored category indexes the abbreviation array and must be in range.
        textView.setText(mGameCategoryAbbrs[category]);
        return true;
      }
      /* our score (retrieve from events) */
      if (view.getId() == R.id.tv_our_score) {
        TextView textView = (TextView) view;
        int period = cursor.getInt(cursor.getColumnIndex("period"));
        // Only a period above 1 triggers a score query through the provider on each bind; period 0
        // or 1 shows "--".
        if (period > 1) { // get score from events
          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          textView.setText(Games.getScore(getContentResolver(), id) + "");
        } else // game not started yet, display empty.
          textView.setText("--");
        return true;
      }
      /* opponent's score (retrieve from events) */
      if (view.getId() == R.id.tv_opp_score) {
        TextView textView = (TextView) view;
        int period = cursor.getInt(cursor.getColumnIndex("period"));
        if (period > 1) { // get score from events
          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          // Same rule as our score, using the opponent's total.
          textView.setText(Games.getOpponentScore(getContentResolver(), id) + "");
        } else
          textView.setText("--");
        return true;
      }
      /* default, allow SimpleCursorAdapter to handle */
      return false;
    }
  }
}
