/*
 * Holds one player's statistics for a game or an aggregated total. update fills the counts from
 * event codes, aggregate sums records, and getters derive points, faceoff average, shots-for
 * percentage and TOI per game. A static flag shared by every instance makes getShots add goals to
 * shots. Faceoffs count only when wins plus losses reach the per-instance threshold, which both
 * aggregate and getFaceoffAverage check. Two comparators sort records by descending TOI or by
 * ascending player number.
 */
package com.dorranix.android;

import java.util.Comparator;

public class PlayerStatistics {

   /**
    * Static, so one call to setCountGoalsAsShots changes getShots for every instance at once,
    * including the goalie check in shouldDisplay.
    */
   private static boolean sCountGoalsAsShots;
   
   public static final Comparator<PlayerStatistics> TOI_ORDER = new Comparator<PlayerStatistics>(){
      @Override
      public int compare(PlayerStatistics lhs, PlayerStatistics rhs) {
         // The arguments are swapped so the largest TOI sorts first, e.g. a record with 900 comes
         // before one with 600.
         return Long.valueOf(rhs.getToi()).compareTo(Long.valueOf(lhs.getToi())); 
      }
   };
   
   /**
    * Candidate values for setMinimumFaceoffThreshold; both constructors start at the game value.
    */
   public static final int GAME_FACEOFF_THRESHOLD = 1;
   /**
    * With this value, a record with 2 wins and 2 losses (4 in total) fails
    * meetsMinimumFaceoffThreshold, so its faceoffs are dropped by aggregate and its average reads
    * 0.
    */
   public static final int SEASON_FACEOFF_THRESHOLD = 5;
   
   public static final Comparator<PlayerStatistics> PLAYER_NUMBER_ORDER = new Comparator<PlayerStatistics>(){
      @Override
      public int compare(PlayerStatistics lhs, PlayerStatistics rhs) {
         return Integer.valueOf(lhs.getPlayer().getNumber()).compareTo(Integer.valueOf(rhs.getPlayer().getNumber()));
      }
      
   };
   private Player mPlayer;
   private int mGames;
   private int mGoals;
   private int mAssists;
   private int mHits;
   private int mBlocks;
   private int mFaceoffWins;
   private int mFaceoffLosses;
   private int mShots;
   private long mPim;
   private long mToi;
   private long mShiftAverage;
   private int mShifts;
   private int mPlusMinus;
   private int mLongShifts;
   private int mShotsFor;
   private int mShotsAgainst;
   /**
    * Compared against wins plus losses; set per instance, so each record in an aggregate is judged
    * by its own threshold.
    */
   private int mMinimumFaceoffThreshold;
   
   
   /**
    * Gets a placeholder Player rather than null, because shouldDisplay and isAggregation call into
    * mPlayer without checking it.
    */
   public PlayerStatistics(){
      mMinimumFaceoffThreshold = GAME_FACEOFF_THRESHOLD;
      mPlayer = new Player(0L,-1,0);
   }
   public static void setCountGoalsAsShots(boolean countGoalsAsShots) {
      sCountGoalsAsShots = countGoalsAsShots;
   }
   public PlayerStatistics(Player p){
      mMinimumFaceoffThreshold = GAME_FACEOFF_THRESHOLD;
      setPlayer(p);
   }
   
   public int getPlusMinus() {
      return mPlusMinus;
   }

   public void setPlusMinus(int plusMinus) {
      mPlusMinus = plusMinus;
   }
   /**
    * Adds the source's counts into this record. mGames and mPlusMinus are not summed. The shift
    * average is recomputed from the summed TOI and shifts rather than averaged: TOI 1200 over 20
    * shifts plus 600 over 10 gives 1800 / 30 = 60.
    */
   public void aggregate(PlayerStatistics source){
      this.mGoals += source.mGoals;
      this.mAssists += source.mAssists;
      this.mHits += source.mHits;
      this.mShots += source.mShots;
      this.mBlocks += source.mBlocks;
      // Uses the source's own threshold, so a source with threshold 5 holding 2 wins and 1 loss
      // adds no faceoffs at all.
      if(source.meetsMinimumFaceoffThreshold()){
         this.mFaceoffWins += source.mFaceoffWins;
         this.mFaceoffLosses += source.mFaceoffLosses; 
      }
      this.mPim += source.mPim;
      this.mToi += source.mToi;
      this.mShifts += source.mShifts;
      this.mShotsFor += source.mShotsFor;
      this.mShotsAgainst += source.mShotsAgainst;
      // Guards the division; with zero shifts the previous shift average is kept.
      if(mShifts > 0){
         this.mShiftAverage = this.mToi / this.mShifts; 
      }
      this.mLongShifts += source.mLongShifts;
   }
   // code is the game event code of the statistic being set
   public void update(int code, int count, long totalDuration, long averageDuration){
      // Unlisted codes are ignored. Penalty minutes come from totalDuration, not count.
      switch(code){
         // Each case overwrites its field with the given value instead of adding to it, so calling
         // twice with the same code keeps only the last value.
         case HockeyEvent.TYPE_BLOCK:
            this.setBlocks(count);
            break;
         case HockeyEvent.TYPE_FACEOFF_WIN:
            this.setFaceoffWins(count);
            break;
         case HockeyEvent.TYPE_FACEOFF_LOSS:
            this.setFaceoffLosses(count);
            break;
         case HockeyEvent.TYPE_GOAL:
            this.setGoals(count);
            break;
         case HockeyEvent.TYPE_HIT:
            this.setHits(count);
            break;
         case HockeyEvent.TYPE_PENALTY:
            this.setPim(totalDuration);
            break;
         // A shift carries three values: the shift count, TOI as the total duration and the shift
         // average as the average duration.
         case HockeyEvent.TYPE_SHIFT:
            this.setShifts(count);
            this.setShiftAverage(averageDuration);
            this.setToi(totalDuration);
            break;
         case HockeyEvent.TYPE_SHOT:
            this.setShots(count);
            break;
         case HockeyEvent.TYPE_ASSIST:
            this.setAssists(count);
            break;
         case HockeyEvent.TYPE_SHOT_FOR:
            this.setShotsFor(count);
            break;
         case HockeyEvent.TYPE_SHOT_AGAINST:
            this.setShotsAgainst(count);
            break;
      }
   }
   public boolean shouldDisplay(){
      
      // Goalie rows show only with a positive goal, assist, shot or PIM count. When goals
      // count as shots, a goal alone is enough. All other rows need some time on ice.
      if(this.mPlayer.getPositionAffinity() == Player.POSITION_AFFINITY_GOALIE){         
         boolean hasStats = true;
         
         if(this.getGoals() <= 0 && this.getAssists() <= 0 && this.getShots() <= 0 && this.getPim() <= 0){
            hasStats = false;
         }
         return hasStats;
      }
      else{
         return this.getToi() > 0 ? true : false; 
      }
   }
   /**
    * Clears only the four time fields and leaves every count as it was.
    */
   public void resetToiInfo(){
      this.setToi(0);
      this.setShifts(0);
      this.setShiftAverage(0);
      this.setLongShifts(0);
   }
   public int getGames() {
      return mGames;
   }

