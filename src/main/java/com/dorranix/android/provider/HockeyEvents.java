/*
 * Converts event records between content URIs, cursors and ContentValues, and reads or writes them
 * through a ContentResolver. Event directory URIs sit under a team's game, and the code reads the
 * team id from path segment 1 and the game id from segment 3. A separate per-player event
 * directory, whose segment 1 holds the player id, serves the player counts. save, retrieve, the
 * find methods and delete all build on getContentUri, fromCursor and getContentValues.
 */
package com.dorranix.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.HockeyEvent;


public class HockeyEvents implements DorraNixContract.EventContract {
    
    /**
     * Appends the game id and "event" to the team's game directory; item URIs add the event id
     * after this.
     */
    public static Uri getContentUri(long teamId, long gameId) {
        return Uri.withAppendedPath(Games.getContentUri(teamId), gameId + "/event");
    }
    
    /**
     * Unlike getContentUri, this path carries no team or game id, only the player id.
     */
    public static Uri getPlayerEventContentDirUri(long playerId) {
        // content://com.dorranix.android.provider.DorraNix/player/22/event
        return Uri.parse("content://com.dorranix.android.provider.DorraNix/player/" + playerId + "/event");
    }

    /**
     * parseLong throws if segment 1 is not a number, and get throws if the path is shorter.
     */
    public static long getTeamId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }
    
    public static Uri getTeamUri(Uri uri) {
        return ContentUris.withAppendedId(Teams.CONTENT_URI, getTeamId(uri));
    }
    
    public static long getGameId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(3));
    }
    
    public static Uri getGameUri(Uri uri) {
        long teamId = getTeamId(uri);
        long gameId = getGameId(uri);
        return ContentUris.withAppendedId(Games.getContentUri(teamId), gameId);
    }

    /**
     * Reads the same segment as getTeamId, so it only gives a player id on a player event URI.
     */
    public static long getPlayerId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    /**
     * Returns null unless all three ids are non-zero, because save treats id 0 as an event not yet
     * stored.
     */
    public static Uri getUri(long teamId, HockeyEvent event) {
        long gameId = event.getGameId();
        long eventId = event.getId();
        
        Uri result = null;
        
        if (teamId != 0 && gameId != 0 && eventId != 0) {
            Uri eventDirUri = HockeyEvents.getContentUri(teamId, gameId);
            result = ContentUris.withAppendedId(eventDirUri, eventId);
        }

        return result;
    }   

    
    /**
     * The count(*) projection yields at most one row, and an empty cursor gives 0; where is passed
     * as is, with no selection arguments.
     */
    public static int count(ContentResolver cr, long teamId, long gameId, String where) {
        int result = 0;
        
        Uri eventDirUri = HockeyEvents.getContentUri(teamId, gameId);
        String[] projection = new String[] { "count(*)" };
        
        Cursor cursor = cr.query(eventDirUri, projection, where, null, null);
        try {
             if (cursor.getCount() == 0) {
                result = 0;
            } else {
                 cursor.moveToFirst();
                 result = cursor.getInt(0);
            }
        } finally {
            // Closing in finally releases the cursor even if getInt throws.
            cursor.close();
        }            
        
        return result;
    }
    
    /**
     * A null where counts all of the player's events.
     */
    public static int countByPlayer(ContentResolver cr, long playerId) {
        return countByPlayer(cr, playerId, null);
    }
    
    public static int countByPlayer(ContentResolver cr, long playerId, String where) {
        int result = 0;
        
        Uri playerUri = HockeyEvents.getPlayerEventContentDirUri(playerId);
        String[] projection = new String[] { "count(*)" };
        
        Cursor cursor = cr.query(playerUri, projection, where, null, null);
        try {
             if (cursor.getCount() == 0) {
                result = 0;
            } else {
                 cursor.moveToFirst();
                 result = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }            
        
        return result;
    }

    
    /**
     * Reads the current row by column name without moving the cursor; a projection missing any of
     * the ten columns makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static HockeyEvent fromCursor(Cursor c) {
        HockeyEvent evt = new HockeyEvent();
        
        evt.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        evt.setGameId(c.getLong(c.getColumnIndexOrThrow("game_id")));
        evt.setPlayerId(c.getLong(c.getColumnIndexOrThrow("player_id")));
        evt.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        evt.setPeriod(c.getInt(c.getColumnIndexOrThrow("period")));
        evt.setClockTime(c.getLong(c.getColumnIndexOrThrow("clock_time")));
        evt.setStrength(c.getInt(c.getColumnIndexOrThrow("strength")));
        evt.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
        evt.setLocX(c.getInt(c.getColumnIndexOrThrow("loc_x")));
        evt.setLocY(c.getInt(c.getColumnIndexOrThrow("loc_y")));

        return evt;
    }
    
    /**
     * _id is left out, so inserts get a new autoincrement id and updates never change the id.
     */
    public static ContentValues getContentValues(HockeyEvent evt) {
        ContentValues result = new ContentValues();
        
        result.put("game_id", evt.getGameId());
        result.put("player_id", evt.getPlayerId());
        result.put("type", evt.getType());
        result.put("period", evt.getPeriod());
        result.put("clock_time", evt.getClockTime());
        result.put("strength", evt.getStrength());
        result.put("duration", evt.getDuration());
        result.put("loc_x", evt.getLocX());
        result.put("loc_y", evt.getLocY());

        return result;
    }
    
    public static Uri save(ContentResolver cr, long teamId, long gameId, HockeyEvent evt) {
        Uri eventdirUri = getContentUri(teamId, gameId);
        Uri eventUri = null;
                
        // After an insert the last segment of the returned URI becomes the event's id, so saving
        // the same object again updates instead of inserting twice.
        if (evt.getId() == 0) {
            // insert
            eventUri = cr.insert(eventdirUri, HockeyEvents.getContentValues(evt));
            
            evt.setId(ContentUris.parseId(eventUri));
        } else {
            // update
            eventUri = ContentUris.withAppendedId(eventdirUri, evt.getId()); 
            cr.update(eventUri, getContentValues(evt), null, null);
        }
        
        return eventUri;
    }

    public static HockeyEvent findLastEvent(ContentResolver cr, long teamId, long gameId, int evtType) {
        HockeyEvent evt = null;
        
        Uri evtDirUri = HockeyEvents.getContentUri(teamId, gameId);
        
        // Sorting by _id and taking the last row returns the most recently inserted matching
        // event, not the one with the latest clock time.
        String orderBy = "event._id";

        String where = "type=" + evtType; 

        Cursor c = cr.query(evtDirUri, PROJECTION_QUERY, where, null, orderBy);
        
        if (c.moveToLast())  {
            evt = fromCursor(c);            
        }
        
        c.close();
        
        return evt;
    }

    /**
     * Same as findLastEvent with a player filter added; returns null when the player has no event
     * of that type in the game.
     */
    public static HockeyEvent findLastEventForPlayer(ContentResolver cr, long teamId, long gameId, int evtType, long playerId) {
        HockeyEvent evt = null;
        
        Uri evtDirUri = HockeyEvents.getContentUri(teamId, gameId);
        
        String orderBy = "event._id";

        String where = "type=" + evtType + " and " + 
                "player_id=" + playerId;

        Cursor c = cr.query(evtDirUri, PROJECTION_QUERY, where, null, orderBy);
        
        if (c.moveToLast())  {
            evt = fromCursor(c);            
        }
        
        c.close();
        
        return evt;
    }

    /**
     * Returns the count of deleted rows reported by the provider.
     */
    public static int delete(ContentResolver cr, long teamId, long gameId, HockeyEvent evt) {
        Uri eventUri = ContentUris.withAppendedId(getContentUri(teamId, gameId), evt.getId());
        
        return cr.delete(eventUri, null, null);
    }
    
    public static int delete(ContentResolver cr, long teamId, long gameId, String where) {
        Uri eventDirUri = getContentUri(teamId, gameId);
        
        return cr.delete(eventDirUri, where, null);
    }
    
    /**
     * Reads only the first row using PROJECTION_ITEM, and returns null when the URI matches
     * nothing.
     */
    public static HockeyEvent retrieve(ContentResolver cr, Uri uri) {
        HockeyEvent evt = null;
        
        Cursor c = cr.query(uri, PROJECTION_ITEM, null, null, null);
        if (c.moveToFirst())  {
            evt = fromCursor(c);            
        }
        
        c.close();
        
        return evt;
    }
}
