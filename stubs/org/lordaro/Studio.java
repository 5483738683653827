// Stand-in for the Studio host application, which creates the acquisition engine.
package org.lordaro;

import mmcorej.CMMCore;

public class Studio {
   private final CMMCore core;

   public Studio(CMMCore core) {
      this.core = core;
   }

   public CMMCore getCMMCore() {
      return core;
   }
}
