package com.dorranix.android;

/**
 * Event counts per period, indexed by period number 0 to 4.
 */
public class GameStatistics {
  private int mArrayLength = 5;
  
  /* an array for each event type (shot, save, goal for, goal allowed) that 
   * stores count by period */

  private int[] mShotsByPeriod = new int[mArrayLength];
  private int[] mSavesByPeriod = new int[mArrayLength];
  private int[] mGoalsForByPeriod = new int[mArrayLength];
  private int[] mGoalsAllowedByPeriod = new int[mArrayLength];
  
  /**
   * Static flags, shared by every instance.
   */
  private static boolean sExportCsv;
  private static boolean sExportCsvHeader;
  
  public static void setExportCsv(boolean export) {
    sExportCsv = export;
  }
  
  public static boolean getExportCsv() {
    return sExportCsv;
  }
  
  public static void setExportCsvHeader(boolean export) {
    sExportCsvHeader = export;
  }
  
  public static boolean getExportCsvHeader() {
    return sExportCsvHeader;
  }

  /**
   * Event types other than shots, saves, goals for and goals against are ignored. The count
   * replaces the stored value rather than adding to it. A period outside 0–4 throws.
   */
  public void update(int period, int eventType, int count) {
    switch (eventType) {
    case HockeyEvent.TYPE_SHOT: mShotsByPeriod[period] = count;
      break;
    case HockeyEvent.TYPE_SAVE: mSavesByPeriod[period] = count;
      break;
    case HockeyEvent.TYPE_GOAL_FOR: mGoalsForByPeriod[period] = count;
      break;
    case HockeyEvent.TYPE_GOAL_AGAINST: mGoalsAllowedByPeriod[period] = count;
      break;
    }
  }
  
  public int[] getShotsByPeriod() {
    // Index 0 is skipped and stays 0. Example: 10 shots plus 2 goals for in period 1 gives 12.
    int[] shots = new int[mArrayLength];
    /* Calculate Shots by adding shots and goals for */
    for (int i=1; i < mArrayLength; i++)
      shots[i] += mShotsByPeriod[i] + mGoalsForByPeriod[i];
    return shots;
  }
  
  public int[] getOpponentShotsByPeriod() {
    /* Calculate opponent's Shots by adding saves and goals allowed */
    int[] shots = new int[mArrayLength];
    for (int i=1; i < mArrayLength; i++)
      shots[i] += mSavesByPeriod[i] + mGoalsAllowedByPeriod[i];
    return shots;
  }
  
  public int[] getGoalsAllowedByPeriod() {
    // Returns the internal array, so changes by the caller show up here.
    return mGoalsAllowedByPeriod;
  }
  
  public int[] getGoalsForByPeriod() {
    return mGoalsForByPeriod;
  }
}
