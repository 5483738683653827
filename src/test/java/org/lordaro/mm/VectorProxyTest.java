/*
 * Checks the proxies over the core's DoubleVector and StrVector. A method mapped to a fn answers
 * from that fn, while unmapped methods use the vector's own storage. init-proxy sets the map and
 * update-proxy adds entries later, leaving earlier ones in place.
 */
package org.lordaro.mm;

import static org.junit.Assert.assertEquals;

import clojure.lang.IFn;
import clojure.lang.RT;

import org.junit.Test;
import org.lordaro.mm.proxy$mmcorej.DoubleVector$0;
import org.lordaro.mm.proxy$mmcorej.StrVector$0;

public class VectorProxyTest {
   private static IFn fn(String source) {
      // load-string evaluates the source and returns its last value, the fn.
      return (IFn)RT.var("clojure.core", "load-string").invoke(source);
   }

   @Test
   public void mappedMethodsAnswerFromTheirFnAndTheOthersFromStorage() {
      IFn initProxy = RT.var("clojure.core", "init-proxy");
      IFn updateProxy = RT.var("clojure.core", "update-proxy");
      DoubleVector$0 doubles = new DoubleVector$0();
      StrVector$0 strings = new StrVector$0();
      initProxy.invoke(doubles, RT.map("get", fn("(fn [this i] (* 10.0 i))")));
      initProxy.invoke(strings, RT.map("get", fn("(fn [this i] (str \"item \" i))")));
      doubles.add(2.5);
      strings.add("x");

      // get(3) answers 30.0 with only one stored element, because the fn computes 10 × 3 and never
      // reads storage.
      assertEquals(30.0, doubles.get(3), 0);
      assertEquals("item 3", strings.get(3));
      assertEquals(1, doubles.size());
      assertEquals("x", strings.toArray()[0]);

      IFn seven = fn("(fn [this] 7)");
      updateProxy.invoke(doubles, RT.map("size", seven));
      updateProxy.invoke(strings, RT.map("size", seven));
      assertEquals(7, doubles.size());
      assertEquals(7, strings.size());
      assertEquals(30.0, doubles.get(3), 0);
      assertEquals("item 3", strings.get(3));
   }
}
