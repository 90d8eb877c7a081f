/*
 * Backs up and restores the app's SQLite database through the hidden app-data folder of the user's
 * Google Drive. Sign-in builds the Drive client, and a query then fills the shared backup list,
 * which decides whether the Backup and Restore buttons appear. A backup uploads a new copy,
 * deletes every file from the last query and queries again, so normally one backup remains. A
 * restore downloads the newest file, closes the live database and swaps the file in. Each Drive
 * task retries itself once the user grants a permission through onActivityResult, and it reports
 * progress through one status line updated on the main thread.
 */
package com.dorranix.android;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.DorraNixContentProvider;
import com.dorranix.android.provider.Teams;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Gets the user's answer from the restore warning dialog through onAlertFinish.
 */
public class BackupView extends Activity implements
        AlertDialogFragment.AlertDialogListener {

    private TextView mStatusView;
    private Button mConnectButton;
    private Button mBackupButton;
    private Button mRestoreButton;
    private TextView mConnectedView;
    /**
     * Set only after a successful restore, and turned into RESULT_OK on back press so the caller
     * can tell that the database was replaced.
     */
    private boolean mDbRestored;
    /**
     * Holds the result of the last query, newest first, or null when it found nothing or failed.
     * Backup, restore and delete tasks all read this list, and every query clears it first.
     */
    private List<File> mDriveFiles;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Null until sign-in succeeds; every task below assumes sign-in has already built it.
     */
    private Drive mGoogleDriveService;

    /**
     * These request codes let onActivityResult tell sign-in apart from the four Drive operations,
     * so a consent screen can resume the operation that raised it.
     */
    private static final int ACCOUNT_SIGN_IN = 1;
    private static final int REAUTHORIZE_QUERY = 2;
    private static final int REAUTHORIZE_BACKUP = 3;
    private static final int REAUTHORIZE_RESTORE = 4;
    private static final int REAUTHORIZE_DELETE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup);

        mDbRestored = false;
        mConnectedView = (TextView) findViewById(R.id.tv_connected);
        mConnectedView.setVisibility(View.GONE);

        mConnectButton = (Button) findViewById(R.id.b_connect);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSignIn();
            }
        });

        mBackupButton = (Button) findViewById(R.id.b_backup);
        // Both action buttons stay hidden until a query succeeds, so neither can run before the
        // Drive client exists.
        mBackupButton.setVisibility(View.GONE);
        mBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BackupAsyncTask().execute();
            }
        });

        mRestoreButton = (Button) findViewById(R.id.b_restore);
        mRestoreButton.setVisibility(View.GONE);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRestore();
            }
        });

        mStatusView = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For each reauthorize code, a granted permission reruns the task that failed. A refusal
        // or missing data only shows a status message. A failed sign-in does nothing here.
        switch (requestCode) {
            case ACCOUNT_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            case REAUTHORIZE_QUERY:
                if (resultCode == RESULT_OK && data != null) {
                    new QueryFilesAsyncTask().execute();
                } else {
                    showStatus("Unable to get permission to query Hockey Boxscore app data", null);
                }
                break;
            case REAUTHORIZE_BACKUP:
                if (resultCode == RESULT_OK && data != null) {
                    new BackupAsyncTask().execute();
                } else {
                    showStatus("Unable to get permission to backup Hockey Boxscore app data", null);
                }
                break;
            case REAUTHORIZE_RESTORE:
                if (resultCode == RESULT_OK && data != null) {
                    new RestoreLastBackupAsyncTask().execute();
                } else {
                    showStatus("Unable to get permission to restore Hockey Boxscore app data", null);
                }
                break;
            case REAUTHORIZE_DELETE:
                if (resultCode == RESULT_OK && data != null) {
                    new DeleteOldBackupsAsyncTask().execute();
                } else {
                    showStatus("Unable to get permission to delete old Hockey Boxscore app data", null);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestSignIn() {
        // Asks for the email, which is shown once connected, and for the app-data scope, which
        // limits Drive access to the app's own hidden folder.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                ACCOUNT_SIGN_IN);
    }

    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {

                        // The credential asks for the same app-data scope that sign-in requested,
                        // and it is tied to the account that was just chosen.
                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(
                                        BackupView.this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                        credential.setSelectedAccount(googleAccount.getAccount());
                        // The root URL comes from a preference and falls back to the library
                        // default when it is unset.
                        mGoogleDriveService = new Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                new GsonFactory(),
                                credential)
                                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(BackupView.this)
                                        .getString(getString(R.string.pref_drive_root_url_key), Drive.DEFAULT_ROOT_URL))
                                .setApplicationName(getString(R.string.app_name))
                                .build();

                        mConnectButton.setVisibility(View.GONE);
                        mConnectedView.setVisibility(View.VISIBLE);
                        mConnectedView.setText(googleAccount.getEmail());

                        // The first query decides which buttons appear, so it runs right after the
                        // client is ready.
                        new QueryFilesAsyncTask().execute();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        showStatus("Google sign in failed", exception);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.backup_view_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            Intent intent = new Intent(this, SimpleHelpView.class);
            intent.putExtra(
                    "HELP_CONTENTS",
                    R.raw.backup_help);
            startActivity(intent);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Safe to call from background threads, because the handler below was created with this
     * activity and posts the text to the main thread. The message sits in one shared field, so a
     * second call made before the first runnable runs replaces the first text.
     */
    private void showStatus(String message, Exception e) {
        mStatusMessage = message;
        if (e != null) {
            mStatusMessage += ": " + e.getMessage();
        }
        mStatusHandler.post(mMessageRunnable);
    }

    final Runnable mMessageRunnable = new Runnable() {
        public void run() {
            mStatusView.setText(mStatusMessage);
        }
    };

    private String mStatusMessage;
    final Handler mStatusHandler = new Handler();

    /**
     * Picks the singular form only for exactly one. For example, 1 gives "1 team" and 3 gives "3
     * teams".
     */
    private String getTeamCountString(int teamCount) {
        return teamCount + ((teamCount == 1) ? " team" : " teams");
    }

    private String getGameCountString(int gameCount) {
        return gameCount + ((gameCount == 1) ? " game" : " games");
    }

    /**
     * The screen goes back to its unconnected state at once, while the sign-out and then the
     * access revoke finish later. Revoking is chained after sign-out in its completion listener.
     */
    private void signOut() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            revokeAccess();
                        }
                    });
        }
        showStatus("", null);
        mConnectedView.setVisibility(View.GONE);
        mConnectButton.setVisibility(View.VISIBLE);
        mBackupButton.setVisibility(View.GONE);
        mRestoreButton.setVisibility(View.GONE);
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Returns true only when the list request went through. An empty result still counts as
     * success, so that Backup is offered while Restore stays hidden.
     */
    private class QueryFilesAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                mDriveFiles = null;
                // Only files carrying the fixed backup name are listed. Sorting by createdTime
                // descending puts the newest at index 0, which restore relies on. Only the first
                // page of up to 100 is read.
                FileList result = mGoogleDriveService.files().list()
                        .setSpaces("appDataFolder")
                        .setQ("name='" + getDriveFilename() + "'")
                        .setFields("nextPageToken, files(id, name, createdTime)")
                        .setPageSize(100)
                        .setOrderBy("createdTime desc")
                        .execute();

                mDriveFiles = result.getFiles();

                // An empty list is turned into null, so later checks treat "no files" and "query
                // failed" alike.
                if (mDriveFiles == null || mDriveFiles.size() == 0) {
                    mDriveFiles = null;
                }
            } catch (UserRecoverableAuthIOException userEx) {
                // The user is shown the consent screen, and REAUTHORIZE_QUERY makes
                // onActivityResult run the query again.
                startActivityForResult(userEx.getIntent(), REAUTHORIZE_QUERY);
                return false;
            } catch (IOException e) {
                showStatus("App data query failed", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                mBackupButton.setVisibility(View.VISIBLE);
                if (mDriveFiles != null && mDriveFiles.size() > 0) {
                    mRestoreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uploads the live database file as a new Drive file under the fixed name. Earlier backups are
     * not overwritten, so more than one can exist until the delete step runs.
     */
    private class BackupAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            File fileMetadata = new File();
            // Putting the file under appDataFolder keeps it in the hidden app-data space that the
            // scope allows.
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setName(getDriveFilename());

            java.io.File dbFile = new java.io.File(getDbPath());
            FileContent mediaContent = new FileContent("application/x-sqlite3", dbFile);

            try {
                mGoogleDriveService.files().create(fileMetadata, mediaContent).execute();
            } catch (UserRecoverableAuthIOException userEx) {
                startActivityForResult(userEx.getIntent(), REAUTHORIZE_BACKUP);
                return false;
            } catch (Exception e) {
                showStatus("Backup failed", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                int numTeams = 0;
                int numGames = 0;

                // Team and game counts are read from the local provider after the upload, so the
                // message describes the local data that was just sent.
                List<Team> teams = Teams.fetchTeams(getContentResolver());
                if (teams != null) {
                    numTeams = teams.size();
                    for (Team team : teams) {
                        numGames += Games.count(getContentResolver(), team.getId());
                    }
                }
                showStatus("Backed up " +
                        getTeamCountString(numTeams) + " and " + getGameCountString(numGames),
                        null);

                // mDriveFiles still holds the list from before this upload, so the delete removes
                // only the older backups and leaves the new one.
                new DeleteOldBackupsAsyncTask().execute();
            }
        }
    }

    /**
     * Replaces the local database with the newest listed backup. It runs only after the user
     * confirms the warning dialog or grants permission again.
     */
    private class RestoreLastBackupAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Checked again here because this task can also start from a reauthorize result,
            // bypassing requestRestore.
            if (mDriveFiles == null || mDriveFiles.isEmpty()) {
                showStatus("No backups available to restore", null);
                return false;
            }
            try {
                // Restore to a different file so we can close the current one.
                // The restored file replaces the current one once that is closed.
                java.io.File restoredDb = new java.io.File(getDbPath() + "_restored");
                OutputStream outputStream = new FileOutputStream(restoredDb);
                try {
                    // The file at index 0 is the newest, thanks to the query's
                    // createdTime-descending order. The stream is closed in finally even when the
                    // download throws.
                    mGoogleDriveService.files().get(mDriveFiles.get(0).getId()).executeMediaAndDownloadTo(outputStream);
                } finally {
                    outputStream.close();
                }

                java.io.File currentDb = new java.io.File(getDbPath());

                ContentResolver resolver = getContentResolver();
                // Closing the database through the provider stops it from using the file that is
                // about to be deleted. A local provider object exists only when the provider runs
                // in this process; otherwise getLocalContentProvider gives null and the close is
                // skipped.
                ContentProviderClient providerClient =
                        resolver.acquireContentProviderClient("com.dorranix.android.provider.DorraNix");
                if (providerClient != null) {
                    DorraNixContentProvider provider =
                            (DorraNixContentProvider) providerClient.getLocalContentProvider();
                    if (provider != null) {
                        provider.closeDatabase();
                    }
                    providerClient.release();
                }

                // Delete comes before rename because the rename target must not exist. If the
                // delete fails, the download stays under the _restored name and the current file
                // is kept.
                if (currentDb.delete()) {
                    if (!restoredDb.renameTo(currentDb)) {
                        showStatus("Rename DB failed!", null);
                        return false;
                    }
                } else {
                    showStatus("Delete DB failed!", null);
                    return false;
                }

            } catch (UserRecoverableAuthIOException userEx) {
                startActivityForResult(userEx.getIntent(), REAUTHORIZE_RESTORE);
                return false;
            } catch (IOException e) {
                showStatus("Restore failed", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                int numTeams = 0;
                int numGames = 0;
                List<Team> teams = Teams.fetchTeams(getContentResolver());
                if (teams != null) {
                    numTeams = teams.size();
                    for (Team team : teams) {
                        numGames += Games.count(getContentResolver(), team.getId());
                    }
                }
                showStatus("Restored " +
                                getTeamCountString(numTeams) + " and " + getGameCountString(numGames),
                        null);

                // Reported to the caller through setResult when the user leaves with Back.
                mDbRestored = true;
            }
        }
    }

    /**
     * Deletes every file from the last query, one request each, and stops at the first error. Only
     * a permission error gets a retry, through REAUTHORIZE_DELETE; all other errors are dropped.
     */
    private class DeleteOldBackupsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (File file : mDriveFiles) {
                    mGoogleDriveService.files().delete(file.getId())
                            .execute();
                }
            } catch (UserRecoverableAuthIOException userEx) {
                // After this, onPostExecute still starts a refresh query, so the list is rebuilt
                // while the consent screen is up.
                startActivityForResult(userEx.getIntent(), REAUTHORIZE_DELETE);
            } catch (Exception e) {
                // Errors on delete are ignored.
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // Refresh the list to show the one backup left.
            new QueryFilesAsyncTask().execute();
        }
    }

    /**
     * The same database name the provider's file lives under; backup reads this path and restore
     * overwrites it.
     */
    private String getDbPath() {
        return getDatabasePath("hockey_box").getPath();
    }

    /**
     * The query, upload and delete steps all match backups by this exact name, so changing it
     * hides earlier backups from restore.
     */
    private String getDriveFilename() {
        return "hockey_box_2.db";
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that the data was replaced. Any other exit reports
        // RESULT_CANCELED.
        if (mDbRestored) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Leaving the screen signs out and revokes access, so the next visit starts again from
        // Connect.
        signOut();
        super.onBackPressed();
    }


    /**
     * Reached only through the Restore button. The list is empty while a refresh query runs or
     * after one failed, and then nothing is offered. The title shows the newest backup's creation
     * time.
     */
    private void requestRestore() {
        if (mDriveFiles == null || mDriveFiles.isEmpty()) {
            showStatus("No backups available to restore", null);
            return;
        }
        String message =
                "WARNING: All current team, game and player data will be replaced!";

        // Index 0 is the newest backup, and it is the same file RestoreLastBackupAsyncTask will
        // download.
        String title = "Restore from backup " + mDriveFiles.get(0).getCreatedTime();

        DialogFragment dialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "tag");
    }

    @Override
    public void onAlertFinish(int which) {
        // Any other button, such as cancel, leaves the data as it is.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new RestoreLastBackupAsyncTask().execute();
        }
    }
}
