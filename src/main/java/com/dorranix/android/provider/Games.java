package com.dorranix.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorranix.android.Game;

import java.util.ArrayList;

/**
 * Static helpers that read and write games stored under a team's game directory.
 */
public class Games implements DorraNixContract.GameContract {

	/** Get the content uri for the games from a team. */
	public static Uri getContentUri(long teamId) {
		// getTeamId reads the team id back from path segment 1, so both must agree on this URI
		// layout.
		return Uri.withAppendedPath(Teams.CONTENT_URI, teamId + "/game");
	}
	
	/** Get the team id from the uri of a game. */
	public static long getTeamId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(1));
	}

	/** Get the uri of the team from which the game came from. */
	public static Uri getTeamUri(Uri uri) {
		return ContentUris.withAppendedId(Teams.CONTENT_URI, getTeamId(uri));
	}
	
	/** Get the uri of a specific game. */
	public static Uri getUri(Game game) {
		long gameId = game.getId();
		long teamId = game.getTeamId();
		
		// An id of 0 means the game or team has not been saved, so no URI exists yet.
		if (teamId == 0 || gameId == 0)
			return null;
		else
			return ContentUris.withAppendedId(getContentUri(teamId), gameId);
	}

	/** Get the number of games of a team. */
	public static int count(ContentResolver resolver, long teamId) {
		return count(resolver, teamId, null);
	}

	/** 
	 * Get the number of games of a team with an additional selection 
	 * clause to filter the count. 
	 */
	public static int count(ContentResolver resolver, long teamId, String selection) {
		// count(*) returns a single row holding the total.
		Cursor c = resolver.query(getContentUri(teamId), 
				new String[] { "count(*)" }, 
				selection, null, null);
		
		if (c == null)
			return 0;

		try {
			// An empty cursor counts as zero games.
			if (c.getCount() == 0)
				return 0;
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
			
	}
	
	/** Get all games that a team played. */
	public static ArrayList<Game> fetchGames(ContentResolver resolver, long teamId) {
		Cursor c = resolver.query(getContentUri(teamId), Game.PROJECTION_ALL, null, null, null);
		ArrayList<Game> games;
		
		if (c == null)
			return null;
		else
			games = new ArrayList<Game>();
		
		if (c.moveToFirst()) {
			do {
				games.add(fromCursor(c));
			} while (c.moveToNext());
		}
		
		c.close();
		return games;
	}

	/** Translate data in a cursor to a Game. */
	public static Game fromCursor(Cursor c) {
		long tid = c.getLong(c.getColumnIndexOrThrow("team_id"));
		int period_length = c.getInt(c.getColumnIndexOrThrow("period_length"));
		Game game = new Game(tid, period_length);

		// The id is set after construction because the constructor takes only the team id and
		// period length.
		game.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		game.setDateTime(c.getString(c.getColumnIndexOrThrow("date_time")));
		game.setOpponent(c.getString(c.getColumnIndexOrThrow("opponent")));
		// Only a stored 1 means home; any other value reads as away.
		game.setHome(c.getInt(c.getColumnIndexOrThrow("home")) == 1);
		game.setCategory(c.getInt(c.getColumnIndexOrThrow("category")));
		game.setPeriod(c.getInt(c.getColumnIndexOrThrow("period")));
		game.setClockTime(c.getLong(c.getColumnIndexOrThrow("clock_time")));
					
		return game;
	}

	/** Build ContentValues from a Game. */
	public static ContentValues getContentValues(Game game) {
		ContentValues values = new ContentValues();
		values.put("team_id", game.getTeamId());
		values.put("date_time", game.getDateTime());
		values.put("opponent", game.getOpponent());
		values.put("home", game.isHome());
		values.put("category", game.getCategory());
		values.put("period_length", game.getPeriodLength());
		values.put("period", game.getPeriod());
		values.put("clock_time", game.getClockTime());
		return values;
	}

	/** Get a game from the database using the game uri. */
	public static Game retrieve(ContentResolver resolver, Uri uri) {
		Cursor c = resolver.query(uri, PROJECTION_ALL, 
				null, null, null);
		Game game = null;
		
		if (c == null)
			return null;
						
		if (c.moveToFirst())
			game = fromCursor(c);
		
		c.close();
		return game;
	}

	/** Find a game using the team id, date time, and opponent. */
	public static Game findGame(ContentResolver resolver, long teamId,
			String opponent, String dateTime) {
        Cursor c;
		Game game;
		
		c = resolver.query(getContentUri(teamId), PROJECTION_ALL, 
				"opponent=? and date_time=?", 
				new String[] { String.valueOf(opponent), String.valueOf(dateTime) }, 
				null);
		game = null;
		
		if (c == null)
			return null;
						
		if (c.moveToFirst())
			game = fromCursor(c);
		
		c.close();
		return game;
	}

	/** 
	 * Fetch the game summary statistics that are not contained in the
	 * game database and add them to a Game object.
	 */
	public static void populateGameDetails(ContentResolver resolver, Game game) {
		int score = getScore(resolver, game.getId());
		int opponentScore = getOpponentScore(resolver, game.getId());
		// Shots are counted as misses plus goals, e.g. 20 missed and 3 scored gives 23 shots; the
		// opponent's shots are our saves plus their goals.
		int shotCount = getMissedShotCount(resolver, game) + score;
		int opponentShotCount = getSaves(resolver, game) + opponentScore;
		game.setScore(score);
		game.setOpponentScore(opponentScore);
		game.setShotCount(shotCount);
		game.setOpponentShotCount(opponentShotCount);
	}
	
	public static int getScore(ContentResolver resolver, long gameId) {
		return HockeyEvents.countByPlayer(resolver, 0L, 
				"game_id=" + gameId + " and type=7");
	}

	/** Get the opponent score from a game. */
	public static int getOpponentScore(ContentResolver resolver, long gameId) {
		return HockeyEvents.countByPlayer(resolver, 0L, 
				"game_id=" + gameId + " and type=8");
	}

	/** 
	 * Get the number of shots by the team's players that missed the 
	 * net.
	 */
	public static int getMissedShotCount(ContentResolver resolver, Game game) {
		return HockeyEvents.count(resolver, game.getTeamId(), game.getId(), 
				"type=2");
	}

	/** 
	 * Get the number of saves the team's goalies made. 
	 */
	public static int getSaves(ContentResolver resolver, Game game) {
		return HockeyEvents.count(resolver, game.getTeamId(), game.getId(), 
				"type=4");
	}
	
	/** Save a game to the database. */
	public static Uri save(ContentResolver resolver, Game game) {
		Uri dir = getContentUri(game.getTeamId());
		Uri gameUri = null;
		
		// An id of 0 means a new game; the generated id is written back into the game so the next
		// save updates instead of inserting again.
		if (game.getId() == 0) {
			gameUri = resolver.insert(dir, getContentValues(game));
			game.setId(ContentUris.parseId(gameUri));
		} else {
			gameUri = ContentUris.withAppendedId(dir, game.getId());
			resolver.update(gameUri, getContentValues(game), null, null);
		}
		
		return gameUri;
	}

	/** 
	 * Delete all games that are contained in the game directory. 
	 */
	public static void deleteDir(ContentResolver resolver, Uri uri) {
		Cursor c = resolver.query(uri, new String[] { "_id" }, null, null, null);
		
		if (c == null)
			return;
		
		if (c.moveToFirst()) {
			do {
				// Each game goes through delete so its events and strength records are removed
				// along with it.
				delete(resolver, ContentUris.withAppendedId(
						uri, c.getLong(0)));
			} while (c.moveToNext());
		}
		
		c.close();
	}

	/** 
	 * Delete a game.
	 */
	public static void delete(ContentResolver resolver, Uri uri) {
		long gameId = ContentUris.parseId(uri);
		// Both child directories are built from the team and game ids in this game's URI.
		Uri eventsDir = HockeyEvents.getContentUri(getTeamId(uri), gameId);
		Uri strengthRecordsDir = StrengthRecords.getContentUri(getTeamId(uri), gameId);

		// Strength records and events are removed before the game itself
		resolver.delete(strengthRecordsDir, null, null);
		resolver.delete(eventsDir, null, null);
		resolver.delete(uri, null, null);
	}
}
