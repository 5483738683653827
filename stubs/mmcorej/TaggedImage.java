// Stand-in for the microscope core's image with its metadata tags.
package mmcorej;

import mmcorej.org.json.JSONObject;

public class TaggedImage {
   public Object pix;
   public JSONObject tags;

   public TaggedImage(Object pix, JSONObject tags) {
      this.pix = pix;
      this.tags = tags;
   }
}
