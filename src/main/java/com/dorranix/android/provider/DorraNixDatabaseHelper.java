/*
 * Creates and upgrades the SQLite schema for teams, games, players, events and strength records,
 * and answers aggregate statistics queries over events and games. Each query method builds SQL
 * text, opens a readable database from this helper, and either returns a cursor already moved to
 * its first row or returns an int read from the first column of one-row results. Season-wide
 * methods join the event or strength record table to the game table and restrict games through
 * getGameTypeFilter, so the category column must exist before they run. Per-game methods filter on
 * the game id directly and treat a period of 0 or below as the whole game.
 */
package com.dorranix.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DorraNixDatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Passed to the superclass constructor, so raising it makes SQLiteOpenHelper call onUpgrade,
     * whose switch then needs a case for the new value or it throws.
     */
    public static final int DATABASE_VERSION = 2;
    /**
     * File name of the database, also handed to the superclass constructor.
     */
    public static final String DATABASE_NAME = "hockey_box";
    
    /**
     * Table names shared by the CREATE statements, the index and every query below, so a change
     * here reaches all SQL built in this class.
     */
    public static final String TABLE_TEAM = "team";
    public static final String TABLE_GAME = "game";
    public static final String TABLE_PLAYER = "player";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_STRENGTH_RECORD = "strength_record";
    
    /**
     * Every table has an autoincrement _id primary key, the column the fromCursor readers and item
     * URIs look up by id.
     */
    private static final String TABLE_CREATE_TEAM = 
        "create table " + TABLE_TEAM + " (" + 
        "_id integer primary key autoincrement, " + 
        "team_name text not null, " +
        "season_start_year integer not null, " +
        "period_length integer not null " + 
        ");";

   /**
    * Games belong to a team through team_id; category is the column getGameTypeFilter tests, and
    * onUpgrade adds it to older files.
    */
   private static final String TABLE_CREATE_GAME = 
        "create table " + TABLE_GAME + " (" + 
        "_id integer primary key autoincrement, " + 
        "team_id integer not null, " +
        "date_time text not null, " +
        "opponent text not null, " +
        "home integer not null," +
        "period_length integer not null, " + 
        "period integer not null, " + 
        "clock_time integer not null, " + 
        "category integer not null " + 
        ");";
   
   /**
    * Only the name columns and the two text columns may hold null; Players.fromCursor reads all
    * four with getString.
    */
   private static final String TABLE_CREATE_PLAYER = 
        "create table " + TABLE_PLAYER + " (" + 
        "_id integer primary key autoincrement, " + 
        "team_id integer not null, " +
        "first_name text, " +
        "last_name text, " +
        "number integer not null, " + 
        "position_affinity integer not null, " + 
        "position integer not null, " + 
        "text_1 text, " + 
        "text_2 text" + 
        ");";
   
   /**
    * Events refer to their game through game_id and carry the player, type, strength and duration
    * that the statistics queries below count, sum or average.
    */
   private static final String TABLE_CREATE_EVENT = 
       "create table " + TABLE_EVENT + " (" + 
       "_id integer primary key autoincrement, " + 
       "game_id integer not null, " +
       "period integer not null, " +
       "clock_time integer not null, " + 
       "type integer not null, " + 
       "strength integer not null, " + 
       "player_id integer not null, " + 
       "duration integer not null, " + 
       "loc_x integer not null, " + 
       "loc_y integer not null" + 
       ");";

   /**
    * Serves the game_id plus type filter of fetchCountByPeriod and fetchGoalsByPeriod; onCreate
    * builds it after the event table and the version 2 upgrade builds it too.
    */
   private static final String INDEX_CREATE_EVENT_GAME_AND_TYPE = 
           "CREATE INDEX game_type_index " + 
           " ON " + TABLE_EVENT + " (" + 
           "game_id," + 
           "type" + 
           ");";
   
   
   /**
    * This class only creates this table and reads it, joined to game, in
    * fetchStrengthRecordsBySeason.
    */
   private static final String TABLE_CREATE_STRENGTH_RECORD = 
           "create table " + TABLE_STRENGTH_RECORD + " (" + 
           "_id integer primary key autoincrement, " + 
           "game_id integer not null, " +
           "period integer not null, " +
           "start_time integer not null, " + 
           "end_time integer not null, " + 
           "ext_start_time integer not null, " + 
           "ext_end_time integer not null, " + 
           "completed integer not null, " + 
           "strength integer not null, " + 
           "goals_for integer not null, " + 
           "goals_against integer not null" + 
           ");";

    
    /**
     * No cursor factory is given, so the default cursor is used; the file is created or upgraded
     * lazily on the first getReadableDatabase call.
     */
    public DorraNixDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet; the index goes last because it needs
     * the event table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_TEAM);
        db.execSQL(TABLE_CREATE_GAME);
        db.execSQL(TABLE_CREATE_PLAYER);
        db.execSQL(TABLE_CREATE_EVENT);
        db.execSQL(TABLE_CREATE_STRENGTH_RECORD);
        db.execSQL(INDEX_CREATE_EVENT_GAME_AND_TYPE);
    }

    /**
     * Picks its steps by the target version, not the starting one, so a version other than 2
     * reaches the default branch and throws IllegalStateException.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(newVersion) {
        case 2:
            // version 2 adds the game category, the event index and the event location columns
            String sqlAddEventColumn = 
                    "ALTER TABLE " + TABLE_GAME + " ADD COLUMN " + 
                    "category integer not null DEFAULT 0;";
            // SQLite requires a default when adding a not-null column; existing games get category
            // 0, which the null filter and any filter listing 0 both keep.
            db.execSQL(sqlAddEventColumn);
            db.execSQL(INDEX_CREATE_EVENT_GAME_AND_TYPE);
            
            sqlAddEventColumn = 
                    "ALTER TABLE " + TABLE_EVENT + " ADD COLUMN " + 
                    "loc_x integer not null DEFAULT 0;";
            // Existing events receive location 0,0 through the defaults.
            db.execSQL(sqlAddEventColumn);
            sqlAddEventColumn = 
                    "ALTER TABLE " + TABLE_EVENT + " ADD COLUMN " + 
                    "loc_y integer not null DEFAULT 0;";
            db.execSQL(sqlAddEventColumn);
            
            break;
        default:
            throw new IllegalStateException("onUpgrade() with unknown new version" + newVersion);
        }
    }
    
    /**
     * Returns a Cursor over a set of (period, count) representing how many events of the specified type
     * are associated with the specified gameId in each period.
     *  
     * @param type The event type in question. 
     * @param gameId The game Id of interest.
     * @return A Cursor over the (period, count)  query results
     * @throws SQLException
     */
    public Cursor fetchCountByPeriod(int type, long gameId) throws SQLException {
        String sql = "select period, count(*) ";
        sql += " from " + TABLE_EVENT;   
        sql += " where game_id=? and type=? ";
        sql += " group by period";
        
        // rawQuery binds each argument as a string; the compared columns have integer affinity, so
        // SQLite converts the value and the comparison stays numeric.
        String[] selectionArgs = new String[] {
                "" + gameId,
                "" + type
        };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = null;
        
        result = db.rawQuery(sql, selectionArgs);

        // The cursor is moved before returning, so callers read the first period without calling
        // moveToFirst; callers own the cursor and close it.
        if (result != null) {
            result.moveToFirst();
        }
        
        return result;
    }

    /**
     * Returns a Cursor over a set of (period, count) representing how many events of the specified type
     * that are not assigned to a player (player id 0) are associated with the specified gameId in each period.
     *  
     * @param type The event type in question. 
     * @param gameId The game Id of interest.
     * @return A Cursor over the (period, count)  query results
     * @throws SQLException
     */
    public Cursor fetchGoalsByPeriod(int type, long gameId) throws SQLException {
        String sql  = "select period, count(*) ";
        sql += " from " + TABLE_EVENT;   
        sql += " where game_id=? and type=? and player_id=0 ";  // only events without an assigned player
        sql += " group by period";
        
        String[] selectionArgs = new String[] {
                "" + gameId,
                "" + type
        };

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor result = null;
        
        // Periods with no unassigned event produce no row; when nothing matches, the cursor has
        // zero rows and moveToFirst leaves it before the start.
        result = db.rawQuery(sql, selectionArgs);

        if (result != null) {
            result.moveToFirst();
        }

        return result;
    }
    
    /**
     * Returns one row per event type for the player across all games passing the category filter,
     * with type, count, total and average duration. For example, three type-6 events lasting 40,
     * 50 and 60 give the row (6, 3, 150, 50.0).
     */
    public Cursor fetchEventStatisticsBySeason(long playerId, int[] categories) throws SQLException {
        String sql = "select type, count(*), sum(duration), avg(duration) ";
        sql += " from " + TABLE_EVENT + "," + TABLE_GAME;
        sql += " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id and ";
        // player_id needs no table prefix here because only the event table has that column.
        sql +=  getGameTypeFilter(categories) + " and ";

        sql += "player_id=?";
        sql += " group by type";
        
        String[] selectionArgs = {
                "" + playerId
        };
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor c = db.rawQuery(sql, selectionArgs);

        if (c != null) {
            c.moveToFirst();
        }
        
        return c;
    }

    /**
     * Per-game form of fetchEventStatisticsBySeason with the same four columns; the ids are
     * written into the SQL text, so rawQuery gets no arguments.
     */
    public Cursor fetchEventStatistics(long playerId, long gameId, int period) throws SQLException {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select type, count(*), sum(duration), avg(duration) ";
        sql += " from " + TABLE_EVENT;
        sql += " where game_id=" + gameId;
        sql += " and player_id=" + playerId;
        // A period of 0 or below leaves the period out and the rows cover the whole game; period 2
        // keeps only second-period events.
        if (period > 0) {
            sql += " and period=" + period;
        }
        sql += " group by type";
        
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            c.moveToFirst();
        }
        
        return c;
    }
    
    /**
     * Groups by both type and period, giving one row per pair that occurs; two type-6 events in
     * period 1 and one in period 3 give rows (1, 6, 2, …) and (3, 6, 1, …).
     */
    public Cursor fetchEventStatisticsByPeriod(long playerId, long gameId) throws SQLException {
        String sql = "select "  
                + "period, "
                + "type, count(*), sum(duration), avg(duration)"; 
        sql += " from " + TABLE_EVENT;
        sql += " where game_id=? and player_id=? ";
        sql += " group by type, period";
        
        String[] selectionArgs = {
                "" + gameId,
                "" + playerId
        };
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null) {
            c.moveToFirst();
        }
        
        return c;
    }
       
    /**
     * Returns every column of both joined tables, strength record first then game, for records of
     * the team's games passing the filter; the names _id and period occur in both tables, so they
     * appear twice in the result.
     */
    public Cursor fetchStrengthRecordsBySeason(long teamId, int[] categories) throws SQLException {
        String sql = "select *";
        sql += " from " + TABLE_STRENGTH_RECORD + "," + TABLE_GAME;
        sql += " where " + TABLE_STRENGTH_RECORD + ".game_id=" + TABLE_GAME + "._id and ";
        sql +=  getGameTypeFilter(categories) + " and ";
        // team_id lives only in the game table, and the single placeholder takes teamId.
        sql += TABLE_GAME + ".team_id=?";
        
        String[] selectionArgs = {
                "" + teamId 
        };
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor c = db.rawQuery(sql, selectionArgs);

        if (c != null) {
            c.moveToFirst();
        }
        
        return c;
    }

    /**
     * Builds the total from three queries that share one join and one filter. The first sums +1
     * for type 7 and -1 for type 8 at strength 0; the second adds type-7 events at strength 2; the
     * third subtracts type-8 events at strength 1. For example, four type-7 and one type-8 at
     * strength 0, two type-7 at strength 2 and three type-8 at strength 1 give 3 + 2 - 3 = 2.
     */
    public int calculatePlusMinusBySeason(long playerId, int[] categories) throws SQLException {
        int count = 0;
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        // event type 7 counts +1, type 8 counts -1 at strength 0
        String sql = "select "
                + " sum(" 
                +  "case " 
                +   "when (type=7) then 1 " +
                    " when (type=8) then -1 " +
                    " end" +
                ") " +
           " from " + TABLE_EVENT + "," + TABLE_GAME +
           " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id AND " +
                 getGameTypeFilter(categories) + " AND " + 
           "player_id=? and " +
           "strength=0"; 
                   
        // Rows of other types fall to the case's implicit null, which sum skips.
        String[] selectionArgs = {
                "" + playerId 
        };
        
        Cursor c = db.rawQuery(sql, selectionArgs);
        
        if (c != null) {
            c.moveToFirst();
            
            // Only this first query assigns count; the later two add and subtract, so this one has
            // to run first.
            count = c.getInt(0);
            c.close();
        }
        
        
        sql = "select count(*)" +
                " from " + TABLE_EVENT + "," + TABLE_GAME +
                " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id AND " +
                        getGameTypeFilter(categories) + " AND " + 
                        "player_id=? and " +
                        "type=7" +
                        " and strength=2 " 
               ;

        String[] selectionArgs2 = {
                "" + playerId
        };

        // Only type-7 events at strength 2 are counted here, so type-8 events at strength 2 leave
        // the total unchanged.
        c = db.rawQuery(sql, selectionArgs2);
        
        if (c != null) {
            c.moveToFirst();
            
            count += c.getInt(0);
            c.close();
        }

        sql = "select count(*)" +
                " from " + TABLE_EVENT + "," + TABLE_GAME +
                " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id AND " +
                getGameTypeFilter(categories) + " AND " + 
                "player_id=? and " +
                "type=8" +
                " and strength=1 " 
           ;

        String[] selectionArgs3 = {
                "" + playerId
        };

        // Only type-8 events at strength 1 are subtracted here, so type-7 events at strength 1
        // leave the total unchanged.
        c = db.rawQuery(sql, selectionArgs3);

        if (c != null) {
            c.moveToFirst();
            
            count -= c.getInt(0);
            c.close();
        }


        return count;
    }

    /**
     * Same three-part arithmetic as calculatePlusMinusBySeason, limited to one game and optionally
     * one period, with no join to the game table.
     */
    public int calculatePlusMinus(long playerId ,long gameId, int period) throws SQLException{
        String where = " where game_id=" + gameId + 
                " and player_id=" + playerId;
        
        String sql = "select "
                    + " sum(" 
                    +  "case " 
                    +   "when (type=7) then 1 " +
                        " when (type=8) then -1 " +
                        " end" +
                    ") ";
        sql += " from " + TABLE_EVENT;
        sql += where;
        // the strength is passed as a selection argument
        String strengthAndPeriod = " and strength=?";
        // The period is appended after the strength placeholder, so each query still has exactly
        // one ? and one argument.
        if (period > 0) {
            strengthAndPeriod += " and period=" + period;
        }
        sql += strengthAndPeriod;
                
        Cursor c = null;
        int count = 0;
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        
        // All three queries reuse the same strength and period clause, so only the bound strength
        // differs: 0 here, then 2, then 1.
        c = db.rawQuery(sql, new String[] { "0" });
        
        if (c != null) {
            c.moveToFirst();
            
            count = c.getInt(0);
            c.close();
        }
        
        // The type test follows the shared clause; with period 3 the tail reads "and strength=?
        // and period=3 and type=7".
        sql = "select count(*) from " + TABLE_EVENT + 
                where +
                strengthAndPeriod + " and type=7";
        c = db.rawQuery(sql, new String[] { "2" });
        
        if (c != null) {
            c.moveToFirst();
            
            count += c.getInt(0);
            c.close();
        }

        sql = "select count(*) from " + TABLE_EVENT + 
                where +
                strengthAndPeriod + " and type=8";
        c = db.rawQuery(sql, new String[] { "1" });
        
        if (c != null) {
            c.moveToFirst();
            
            count -= c.getInt(0);
            c.close();
        }
        
        return count;
    }
    

    /**
     * Counts the player's type-6 events in one game lasting at least minDuration; durations 30, 45
     * and 60 with minDuration 45 give 2, because the bound is inclusive.
     */
    public int calculateLongShiftCount(long playerId, long gameId, int period, long minDuration) throws SQLException {
        int count = 0;
        
        // event type 6 is a shift
        String sql = "select count(*) from " +TABLE_EVENT + 
             " where game_id=" + gameId + 
             " and player_id=" + playerId + 
             " and type=6" + 
             " and duration>=" + minDuration;
        
        // A period of 0 or below counts across the whole game.
        if (period > 0) {
            sql += " and period=" + period;
        }
        Cursor c = null;
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        c = db.rawQuery(sql, null);
        
        if (c != null) {
            c.moveToFirst();
            
            count = c.getInt(0);
            c.close();
        }
        
        return count;
    }
    
    /**
     * Season form of calculateLongShiftCount over games passing the category filter; minDuration
     * is bound as an argument rather than written into the text.
     */
    public int calculateLongShiftCountBySeason(long playerId, long minDuration, int[] categories) throws SQLException {
        int count = 0;
                
        String sql = "select count(*)" +
                " from " + TABLE_EVENT + "," + TABLE_GAME +
                " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id AND " +
                getGameTypeFilter(categories) + " AND " + 
                        "player_id=? and " +
                        "type=6 and " +
                        "duration>=?"
                ;
        String[] selectionArgs = {
                "" + playerId,
                "" + minDuration
        };
    
        Cursor c = null;
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        c = db.rawQuery(sql, selectionArgs);
        
        if (c != null) {
            c.moveToFirst();
            
            count = c.getInt(0);
            c.close();
        }
        
        return count;
    }

    
    /**
     * A game counts once if the player has at least one event of any type in it; games where the
     * player has no event are not counted.
     */
    public int countGamesPlayed(long playerId, int[] categories) throws SQLException {
        int count = 0;
        
        SQLiteDatabase db = this.getReadableDatabase();
                
        String sql = "select count(distinct(game_id))" +
                " from " + TABLE_EVENT + "," + TABLE_GAME +
                " where " + TABLE_EVENT + ".game_id=" + TABLE_GAME + "._id AND " +
                getGameTypeFilter(categories) + " AND " + 
                "player_id=?";
        
        String[] selectionArgs = {
                playerId + ""
         };
    
        Cursor c = db.rawQuery(sql, selectionArgs);
        
        if (c != null) {
            c.moveToFirst();
            
            count = c.getInt(0);
            c.close();
        }
                
        return count;
    }
    
    /**
     * A null array gives "category >= 0", which keeps every game with a non-negative category
     * (upgraded rows default to 0). For example, {0,2} gives "game.category in (0,2)", and an
     * empty array "game.category in ()", which keeps no game.
     */
    public String getGameTypeFilter(int[] categories){
        // Each caller joins the game table, because the filter names game.category.
        String gameTypeFilter = TABLE_GAME + ".category >= 0 ";
        if (categories != null) {
            gameTypeFilter = TABLE_GAME + ".category in (";
            // A comma follows each element except the last, so {1,2,3} gives "1,2,3" with no
            // trailing comma.
            for (int i=0; i< categories.length; i++) {
                gameTypeFilter += categories[i] + ((i < categories.length - 1) ? "," : "");
            }
            gameTypeFilter += ")";
        }
        
        return gameTypeFilter;
    }
}
