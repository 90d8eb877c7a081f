/*
 * Serves the team, game, player, event and strength-record tables of one SQLite database, opened
 * through DorraNixDatabaseHelper, as content URIs nested under a team path. Each operation runs
 * the URI through the shared static UriMatcher, picks the table from the match code, and builds a
 * WHERE clause from the ids in the path. query, insert, delete, update and bulkInsert all take
 * their database from the same helper field. query registers its cursor for change notifications
 * on the queried URI, and each write that returns normally calls notifyChange on its URI so those
 * cursors can reload. onCreate must run before any other call, since it creates the helper.
 */
package com.dorranix.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dorranix.android.provider.DorraNixContract.EventContract;
import com.dorranix.android.provider.DorraNixContract.GameContract;
import com.dorranix.android.provider.DorraNixContract.PlayerContract;
import com.dorranix.android.provider.DorraNixContract.StrengthRecordContract;
import com.dorranix.android.provider.DorraNixContract.TeamContract;

public class DorraNixContentProvider extends ContentProvider {

    /**
     * Match codes returned by sURIMatcher. Each path shape has its own code, and each item variant
     * ending in an id differs from its collection so the switches can narrow to one row.
     */
    private static final int TEAMS = 1;
    private static final int TEAM_ID = 2;
    private static final int GAMES = 3;
    private static final int GAME_ID = 4;
    private static final int PLAYERS = 5;
    private static final int PLAYER_ID = 6;
    private static final int EVENTS = 7;
    private static final int EVENT_ID = 8;
    private static final int STRENGTH_RECORDS = 9;
    private static final int STRENGTH_RECORD_ID = 10;
    private static final int PLAYER_EVENTS = 11;

    /**
     * Built with NO_MATCH, so any URI not added below matches -1 and reaches the default branch of
     * each switch, which throws, or returns null in getType.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team", TEAMS);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#", TEAM_ID);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game", GAMES);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game/#", GAME_ID);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/player", PLAYERS);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/player/#", PLAYER_ID);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game/#/event", EVENTS);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game/#/event/#", EVENT_ID);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "player/#/event", PLAYER_EVENTS);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game/#/strength_record", STRENGTH_RECORDS);
        sURIMatcher.addURI(DorraNixContract.AUTHORITY, "team/#/game/#/strength_record/#", STRENGTH_RECORD_ID);
    }

    /**
     * Created in onCreate and shared by every operation; null until onCreate has run.
     */
    private DorraNixDatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new DorraNixDatabaseHelper(getContext());

