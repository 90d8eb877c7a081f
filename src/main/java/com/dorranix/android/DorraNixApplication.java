/*
 * Keeps the current team, game, roster and open strength record for the whole app process, loading
 * each one lazily from the content providers the first time it is read and caching it until
 * reset() clears it. Reading the game runs establishGame, which reads the team through getTeam()
 * and then loads or creates the strength record and sets the shared Clock to the game's clock
 * time. Each time the current game changes, its URI is also written to the default shared
 * preferences. setGameUri and setTeam reset all cached state first, while setGame swaps only the
 * game.
 */
package com.dorranix.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorranix.android.provider.Games;
import com.dorranix.android.provider.Players;
import com.dorranix.android.provider.StrengthRecords;
import com.dorranix.android.provider.Teams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DorraNixApplication extends Application {
    /**
     * Created once in onCreate and kept across reset(), which only clears its timer.
     */
    private Clock mClock;
    private Uri mGameUri;
    private Team mTeam;
    private List<Player> mPlayers;
	private Game mGame;
	private StrengthRecord mStrengthRecord;
	

	@Override
	public void onCreate() {
		super.onCreate();
		mClock = new Clock();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		reset();
	}
	
	public void reset() {
    	mClock.clearTimer();
    	mTeam = null;
    	mPlayers = null;
    	mGame = null;
    	mGameUri = null;
    	mStrengthRecord = null;
	}
	
	public Clock getClock() {
		return mClock;
	}
	
	public Uri getGameUri() {
		if (mGameUri == null) {
			establishGame();
		}
		return mGameUri;
	}
	public void setGameUri(Uri gameUri) {
		if (gameUri == null) {
			throw new RuntimeException("Game URI cannot be null");
		}
		// Passing the URI already in use does nothing, so the cached team, players and game
		// survive; a different URI clears all cached state before loading that game.
		if (!gameUri.equals(mGameUri)) {
			reset();
			saveGameUri(gameUri);
			establishGame();
		}
	}

	public Team getTeam() {
		if (mTeam == null) {
			establishTeam();
		}
		return mTeam;
	}
	
    public void refreshTeam() {
    	Uri uri = Teams.getUri(mTeam);
    	mTeam = Teams.retrieve(getContentResolver(), uri);
    	// The team no longer exists, so all cached state is dropped and a team is chosen afresh.
    	if (mTeam == null) {
    		reset();
    		establishTeam();
    	}
    }
	
	/**
	 * Clears all cached state, so the game, players and strength record are looked up again for
	 * this team on next access.
	 */
	public void setTeam(Uri teamUri) {
		reset();
		this.mTeam = Teams.retrieve(getContentResolver(), teamUri);
	}

    public void refreshGame() {
    	Uri gameUri = Games.getUri(mGame);
    	saveGameUri(gameUri);
    	establishGame();
    }
    
	public Game getGame() {
		if (mGame == null) {
			establishGame();
		}
		return mGame;
	}

	/**
	 * Unlike setGameUri, this keeps the team and players; it drops only the strength record, so
	 * the next getStrengthRecord looks it up for this game.
	 */
	public void setGame(Game game) {
		Uri gameUri = Games.getUri(game);
		saveGameUri(gameUri);
		this.mGame = game;
		mClock.setTime(game.getClockTime());
		mStrengthRecord = null;
	}

	public List<Player> getPlayers() {
		if (mPlayers == null) {
			establishPlayers();
		}
		return mPlayers;
	}

    public void refreshPlayers() {
    	List<Player> newPlayers = new ArrayList<Player>();
		Uri uri = Players.getContentUri(getTeam().getId());
		Cursor c = this.getContentResolver().query(uri, Player.PROJECTION_ALL, null, null, null);
		if (c.moveToFirst()) {
			do {
				newPlayers.add(Players.fromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		// Carry over only the game state of players that are still present. After reset() there is
		// no cached list and nothing to carry over.
		if (mPlayers != null) {
			for (Player p : mPlayers) {
				// Matching uses Player.equals, so whatever that compares decides which players
				// keep their game state.
				int i = newPlayers.indexOf(p);
				if (i != -1) {
					Player newP = newPlayers.get(i);
					newP.setGameState(p.getGameState());
				}
			}
		}
		mPlayers = newPlayers;
    }
    
	public StrengthRecord getStrengthRecord() {
		if (mStrengthRecord == null) {
			establishStrengthRecord();
		}
		return mStrengthRecord;
	}
	
	public void createStrengthRecord(int newStrength) {
		mStrengthRecord = new StrengthRecord(getGame(), newStrength);
		StrengthRecords.save(getContentResolver(), getTeam().getId(), getGame().getId(), mStrengthRecord);
	}

    
    /**
     * The URI is cached in memory and stored in the default shared preferences; apply() writes
     * asynchronously.
     */
    private void saveGameUri(Uri gameUri) {
    	mGameUri = gameUri;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(getString(R.string.pref_current_game_uri_key), mGameUri.toString());
		e.apply();
    }
    
	private void establishTeam() {
		// A game URI fixes the team; if that team is gone the URI is dropped, so establishGame
		// later chooses among the fallback team's games.
		if (mGameUri != null) {
			mTeam = Teams.retrieve(getContentResolver(), Games.getTeamUri(mGameUri));
			if (mTeam == null) {
				mGameUri = null;
			}
		}
		if (mTeam == null) {
			Uri uri = Teams.CONTENT_URI;
			Cursor c = getContentResolver().query(uri, Team.PROJECTION_ALL, null, null, null);
			try {
				// With no teams at all, a default team is created and saved; otherwise the first
				// row is used.
				if (c.getCount() == 0) {
					mTeam = new Team("My Team");
					Teams.save(getContentResolver(), mTeam);
				} else {
					c.moveToFirst();
					mTeam = Teams.fromCursor(c);
				}
			} finally {
				c.close();
			}
		}
	}
	
	private void establishPlayers() {
		// Assigned before the loop so that getPlayers() inside it returns this list instead of
		// calling establishPlayers again.
		mPlayers = new ArrayList<Player>();
		Uri uri = Players.getContentUri(getTeam().getId());
		Cursor c = this.getContentResolver().query(uri, Player.PROJECTION_ALL, null, null, null);
		if (c.moveToFirst()) {
			do {
				getPlayers().add(Players.fromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
	}
	
	private void establishGame() {
		if (mGameUri != null) {
			mGame = Games.retrieve(getContentResolver(), mGameUri);
		}
		if (mGame == null) {
			Uri uri = Games.getContentUri(getTeam().getId());
			Cursor c = getContentResolver().query(uri, Game.PROJECTION_ALL, null, null, null);
			try {
				// No games yet: a new game is created for the team. Otherwise rows are scanned
				// from the first, and the first game for which isCandidate(now) holds is kept; if
				// none qualifies, the last row stays in mGame.
				if (c.getCount() == 0) {
					mGame = new Game(mTeam);
					Games.save(getContentResolver(), mGame);
				} else {
					final Calendar now = Calendar.getInstance();
					while (c.moveToNext()) {
						mGame = Games.fromCursor(c);
						if (mGame.isCandidate(now)) {
							break;
						}
					}
				}
			} finally {
				c.close();
			}
			// The chosen game's URI is stored so later calls reuse it instead of scanning again.
			saveGameUri(Games.getUri(mGame));
		}
		Games.populateGameDetails(getContentResolver(), mGame);
		// The old record belongs to the previous game, so it is dropped and reloaded; getGame()
		// inside establishStrengthRecord returns mGame, which is already set here.
		mStrengthRecord = null;
		establishStrengthRecord();
		mClock.setTime(mGame.getClockTime());
	}
	
	private void establishStrengthRecord() {
		Uri uri = StrengthRecords.getContentUri(getTeam().getId(), getGame().getId());
		// The filter completed=0 limits the query to open records.
		Cursor c = this.getContentResolver().query(uri, StrengthRecord.PROJECTION_ALL, "completed=0", null, null);
		// The last open record is used. If there is none, an even strength record is created and
		// saved.
		if (c.getCount() > 0) {
			c.moveToLast();
			mStrengthRecord = StrengthRecords.fromCursor(c);
		} else {
			createStrengthRecord(HockeyEvent.STRENGTH_EVEN);
		}
		c.close();
	}
	
}
