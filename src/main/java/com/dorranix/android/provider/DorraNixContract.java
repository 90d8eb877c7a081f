/*
 * Holds the names shared by the provider and its callers: the authority string, and one nested
 * interface per table with its MIME types, table name, column names, projection arrays and the
 * integer codes stored in enumerated columns. DorraNixContentProvider builds its UriMatcher paths
 * and SQL text from these constants and returns the MIME types from getType, so renaming a column
 * or table here changes the SQL the provider runs. Only TeamContract and StrengthRecordContract
 * define a CONTENT_URI; the nested game, player and event paths the provider matches have no
 * constant here.
 */
package com.dorranix.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Declared as an interface, so every field is implicitly public static final and the explicit
 * modifiers add nothing.
 */
public interface DorraNixContract {

    // Content provider authority
    public static final String AUTHORITY = "com.dorranix.android.provider.DorraNix";

    // Team columns
    public interface TeamContract {

        // Base URI
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/team");

        // MIME types
        public static final String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dorranix.team";
        /**
         * The dir type describes a cursor of many rows and the item type a single row; getType
         * chooses between them by whether the matched URI ends in an id.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.dorranix.team";

        // Table name
        public static final String TABLE_NAME = "team";

        // Columns
        public static final String _ID = BaseColumns._ID;
        /**
         * Column names are the literal SQL identifiers the provider concatenates into WHERE and
         * ORDER BY text, so they must match the table's actual columns.
         */
        public static final String TEAM_NAME = "team_name";
        public static final String SEASON_START_YEAR = "season_start_year";
        public static final String PERIOD_LENGTH = "period_length";

        // All columns
        public static final String[] PROJECTION_ALL = {
                _ID, TEAM_NAME, SEASON_START_YEAR, PERIOD_LENGTH,
        };
    }

    // Game columns
    public interface GameContract {

        // MIME types
        public static final String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dorranix.game";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.dorranix.game";

        // Table name
        public static final String TABLE_NAME = "game";

        // Columns
        public static final String _ID = BaseColumns._ID;
        /**
         * TEAM_ID is the column the provider filters on for team/#/game URIs. DATE_TIME is the
         * default sort for game queries, so games come out in time order only if its stored values
         * sort that way.
         */
        public static final String TEAM_ID = "team_id";
        public static final String DATE_TIME = "date_time";
        public static final String OPPONENT = "opponent";
        public static final String HOME = "home";
        public static final String PERIOD_LENGTH = "period_length";
        public static final String PERIOD = "period";
        public static final String CLOCK_TIME = "clock_time";
        public static final String CATEGORY = "category";

        // Game types
        public static final int CATEGORY_LEAGUE = 0;
        /**
         * Together with CATEGORY_LEAGUE as 0, these are the codes for the CATEGORY column, 0
         * through 6. Stored rows keep their meaning only while these values stay unchanged.
         */
        public static final int CATEGORY_NONLEAGUE = 1;
        public static final int CATEGORY_PLAYOFF = 2;
        public static final int CATEGORY_PRESEASON = 3;
        public static final int CATEGORY_POSTSEASON = 4;
        public static final int CATEGORY_TOURNAMENT = 5;
        public static final int CATEGORY_SCRIMMAGE = 6;

        // All columns
        public static final String[] PROJECTION_ALL = {
                _ID, TEAM_ID, DATE_TIME, OPPONENT, HOME, PERIOD_LENGTH, PERIOD, CLOCK_TIME,
                CATEGORY,
        };
    }

    // Player columns
    public interface PlayerContract {

        // MIME types
        public static final String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dorranix.player";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.dorranix.player";

        // Table name
        public static final String TABLE_NAME = "player";

        // Columns
        public static final String _ID = BaseColumns._ID;
        /**
         * TEAM_ID ties a player to a team and is the provider's filter for team/#/player URIs.
         * NUMBER is the default sort for player queries, so the order follows the column's stored
         * type.
         */
        public static final String TEAM_ID = "team_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String NUMBER = "number";
        public static final String POSITION = "position";
        public static final String POSITION_AFFINITY = "position_affinity";
        public static final String TEXT_1 = "text_1";
        public static final String TEXT_2 = "text_2";

        // Position affinities
        public static final int POSITION_AFFINITY_WING = 0;
        /**
         * With WING as 0, these are the codes for POSITION_AFFINITY, 0 through 3. The event join
         * returns this column, so each joined event row carries its player's affinity.
         */
        public static final int POSITION_AFFINITY_CENTER = 1;
        public static final int POSITION_AFFINITY_DEFENSE = 2;
        public static final int POSITION_AFFINITY_GOALIE = 3;

        // Positions: tens digit is the line or pair, units digit the slot within it; the goalie
        // (80) is in no line or pair
        public static final int POSITION_LW1 = 11;
        /**
         * Forward lines use tens digits 1 to 4, with left wing 1, center 2 and right wing 3 as
         * units, so RW3 is 33 and C4 is 42.
         */
        public static final int POSITION_LW2 = 21;
        public static final int POSITION_LW3 = 31;
        public static final int POSITION_LW4 = 41;
        public static final int POSITION_C1 = 12;
        public static final int POSITION_C2 = 22;
        public static final int POSITION_C3 = 32;
        public static final int POSITION_C4 = 42;
        public static final int POSITION_RW1 = 13;
        public static final int POSITION_RW2 = 23;
        public static final int POSITION_RW3 = 33;
        public static final int POSITION_RW4 = 43;
        /**
         * Defense pairs use tens digits 5 to 8 for pairs 1 to 4, with left 1 and right 2 as units,
         * so RD2 is 62; the tens digit minus 4 gives the pair.
         */
        public static final int POSITION_LD1 = 51;
        public static final int POSITION_LD2 = 61;
        public static final int POSITION_LD3 = 71;
        public static final int POSITION_LD4 = 81;
        public static final int POSITION_RD1 = 52;
        public static final int POSITION_RD2 = 62;
        public static final int POSITION_RD3 = 72;
        public static final int POSITION_RD4 = 82;
        /**
         * The goalie code 80 shares the tens digit 8 with LD4 (81) and RD4 (82), so the tens digit
         * alone does not separate the goalie from the fourth pair.
         */
        public static final int POSITION_G = 80;

