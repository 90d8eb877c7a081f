/*
 * Moves strength records between StrengthRecord objects and the content provider. It builds the
 * per-team, per-game collection URI and the item URIs, reads team and game ids back out of such
 * URIs, and converts rows to objects and objects to ContentValues. save, delete and retrieve join
 * these helpers to ContentResolver calls. A record id of 0 marks a record not yet stored: save
 * inserts it and takes the id the provider assigns, while getUri and delete give up on it. count
 * runs a count(*) query over the same collection URI.
 */
package com.dorranix.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.StrengthRecord;

public class StrengthRecords implements DorraNixContract.StrengthRecordContract {
	
	/**
	 * The collection URI is the game's path under the team's games URI followed by
	 * strength_record. For example, team 5 and game 9 give the games URI for team 5 plus
	 * 9/strength_record.
	 */
	public static Uri getContentUri(long teamId, long gameId) {
		return Uri.withAppendedPath(Games.getContentUri(teamId), gameId + "/strength_record");
	}
	
	/**
	 * Reads the path segment at index 1 as the team id. Long.parseLong throws
	 * NumberFormatException if that segment is not numeric.
	 */
	public static long getTeamId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(1));
	}
	
	public static Uri getTeamUri(Uri uri) {
		return ContentUris.withAppendedId(Teams.CONTENT_URI, getTeamId(uri));
	}
	
	/**
	 * Reads the path segment at index 3 as the game id, so the URI needs at least four segments.
	 */
	public static long getGameId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}
	
	public static Uri getGameUri(Uri uri) {
		return ContentUris.withAppendedId(Games.getContentUri(getTeamId(uri)), getGameId(uri));
	}
	
	public static Uri getUri(long teamId, StrengthRecord record) {
		long gameId = record.getGameId();
		long id = record.getId();
		// A zero in any of the three ids means the record cannot be located, so no URI is built.
		if(teamId == 0 || gameId == 0 || id == 0)
			return null;
		return ContentUris.withAppendedId(getContentUri(teamId, gameId), id);
	}
	
	public static int count(ContentResolver resolver, long teamId, long gameId){
		return count(resolver, teamId, gameId, null);
	}
	
	public static int count(ContentResolver resolver, long teamId, long gameId, String selection){
		Uri uri = getContentUri(teamId, gameId);
		// Asks the provider for a single count(*) column. The result is read from the first column
		// of the first row.
		String[] projection = new String[]{"count(*)"};
		Cursor cursor = resolver.query(uri, projection, selection, null, null);
		try {
			int len = cursor.getCount();
			// An empty cursor yields 0 instead of reading from a row that does not exist.
			if(len == 0) return 0;
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
	
	public static StrengthRecord fromCursor(Cursor cursor){
		StrengthRecord strengthRecord = new StrengthRecord();
		strengthRecord.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		strengthRecord.setGameId(cursor.getInt(cursor.getColumnIndexOrThrow("game_id")));
		strengthRecord.setPeriod(cursor.getInt(cursor.getColumnIndexOrThrow("period")));
		strengthRecord.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
		strengthRecord.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
		strengthRecord.setExtStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("ext_start_time")));
		strengthRecord.setExtEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("ext_end_time")));
		// completed is stored as an integer, and any nonzero value reads back as true.
		strengthRecord.setCompleted(cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 0? false: true);
		strengthRecord.setStrength(cursor.getInt(cursor.getColumnIndexOrThrow("strength")));
		strengthRecord.setGoalsFor(cursor.getInt(cursor.getColumnIndexOrThrow("goals_for")));
		strengthRecord.setGoalsAgainst(cursor.getInt(cursor.getColumnIndexOrThrow("goals_against")));
		return strengthRecord;
	}
	
	public static ContentValues getContentValues(StrengthRecord strengthRecord){
		ContentValues cv = new ContentValues();
		cv.put("game_id", strengthRecord.getGameId());
		cv.put("period", strengthRecord.getPeriod());
		cv.put("start_time", strengthRecord.getStartTime());
		cv.put("end_time", strengthRecord.getEndTime());
		cv.put("ext_start_time", strengthRecord.getExtStartTime());
		cv.put("ext_end_time", strengthRecord.getExtEndTime());
		cv.put("completed", strengthRecord.isCompleted());
		cv.put("strength", strengthRecord.getStrength());
		cv.put("goals_for", strengthRecord.getGoalsFor());
		cv.put("goals_against", strengthRecord.getGoalsAgainst());
		return cv;
	}
	
	public static Uri save(ContentResolver resolver, long teamId, long gameId, StrengthRecord strengthRecord){
		Uri uri = getContentUri(teamId, gameId);
		// Id 0 means the record is not yet stored, so it is inserted and given the row id parsed
		// from the returned URI. A later save of the same object then updates instead of inserting
		// again.
		if(strengthRecord.getId() == 0){
			uri = resolver.insert(uri, getContentValues(strengthRecord));
			strengthRecord.setId(ContentUris.parseId(uri));
		} else {
			uri = ContentUris.withAppendedId(uri, strengthRecord.getId());
			resolver.update(uri, getContentValues(strengthRecord), null, null);
		}
		return uri;
	}
	
	public static void delete(ContentResolver resolver, long teamId, long gameId, StrengthRecord strengthRecord){
		Uri uri = getContentUri(teamId, gameId);
		long id = strengthRecord.getId();
		// A record that was never saved has no row to delete.
		if(id == 0){
			return;
		}
		uri = ContentUris.withAppendedId(uri, id);
		resolver.delete(uri, null, null);
	}
	
	public static StrengthRecord retrieve(ContentResolver resolver, Uri uri){
		Cursor cursor = resolver.query(uri, PROJECTION_ALL, null, null, null);
		StrengthRecord strengthRecord = null;
		// Only the first row is converted, and null is returned when the query matches nothing.
		if(cursor.moveToFirst())
			strengthRecord = fromCursor(cursor);
		cursor.close();
		return strengthRecord;
	}
}
