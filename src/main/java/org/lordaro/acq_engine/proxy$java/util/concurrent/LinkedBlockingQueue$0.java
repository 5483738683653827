/*
 * Extends LinkedBlockingQueue so that each overridden public method can be replaced at run time by
 * a Clojure function kept in a persistent map under the method's name. Every call reads the
 * volatile map, looks up its key and, if a function is found, invokes it with the queue first and
 * then the method's own arguments. Otherwise it runs the inherited queue behaviour. Overloads
 * share one key, so a single function must accept every arity it can be called with. Primitive
 * arguments are boxed and primitive results unboxed from the returned Boolean or Number. Blocking
 * methods rethrow checked exceptions unwrapped through sneakyThrow.
 */
package org.lordaro.acq_engine.proxy$java.util.concurrent;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class LinkedBlockingQueue$0 extends LinkedBlockingQueue implements IProxy {
   /**
    * Volatile so that a map installed on one thread is seen by callers on others. It stays null
    * until __initClojureFnMappings runs, and RT.get on a null map yields null, so every method
    * falls back to the inherited one.
    */
   private volatile IPersistentMap clojureFnMap;

   public LinkedBlockingQueue$0(int c) {
      super(c);
   }

   public LinkedBlockingQueue$0() {
      super();
   }

   public LinkedBlockingQueue$0(Collection c) {
      super(c);
   }

   /**
    * Replaces the whole map, dropping any earlier entries.
    */
   public void __initClojureFnMappings(IPersistentMap m) {
      this.clojureFnMap = m;
   }

   /**
    * Conj-ing map m merges its entries: keys in m replace existing functions and all other keys
    * stay. The current map must already be set by __initClojureFnMappings, because cons is called
    * on it.
    */
   public void __updateClojureFnMappings(IPersistentMap m) {
      this.clojureFnMap = (IPersistentMap)this.clojureFnMap.cons(m);
   }

   public IPersistentMap __getClojureFnMappings() {
      return this.clojureFnMap;
   }

   public boolean isEmpty() {
      // The result is cast to Boolean and unboxed, so a function returning nil throws
      // NullPointerException and one returning a non-Boolean throws ClassCastException. The same
      // holds for every boolean method below.
      Object f = RT.get(this.clojureFnMap, "isEmpty");
      return f != null ? (Boolean)((IFn)f).invoke(this) : super.isEmpty();
   }

   public void put(Object object) {
      try {
         // For void methods the function's return value is discarded.
         Object f = RT.get(this.clojureFnMap, "put");
         if (f != null) {
            ((IFn)f).invoke(this, object);
         } else {
            super.put(object);
         }

      } catch (Throwable t) {
         // This override declares no checked exceptions, so InterruptedException from super.put,
         // or any checked exception from the function, is rethrown as is rather than wrapped.
         throw sneakyThrow(t);
      }
   }

   public boolean offer(Object object) {
      // The key "offer" is shared with the timed offer, so the function is called as (this, o)
      // here and as (this, o, timeout, unit) there.
      Object f = RT.get(this.clojureFnMap, "offer");
      return f != null ? (Boolean)((IFn)f).invoke(this, object) : super.offer(object);
   }

   public boolean contains(Object object) {
      Object f = RT.get(this.clojureFnMap, "contains");
      return f != null ? (Boolean)((IFn)f).invoke(this, object) : super.contains(object);
   }

   public boolean equals(Object object) {
      Object f = RT.get(this.clojureFnMap, "equals");
      return f != null ? (Boolean)((IFn)f).invoke(this, object) : super.equals(object);
   }

   public Iterator iterator() {
      Object f = RT.get(this.clojureFnMap, "iterator");
      return f != null ? (Iterator)((IFn)f).invoke(this) : super.iterator();
   }

   public boolean add(Object object) {
      Object f = RT.get(this.clojureFnMap, "add");
      return f != null ? (Boolean)((IFn)f).invoke(this, object) : super.add(object);
   }

   public int drainTo(Collection coll) {
      Object f = RT.get(this.clojureFnMap, "drainTo");
      // Any Number is accepted and truncated by intValue, e.g. a returned Long 5 gives 5. The
      // "drainTo" key also serves the two-argument overload.
      return f != null ? ((Number)((IFn)f).invoke(this, coll)).intValue() : super.drainTo(coll);
   }

   public boolean offer(Object object, long timeout, TimeUnit unit) {
      try {
         Object f = RT.get(this.clojureFnMap, "offer");
         // The long timeout is boxed by Numbers.num, so offer(x, 500, MILLISECONDS) invokes the
         // function with (this, x, 500, MILLISECONDS).
         return f != null ? (Boolean)((IFn)f).invoke(this, object, Numbers.num(timeout), unit) : super.offer(object, timeout, unit);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public String toString() {
      Object f = RT.get(this.clojureFnMap, "toString");
      return f != null ? (String)((IFn)f).invoke(this) : super.toString();
   }

   public Spliterator spliterator() {
      Object f = RT.get(this.clojureFnMap, "spliterator");
      return f != null ? (Spliterator)((IFn)f).invoke(this) : super.spliterator();
   }

   public boolean remove(Object object) {
      Object f = RT.get(this.clojureFnMap, "remove");
      // "remove" is shared with the no-argument remove(), which passes only (this).
      return f != null ? (Boolean)((IFn)f).invoke(this, object) : super.remove(object);
   }

   public Object[] toArray() {
      // "toArray" is shared with toArray(Object[]), which passes the array as a second argument.
      Object f = RT.get(this.clojureFnMap, "toArray");
      return f != null ? (Object[])((IFn)f).invoke(this) : super.toArray();
   }

   public int remainingCapacity() {
      Object f = RT.get(this.clojureFnMap, "remainingCapacity");
      return f != null ? ((Number)((IFn)f).invoke(this)).intValue() : super.remainingCapacity();
   }

   public boolean retainAll(Collection coll) {
      Object f = RT.get(this.clojureFnMap, "retainAll");
      return f != null ? (Boolean)((IFn)f).invoke(this, coll) : super.retainAll(coll);
   }

   public boolean removeAll(Collection coll) {
      Object f = RT.get(this.clojureFnMap, "removeAll");
      return f != null ? (Boolean)((IFn)f).invoke(this, coll) : super.removeAll(coll);
   }

   public void forEach(Consumer action) {
      Object f = RT.get(this.clojureFnMap, "forEach");
      if (f != null) {
         ((IFn)f).invoke(this, action);
      } else {
         super.forEach(action);
      }
   }

   public Object peek() {
      Object f = RT.get(this.clojureFnMap, "peek");
      // The function's result is returned uncast, so a nil from it becomes null here.
      return f != null ? ((IFn)f).invoke(this) : super.peek();
   }

   public Stream stream() {
      Object f = RT.get(this.clojureFnMap, "stream");
      return f != null ? (Stream)((IFn)f).invoke(this) : super.stream();
   }

   public boolean addAll(Collection coll) {
      Object f = RT.get(this.clojureFnMap, "addAll");
      return f != null ? (Boolean)((IFn)f).invoke(this, coll) : super.addAll(coll);
   }

   public Object element() {
      Object f = RT.get(this.clojureFnMap, "element");
      return f != null ? ((IFn)f).invoke(this) : super.element();
   }

   public Object clone() {
      try {
         Object f = RT.get(this.clojureFnMap, "clone");
         // The catch covers the checked CloneNotSupportedException that the inherited clone
         // declares.
         return f != null ? ((IFn)f).invoke(this) : super.clone();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public boolean containsAll(Collection coll) {
      Object f = RT.get(this.clojureFnMap, "containsAll");
      return f != null ? (Boolean)((IFn)f).invoke(this, coll) : super.containsAll(coll);
   }

   public void clear() {
      Object f = RT.get(this.clojureFnMap, "clear");
      if (f != null) {
         ((IFn)f).invoke(this);
      } else {
         super.clear();
      }
   }

   public Object poll() {
      Object f = RT.get(this.clojureFnMap, "poll");
      // "poll" is shared with the timed poll(timeout, unit).
      return f != null ? ((IFn)f).invoke(this) : super.poll();
   }

   public int hashCode() {
      Object f = RT.get(this.clojureFnMap, "hashCode");
      return f != null ? ((Number)((IFn)f).invoke(this)).intValue() : super.hashCode();
   }

   public Stream parallelStream() {
      Object f = RT.get(this.clojureFnMap, "parallelStream");
      return f != null ? (Stream)((IFn)f).invoke(this) : super.parallelStream();
   }

   public int drainTo(Collection coll, int maxElements) {
      Object f = RT.get(this.clojureFnMap, "drainTo");
      // maxElements is boxed before the call, e.g. drainTo(list, 10) invokes (this, list, 10).
      return f != null ? ((Number)((IFn)f).invoke(this, coll, Numbers.num(maxElements))).intValue() : super.drainTo(coll, maxElements);
   }

   public Object remove() {
      Object f = RT.get(this.clojureFnMap, "remove");
      return f != null ? ((IFn)f).invoke(this) : super.remove();
   }

   public Object poll(long timeout, TimeUnit unit) {
      try {
         Object f = RT.get(this.clojureFnMap, "poll");
         return f != null ? ((IFn)f).invoke(this, Numbers.num(timeout), unit) : super.poll(timeout, unit);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public Object[] toArray(Object[] array) {
      Object f = RT.get(this.clojureFnMap, "toArray");
      return f != null ? (Object[])((IFn)f).invoke(this, array) : super.toArray(array);
   }

   public boolean removeIf(Predicate filter) {
      Object f = RT.get(this.clojureFnMap, "removeIf");
      return f != null ? (Boolean)((IFn)f).invoke(this, filter) : super.removeIf(filter);
   }

   public Object take() {
      try {
         Object f = RT.get(this.clojureFnMap, "take");
         // take may block, and its InterruptedException escapes unwrapped through sneakyThrow.
         return f != null ? ((IFn)f).invoke(this) : super.take();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public int size() {
      Object f = RT.get(this.clojureFnMap, "size");
      return f != null ? ((Number)((IFn)f).invoke(this)).intValue() : super.size();
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      // The erased cast to T is never checked, so t leaves as its own type. The RuntimeException
      // return type only lets callers write "throw sneakyThrow(t)" so the compiler sees the branch
      // end.
      throw (T)t;
   }
}
