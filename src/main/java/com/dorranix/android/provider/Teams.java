/*
 * Keeps team rows in the content provider in step with Team objects. It counts and lists teams,
 * finds one by name and season start year, and saves, retrieves or deletes a team. save inserts
 * when the team id is 0 and takes the new id, and otherwise updates the item URI. The query
 * helpers return 0 or null when the resolver gives back no cursor. delete clears the team's games
 * and players before removing the team row.
 */
package com.dorranix.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.Team;

import java.util.ArrayList;

public class Teams implements DorraNixContract.TeamContract {
	
	public static Uri getContentUri(){
		return CONTENT_URI;
	}
	
	public static Uri getUri(Team team){
		// Id 0 marks a team not yet saved, which has no item URI.
		if(team.getId() == 0)
			return null;
		else
			return ContentUris.withAppendedId(getContentUri(), team.getId());
	}
	
	public static int count(ContentResolver resolver){
		return count(resolver, null);
	}
	
	public static int count(ContentResolver resolver, String selection){
		Cursor cursor = resolver.query(getContentUri(), new String[] {"count(*)"}, selection, null, null);
		// A null cursor from the resolver counts as zero teams.
		if(cursor == null) return 0;
		try {
			int len = cursor.getCount();
			if(len == 0) return 0;
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
	
	public static ArrayList<Team> fetchTeams(ContentResolver resolver){
		Cursor cursor = resolver.query(getContentUri(), Team.PROJECTION_ALL, null, null, null);
		// Null means the query returned no cursor, while an empty list means there are no teams.
		if(cursor == null)
			return null;
		ArrayList<Team> teams = new ArrayList<Team>();
		if(cursor.moveToFirst()){
			do{
				teams.add(fromCursor(cursor));
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return teams;
	}
	
	public static Team findTeam(ContentResolver resolver, String teamName, int startYear){
		// team name is bound as an argument so quotes in it cannot alter the query
		String selection = "team_name=? and season_start_year=" + startYear;
		Cursor cursor = resolver.query(getContentUri(), PROJECTION_ALL, selection, new String[] {teamName}, null);
		if(cursor == null)
			return null;
		Team team = null;
		// Only the first matching team is returned, or null if none matches.
		if(cursor.moveToFirst()){
			team = fromCursor(cursor);
		}
		cursor.close();
		return team;
	}
	
	public static Team fromCursor(Cursor cursor){
		Team team = new Team();
		team.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		team.setName(cursor.getString(cursor.getColumnIndexOrThrow("team_name")));
		team.setSeasonStartYear(cursor.getInt(cursor.getColumnIndexOrThrow("season_start_year")));
		team.setPeriodLength(cursor.getInt(cursor.getColumnIndexOrThrow("period_length")));
		return team;
	}
	
	public static ContentValues getContentValues(Team team){
		ContentValues cv = new ContentValues();
		cv.put("team_name", team.getName());
		cv.put("season_start_year", team.getSeasonStartYear());
		cv.put("period_length", team.getPeriodLength());
		return cv;
	}
	
	public static Uri save(ContentResolver resolver, Team team){
		Uri uri = getContentUri();
		// Id 0 triggers an insert, and the returned URI supplies the new id. Any other id updates
		// the existing row at the item URI.
		if(team.getId() == 0){
			uri = resolver.insert(uri, getContentValues(team));
			team.setId(ContentUris.parseId(uri));
		} else {
			uri = ContentUris.withAppendedId(uri, team.getId());
			resolver.update(uri, getContentValues(team), null, null);
		}
		return uri;
	}
	
	public static Team retrieve(ContentResolver resolver, Uri uri){
		Cursor cursor = resolver.query(uri, PROJECTION_ALL, null, null, null);
		if(cursor == null)
			return null;
		Team team = null;
		if(cursor.moveToFirst())
			team = fromCursor(cursor);
		cursor.close();
		return team;
	}
	
	public static void delete(ContentResolver resolver, Uri uri){
		// The team id is the last path segment of the item URI. The team's games and players are
		// deleted through their own collection URIs before the team row itself.
		long teamId = ContentUris.parseId(uri);
		Games.deleteDir(resolver, Games.getContentUri(teamId));
		Players.deleteDir(resolver, Players.getContentUri(teamId));
		resolver.delete(uri, null, null);
	}
}
