/*
 * Runs AcquisitionEngine2010 against the simulated core and checks the images it puts on the
 * returned queue. The tests cover the order and tags of frames, slices, channels and positions,
 * the summary metadata, pause, resume and stop, interval timing, attached runnables and the
 * command-line entry point. Every test drains the queue through takeAll. takeAll reads until an
 * image with null tags and null pixels arrives, then asserts that the engine has stopped running
 * and is finished. So every run must end with that marker, even one that fails or is stopped. Each
 * test builds its own engine and core, so no state carries between tests.
 */
package org.lordaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Var;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mmcorej.CMMCore;
import mmcorej.TaggedImage;
import mmcorej.org.json.JSONObject;

import org.junit.Test;
import org.lordaro.AutofocusPlugin;
import org.lordaro.PositionList;
import org.lordaro.Studio;
import org.lordaro.acq_engine.proxy$java.util.concurrent.LinkedBlockingQueue$0;
import org.lordaro.acquisition.ChannelSpec;
import org.lordaro.acquisition.SequenceSettings;

public class AcquisitionEngine2010Test {
   // Takes images until the end marker, which a consumer sees after the run has ended.
   private static List<JSONObject> takeAll(AcquisitionEngine2010 engine, BlockingQueue queue) throws InterruptedException {
      List<JSONObject> tags = new ArrayList<>();
      while (true) {
         // The 10-second timeout bounds each wait: a run that never sends the marker fails the
         // assertNotNull instead of hanging the test. The cast is needed because the queue is raw.
         TaggedImage image = (TaggedImage)queue.poll(10, TimeUnit.SECONDS);
         assertNotNull("no end marker", image);
         // A null tags object marks the end; its pixels must be null too. Only the tags of real
         // images are kept, and their pixels are dropped.
         if (image.tags == null) {
            assertNull(image.pix);
            assertFalse(engine.isRunning());
            assertTrue(engine.isFinished());
            return tags;
         }
         tags.add(image.tags);
      }
   }

   /**
    * Only frame count and interval change here; the slice and channel lists start empty and are
    * filled in by each test.
    */
   private static SequenceSettings frames(int numFrames, double intervalMs) {
      SequenceSettings settings = new SequenceSettings();
      settings.numFrames = numFrames;
      settings.intervalMs = intervalMs;
      return settings;
   }

   private static ChannelSpec channel(String config, double exposure) {
      ChannelSpec channel = new ChannelSpec();
      channel.config = config;
      channel.exposure = exposure;
      return channel;
   }

   @Test
   public void framesSlicesAndChannelsComeInOrderWithTheirTags() throws Exception {
      CMMCore core = new CMMCore();
      // Slice offsets count from this start position, so slices 0.0 and 1.5 give Z tags of 5.0 and
      // 6.5.
      core.setPosition(5);
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(core);
      // Before any run the engine is not finished and has no summary.
      assertFalse(engine.isFinished());
      assertNull(engine.getSummaryMetadata());
      SequenceSettings settings = frames(2, 0);
      settings.slices.add(0.0);
      settings.slices.add(1.5);
      settings.channelGroup = "Channel";
      settings.channels.add(channel("DAPI", 10));
      settings.channels.add(channel("FITC", 20));

      BlockingQueue queue = engine.run(settings, false);
      assertEquals(LinkedBlockingQueue$0.class, queue.getClass());
      List<JSONObject> images = takeAll(engine, queue);

      // 2 frames × 2 slices × 2 channels = 8 images. Channel varies fastest, then slice, then
      // frame. For example, image 5 is frame 5/4=1, slice 5/2%2=0 and channel 1, so it reads FITC
      // at 20 ms and Z 5.0.
      assertEquals(8, images.size());
      for (int i = 0; i < 8; i++) {
         JSONObject tags = images.get(i);
         assertEquals(i / 4, tags.getInt("Frame"));
         assertEquals(0, tags.getInt("PositionIndex"));
         assertEquals(i / 2 % 2, tags.getInt("SliceIndex"));
         assertEquals(i % 2, tags.getInt("ChannelIndex"));
         assertEquals(i / 2 % 2 == 0 ? 5.0 : 6.5, tags.getDouble("ZPositionUm"), 1e-9);
         assertEquals(i % 2 == 0 ? "DAPI" : "FITC", tags.getString("Channel"));
         assertEquals(i % 2 == 0 ? 10.0 : 20.0, tags.getDouble("Exposure-ms"), 1e-9);
      }
      JSONObject summary = engine.getSummaryMetadata();
      assertEquals(2, summary.getInt("Frames"));
      assertEquals(1, summary.getInt("Positions"));
      assertEquals(2, summary.getInt("Slices"));
      assertEquals(2, summary.getInt("Channels"));
      // Channel names keep the order of the settings' channel list.
      assertEquals("[\"DAPI\",\"FITC\"]", summary.getJSONArray("ChNames").toString());
   }

