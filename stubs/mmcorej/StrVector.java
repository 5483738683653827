// Stand-in for the microscope core's vector of strings.
package mmcorej;

public class StrVector extends CoreVector<String> {
   public StrVector() {
      this(0);
   }

   public StrVector(long count) {
      super(count, "");
   }

   // No native memory here: the vector starts empty.
   public StrVector(long cPtr, boolean cMemoryOwn) {
      // Ignores both arguments; the real one wraps that native pointer.
      this(0);
   }

   public String get(int index) {
      return items.get(index);
   }

   public void set(int index, String value) {
      items.set(index, value);
   }

   public void add(String value) {
      items.add(value);
   }

   public String[] toArray() {
      return items.toArray(new String[0]);
   }
}
