/*
 * Records one scoring play: period, clock time, type and strength are fixed at construction, while
 * update adds the scorer number, assist numbers in arrival order, and the numbers of non-goalie
 * skaters on ice from player events. -1 marks a missing scorer or assist.
 */
package com.dorranix.android;

import java.util.ArrayList;
import java.util.Collections;

public class ScoringDetail {

   private int mPeriod;
   private long mClockTime;
   private int mType;
   private int mStrength;
   private int mGoal;
   private ArrayList<Integer> mAssists;
   private ArrayList<Integer> mSkatersOnIce;
   public ScoringDetail(int period, long clockTime, int type, int strength){
      mPeriod = period;
      mClockTime = clockTime;
      mType = type;
      mStrength = strength;
      // Stays -1 until a goal event arrives.
      mGoal = -1;
      mAssists = new ArrayList<Integer>();
      mSkatersOnIce = new ArrayList<Integer>();
   }
   // code is the game event code; skaters other than goalies are tracked on ice
   public void update(int code, Player p){
      // A null player is ignored for every code.
      if(p == null) return;
      switch(code){
         case HockeyEvent.TYPE_GOAL:
            mGoal = p.getNumber();
            break;
         case HockeyEvent.TYPE_ASSIST:
            mAssists.add(p.getNumber());
            break;
         // Goals for and against are handled alike. Repeated calls add duplicate numbers.
         case HockeyEvent.TYPE_GOAL_FOR:
         case HockeyEvent.TYPE_GOAL_AGAINST:
            if(p.getPositionAffinity() != Player.POSITION_AFFINITY_GOALIE){
               mSkatersOnIce.add(p.getNumber());
            }
            break;
      }
   }
   public int getPeriod() {
      return mPeriod;
   }
   public long getClockTime() {
      return mClockTime;
   }
   public int getType() {
      return mType;
   }
   public int getStrength() {
      return mStrength;
   }
   public int getGoal() {
      return mGoal;
   }
   public int getAssist1() {
      
      // Assists keep insertion order, e.g. adding 12 then 7 gives assist1 12 and assist2 7.
      return mAssists.size() >= 1 ? mAssists.get(0) : -1;
   }
   public int getAssist2() {
      
      return mAssists.size() >= 2 ? mAssists.get(1) : -1;
   }
   public ArrayList<Integer> getAssists() {
      return mAssists;
   }
   public ArrayList<Integer> getSkatersOnIce() {
      // Sorts the stored list in place and returns it, so this getter reorders the object's own
      // data.
      Collections.sort(mSkatersOnIce);
      return mSkatersOnIce;
   }
   
   
}
