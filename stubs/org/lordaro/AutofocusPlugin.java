// Stand-in for the Studio host application's AutofocusPlugin.
package org.lordaro;

public interface AutofocusPlugin {
}
