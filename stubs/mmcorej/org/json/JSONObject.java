// Stand-in for the microscope core's bundled copy of org.json: hands on to the org.json package.
package mmcorej.org.json;

public class JSONObject extends org.json.JSONObject {
}