   @Test
   public void everyPositionOfEveryFrameIsVisitedAndFocused() throws Exception {
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new CMMCore());
      PositionList positions = new PositionList();
      positions.addPosition(1, 2);
      positions.addPosition(3, 4);
      // A one-element array lets the lambda count calls, since it cannot assign a local variable.
      int[] focusCalls = {0};
      AutofocusPlugin autofocus = () -> {
         focusCalls[0]++;
         return 7;
      };
      SequenceSettings settings = frames(2, 0);
      settings.slices.add(0.5);

      List<JSONObject> images = takeAll(engine, engine.run(settings, false, positions, autofocus));

      // 2 frames × 2 positions × 1 slice = 4 images, with position varying faster than frame. Each
      // image carries the XY of its position.
      assertEquals(4, images.size());
      for (int i = 0; i < 4; i++) {
         JSONObject tags = images.get(i);
         assertEquals(i / 2, tags.getInt("Frame"));
         assertEquals(i % 2, tags.getInt("PositionIndex"));
         assertEquals(positions.getX(i % 2), tags.getDouble("XPositionUm"), 1e-9);
         assertEquals(positions.getY(i % 2), tags.getDouble("YPositionUm"), 1e-9);
         // Focus returns 7 and the only slice offset is 0.5, so the slice is taken relative to the
         // focus result.
         assertEquals(7.5, tags.getDouble("ZPositionUm"), 1e-9);
      }
      // Focus runs once per position per frame: 2 × 2 = 4 calls.
      assertEquals(4, focusCalls[0]);
      assertEquals(2, engine.getSummaryMetadata().getInt("Positions"));
   }

   @Test
   public void aRunThatThrowsStillEndsWithTheMarker() throws Exception {
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new CMMCore());
      PositionList positions = new PositionList();
      positions.addPosition(0, 0);
      AutofocusPlugin failing = () -> {
         throw new IllegalStateException("focus lost");
      };

      // Default settings give one frame at one position. Focus throws before any image is taken,
      // yet takeAll still gets the end marker and sees the engine finished.
      assertEquals(0, takeAll(engine, engine.run(new SequenceSettings(), false, positions, failing)).size());
   }

   @Test
   public void anEngineMadeFromAStudioUsesItsCore() throws Exception {
      CMMCore core = new CMMCore();
      core.setExposure(33);
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new Studio(core));

      // The default settings have no channels, so the exposure tag comes from the exposure set on
      // the Studio's core.
      List<JSONObject> images = takeAll(engine, engine.run(new SequenceSettings()));

      assertEquals(1, images.size());
      assertEquals(33.0, images.get(0).getDouble("Exposure-ms"), 1e-9);
   }

   @Test
   public void pauseHoldsTheRunUntilResumeAndStopEndsItAlsoWhilePaused() throws Exception {
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new CMMCore());
      SequenceSettings settings = frames(3, 1000);

      // Pausing before run makes the run start paused. It counts as running, and no image appears
      // within 200 ms.
      engine.pause();
      BlockingQueue queue = engine.run(settings);
      assertTrue(engine.isRunning());
      assertTrue(engine.isPaused());
      assertFalse(engine.isFinished());
      assertNull(queue.poll(200, TimeUnit.MILLISECONDS));
      engine.resume();
      assertNotNull(((TaggedImage)queue.poll(10, TimeUnit.SECONDS)).tags);
      // With a 1000 ms interval the second frame is still waiting when stop comes, so no further
      // images arrive before the marker.
      engine.stop();
      assertEquals(0, takeAll(engine, queue).size());
      assertTrue(engine.stopHasBeenRequested());

      engine.pause();
      queue = engine.run(settings);
      // A new run clears the earlier stop request.
      assertFalse(engine.stopHasBeenRequested());
      // Stopping while still paused also ends the run with the marker and no images.
      engine.stop();
      assertEquals(0, takeAll(engine, queue).size());
   }

   @Test
   public void framesStartAnIntervalApartAndTheWaitShowsTheNextWakeTime() throws Exception {
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new CMMCore());
      SequenceSettings settings = frames(2, 500);
      long before = System.currentTimeMillis();

      BlockingQueue queue = engine.run(settings);
      // This first image is consumed here, so images.get(0) below is the second frame.
      assertNotNull(queue.poll(10, TimeUnit.SECONDS));
      long wake = -1;
      // Polls for up to about 400 ms to catch the wait before frame 2; -1 means the engine is not
      // waiting.
      for (int i = 0; i < 400 && wake == -1; i++) {
         wake = engine.nextWakeTime();
         Thread.sleep(1);
      }
      List<JSONObject> images = takeAll(engine, queue);

      // The wake time is an absolute clock time at least one 500 ms interval after the start. The
      // second frame's elapsed time is at least 500 ms.
      assertTrue(wake >= before + 500);
      assertTrue(images.get(0).getLong("ElapsedTime-ms") >= 500);
      assertEquals(-1, engine.nextWakeTime());
   }

   @Test
   public void attachedRunnablesRunAtTheirImagesUntilCleared() throws Exception {
      AcquisitionEngine2010 engine = new AcquisitionEngine2010(new CMMCore());
      SequenceSettings settings = frames(2, 0);
      settings.slices.add(0.0);
      settings.slices.add(1.0);
      List<String> ran = new ArrayList<>();
      // Arguments are frame, position, slice and channel, and -1 matches any value. Position 0 and
      // channel 0 match even though no positions or channels are set.
      engine.attachRunnable(1, 0, 1, 0, () -> ran.add("exact"));
      engine.attachRunnable(-1, -1, 0, -1, () -> ran.add("slice 0"));

      takeAll(engine, engine.run(settings));
      // Over 2 frames × 2 slices, "slice 0" fires at frame 0 and at frame 1. "exact" fires at
      // frame 1 slice 1, after them.
      assertEquals(List.of("slice 0", "slice 0", "exact"), ran);

      engine.clearRunnables();
      ran.clear();
      takeAll(engine, engine.run(settings));
      assertTrue(ran.isEmpty());
   }

   @Test
   public void mainPrintsEachImageThenTheSummary() {
      StringWriter out = new StringWriter();
      // Binds Clojure's *out* to the writer so main's printing is captured. The binding is popped
      // in finally even if main throws.
      Var.pushThreadBindings(RT.map(RT.OUT, out));
      try {
         AcquisitionEngine2010.main(new String[] {"3", "0"});
      } finally {
         Var.popThreadBindings();
      }

      String[] lines = out.toString().split("\n");
      // With "3" the output is three image lines, then one summary line that reports 3 frames.
      assertEquals(4, lines.length);
      assertEquals(2, new org.json.JSONObject(lines[2]).getInt("Frame"));
      assertEquals(3, new org.json.JSONObject(lines[3]).getInt("Frames"));
   }
}
