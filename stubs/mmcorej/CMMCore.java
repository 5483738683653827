// Stand-in for the microscope core, the device layer.
package mmcorej;

public class CMMCore {
}
