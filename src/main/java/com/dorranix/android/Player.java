package com.dorranix.android;

import android.content.ContentUris;
import android.net.Uri;
import android.util.SparseIntArray;

import com.dorranix.android.provider.DorraNixContract;
import com.dorranix.android.provider.Players;

/**
 * A rostered player plus the state of their current shift. Equality and hash code use only the
 * database ID.
 */
public class Player implements DorraNixContract.PlayerContract {

    /**
     * Shared by all players. When true, getVisibleId shows only the jersey number.
     */
    private static boolean sDisplayJerseyNumberOnly = true;
    /**
     * Stays 0 until setLongShiftThreshold is called.
     */
    private static long sLongShiftThreshold;

    /***
     * Static mapping of position IDs to field view IDs
     */
    private static SparseIntArray sPositionIdMap = new SparseIntArray(25);

    /***
     * static mapping of position affinities which correspond to entries in the position affinity
     * array
     * (position_affinity_array).
     */
    private static SparseIntArray sPositionAffinityMap;

    /**
     * Stays 0 until setId is called. equals, hashCode and getPlayerUri all depend on it.
     */
    private long mId;
    private long mTeamId;
    /**
     * getNumberAndName shows -1 as "None".
     */
    private int mNumber;
    /**
     * A key from the maps below, e.g. 11 or 80. PlayerSelector treats 0 as unassigned.
     */
    private int mPosition;               // position on the field
    private int mPositionAffinity;       // holds position affinity
    private String mFirstName;
    private String mLastName;
    private String mParent1;
    private String mParent2;
    private GameState mGameState = new GameState();

    /***
     * Inner class containing data that represents a Player's state while on the field.
     */
    class GameState {
        /***
         * Volatile state of a Player on the ice.
         */
        public volatile boolean mOnIce;
        /**
         * Each volatile write is seen by other threads without locking. The fields change one at a
         * time, so a reader can see mOnIce updated before mShiftStart.
         */
        public volatile boolean mInPenaltyBox;

        /***
         * Time at the start of the shift.
         */
        public volatile long mShiftStart = 0;

        /**
         * Private, so only Player creates instances. setGameState can only receive one taken from
         * a Player.
         */
        private GameState() {}
    }

