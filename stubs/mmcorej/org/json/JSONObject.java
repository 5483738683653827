// Stand-in for the microscope core's bundled copy of org.json: hands on to the org.json package.
package mmcorej.org.json;

import java.util.Map;

public class JSONObject extends org.json.JSONObject {
   public JSONObject() {
   }

   public JSONObject(Map<?, ?> map) {
      super(map);
   }
}
