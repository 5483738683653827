// Stand-in for the Studio host application's list of stage positions.
package org.lordaro;

import java.util.ArrayList;

public class PositionList {
   private final ArrayList<double[]> positions = new ArrayList<>();

   public void addPosition(double x, double y) {
      positions.add(new double[] {x, y});
   }

   public int getNumberOfPositions() {
      return positions.size();
   }

   public double getX(int index) {
      return positions.get(index)[0];
   }

   public double getY(int index) {
      return positions.get(index)[1];
   }
}
