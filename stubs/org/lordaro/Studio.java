// Stand-in for the Studio host application's Studio.
package org.lordaro;

public class Studio {
}
