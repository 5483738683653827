// Stand-in for the Studio host application's acquisition settings.
package org.lordaro.acquisition;

import java.util.ArrayList;

public class SequenceSettings {
   public int numFrames = 1;
   public double intervalMs;
   public ArrayList<Double> slices = new ArrayList<>();
   public String channelGroup;
   public ArrayList<ChannelSpec> channels = new ArrayList<>();
}
