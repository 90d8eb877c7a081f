/*
 * Lists the players under a content URI passed in the "URI" extra, sorted by number and loaded
 * through a CursorLoader into a SimpleCursorAdapter below a header row. Tapping a row stores its
 * id and starts a contextual action mode whose edit and delete actions act on that id. The options
 * menu opens PlayerEdit with the directory URI to add a player. The URI is handed back as the
 * activity result once the loader has delivered its second cursor.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import com.dorranix.android.provider.HockeyEvents;

public class RosterList extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback{
   
   /**
    * Counts onLoadFinished deliveries; it only grows, so the result is set just once, on exactly
    * the second delivery.
    */
   private int mCursorSwapCount = 0;
   private Uri mPlayerDirUri;
   private SimpleCursorAdapter mAdapter;
   /**
    * Row id captured on tap; onActionItemClicked treats -1 as no usable row.
    */
   private long mSelectedItemId;
   private ActionMode mActionMode;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.roster_list);
      // Forwards to this class's own three-argument onListItemClick, which is not ListActivity's
      // four-argument version, so it is reached only through this listener.
      this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
   
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RosterList.this.onListItemClick(view, position, id);
         }
   
      });
      // Requires extras holding a "URI" parcelable; without extras getExtras returns null and this
      // line throws.
      mPlayerDirUri = (Uri) this.getIntent().getExtras().getParcelable("URI");
      // The header goes in before fillData sets the adapter, since older Android versions reject
      // addHeaderView after setAdapter.
      buildHeader();
      fillData();
   }
   private Uri getPlayerItemUri(long id){
      // Appends the row id, e.g. id 7 becomes the directory URI followed by "/7".
      return ContentUris.withAppendedId(mPlayerDirUri, id);
   }
   protected void onListItemClick(View v, int position, long id) {
      // A tap on the header row arrives with id -1 from the header-wrapping adapter, which
      // onActionItemClicked then refuses.
      v.setSelected(true);
      mSelectedItemId = id;
      mActionMode = this.startActionMode(this);
   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu){
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.roster_list_actions, menu);
      return super.onCreateOptionsMenu(menu);
   }
   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) {
      switch(item.getItemId()){
         case R.id.action_add_player:
            Intent i = new Intent(this, PlayerEdit.class);
            i.putExtra("URI", mPlayerDirUri);
            this.startActivity(i);
            break;
         default:
            return super.onMenuItemSelected(featureId, item);
      }
      return true;
   }
   private void buildHeader(){
      LayoutInflater li = LayoutInflater.from(this);
      TableRow header = (TableRow)li.inflate(R.layout.roster_row_header, this.getListView(), false);
      header.setBackgroundColor(this.getResources().getColor(R.color.banner_blue));
      this.getListView().addHeaderView(header); 
   }
   private void fillData() {
         
      
      // Columns map by position to the view ids in to, so both arrays must keep the same length
      // and order.
      String[] from = new String[] {"number", 
                                    "first_name", 
                                    "last_name", 
                                    "text_1",
                                    "text_2"};
      int [] to = new int[]        {R.id.tv_number,
                                    R.id.tv_first_name,
                                    R.id.tv_last_name,
                                    R.id.tv_note_1,
                                    R.id.tv_note_2};

      
      // The adapter starts with no cursor; onLoadFinished supplies one after the loader runs.
      getLoaderManager().initLoader(0, null, this);
      mAdapter = new SimpleCursorAdapter(this, R.layout.roster_row, null, from, to, 0);
      setListAdapter(mAdapter);
   }
   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args){
      // No selection, so every row under the URI is loaded, ordered by the number column.
      CursorLoader loader = new CursorLoader(this, mPlayerDirUri, Player.PROJECTION_ALL, null, null, "number");
      loader.startLoading();
      return loader;
   }
   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      mAdapter.swapCursor(data);
      if(++mCursorSwapCount == 2){ 
         // on the second cursor swap, hand the player URI back to the caller
         Intent i = new Intent();
         i.putExtra("URI", mPlayerDirUri);
         this.setResult(RESULT_OK, i);
      }
   }
   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      // Drops the adapter's cursor so the old one is no longer used after a reset.
      mAdapter.swapCursor(null);
   }
   
   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.roster_cab_actions, menu);
      return true;
   }
   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // False tells the framework the menu was not changed.
      return false;
   }
   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if(mSelectedItemId == -1) return false;
      Uri playerUri = getPlayerItemUri(mSelectedItemId);
      switch(item.getItemId()){
         case R.id.action_edit:
            Intent i = new Intent(this, PlayerEdit.class);
            i.putExtra("URI", playerUri);
            this.startActivity(i);
            // Finishing the mode triggers onDestroyActionMode, which clears mActionMode.
            mode.finish(); 
            return true;
         case R.id.action_delete:
            // Deletion is refused while any hockey event references this player; returning false
            // leaves the action mode open.
            if(HockeyEvents.countByPlayer(this.getContentResolver(), mSelectedItemId) > 0){
               Toast.makeText(this.getApplicationContext(), 
                              "Player has hockey events, can't delete", 
                              Toast.LENGTH_SHORT).show();
               return false;
            }
            this.getContentResolver().delete(playerUri, null, null);
            mode.finish(); 
            return true;
         default:
            return false;
      }
   }
   @Override
   public void onDestroyActionMode(ActionMode mode) {
      mActionMode = null;
   }
   

   
}
