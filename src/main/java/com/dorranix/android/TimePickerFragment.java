/*
 * Builds a 12-hour TimePickerDialog preset from the "HOUR" and "MINUTE" arguments, reporting the
 * choice to the host activity, which must implement OnTimeSetListener or the cast throws.
 */
package com.dorranix.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int hour = args.getInt("HOUR");
		int minute = args.getInt("MINUTE");
		
		return new TimePickerDialog(getActivity(), 
				TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
				(TimePickerDialog.OnTimeSetListener) getActivity(), 
				hour, minute, false);
	}
}
