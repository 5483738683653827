// Stand-in for the Studio host application's channel of an acquisition: a config and its exposure.
package org.lordaro.acquisition;

public class ChannelSpec {
   public String config;
   public double exposure;
}
