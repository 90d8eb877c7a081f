/*
 * Moves player records between Player objects and a team's player directory URI through a
 * ContentResolver. getContentUri puts the team id at path segment 1, which getTeamId reads back.
 * fetchPlayers, retrieve and isNumberAssigned query the provider and map rows with fromCursor or a
 * count(*) projection, while save inserts or updates depending on whether the player already has
 * an id.
 */
package com.dorranix.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.Player;

import java.util.ArrayList;

public class Players implements DorraNixContract.PlayerContract {
    
    public static Uri getContentUri(long teamId) {
        return Uri.withAppendedPath(Teams.CONTENT_URI, teamId + "/player");
    }

    public static long getTeamId(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(1));
    }
    
    public static Uri getTeamUri(Uri uri) {
        return ContentUris.withAppendedId(Teams.CONTENT_URI, getTeamId(uri));
    }
    
    
    /**
     * Returns null when either id is 0, which marks a player not yet saved or without a team.
     */
    public static Uri getUri(Player p) {
        long playerId = p.getId();
        long teamId = p.getTeamId();
        
        Uri result = null;
        
        if (teamId != 0 && playerId != 0) {
            Uri playerDirUri = Players.getContentUri(teamId);
            result = ContentUris.withAppendedId(playerDirUri, playerId);
        }

        return result;
    }
    
    /**
     * A null where counts every player on the team.
     */
    public static int count(ContentResolver cr, long teamId) {
        return count(cr, teamId, null);
    }
    
    public static int count(ContentResolver cr, long teamId, String where) {
        int result = 0;
        
        Uri playerDirUri = getContentUri(teamId);
        String[] projection = new String[] { "count(*)" };
        
        Cursor cursor = cr.query(playerDirUri, projection, where, null, null);
        // A null cursor from the resolver counts as 0 players.
        if (cursor == null) {
            return 0;
        }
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
     * Returns null rather than an empty list when the query gives no cursor, so callers must tell
     * null from empty; the list keeps the provider's row order.
     */
    public static ArrayList<Player>  fetchPlayers(ContentResolver cr, long teamId) {
        ArrayList<Player> players = new ArrayList<Player>();
        
        // player where team_id = id
        Uri playerDirUri = getContentUri(teamId);
        
        Cursor c = cr.query(playerDirUri, Player.PROJECTION_ALL, null, null, null);
        if ( c == null) {
            return null;
        }
        
        if (c.moveToFirst()) {
            do {
                Player p = fromCursor(c);
                players.add(p);
            } while (c.moveToNext());
        }
        
        c.close();

        return players;
    }
    
    
    /**
     * Starts true and becomes false only when no player on the team has this number; number 12
     * held by one player gives count 1 and true, and a null cursor gives 0 and false.
     */
    public static boolean isNumberAssigned(ContentResolver cr, long teamId, int number) {
        boolean result = true;
        
        String where = "number=" + number;
        int playerCount = Players.count(cr, teamId, where);
        if (playerCount <= 0) {
            result = false;
        }
        
        return result;
    }
    

    /**
     * team_id is read first because the Player constructor needs it; text_1 and text_2 go to
     * setParent1 and setParent2.
     */
    public static Player fromCursor(Cursor c) {
        long teamId = c.getLong(c.getColumnIndexOrThrow("team_id"));
        Player p = new Player(teamId);
        p.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        p.setFirstName(c.getString(c.getColumnIndexOrThrow("first_name")));
        p.setLastName(c.getString(c.getColumnIndexOrThrow("last_name")));
        p.setNumber(c.getInt(c.getColumnIndexOrThrow("number")));
        p.setPosition(c.getInt(c.getColumnIndexOrThrow("position")));
        p.setPositionAffinity(c.getInt(c.getColumnIndexOrThrow("position_affinity")));
        p.setParent1(c.getString(c.getColumnIndexOrThrow("text_1")));
        p.setParent2(c.getString(c.getColumnIndexOrThrow("text_2")));
        
        return p;
    }
    
    /**
     * _id is left out, so inserts get a fresh id and updates keep the existing one.
     */
    public static ContentValues getContentValues(Player p) {
        ContentValues cv = new ContentValues();
        
        cv.put("team_id", p.getTeamId());
        cv.put("first_name", p.getFirstName());
        cv.put("last_name", p.getLastName());
        cv.put("number", p.getNumber());
        cv.put("position", p.getPosition());
        cv.put("position_affinity", p.getPositionAffinity());
        cv.put("text_1", p.getParent1());
        cv.put("text_2", p.getParent2());
        
        return cv;
    }
    
    /**
     * The directory URI comes from p's team id, so that id must be set before saving; an id of 0
     * inserts and stores the new id back into p.
     */
    public static Uri save(ContentResolver cr, Player p) {
        Uri playerDirUri = getContentUri(p.getTeamId());
        Uri playerUri = null;
                
        if (p.getId() == 0) {
            // insert
            playerUri = cr.insert(playerDirUri, getContentValues(p));
            
            p.setId(ContentUris.parseId(playerUri));
        } else {
            // update
            playerUri = ContentUris.withAppendedId(playerDirUri, p.getId()); 
            cr.update(playerUri, getContentValues(p), null, null);
        }
        
        return playerUri;
    }
    
    /**
     * Returns null when the query gives no cursor or no row.
     */
    public static Player retrieve(ContentResolver cr, Uri uri) {
        Player p = null;
        
        Cursor c = cr.query(uri, PROJECTION_ALL, null, null, null);
        if (c == null) {
            return null;
        }
        if (c.moveToFirst())  {
            p = fromCursor(c);            
        }
        
        c.close();
        
        return p;
    }
    
    
    /**
     * Deletes the directory's rows one item URI at a time, using the _id values the query returns;
     * the cursor stays open during the deletes and is closed afterwards.
     */
    public static void deleteDir(ContentResolver cr, Uri uri) {
        Cursor c = cr.query(uri, new String[] {"_id"}, null, null, null);
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(0);
                Uri itemUri = ContentUris.withAppendedId(uri, id);
                delete(cr, itemUri);
            } while (c.moveToNext());
        }
        
        c.close();
   }

    
    /**
     * Deletes whatever rows the provider maps to this URI, with no extra selection.
     */
    public static void delete(ContentResolver cr, Uri uri) {
        cr.delete(uri, null, null);
    }
}
