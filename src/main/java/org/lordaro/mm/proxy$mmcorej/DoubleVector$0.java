/*
 * Gives DoubleVector methods that can be swapped at run time for Clojure functions looked up by
 * method name in a persistent map. Each override reads the map once and, if an IFn is stored under
 * its name, calls it with the instance followed by the method's own arguments, converting the
 * reply to the Java return type. Otherwise it runs the DoubleVector version.
 * __initClojureFnMappings installs the map and __updateClojureFnMappings merges more entries into
 * it, so the update must come after the init.
 */
package org.lordaro.mm.proxy$mmcorej;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

import mmcorej.DoubleVector;

// Clojure proxy: each method calls the fn mapped to its name, or the superclass method when none is mapped.
public class DoubleVector$0 extends DoubleVector implements IProxy {
    /**
     * Null until __initClojureFnMappings runs; RT.get on a null map yields null, so every override
     * then runs the superclass method. Volatile, so a map installed by one thread is seen by calls
     * on other threads.
     */
    private volatile IPersistentMap __clojureFnMap;

    public DoubleVector$0(long count) {
        super(count);
    }

    public DoubleVector$0() {
        super();
    }

    public DoubleVector$0(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /**
     * Replaces the whole map, dropping any earlier entries.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        __clojureFnMap = m;
    }

    /**
     * cons merges m into the current map, with m's entries winning: {size f1} updated with {size
     * f2, get g} gives {size f2, get g}. On a null field this throws NullPointerException.
     */
    public void __updateClojureFnMappings(IPersistentMap m) {
        __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return __clojureFnMap;
    }

    public boolean isEmpty() {
        IFn f = (IFn) RT.get(__clojureFnMap, "isEmpty");
        // The reply is cast to Boolean and unboxed, so a nil reply throws NullPointerException.
        if (f != null)
            return (boolean) f.invoke(this);
        else
            return super.isEmpty();
    }

    public long capacity() {
        IFn f = (IFn) RT.get(__clojureFnMap, "capacity");
        // Any Number reply is accepted and narrowed by longValue, so a Double 2.9 becomes 2.
        if (f != null)
            return ((Number) f.invoke(this)).longValue();
        else
            return super.capacity();
    }

    public boolean equals(Object other) {
        IFn f = (IFn) RT.get(__clojureFnMap, "equals");
        if (f != null)
            return (boolean) f.invoke(this, other);
        else
            return super.equals(other);
    }

    public Iterator iterator() {
        IFn f = (IFn) RT.get(__clojureFnMap, "iterator");
        if (f != null)
            return (Iterator) f.invoke(this);
        else
            return super.iterator();
    }

    public long size() {
        IFn f = (IFn) RT.get(__clojureFnMap, "size");
        if (f != null)
            return ((Number) f.invoke(this)).longValue();
        else
            return super.size();
    }

    public String toString() {
        IFn f = (IFn) RT.get(__clojureFnMap, "toString");
        if (f != null)
            return (String) f.invoke(this);
        else
            return super.toString();
    }

    public Spliterator spliterator() {
        IFn f = (IFn) RT.get(__clojureFnMap, "spliterator");
        if (f != null)
            return (Spliterator) f.invoke(this);
        else
            return super.spliterator();
    }

    public double get(int index) {
        IFn f = (IFn) RT.get(__clojureFnMap, "get");
        // Numbers.num boxes the index as a Long, so get(3) calls f with this and 3L. The reply may
        // be any Number and is read with doubleValue.
        if (f != null)
            return ((Number) f.invoke(this, Numbers.num(index))).doubleValue();
        else
            return super.get(index);
    }

    public Double[] toArray() {
        IFn f = (IFn) RT.get(__clojureFnMap, "toArray");
        // The fn must return an actual Double[]; a Clojure vector fails the cast.
        if (f != null)
            return (Double[]) f.invoke(this);
        else
            return super.toArray();
    }

    public void forEach(Consumer action) {
        IFn f = (IFn) RT.get(__clojureFnMap, "forEach");
        // In void methods the fn's return value is ignored.
        if (f != null)
            f.invoke(this, action);
        else
            super.forEach(action);
    }

    public Object clone() {
        IFn f = (IFn) RT.get(__clojureFnMap, "clone");
        if (f != null)
            return f.invoke(this);
        else
            return super.clone();
    }

    public void delete() {
        IFn f = (IFn) RT.get(__clojureFnMap, "delete");
        if (f != null)
            f.invoke(this);
        else
            super.delete();
    }

    public void set(int index, double value) {
        IFn f = (IFn) RT.get(__clojureFnMap, "set");
        // The index reaches the fn as a Long and the value as a boxed Double.
        if (f != null)
            f.invoke(this, Numbers.num(index), value);
        else
            super.set(index, value);
    }

    public void clear() {
        IFn f = (IFn) RT.get(__clojureFnMap, "clear");
        if (f != null)
            f.invoke(this);
        else
            super.clear();
    }

    public void add(double value) {
        IFn f = (IFn) RT.get(__clojureFnMap, "add");
        if (f != null)
            f.invoke(this, value);
        else
            super.add(value);
    }

    public int hashCode() {
        IFn f = (IFn) RT.get(__clojureFnMap, "hashCode");
        // intValue keeps only the low 32 bits of a long reply.
        if (f != null)
            return ((Number) f.invoke(this)).intValue();
        else
            return super.hashCode();
    }

    public void reserve(long n) {
        IFn f = (IFn) RT.get(__clojureFnMap, "reserve");
        if (f != null)
            f.invoke(this, n);
        else
            super.reserve(n);
    }

}
