/*
 * Runs the backup screen end to end against a LocalDriveServer started before each test, whose
 * root URL is written into the default preferences so the app talks to it. AsyncTasks go to a
 * PausedExecutorService, so no background work runs until settle() or runNext() pumps it; this
 * lets a test stop the server between two tasks to force a failure. Each test opens BackupView
 * from the main menu of a DorraNix activity and answers the account chooser through the shadow. It
 * then checks the status text, which buttons are visible and the file ids the server holds.
 */
package com.dorranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.Teams;
import com.dorranix.drive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private LocalDriveServer mServer;
    /**
     * The request DorraNix used to start BackupView, kept so that the backup screen's result can
     * later be replayed into the main screen.
     */
    private IntentForResult mStarted;
    /**
     * Queues every submitted AsyncTask until the test runs it. JUnit builds a new test instance
     * per method, so each test gets a fresh queue.
     */
    private final PausedExecutorService mTasks = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        mServer = LocalDriveServer.start(0);
        // Sends AsyncTask work to the paused executor instead of a background thread, so the test
        // decides when each task runs.
        ShadowPausedAsyncTask.overrideExecutor(mTasks);
        // Points the drive root URL preference at the local server. commit() writes synchronously,
        // so the setting is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_drive_root_url_key),
                        mServer.getRootUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stops the server and drops any tasks a test left queued, so nothing carries into the
        // next test.
        mServer.stop();
        mTasks.shutdownNow();
    }

    /** Runs the AsyncTasks (on the executor's own thread) and what they post back, until all is done. */
    private void settle() {
        // The looper is idled first so results posted by the last task are delivered; those may
        // submit new tasks, and the loop ends only when a pass finds none to run (runAll returns
        // 0).
        do {
            ShadowLooper.idleMainLooper();
        } while (mTasks.runAll() > 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Main menu, Backup. */
    private BackupView openBackup(DorraNix main) {
        shadowOf(main).clickMenuItem(R.id.action_backup);
        // Taken before BackupView is built, so the same request intent can be used when the result
        // is handed back to main.
        mStarted = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BackupView.class, mStarted.intent).setup().get();
    }

    /** Connect, and the account chooser answers with the given result. */
    private void connect(BackupView backup, int resultCode, Intent result) {
        click(backup, R.id.b_connect);
        // Connect starts an account chooser for a result; the chooser itself never runs, and its
        // answer is injected through the shadow.
        IntentForResult signIn = shadowOf(backup).getNextStartedActivityForResult();
        shadowOf(backup).receiveResult(signIn.intent, resultCode, result);
        settle();
    }

    private static Intent account(String name) {
        // The account chooser reports the chosen account under KEY_ACCOUNT_NAME; an intent without
        // it is how a test models a sign-in with no account.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    private static List<String> teamNames(ContentResolver resolver) {
        List<String> names = new ArrayList<>();
        for (Team team : Teams.fetchTeams(resolver)) {
            names.add(team.getName());
        }
        return names;
    }

    /**
     * After a Restore click the latest dialog is the restore confirmation, so this presses its OK
     * or Cancel.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void backupThenRestoreBringsDataBackToMainScreen() {
        // The main screen already holds one team and one game, so saving Second and its game makes
        // the two of each reported by the backup.
        DorraNix main = Robolectric.buildActivity(DorraNix.class).setup().get();
        ContentResolver resolver = main.getContentResolver();
        Team second = new Team("Second");
        Teams.save(resolver, second);
        Game game = new Game(second);
        game.setOpponent("Rivals");
        Games.save(resolver, game);

        BackupView backup = openBackup(main);
        connect(backup, Activity.RESULT_OK, account("coach@example.com"));
        assertEquals("coach@example.com", text(backup, R.id.tv_connected));
        // Once connected, Backup is visible while Restore and Connect are hidden.
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(shown(backup, R.id.b_backup), shown(backup, R.id.b_restore), shown(backup, R.id.b_connect)));

        click(backup, R.id.b_backup);
        assertEquals("Backed up 2 teams and 2 games", text(backup, R.id.tv_status));
        // One backup leaves exactly one file on the server.
        assertEquals(1, mServer.getFileIds().size());

        // Change the data: rename the team the main screen shows and drop the second team.
        DorraNixApplication app = (DorraNixApplication) main.getApplication();
        app.getTeam().setName("Renamed");
        Teams.save(resolver, app.getTeam());
        Teams.delete(resolver, Teams.getUri(second));

        click(backup, R.id.b_restore);
        // Cancelling the confirmation must leave the database as changed, so only the renamed team
        // remains.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(Arrays.asList("Renamed"), teamNames(resolver));

        click(backup, R.id.b_restore);
        // Confirming brings back both teams with their backed-up names and the game saved for
        // Second.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("Restored 2 teams and 2 games", text(backup, R.id.tv_status));
        assertEquals(Arrays.asList("My Team", "Second"), teamNames(resolver));
        assertEquals(1, Games.count(resolver, second.getId()));

        // Leaving after a restore returns RESULT_OK. Handing that to main makes it reload its
        // current team, so the restored name reaches the application and the matchup header.
        backup.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        shadowOf(main).receiveResult(mStarted.intent, shadowOf(backup).getResultCode(), shadowOf(backup).getResultIntent());
        assertEquals("My Team", app.getTeam().getName());
        assertTrue(text(main, R.id.tv_matchup).startsWith("My Team "));
    }

    @Test
    public void secondBackupLeavesOnlyTheNewest() {
        BackupView backup = openBackup(Robolectric.buildActivity(DorraNix.class).setup().get());
        connect(backup, Activity.RESULT_OK, account("coach@example.com"));
        click(backup, R.id.b_backup);
        // The second backup removes the first after uploading: the server still holds one file,
        // but its id has changed.
        List<String> first = mServer.getFileIds();
        click(backup, R.id.b_backup);
        List<String> left = mServer.getFileIds();
        assertEquals(1, first.size());
        assertEquals(1, left.size());
        assertNotEquals(first.get(0), left.get(0));
        assertEquals(true, shown(backup, R.id.b_restore));

        // A third backup whose list refresh fails: Restore has nothing to offer.
        backup.findViewById(R.id.b_backup).performClick();
        // Runs the two tasks of a third backup one at a time, then stops the server so the list
        // refresh that follows fails when settle() runs it.
        for (int task = 0; task < 2; task++) {   // upload, then the delete of the older backup
            mTasks.runNext();
            ShadowLooper.idleMainLooper();
        }
        mServer.stop();
        settle();
        click(backup, R.id.b_restore);
        assertEquals("No backups available to restore", text(backup, R.id.tv_status));
    }

    @Test
    public void failedConnectLeavesBackupAndRestoreHidden() {
        BackupView backup = openBackup(Robolectric.buildActivity(DorraNix.class).setup().get());
        // A cancelled chooser changes nothing: the status stays empty and Connect stays visible.
        connect(backup, Activity.RESULT_CANCELED, null);
        assertEquals("", text(backup, R.id.tv_status));
        assertTrue(shown(backup, R.id.b_connect));
        // RESULT_OK without an account name is reported as a sign-in failure, and Connect stays
        // available for another try.
        connect(backup, Activity.RESULT_OK, new Intent());
        assertTrue(text(backup, R.id.tv_status), text(backup, R.id.tv_status).startsWith("Google sign in failed"));
        assertTrue(shown(backup, R.id.b_connect));

        // With the server down, sign-in succeeds but the app data query fails, so Backup and
        // Restore stay hidden.
        mServer.stop();
        connect(backup, Activity.RESULT_OK, account("coach@example.com"));
        assertTrue(text(backup, R.id.tv_status), text(backup, R.id.tv_status).startsWith("App data query failed"));
        assertEquals(Arrays.asList(false, false), Arrays.asList(shown(backup, R.id.b_backup), shown(backup, R.id.b_restore)));
        // Leaving without having restored anything returns RESULT_CANCELED.
        backup.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backup).getResultCode());
    }
}
