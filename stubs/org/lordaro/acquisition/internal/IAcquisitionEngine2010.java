// Stand-in for the Studio host application's interface to the acquisition engine.
package org.lordaro.acquisition.internal;

import java.util.concurrent.BlockingQueue;

import mmcorej.org.json.JSONObject;

import org.lordaro.AutofocusPlugin;
import org.lordaro.PositionList;
import org.lordaro.acquisition.SequenceSettings;

public interface IAcquisitionEngine2010 {
   BlockingQueue run(SequenceSettings sequence, boolean ignored);

   BlockingQueue run(SequenceSettings sequence, boolean ignored, PositionList posList, AutofocusPlugin afPlugin);

   BlockingQueue run(SequenceSettings sequence);

   void stop();

   void resume();

   boolean isRunning();

   boolean stopHasBeenRequested();

   JSONObject getSummaryMetadata();

   void clearRunnables();

   void pause();

   boolean isFinished();

   long nextWakeTime();

   boolean isPaused();

   void attachRunnable(int frame, int position, int zSlice, int channel, Runnable runnable);
}
