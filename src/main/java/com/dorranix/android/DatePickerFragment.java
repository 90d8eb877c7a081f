package com.dorranix.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the date passed in the arguments as the default date in the picker
		Bundle args = getArguments();
		// The argument keys must be present. MONTH is zero-based, as DatePickerDialog expects.
		int year = args.getInt("YEAR");
		int month = args.getInt("MONTH");
		int day = args.getInt("DAY_OF_MONTH");
		
		// The host activity must implement OnDateSetListener, or this cast throws.
		return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
				(DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
	}

}