    static {
        // fill up the mapping of position IDs to field view IDs
        sPositionIdMap.append(POSITION_LW1, R.id.lw1);
        sPositionIdMap.append(POSITION_C1, R.id.c1);
        sPositionIdMap.append(POSITION_RW1, R.id.rw1);

        sPositionIdMap.append(POSITION_LW2, R.id.lw2);
        sPositionIdMap.append(POSITION_C2, R.id.c2);
        sPositionIdMap.append(POSITION_RW2, R.id.rw2);

        sPositionIdMap.append(POSITION_LW3, R.id.lw3);
        sPositionIdMap.append(POSITION_C3, R.id.c3);
        sPositionIdMap.append(POSITION_RW3, R.id.rw3);

        sPositionIdMap.append(POSITION_LW4, R.id.lw4);
        sPositionIdMap.append(POSITION_C4, R.id.c4);
        sPositionIdMap.append(POSITION_RW4, R.id.rw4);

        sPositionIdMap.append(POSITION_LD1, R.id.ld1);
        sPositionIdMap.append(POSITION_RD1, R.id.rd1);

        sPositionIdMap.append(POSITION_LD2, R.id.ld2);
        sPositionIdMap.append(POSITION_RD2, R.id.rd2);

        sPositionIdMap.append(POSITION_LD3, R.id.ld3);
        sPositionIdMap.append(POSITION_RD3, R.id.rd3);

        // 81 and 82 are appended before the goalie's 80. append falls back to a sorted insert when
        // a key is below the last one, so lookups still work.
        sPositionIdMap.append(POSITION_LD4, R.id.ld4);
        sPositionIdMap.append(POSITION_RD4, R.id.rd4);

        // goalie position ID
        sPositionIdMap.append(POSITION_G, R.id.goalie);

        // Every key in sPositionIdMap needs an entry here. Codes are 0 for wing (outer slots), 1
        // for the middle slot, 2 for defense and 3 for goalie. PlayerEdit uses them directly as
        // spinner indexes.
        sPositionAffinityMap = new SparseIntArray(25);

        sPositionAffinityMap.append(POSITION_LW1, POSITION_AFFINITY_WING);
        sPositionAffinityMap.append(POSITION_C1, POSITION_AFFINITY_CENTER);
        sPositionAffinityMap.append(POSITION_RW1, POSITION_AFFINITY_WING);

        sPositionAffinityMap.append(POSITION_LW2, POSITION_AFFINITY_WING);
        sPositionAffinityMap.append(POSITION_C2, POSITION_AFFINITY_CENTER);
        sPositionAffinityMap.append(POSITION_RW2, POSITION_AFFINITY_WING);

        sPositionAffinityMap.append(POSITION_LW3, POSITION_AFFINITY_WING);
        sPositionAffinityMap.append(POSITION_C3, POSITION_AFFINITY_CENTER);
        sPositionAffinityMap.append(POSITION_RW3, POSITION_AFFINITY_WING);

        sPositionAffinityMap.append(POSITION_LW4, POSITION_AFFINITY_WING);
        sPositionAffinityMap.append(POSITION_C4, POSITION_AFFINITY_CENTER);
        sPositionAffinityMap.append(POSITION_RW4, POSITION_AFFINITY_WING);

        // All defense slots share the defense affinity.
        sPositionAffinityMap.append(POSITION_LD1, POSITION_AFFINITY_DEFENSE);
        sPositionAffinityMap.append(POSITION_RD1, POSITION_AFFINITY_DEFENSE);

        sPositionAffinityMap.append(POSITION_LD2, POSITION_AFFINITY_DEFENSE);
        sPositionAffinityMap.append(POSITION_RD2, POSITION_AFFINITY_DEFENSE);

        sPositionAffinityMap.append(POSITION_LD3, POSITION_AFFINITY_DEFENSE);
        sPositionAffinityMap.append(POSITION_RD3, POSITION_AFFINITY_DEFENSE);

        sPositionAffinityMap.append(POSITION_LD4, POSITION_AFFINITY_DEFENSE);
        sPositionAffinityMap.append(POSITION_RD4, POSITION_AFFINITY_DEFENSE);

        // goalie position affinity
        sPositionAffinityMap.append(POSITION_G, POSITION_AFFINITY_GOALIE);

    }

    /**
     * Names and notes stay null, so getVisibleId shows the number only.
     */
    public Player(long teamId, int number, int position) {
        mTeamId = teamId;
        mNumber = number;
        mPosition = position;
        mPositionAffinity = affinityForPosition(position);
    }

    public Player(long teamId, String firstName, String lastName, int number, int position,
                  String parent1, String parent2) {
        mTeamId = teamId;
        mFirstName = firstName;
        mLastName = lastName;
        mNumber = number;
        mPosition = position;
        mPositionAffinity = affinityForPosition(position);
        mParent1 = parent1;
        mParent2 = parent2;
    }

    /**
     * Only the team is set. Number and position stay 0 until set.
     */
    public Player(long teamId) {
        mTeamId = teamId;
    }

    static public void setDisplayJerseyNumberOnly(boolean v) {
        sDisplayJerseyNumberOnly = v;
    }

    static public void setLongShiftThreshold(long t) {
        sLongShiftThreshold = t;
    }

    static public long getLongShiftThreshold() {
        return sLongShiftThreshold;
    }

    /***
     * Given a view ID on the field (e.g. LW3) return the position value mapped to that view.
     *
     * @param id   button ID for the position in question
     * @return     the position value for this view position.
     */
    static public int positionForId(int id) {
        // we have value and need key (aka position), use reverse lookup function
        int valueIndex = sPositionIdMap.indexOfValue(id);
        // Precondition: id must be one of the mapped view IDs.
        return sPositionIdMap.keyAt(valueIndex);
    }

    /***
     * Given a defined position value, such as 11 for LW1, return the appropriate button ID for that
     * button/position.
     *
     * @param position   position value (e.g. 11 for LW1)
     * @return           the view ID for the button to be displayed for this position
     */
    static public int idForPosition(int position) {
        // Returns 0 for an unmapped position, including 0.
        return sPositionIdMap.get(position);
    }

