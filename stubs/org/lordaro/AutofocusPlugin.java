// Stand-in for the Studio host application's autofocus plug-in interface; the caller hands one in.
package org.lordaro;

public interface AutofocusPlugin {
   double fullFocus();
}
