/*
 * Detects a shake from readings with three values each and reports it to an OnShakeListener. A
 * reading counts as a movement when the sum of its values differs from the last stored sum by more
 * than 10. Movements less than 200 ms apart are counted, and on the third within 400 ms of the
 * first the listener fires and the state resets. A gap of 200 ms or more resets the state instead.
 */
package com.dorranix.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeEventListener implements SensorEventListener {

   private static final int MIN_FORCE = 10;

   private static final int MIN_DIRECTION_CHANGE = 3;

   private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;

   private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

   /**
    * Zero means no sequence is in progress.
    */
   private long mFirstDirectionChangeTime = 0;

   private int mDirectionChangeCount = 0;

   private long mLastDirectionChangeTime;

   private float lastX = 0;

   private float lastY = 0;

   private float lastZ = 0;

   private OnShakeListener mShakeListener;

   public ShakeEventListener() {

   }

   public void setOnShakeListener(OnShakeListener listener) {
      this.mShakeListener = listener;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {

   }

   @Override
   public void onSensorChanged(SensorEvent event) {
         // get sensor data

      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];

         // calculate movement

      float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

      if (totalMovement > MIN_FORCE) {

            // get time

         long now = System.currentTimeMillis();

            // store first movement time

         if (mFirstDirectionChangeTime == 0) {
            // Setting both times to now makes the gap 0, so the first movement is counted.
            mFirstDirectionChangeTime = now;
            mLastDirectionChangeTime = now;
         }

            // check if the last movement was not long ago
         long lastChangeWasAgo = now - mLastDirectionChangeTime;

         // For example, movements at 0, 150 and 300 ms count to 3 with a total of 300, so the
         // listener fires; a movement at 360 after one at 150 is 210 ms late and resets instead.
         if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
            
               // store movement data
               mLastDirectionChangeTime = now;
            mDirectionChangeCount++;
            // The baseline moves only on counted movements; readings at or below the force limit
            // leave it alone.
            lastX = x;
            lastY = y;
            lastZ = z;
            
            // check how many movements are so far
            if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
                  // check total duration
               long totalDuration = now
                     - mFirstDirectionChangeTime;
               // If three movements span 400 ms or more, nothing resets here; the first time never
               // moves, so the shake cannot fire until a long gap resets.
               if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
                  if (mShakeListener != null) {
                     mShakeListener.onShake();
                  }
                  resetShakeParameters();
               }
            }
         } else {
            // The reading that caused the reset is dropped rather than starting a new sequence,
            // and the baseline returns to 0.
            resetShakeParameters();
         }
      }
   }

   private void resetShakeParameters() {
      mFirstDirectionChangeTime = 0;
      mDirectionChangeCount = 0;
      mLastDirectionChangeTime = 0;
      lastX = 0;
      lastY = 0;
      lastZ = 0;
   }

   public interface OnShakeListener {
      public void onShake();
   }
}