        // All columns
        public static final String[] PROJECTION_ALL = {
                _ID, TEAM_ID, FIRST_NAME, LAST_NAME, NUMBER, POSITION, POSITION_AFFINITY, TEXT_1,
                TEXT_2,

        };
    }

    // Event columns
    public interface EventContract {

        // MIME types
        public static final String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dorranix.event";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.dorranix.event";

        // Table name
        public static final String TABLE_NAME = "event";

        // Columns
        public static final String _ID = BaseColumns._ID;
        /**
         * GAME_ID filters the event collection, and PLAYER_ID filters player/#/event URIs and is
         * also the join key to player._id. An event whose PLAYER_ID matches no player still
         * appears in the joined query, with null player columns.
         */
        public static final String GAME_ID = "game_id";
        public static final String PLAYER_ID = "player_id";
        public static final String PERIOD = "period";
        public static final String CLOCK_TIME = "clock_time";
        public static final String TYPE = "type";
        public static final String STRENGTH = "strength";
        public static final String DURATION = "duration";
        public static final String LOC_X = "loc_x";
        public static final String LOC_Y = "loc_y";

        // Ice sheet dimensions
        public static final int ICE_SHEET_LENGTH = 200;
        /**
         * Plain constants for callers; the provider never reads them or checks LOC_X and LOC_Y
         * against them.
         */
        public static final int ICE_SHEET_WIDTH = 85;

        // Event types
        public static final int TYPE_GOAL = 0;
        /**
         * Codes stored in TYPE, 0 through 13. insert and bulkInsert store whatever value the
         * caller passes, so nothing checks that TYPE holds one of these.
         */
        public static final int TYPE_ASSIST = 1;
        public static final int TYPE_SHOT = 2;
        public static final int TYPE_HIT = 3;
        public static final int TYPE_SAVE = 4;
        public static final int TYPE_PENALTY = 5;
        public static final int TYPE_SHIFT = 6;
        public static final int TYPE_GOAL_FOR = 7;
        public static final int TYPE_GOAL_AGAINST = 8;
        public static final int TYPE_BLOCK = 9;
        public static final int TYPE_FACEOFF_WIN = 10;
        public static final int TYPE_FACEOFF_LOSS = 11;
        public static final int TYPE_SHOT_FOR = 12;
        public static final int TYPE_SHOT_AGAINST = 13;

        // Strengths
        public static final int STRENGTH_EVEN = 0;
        /**
         * With STRENGTH_EVEN as 0, these are the codes for STRENGTH; as with TYPE, the provider
         * stores the value unchecked.
         */
        public static final int STRENGTH_PP = 1;
        public static final int STRENGTH_PK = 2;

        // All columns
        public static final String[] PROJECTION_ITEM = {
                _ID, GAME_ID, PERIOD, CLOCK_TIME, TYPE, STRENGTH, PLAYER_ID, DURATION, LOC_X, LOC_Y,
        };
        // Columns for the event/player join
        public static final String[] PROJECTION_QUERY = {
                EventContract.TABLE_NAME + "." + _ID, EventContract.TABLE_NAME + "." + GAME_ID,
                EventContract.TABLE_NAME + "." + PERIOD, EventContract.TABLE_NAME + "." + CLOCK_TIME,
                EventContract.TABLE_NAME + "." + TYPE, EventContract.TABLE_NAME + "." + STRENGTH,
                EventContract.TABLE_NAME + "." + PLAYER_ID, EventContract.TABLE_NAME + "." + DURATION,
                EventContract.TABLE_NAME + "." + LOC_X, EventContract.TABLE_NAME + "." + LOC_Y,
                PlayerContract.TABLE_NAME + "." + PlayerContract.NUMBER,
                PlayerContract.TABLE_NAME + "." + PlayerContract.LAST_NAME,
                PlayerContract.TABLE_NAME + "." + PlayerContract.POSITION_AFFINITY,
        };

    }

    /**
     * Strength records are read and written under team/#/game/#/strength_record, and the provider
     * filters them by GAME_ID.
     */
    public interface StrengthRecordContract {

        // MIME types
        public static final String CONTENT_DIR_TYPE =
                "vnd.android.cursor.dir/vnd.dorranix.strength_record";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.dorranix.strength_record";

        // Table URI
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/strength_record");

        // Table name
        public static final String TABLE_NAME = "strength_record";

        // Columns
        public static final String _ID = BaseColumns._ID;
        /**
         * The provider filters this table only on GAME_ID and _id; the time, completion, strength
         * and goal columns are stored exactly as the caller supplies them.
         */
        public static final String GAME_ID = "game_id";
        public static final String PERIOD = "period";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String EXT_START_TIME = "ext_start_time";
        public static final String EXT_END_TIME = "ext_end_time";
        public static final String COMPLETED = "completed";
        public static final String STRENGTH = "strength";
        public static final String GOALS_FOR = "goals_for";
        public static final String GOALS_AGAINST = "goals_against";

        // All columns
        public static final String[] PROJECTION_ALL = {
                _ID, GAME_ID, PERIOD, START_TIME, END_TIME, EXT_START_TIME, EXT_END_TIME,
                COMPLETED, STRENGTH, GOALS_FOR, GOALS_AGAINST,
        };
    }

}
