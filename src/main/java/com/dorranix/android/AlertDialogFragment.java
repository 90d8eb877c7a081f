/*
 * Builds an AlertDialog in the device-default light theme from the fragment's argument bundle. OK
 * and Cancel share one click listener, so the host can tell the buttons apart only by the which
 * code it receives.
 */
package com.dorranix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A confirmation dialog built from the "TITLE" and "MESSAGE" arguments. The button chosen is
 * passed to the host activity, which must implement AlertDialogListener.
 */
public class AlertDialogFragment extends DialogFragment {

	public interface AlertDialogListener {
		void onAlertFinish(int which);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must be set before the dialog is created. With no bundle, args is null and
		// the getString calls below throw.
		Bundle args = getArguments();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AlertDialogListener) getActivity()).onAlertFinish(which);
			}
		};
		return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(args.getString("TITLE"))
				.setMessage(args.getString("MESSAGE"))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create();
	}
}
