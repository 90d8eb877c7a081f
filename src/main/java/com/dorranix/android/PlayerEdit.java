/*
 * Adds or edits one player's jersey number, first and last name, two notes and position affinity,
 * and saves them through the Players helper. onCreate reads the "URI" extra and asks the content
 * resolver for its MIME type: the single-player item type loads that player with Players.retrieve,
 * and any other type builds a new Player with the team ID that Players.getTeamId takes from the
 * URI, plus the "POSITION" extra. fillData then copies mPlayer into the form. OK runs saveState,
 * and only when it succeeds is the saved URI returned as "URI" with RESULT_OK; Cancel returns
 * RESULT_CANCELED without saving.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorranix.android.provider.Players;

public class PlayerEdit extends Activity {

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mNumberView;
    private EditText mNote1View;
    private EditText mNote2View;
    private Spinner mPositionAffinityView;
    private boolean mItemExists;

    private Player mPlayer;
    /**
     * Starts as the "URI" extra and is replaced by the URI that Players.save returns, which the OK
     * handler hands back to the caller.
     */
    private Uri mUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_edit);

        mFirstNameView = (EditText)findViewById(R.id.et_first_name);
        mLastNameView = (EditText)findViewById(R.id.et_last_name);
        mNumberView = (EditText)findViewById(R.id.et_number);
        mPositionAffinityView = (Spinner)findViewById(R.id.sp_position_affinity);
        mNote1View = (EditText)findViewById(R.id.et_note_1);
        mNote2View = (EditText)findViewById(R.id.et_note_2);
        // The spinner's item index is the affinity value in both directions (setSelection in
        // fillData, getSelectedItemPosition in saveState), so the entry order of
        // position_affinity_array fixes the stored affinity numbers.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.position_affinity_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPositionAffinityView.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mUri = extras.getParcelable("URI");

        // check for existence
        mItemExists = getContentResolver().getType(mUri).equals(
                "vnd.android.cursor.item/vnd.dorranix.player");
        if (mItemExists) {
            mPlayer = Players.retrieve(getContentResolver(), mUri);
            setTitle(R.string.action_edit_player);
        }
        else {
            // construct a Player object so that we have the teamId
            mPlayer = new Player(Players.getTeamId(mUri));
            // Bundle.getInt returns 0 when "POSITION" is absent, so the new player then starts at
            // position 0.
            mPlayer.setPosition(extras.getInt("POSITION"));

            // it's a new Player
            setTitle(R.string.action_add_player);
        }
        fillData();

        // handle the OK button
        ((Button)findViewById(R.id.b_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On false the activity stays open after the toast, so the user can correct the
                // number and press OK again.
                if(saveState()) {

                    Intent i = new Intent();
                    i.putExtra("URI", mUri);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        // handle the CANCEL button
        ((Button)findViewById(R.id.b_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /***
     * Update the mPlayer object with the input provided via the UI
     *
     * @return              true if the player was saved, false if the input was rejected
     */
    private boolean saveState() {

        try {
            // Empty or non-numeric text makes parseInt throw, which the catch below turns into an
            // "Invalid jersey number" toast and a false result without saving anything.
            int number = Integer.parseInt(mNumberView.getText().toString());

            // only check for uniqueness if the player number is being changed, or set for a new player
            if(number != mPlayer.getNumber() || mPlayer.getId() == 0) {
                // The uniqueness query runs only when the number changed or the player has no ID
                // yet (0 marks an unsaved player), so re-saving an existing #9 as 9 skips it.
                if (Players.isNumberAssigned(getContentResolver(), mPlayer.getTeamId(), number)) {

                    // jersey number already exists, so return w/o further action
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Jersey number already exists", Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                } else {

                    // number is unique, set in Player object
                    mPlayer.setNumber(number);
                }
            }
        }catch (NumberFormatException nfe) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Invalid jersey number", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }

        // These fields are copied only after the number passed, so a rejected number leaves
        // mPlayer's other fields unchanged; empty boxes store empty strings, not null.
        mPlayer.setFirstName(mFirstNameView.getText().toString());
        mPlayer.setLastName(mLastNameView.getText().toString());
        mPlayer.setParent1(mNote1View.getText().toString());
        mPlayer.setParent2(mNote2View.getText().toString());
        mPlayer.setPositionAffinity(mPositionAffinityView.getSelectedItemPosition());

        // perform the database save
        mUri = Players.save(getContentResolver(), mPlayer);
        return true;
    }

    private void fillData() {

        // Concatenation turns the int into text, so a player from the one-argument constructor
        // shows "0"; null names or notes passed to setText show as empty fields.
        mNumberView.setText(""+mPlayer.getNumber());
        mFirstNameView.setText(mPlayer.getFirstName());
        mLastNameView.setText(mPlayer.getLastName());
        mPositionAffinityView.setSelection(mPlayer.getPositionAffinity());
        mNote1View.setText(mPlayer.getParent1());
        mNote2View.setText(mPlayer.getParent2());

    }
}
