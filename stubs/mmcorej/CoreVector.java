// Stand-in for the storage of the microscope core's vectors, which the real core keeps in native memory.
package mmcorej;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class CoreVector<T> implements Iterable<T>, Cloneable {
   protected ArrayList<T> items;
   private long reserved;

   protected CoreVector(long count, T fill) {
      items = new ArrayList<>(Collections.nCopies((int)count, fill));
   }

   public boolean isEmpty() {
      return items.isEmpty();
   }

   public long capacity() {
      return Math.max(reserved, items.size());
   }

   public long size() {
      return items.size();
   }

   public void clear() {
      items.clear();
   }

   public void reserve(long n) {
      reserved = Math.max(reserved, n);
      items.ensureCapacity((int)n);
   }

   // Frees the storage, as the core frees its native memory.
   public void delete() {
      items = new ArrayList<>();
      reserved = 0;
   }

   public Iterator<T> iterator() {
      return items.iterator();
   }

   public Object clone() {
      try {
         CoreVector<T> copy = (CoreVector<T>)super.clone();
         copy.items = new ArrayList<>(items);
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }
}