   public void setGames(int games) {
      mGames = games;
   }

   public int getGoals() {
      return mGoals;
   }

   public void setGoals(int goals) {
      mGoals = goals;
   }

   public int getAssists() {
      return mAssists;
   }

   public void setAssists(int assists) {
      mAssists = assists;
   }
   public int getPoints() {
      return mGoals + mAssists;
      
   }

   public int getHits() {
      return mHits;
   }

   public void setHits(int hits) {
      mHits = hits;
   }

   public int getBlocks() {
      return mBlocks;
   }

   public void setBlocks(int blocks) {
      mBlocks = blocks;
   }

   public int getFaceoffWins() {
      return mFaceoffWins;
   }

   public void setFaceoffWins(int faceoffWins) {
      mFaceoffWins = faceoffWins;
   }

   public int getFaceoffLosses() {
      return mFaceoffLosses;
   }

   public void setFaceoffLosses(int faceoffLosses) {
      mFaceoffLosses = faceoffLosses;
   }
   public void setMinimumFaceoffThreshold(int threshold){
      mMinimumFaceoffThreshold = threshold;
   }
   public int getMinimumFaceoffThreshold(){
      return mMinimumFaceoffThreshold;
   }
   public boolean meetsMinimumFaceoffThreshold(){
      // With the default threshold of 1, zero faceoffs fails the check, which keeps the 0 / 0
      // float division in getFaceoffAverage (a NaN, not an exception) from being reached.
      return (mFaceoffWins + mFaceoffLosses) >= mMinimumFaceoffThreshold;
   }
   /**
    * For example, 7 wins and 3 losses give 7 / 10 = 0.7; the float cast keeps the fraction.
    */
   public float getFaceoffAverage(){
      if(!meetsMinimumFaceoffThreshold()) return 0.0f;
      else return (float)mFaceoffWins/(mFaceoffWins + mFaceoffLosses);
   }
   
   /**
    * With the flag on, 4 recorded shots and 2 goals return 6; the stored mShots itself is
    * unchanged.
    */
   public int getShots() {
      if(sCountGoalsAsShots){
         return mShots + this.getGoals();
      }
      else{
         return mShots;
      }
   }

   public void setShots(int shots) {
      mShots = shots;
   }

   public long getPim() {
      return mPim;
   }

   public void setPim(long pim) {
      mPim = pim;
   }

   public long getToi() {
      return mToi;
   }

   public void setToi(long toi) {
      mToi = toi;
   }
   /**
    * Integer division by mGames, which aggregate never sums; it must be set to a positive value
    * through setGames first, because 0 throws ArithmeticException.
    */
   public long getToiAverage(){
      return mToi/mGames;
   }
   /**
    * An aggregated row is recognised only by its player's number being -1.
    */
   public boolean isAggregation(){
      return (this.mPlayer.getNumber() == -1);
   }

   public int getShifts() {
      return mShifts;
   }

   public void setShifts(int shifts) {
      mShifts = shifts;
   }

   public long getShiftAverage() {
      return mShiftAverage;
   }

   public void setShiftAverage(long shiftAverage) {
      mShiftAverage = shiftAverage;
   }

   public Player getPlayer() {
      return mPlayer;
   }

   public void setPlayer(Player player) {
      mPlayer = player;
   }

   public int getLongShifts() {
      return mLongShifts;
   }

   public void setLongShifts(int longShifts) {
      mLongShifts = longShifts;
   }
   public int getShotsFor() {
      return mShotsFor;
   }
   public void setShotsFor(int shotsFor) {
      mShotsFor = shotsFor;
   }
   public int getShotsAgainst() {
      return mShotsAgainst;
   }
   public void setShotsAgainst(int shotsAgainst) {
      mShotsAgainst = shotsAgainst;
   }
   /**
    * For example, 12 for and 8 against give 0.6; multiplying by 1.0f first forces float division.
    */
   public float getShotsForPercentage(){
      if( (mShotsFor + mShotsAgainst) == 0){
         return 0.0f;
      }
      else{
         return 1.0f * mShotsFor / (mShotsFor + mShotsAgainst);
      }
   }
   
}
