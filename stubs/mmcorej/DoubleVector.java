// Stand-in for the microscope core's vector of doubles.
package mmcorej;

public class DoubleVector extends CoreVector<Double> {
   public DoubleVector() {
      this(0);
   }

   public DoubleVector(long count) {
      super(count, 0.0);
   }

   // No native memory here: the vector starts empty.
   public DoubleVector(long cPtr, boolean cMemoryOwn) {
      // Ignores both arguments; the real one wraps that native pointer.
      this(0);
   }

   public double get(int index) {
      return items.get(index);
   }

   public void set(int index, double value) {
      items.set(index, value);
   }

   public void add(double value) {
      items.add(value);
   }

   public Double[] toArray() {
      return items.toArray(new Double[0]);
   }
}