        return false;
    }

    /**
     * Closes the helper's connection; later operations call getWritableDatabase again, which opens
     * a new one.
     */
    public void closeDatabase() {
        mDbHelper.close();
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs yield null here rather than an exception. PLAYER_EVENTS reports the event
        // directory type because its rows come from the event table.
        switch (sURIMatcher.match(uri)) {
            case TEAMS:
                return TeamContract.CONTENT_DIR_TYPE;
            case TEAM_ID:
                return TeamContract.CONTENT_ITEM_TYPE;
            case GAMES:
                return GameContract.CONTENT_DIR_TYPE;
            case GAME_ID:
                return GameContract.CONTENT_ITEM_TYPE;
            case PLAYERS:
                return PlayerContract.CONTENT_DIR_TYPE;
            case PLAYER_ID:
                return PlayerContract.CONTENT_ITEM_TYPE;
            case EVENTS:
                return EventContract.CONTENT_DIR_TYPE;
            case EVENT_ID:
                return EventContract.CONTENT_ITEM_TYPE;
            case STRENGTH_RECORDS:
                return StrengthRecordContract.CONTENT_DIR_TYPE;
            case STRENGTH_RECORD_ID:
                return StrengthRecordContract.CONTENT_ITEM_TYPE;
            case PLAYER_EVENTS:
                return EventContract.CONTENT_DIR_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The builder keeps the path filter added by appendWhere and, when the query runs, ANDs it
        // with the caller's selection, so the selection adds to the ids in the URI instead of
        // replacing them.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            // Filters only on the value HockeyEvents.getPlayerId returns for the URI, with no game
            // condition, so rows come from every game.
            case PLAYER_EVENTS:
                qb.setTables(EventContract.TABLE_NAME);
                qb.appendWhere(EventContract.PLAYER_ID + "=" + HockeyEvents.getPlayerId(uri));
                break;
            case EVENTS:
                // The LEFT OUTER JOIN keeps events whose player_id matches no player, filling the
                // player columns with null. Both tables have an _id column, so callers pass the
                // table-qualified EventContract.PROJECTION_QUERY.
                qb.setTables(EventContract.TABLE_NAME
                        + " LEFT OUTER JOIN " + PlayerContract.TABLE_NAME
                        + " ON " + EventContract.TABLE_NAME + "." + EventContract.PLAYER_ID
                        + "=" + PlayerContract.TABLE_NAME + "." + PlayerContract._ID);
                // game_id exists only in the event table, so it needs no table prefix even inside
                // the join.
                qb.appendWhere(EventContract.GAME_ID + "=" + HockeyEvents.getGameId(uri));
                break;
            case EVENT_ID:
                // Unlike EVENTS, a single event is read without the player join, and both the game
                // and the event id must match.
                qb.setTables(EventContract.TABLE_NAME);
                qb.appendWhere(EventContract.GAME_ID + "=" + HockeyEvents.getGameId(uri)
                        + " and " + EventContract._ID + "=" + ContentUris.parseId(uri));
                break;
            case STRENGTH_RECORDS:
            case STRENGTH_RECORD_ID:
                // Both codes share the game filter, and the item code then appends its id.
                // appendWhere concatenates raw text, so the second fragment must begin with ' and
                // '; for example, strength_record/4 adds ' and _id=4'.
                qb.setTables(StrengthRecordContract.TABLE_NAME);
                qb.appendWhere(StrengthRecordContract.GAME_ID + "=" + StrengthRecords.getGameId(
                        uri));
                if (uriType == STRENGTH_RECORD_ID) {
                    qb.appendWhere(" and " + StrengthRecordContract._ID + "=" + ContentUris.parseId(
                            uri));
                }
                break;
            case PLAYERS:
            case PLAYER_ID:
                qb.setTables(PlayerContract.TABLE_NAME);
                qb.appendWhere(PlayerContract.TEAM_ID + "=" + Players.getTeamId(uri));
                // Default to ordering players by jersey number
                if (sortOrder == null) {
                    sortOrder = PlayerContract.NUMBER;
                }
                // With a player id appended, both conditions must hold, so an id whose row has a
                // different team_id yields an empty cursor rather than that player.
                if (uriType == PLAYER_ID) {
                    qb.appendWhere(" and " + PlayerContract._ID + "=" + ContentUris.parseId(uri));
                }
                break;
            case GAMES:
            case GAME_ID:
                qb.setTables(GameContract.TABLE_NAME);
                qb.appendWhere(GameContract.TEAM_ID + "=" + Games.getTeamId(uri));
                // Default to ordering games chronologically
                if (sortOrder == null) {
                    sortOrder = GameContract.DATE_TIME;
                }
                if (uriType == GAME_ID) {
                    qb.appendWhere(" and " + GameContract._ID + "=" + ContentUris.parseId(uri));
                }
                break;
            // No break: after adding the id filter, this case falls through to TEAMS so both set
            // the team table. Team queries get no default sort order.
            case TEAM_ID:
                qb.appendWhere(TeamContract._ID + "=" + ContentUris.parseId(uri));
            case TEAMS:
                qb.setTables(TeamContract.TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown query URI: " + uri);
        }

        // Reads also use the helper's writable database.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            return null;
        } else {
            // Registers the cursor on the queried URI so the notifyChange calls in the write
            // methods tell its observers to reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        long id;

        int uriType = sURIMatcher.match(uri);

        db = mDbHelper.getWritableDatabase();

        // Only collection URIs accept inserts. The ids in the path are not copied into values, so
        // a parent id such as TEAM_ID or GAME_ID reaches the row only if the caller puts it in
        // values.
        switch (uriType) {
            case TEAMS:
                id = db.insert(TeamContract.TABLE_NAME, null, values);
                break;
            case GAMES:
                id = db.insert(GameContract.TABLE_NAME, null, values);
                break;
            case PLAYERS:
                id = db.insert(PlayerContract.TABLE_NAME, null, values);
                break;
            case EVENTS:
                id = db.insert(EventContract.TABLE_NAME, null, values);
                break;
            case STRENGTH_RECORDS:
                id = db.insert(StrengthRecordContract.TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown insert URI: " + uri);
        }

        // A row the database refused (id -1) is reported, not announced as created.
        if (id == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: inserting into team/3/player and getting row id 12 returns team/3/player/12,
        // which matches PLAYER_ID.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String where;
        switch (uriType) {
            // Collection deletes put the path filter first and wrap the caller's selection in
            // parentheses, so an OR inside it stays bound to the team. If Games.getTeamId gives 3
            // and the selection is 'opponent=?', the where reads 'team_id=3 and ( opponent=? )'.
            case GAMES:
                where = GameContract.TEAM_ID + "=" + Games.getTeamId(uri);
                if (selection != null) {
                    where += " and ( " + selection + " )";
                }
                rowsDeleted = db.delete(GameContract.TABLE_NAME, where, selectionArgs);
                break;
            // Item deletes match only the row id. The team id in the path and the caller's
            // selection and selectionArgs are not used.
            case GAME_ID:
                where = GameContract._ID + "=" + ContentUris.parseId(uri);
                rowsDeleted = db.delete(GameContract.TABLE_NAME, where, null);
                break;
            case PLAYERS:
                where = PlayerContract.TEAM_ID + "=" + Players.getTeamId(uri);
                if (selection != null) {
                    where += " and ( " + selection + " )";
                }
                rowsDeleted = db.delete(PlayerContract.TABLE_NAME, where, selectionArgs);
                break;
            case PLAYER_ID:
                where = PlayerContract._ID + "=" + ContentUris.parseId(uri);
                rowsDeleted = db.delete(PlayerContract.TABLE_NAME, where, null);
                break;
            case EVENTS:
                where = EventContract.GAME_ID + "=" + HockeyEvents.getGameId(uri);
                if (selection != null) {
                    where += " and ( " + selection + " )";
                }
                rowsDeleted = db.delete(EventContract.TABLE_NAME, where, selectionArgs);
                break;
            case EVENT_ID:
                where = EventContract._ID + "=" + ContentUris.parseId(uri);
                rowsDeleted = db.delete(EventContract.TABLE_NAME, where, null);
                break;
            case STRENGTH_RECORDS:
                where = StrengthRecordContract.GAME_ID + "=" + StrengthRecords.getGameId(uri);
                if (selection != null) {
                    where += " and ( " + selection + " )";
                }
                rowsDeleted = db.delete(StrengthRecordContract.TABLE_NAME, where, selectionArgs);
                break;
            case STRENGTH_RECORD_ID:
                where = StrengthRecordContract._ID + "=" + ContentUris.parseId(uri);
                rowsDeleted = db.delete(StrengthRecordContract.TABLE_NAME, where, null);
                break;
            // No path filter is added here; SQLiteDatabase.delete with a null selection removes
            // every team row.
            case TEAMS:
                rowsDeleted = db.delete(TeamContract.TABLE_NAME, selection, selectionArgs);
                break;
            case TEAM_ID:
                where = TeamContract._ID + "=" + ContentUris.parseId(uri);
                rowsDeleted = db.delete(TeamContract.TABLE_NAME, where, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown delete URI: " + uri);
        }

        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        // Only item URIs are updated, and only by row id. selection, selectionArgs and the parent
        // ids in the path are not used, and observers are notified even when rowsUpdated is 0.
        switch (uriType) {
            case GAME_ID:
                rowsUpdated = db.update(GameContract.TABLE_NAME, values,
                        GameContract._ID + "=" + ContentUris.parseId(uri), null);
                break;
            case PLAYER_ID:
                rowsUpdated = db.update(PlayerContract.TABLE_NAME, values,
                        PlayerContract._ID + "=" + ContentUris.parseId(uri), null);
                break;
            case EVENT_ID:
                rowsUpdated = db.update(EventContract.TABLE_NAME, values,
                        EventContract._ID + "=" + ContentUris.parseId(uri), null);
                break;
            case STRENGTH_RECORD_ID:
                rowsUpdated = db.update(StrengthRecordContract.TABLE_NAME, values,
                        StrengthRecordContract._ID + "=" + ContentUris.parseId(uri), null);
                break;
            case TEAM_ID:
                rowsUpdated = db.update(TeamContract.TABLE_NAME, values,
                        TeamContract._ID + "=" + ContentUris.parseId(uri), null);
                break;
            default:
                throw new IllegalArgumentException("Unknown update URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        long id;

        int uriType = sURIMatcher.match(uri);

        // Only a game's event collection supports bulk inserts; other URIs throw before the
        // database is opened.
        if (uriType != EVENTS) {
            throw new IllegalArgumentException("Unknown bulkInsert URI: " + uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls back every row inserted so far, so the batch
        // is stored whole or not at all.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insertOrThrow raises SQLException on failure, and a returned row id of zero or
                // below is also treated as a failure.
                id = db.insertOrThrow(EventContract.TABLE_NAME, null, value);
                if (id <= 0) {
                    throw new SQLException("Bulk insert failure for " + uri);
                }
            }
            db.setTransactionSuccessful();
            // Notifies once for the whole batch. An empty array inserts nothing, still notifies
            // and returns 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

}
