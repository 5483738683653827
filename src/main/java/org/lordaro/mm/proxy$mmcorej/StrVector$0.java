/*
 * Gives StrVector methods that can be swapped at run time for Clojure functions stored by method
 * name in a persistent map. Each override reads the map once and, when an IFn sits under its name,
 * calls it with the instance first and then the method's arguments. It converts the reply back to
 * the Java type; when nothing is stored it falls back to the StrVector version.
 * __initClojureFnMappings sets the map and __updateClojureFnMappings merges more entries into it,
 * so a merge needs that set first.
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

import mmcorej.StrVector;

// Clojure proxy: each method calls the fn mapped to its name, or the superclass method when none is mapped.
public class StrVector$0 extends StrVector implements IProxy {
    /**
     * Stays null until the init call; a null map makes every lookup miss, so each override runs
     * the StrVector method. Volatile, so a map replaced by one thread is seen by calls on other
     * threads.
     */
    private volatile IPersistentMap __clojureFnMap;

    public StrVector$0(long count) {
        super(count);
    }

    public StrVector$0() {
        super();
    }

    public StrVector$0(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /**
     * Drops any entries installed before and keeps only m.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        __clojureFnMap = m;
    }

    /**
     * Entries in m replace same-named ones and the rest are kept: {get f} merged with {get h, add
     * a} gives {get h, add a}. A null field makes cons throw NullPointerException.
     */
    public void __updateClojureFnMappings(IPersistentMap m) {
        __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return __clojureFnMap;
    }

    public boolean isEmpty() {
        IFn f = (IFn) RT.get(__clojureFnMap, "isEmpty");
        // A non-Boolean reply throws ClassCastException and nil throws NullPointerException.
        if (f != null)
            return (boolean) f.invoke(this);
        else
            return super.isEmpty();
    }

    public long capacity() {
        IFn f = (IFn) RT.get(__clojureFnMap, "capacity");
        // longValue narrows any Number reply, so Integer 7 becomes 7L.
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
        // A nil reply comes back as null, while a non-String reply throws ClassCastException.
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

    public void set(int index, String value) {
        IFn f = (IFn) RT.get(__clojureFnMap, "set");
        // The index goes to the fn boxed as a Long and the String value goes as is.
        if (f != null)
            f.invoke(this, Numbers.num(index), value);
        else
            super.set(index, value);
    }

    public void add(String value) {
        IFn f = (IFn) RT.get(__clojureFnMap, "add");
        if (f != null)
            f.invoke(this, value);
        else
            super.add(value);
    }

    public void forEach(Consumer action) {
        IFn f = (IFn) RT.get(__clojureFnMap, "forEach");
        if (f != null)
            f.invoke(this, action);
        else
            super.forEach(action);
    }

    public String get(int index) {
        IFn f = (IFn) RT.get(__clojureFnMap, "get");
        // The index arrives as a Long, e.g. get(0) calls f with this and 0L. A nil reply is
        // returned as null.
        if (f != null)
            return (String) f.invoke(this, Numbers.num(index));
        else
            return super.get(index);
    }

    public Object clone() {
        IFn f = (IFn) RT.get(__clojureFnMap, "clone");
        // The reply is returned without any cast, so the fn may hand back any object.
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

    public void clear() {
        IFn f = (IFn) RT.get(__clojureFnMap, "clear");
        if (f != null)
            f.invoke(this);
        else
            super.clear();
    }

    public int hashCode() {
        IFn f = (IFn) RT.get(__clojureFnMap, "hashCode");
        // A long reply loses all but its low 32 bits.
        if (f != null)
            return ((Number) f.invoke(this)).intValue();
        else
            return super.hashCode();
    }

    public String[] toArray() {
        IFn f = (IFn) RT.get(__clojureFnMap, "toArray");
        // The reply must be a real String[]; a list or a Clojure vector fails the cast.
        if (f != null)
            return (String[]) f.invoke(this);
        else
            return super.toArray();
    }

    public void reserve(long n) {
        IFn f = (IFn) RT.get(__clojureFnMap, "reserve");
        if (f != null)
            f.invoke(this, n);
        else
            super.reserve(n);
    }

}
