/*
 * Lets the user pick a period from a spinner, starting on the position given in the PERIOD extra.
 * OK returns the chosen spinner position under PERIOD, and Cancel returns RESULT_CANCELED with no
 * data.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Dialog to allow the user to select a period for filtering event data
 */
public class PeriodFilterSelector extends Activity {

    private Spinner mPeriodView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_coordinates_filter);

        mPeriodView = (Spinner) findViewById(R.id.sp_period);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.period_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPeriodView.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        // The extra is treated as a position in period_array, so caller and result share that
        // indexing.
        mPeriodView.setSelection(bundle.getInt("PERIOD"));
        setTitle("Filter shot data");

        Button b = (Button) findViewById(R.id.b_ok);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // This returns the spinner position, not a period number, and it can be passed
                // straight back in as the next PERIOD extra.
                i.putExtra("PERIOD", mPeriodView.getSelectedItemPosition());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        b = (Button) findViewById(R.id.b_cancel);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel attaches no intent, so the caller has no period to read.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }
}
