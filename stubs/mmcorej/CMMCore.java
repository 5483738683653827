// Stand-in for the microscope core, the device layer: a simulated camera and stages, moves are instant.
package mmcorej;

import java.util.HashMap;
import java.util.Map;

import mmcorej.org.json.JSONObject;

public class CMMCore {
   private static final int WIDTH = 4;
   private static final int HEIGHT = 4;

   private double exposure = 10;
   private final Map<String, String> configs = new HashMap<>();
   private double z;
   private double x;
   private double y;
   private short[] pixels;
   private JSONObject tags;

   public void setExposure(double exposure) {
      this.exposure = exposure;
   }

   public void setConfig(String group, String config) {
      configs.put(group, config);
   }

   public double getPosition() {
      return z;
   }

   public void setPosition(double z) {
      this.z = z;
   }

   public void setXYPosition(double x, double y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Returns at once, unlike the real core, which blocks until every device is no longer busy.
    */
   public void waitForSystem() {
   }

   // Records an image whose pixels grow with the exposure and the stage position.
   public void snapImage() {
      pixels = new short[WIDTH * HEIGHT];
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = (short)(exposure * 100 + z + x + y + i);
      }
      tags = new JSONObject(configs);
      tags.put("Width", WIDTH);
      tags.put("Height", HEIGHT);
      tags.put("Exposure-ms", exposure);
      tags.put("ZPositionUm", z);
      tags.put("XPositionUm", x);
      tags.put("YPositionUm", y);
   }

   public TaggedImage getTaggedImage() {
      return new TaggedImage(pixels, tags);
   }
}
