package com.dorranix.android;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorranix.android.provider.Players;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists players for one position. Picking a player assigns them mPosition (not in select-only
 * mode) and returns their ID as "PLAYER_ID". The add button either creates a player with the typed
 * number or, in select-only mode, returns ID 0.
 */
public class PlayerSelector extends ListActivity {

    private Uri mPlayerDirUri;
    private List<Player> mPlayerList;
    private ListView mListView;
    private int mPosition;
    private EditText mNumberView;
    private boolean mSelectOnly;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.player_select);

        mNumberView = (EditText) findViewById(R.id.et_number);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mPlayerDirUri = bundle.getParcelable("URI");
        // 0 when absent, which turns off the position filter.
        mPosition = bundle.getInt("POSITION");
        mSelectOnly = bundle.getBoolean("SELECT_ONLY", false);

        if(mSelectOnly) {
            // get rid of the number entry and set the button text appropriately
            findViewById(R.id.et_number).setVisibility(View.GONE);
            ((Button)findViewById(R.id.b_add)).setText("None");

            // Do not show keyboard because this is only for displaying a list
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // build the list of players who are not assigned a position
        buildPlayerSelectionList();

        // define the adapter to be able to map our Player objects to the list view
        setListAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice, mPlayerList));

        mListView = getListView();
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // set up the callback for when a list item is selected
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click index maps straight into mPlayerList because the adapter wraps that
                // same list.
                Player p = mPlayerList.get(position);
                // The new position is saved before the ID is returned, except in select-only
                // mode, where the player keeps his position.
                if (!mSelectOnly) {
                    p.setPosition(mPosition);
                    Players.save(getContentResolver(), p);
                }

                Intent intent = new Intent();
                intent.putExtra("PLAYER_ID", p.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ((Button)findViewById(R.id.b_add)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                if(mSelectOnly) {
                    // ID 0 stands for no player.
                    intent.putExtra("PLAYER_ID", 0L);
                }
                else {
                    // get the entered number
                    int number;
                    // Both the number check and the new player use the team from the directory
                    // URI.
                    long teamId = Players.getTeamId(mPlayerDirUri);

                    try {
                        number = Integer.parseInt(mNumberView.getText().toString());

                        // check if it's already assigned
                        if (Players.isNumberAssigned(getContentResolver(), teamId, number)) {
                            // jersey number already exists, so return w/o further action
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Jersey number already exists", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Invalid jersey number", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }

                    // add the new player to the team
                    Player p = new Player(teamId, number, mPosition);
                    Players.save(getContentResolver(), p);
                    intent.putExtra("PLAYER_ID", p.getId());
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void buildPlayerSelectionList() {

        mPlayerList = new ArrayList<>();

        // Stays null when mPosition is 0, which lists every player on the team. Otherwise only
        // unassigned players appear, goalies for 80 and non-goalies for any other key, e.g. 22
        // gives "position = 0 and position_affinity!=3".
        String whereClause = null;

        // create the WHERE query so that we filter according to position type
        if(mPosition != 0) {
            // only unassigned players, constrained to goalies or non-goalies by affinity
            whereClause = "position = 0 and position_affinity" +
                    (mPosition == Player.POSITION_G ? "=" : "!=") + "3";
        }

        // query the database to retrieve the matching players
        Cursor c = getContentResolver().query(mPlayerDirUri, Player.PROJECTION_ALL, whereClause,
                null, null);

        // moveToFirst is false when no rows match, leaving the list empty.
        if(c.moveToFirst()) {

            // loop through, filling mPlayerList, adding all Player objects who are 'available'
            do {
                Player p = Players.fromCursor(c);
                mPlayerList.add(p);
            } while(c.moveToNext());
        }
        // Every row is already copied into mPlayerList, so the cursor is no longer needed.
        c.close();
    }
}