    /***
     * Given a defined position value, such as 21 for LW2, return the appropriate position affinity
     * (e.g. 0 for wing) to be associated with this player.
     *
     * @param position  value to look up
     * @return          the affinity for the given position
     */
    static public int affinityForPosition(int position) {
        // Unmapped positions, including 0, get 0, the same value as a wing slot.
        return sPositionAffinityMap.get(position);
    }

    public Uri getPlayerUri() {
        // Item URI under the team's player directory. It uses ID 0 before setId.
        return ContentUris.withAppendedId(Players.getContentUri(mTeamId), mId);
    }

    public String getVisibleId() {
        StringBuilder sb = new StringBuilder();
        sb.append(mNumber);

        if (!sDisplayJerseyNumberOnly && mLastName != null && !mLastName.isEmpty()) {
            sb.append(" ");
            // The last name is cut to at most 7 characters, e.g. 9 and "Robertson" give "9
            // Roberts". A player with no last name shows the number only.
            sb.append(mLastName.substring(0, Math.min(mLastName.length(), 7)));
        }

        return sb.toString();
    }

    public String getNumberAndName() {
        if (mNumber == -1) {
            return "None";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(mNumber);
            // E.g. 12 and "Smith" give "12 - Smith". A null or empty last name gives just "12".
            if (mLastName != null && !mLastName.isEmpty()) {
                sb.append(" - ");
                sb.append(mLastName);
            }
            return sb.toString();
        }
    }

    public boolean isOnIce() {
        return mGameState.mOnIce;
    }

    public boolean isInPenaltyBox() {
        return mGameState.mInPenaltyBox;
    }

    public boolean isGoalie() {
        // POSITION_G is the only goalie position key.
        return (mPosition == POSITION_G);
    }

    public void setInPenaltyBox(boolean v) {
        mGameState.mInPenaltyBox = v;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setPosition(int position) {
        // Affinity is not recomputed here. Only the constructors derive it from the position.
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Takes an affinity code from 0 to 3, not a position key.
     */
    public void setPositionAffinity(int positionAffinity) {
        mPositionAffinity = positionAffinity;
    }

    public int getPositionAffinity() {
        return mPositionAffinity;
    }

    public void setParent1(String parent1) {
        mParent1 = parent1;
    }

    public String getParent1() {
        return mParent1;
    }

    public void setParent2(String parent2) {
        mParent2 = parent2;
    }

    public String getParent2() {
        return mParent2;
    }

    public void setId(Long id) {
        // A null id throws on unboxing.
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public long getTeamId() {
        return mTeamId;
    }

    /***
     * Gets the current game state of the player for their ice time during the game.
     *
     * @return object encapsulating changes in a player's state
     */
    GameState getGameState() {
        return mGameState;
    }

    /***
     * Replaces game state information with provided object.
     *
     * @param gameState object that reflects current state
     */
    void setGameState(GameState gameState) {
        // Keeps the given object itself rather than a copy.
        mGameState = gameState;
    }

    public long getShiftStart() {
        return mGameState.mShiftStart;
    }

    public void setShiftStart(long timestamp) {
        mGameState.mShiftStart = timestamp;
    }

    public boolean isLongShift(long timestamp) {
        if(mGameState.mShiftStart - timestamp >= sLongShiftThreshold) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * Called when the player leaves the ice. Returns the duration of the shift.
     *
     * @param timestamp  timestamp of when shift ended
     * @return           duration of the shift
     */
    public long endShift(long timestamp) {
        // sets on ice state
        mGameState.mOnIce = false;
        long shiftDuration = mGameState.mShiftStart - timestamp;
        // Reset to 0 so that no shift start is left behind.
        mGameState.mShiftStart = 0;
        return shiftDuration;
    }

    /***
     * Called when the player goes on the ice.
     *
     * @param timestamp time when they went on the ice
     */
    public void startShift(long timestamp) {
        // sets on ice state
        mGameState.mOnIce = true;

        // sets the timestamp for time on the ice
        mGameState.mShiftStart = timestamp;
    }

    public String toString() {
        return getNumberAndName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Player)) return false;

        Player that = (Player) o;

        // Only the ID is compared, so two unsaved players (both ID 0) are equal.
        if (mId != that.getId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits, e.g. ID 5 hashes to 5. It matches equals because both
        // use only mId.
        return (int) (mId ^ (mId >> 32));
    }
}
