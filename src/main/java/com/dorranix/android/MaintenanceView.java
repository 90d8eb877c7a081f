package com.dorranix.android;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 
 * Export a hockey box db to the external dir, or import one from it.
 *
 */

public class MaintenanceView extends Activity {

	private final String LTAG = getClass().getSimpleName();
	private EditText mDbNameView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance);
		mDbNameView = (EditText)findViewById(R.id.et_dbname);
		Button b;
		b = (Button)findViewById(R.id.b_export);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK is returned only when the export succeeded.
				setResult(exportDb() ? RESULT_OK : RESULT_CANCELED);
				finish();		
			}
		});

		b = (Button)findViewById(R.id.b_import);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the caller that the database was replaced.
				setResult(importDb() ? RESULT_OK : RESULT_CANCELED);
				finish();		
			}
		});
		
		b = (Button)findViewById(R.id.b_cancel);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
	}
	
	/**
	 * Write hockey box db out to the external dir for retrieval. Returns whether it was written.
	 */
	private boolean exportDb() {
		try {
			// The typed name is a file name within the app's external files dir. Export and import
			// both use that dir.
			File sd = new File(getExternalFilesDir(null), "/");

			// An unwritable dir is only logged, and nothing is copied.
			if (sd.canWrite()) {
				String dbName = mDbNameView.getText().toString();
				File currentDB = getDatabasePath("hockey_box");
				File backupDB = new File(sd, dbName);

				// Both channels are closed on every path.
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
						FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					// Copies the whole database in one transfer, starting at offset 0.
					dst.transferFrom(src, 0, src.size());
				
					Log.i(LTAG, "Exported " + src.size() + " bytes from: " + currentDB.getCanonicalPath());
				}
				
				// let the media scanner pick up the exported file
				MediaScannerConnection.scanFile(MaintenanceView.this,
						  new String[] { backupDB.toString() }, null, null);
				return true;
			} else {
				Log.e(LTAG, sd.getCanonicalPath() + " not writable");
			}
		} catch (Exception e) {
			// Failures are logged, and the caller gets RESULT_CANCELED.
			Log.e(LTAG, "Exception:  : " + e.toString());
		}
		return false;
	}

	/*
	 * Import hockey box db to replace the current one. Returns whether it was replaced.
	 */
	private boolean importDb() {
		try {
			File sd = new File(getExternalFilesDir(null), "/");
			String dbName = mDbNameView.getText().toString();
			File currentDB = getDatabasePath("hockey_box");
			File backupDB = new File(sd, dbName);
			// Opening the live database for output truncates it, and it is then overwritten with
			// the backup's bytes. Both channels are closed on every path.
			try (FileChannel src = new FileInputStream(backupDB).getChannel();
					FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
				dst.transferFrom(src, 0, src.size());
			
				Log.i(LTAG, "Imported " + src.size() + " bytes from: " + backupDB.getCanonicalPath());
			}
			return true;
		} catch (Exception e) {
			Log.e(LTAG, "Exception:  : " + e.toString());
		}
		return false;
	}
}
