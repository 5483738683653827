// Stand-in for the Studio host application's PositionList.
package org.lordaro;

public class PositionList {
}
