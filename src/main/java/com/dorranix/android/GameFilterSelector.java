/*
 * Lets the user check one or more game categories and returns the checked list positions to the
 * caller. The GAME_TYPES int array received pre-checks those positions. OK sends the checked
 * positions back as a new GAME_TYPES array, or cancels when none are checked; Cancel always
 * cancels.
 */
package com.dorranix.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class GameFilterSelector extends ListActivity {

  private ListView mListView;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game_filter);
    
    mListView = getListView();
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
        android.R.layout.simple_list_item_checked, 
        getResources().getStringArray(R.array.game_category_array));
    setListAdapter(adapter);
    
    // Each value is a list position, meaning an index into game_category_array; the extras and the
    // array must be present.
    int[] gameFilters = getIntent().getExtras().getIntArray("GAME_TYPES");
    for (int gameFilter : gameFilters)
      mListView.setItemChecked(gameFilter, true);
    
    /* OK button - update and finish */
    ((Button) findViewById(R.id.b_ok)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The map may hold false entries for rows that were unchecked, so only true entries are
        // copied, into an array sized by checkedCount.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        int checkedCount = mListView.getCheckedItemCount();
        // Nothing checked counts as a cancel, so the caller never receives an empty array.
        if (checkedCount == 0) {
          setResult(RESULT_CANCELED);
          finish();
        } else {
          int[] gameFilters = new int[checkedCount];
          int i=0;
          // Keys are stored in ascending order, so the result is sorted. For example, {0:true,
          // 1:false, 3:true} gives [0, 3].
          for (int j=0; j < checked.size(); j++) {
            if (checked.valueAt(j)) {
              gameFilters[i] = checked.keyAt(j);
              i++;
            }
          }
          Intent intent = new Intent();
          intent.putExtra("GAME_TYPES", gameFilters);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });

    /* Cancel button - simply finish*/
    ((Button) findViewById(R.id.b_cancel)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }
  
}
