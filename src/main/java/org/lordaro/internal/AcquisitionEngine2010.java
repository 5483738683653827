/*
 * Implements IAcquisitionEngine2010 by forwarding every call to a function in the
 * org.lordaro.acq-engine Clojure namespace. That namespace is loaded once when the class
 * initialises. Each constructor then calls -init and keeps part of its result as the instance's
 * state. Engine and Object methods look up their own var and invoke it with this plus boxed
 * arguments, while the three run overloads first try a var named for their parameter types and
 * then the generic -run. The static main hands the command-line arguments to -main.
 */
package org.lordaro.internal;

import clojure.lang.IFn;
import clojure.lang.Numbers;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.concurrent.BlockingQueue;

import mmcorej.CMMCore;
import mmcorej.org.json.JSONObject;

import org.lordaro.AutofocusPlugin;
import org.lordaro.PositionList;
import org.lordaro.Studio;
import org.lordaro.acquisition.SequenceSettings;
import org.lordaro.acquisition.internal.IAcquisitionEngine2010;

/**
 * Every method resolves its function in the org.lordaro.acq-engine namespace at call time, so
 * redefining a var takes effect on the next call. For the Object methods an unbound var falls back
 * to the inherited behaviour. For the engine methods it throws UnsupportedOperationException.
 */
public class AcquisitionEngine2010 implements IAcquisitionEngine2010 {
   /**
    * internPrivate creates each var even when the namespace does not define it, so an undefined
    * function shows up later as an unbound var that isBound reports as false.
    */
   private static final Var initVar = Var.internPrivate("org.lordaro.acq-engine", "-init");
   private static final Var mainVar = Var.internPrivate("org.lordaro.acq-engine", "-main");
   private static final Var stopVar = Var.internPrivate("org.lordaro.acq-engine", "-stop");
   private static final Var attachRunnableVar = Var.internPrivate("org.lordaro.acq-engine", "-attachRunnable");
   private static final Var nextWakeTimeVar = Var.internPrivate("org.lordaro.acq-engine", "-nextWakeTime");
   private static final Var clearRunnablesVar = Var.internPrivate("org.lordaro.acq-engine", "-clearRunnables");
   private static final Var stopHasBeenRequestedVar = Var.internPrivate("org.lordaro.acq-engine", "-stopHasBeenRequested");
   private static final Var runVar = Var.internPrivate("org.lordaro.acq-engine", "-run");
   private static final Var toStringVar = Var.internPrivate("org.lordaro.acq-engine", "-toString");
   private static final Var resumeVar = Var.internPrivate("org.lordaro.acq-engine", "-resume");
   private static final Var isRunningVar = Var.internPrivate("org.lordaro.acq-engine", "-isRunning");
   private static final Var pauseVar = Var.internPrivate("org.lordaro.acq-engine", "-pause");
   private static final Var isPausedVar = Var.internPrivate("org.lordaro.acq-engine", "-isPaused");
   private static final Var hashCodeVar = Var.internPrivate("org.lordaro.acq-engine", "-hashCode");
   private static final Var isFinishedVar = Var.internPrivate("org.lordaro.acq-engine", "-isFinished");
   private static final Var cloneVar = Var.internPrivate("org.lordaro.acq-engine", "-clone");
   private static final Var getSummaryMetadataVar = Var.internPrivate("org.lordaro.acq-engine", "-getSummaryMetadata");
   private static final Var equalsVar = Var.internPrivate("org.lordaro.acq-engine", "-equals");
   /**
    * The var names spell out each run overload's parameter types. Each is tried before the shared
    * -run.
    */
   private static final Var runSettingsBooleanPositionListAutofocusVar = Var.internPrivate("org.lordaro.acq-engine", "-run-SequenceSettings-boolean-PositionList-AutofocusPlugin");
   private static final Var runSettingsVar = Var.internPrivate("org.lordaro.acq-engine", "-run-SequenceSettings");
   private static final Var runSettingsBooleanVar = Var.internPrivate("org.lordaro.acq-engine", "-run-SequenceSettings-boolean");
   /**
    * Holds the second element of the -init result, set once per instance. The namespace's
    * functions reach it through the this argument they receive.
    */
   public final Object state;

   static {
      // Runs clojure.core/load on the namespace resource at class initialisation, before any var
      // is read, so the vars above can become bound. The underscore in the path stands for the
      // hyphen in the namespace name.
      RT.var("clojure.core", "load").invoke("/org/lordaro/acq_engine");
   }

   public AcquisitionEngine2010(Studio gui) {
      Var v = initVar;
      // Checking isBound first makes an undefined -init produce null, and so the exception below,
      // instead of invoking the unbound placeholder.
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         Object ret = ((IFn)f).invoke(gui);
         // -init must return something indexable with at least two elements, since nth otherwise
         // throws. The first element is read and then discarded. For example, a returned vector
         // [nil {:core c}] stores {:core c} in state.
         RT.nth(ret, 0);
         this.state = RT.nth(ret, 1);
      } else {
         throw new UnsupportedOperationException("org.lordaro.acq-engine/-init not defined");
      }
   }

   public AcquisitionEngine2010(CMMCore core) {
      Var v = initVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         // Same contract as the Studio constructor: -init receives the core, and the second
         // element of its result becomes state.
         Object ret = ((IFn)f).invoke(core);
         RT.nth(ret, 0);
         this.state = RT.nth(ret, 1);
      } else {
         throw new UnsupportedOperationException("org.lordaro.acq-engine/-init not defined");
      }
   }

   public Object clone() {
      try {
         Var v = cloneVar;
         Object f = v.isBound() ? v.get() : null;
         // With no -clone defined, the inherited Object.clone runs, and its checked
         // CloneNotSupportedException is rethrown unwrapped.
         return f != null ? ((IFn)f).invoke(this) : super.clone();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public int hashCode() {
      Var v = hashCodeVar;
      Object f = v.isBound() ? v.get() : null;
      return f != null ? ((Number)((IFn)f).invoke(this)).intValue() : super.hashCode();
   }

   public String toString() {
      Var v = toStringVar;
      Object f = v.isBound() ? v.get() : null;
      return f != null ? (String)((IFn)f).invoke(this) : super.toString();
   }

   public boolean equals(Object b) {
      Var v = equalsVar;
      Object f = v.isBound() ? v.get() : null;
      // A defined -equals must return a Boolean, which is unboxed.
      return f != null ? (Boolean)((IFn)f).invoke(this, b) : super.equals(b);
   }

   public BlockingQueue run(SequenceSettings sequence, boolean ignored) {
      Var v = runSettingsBooleanVar;
      Object f = v.isBound() ? v.get() : null;
      // Lookup order is the specific var, then -run, then the exception. If only -run is defined,
      // it receives (this, sequence, flag) here, (this, sequence, flag, posList, afPlugin) from
      // the four-argument run, and (this, sequence) from the one-argument run, so it must accept
      // all three arities.
      if (f == null) {
         v = runVar;
         f = v.isBound() ? v.get() : null;
         if (f == null) {
            throw new UnsupportedOperationException("run (org.lordaro.acq-engine/-run not defined?)");
         }
      }

      // The flag is boxed to the canonical Boolean.TRUE or Boolean.FALSE, and the result must be a
      // BlockingQueue or the cast throws.
      return (BlockingQueue)((IFn)f).invoke(this, sequence, ignored ? Boolean.TRUE : Boolean.FALSE);
   }

   public BlockingQueue run(SequenceSettings sequence, boolean ignored, PositionList posList, AutofocusPlugin afPlugin) {
      Var v = runSettingsBooleanPositionListAutofocusVar;
      Object f = v.isBound() ? v.get() : null;
      if (f == null) {
         v = runVar;
         f = v.isBound() ? v.get() : null;
         if (f == null) {
            throw new UnsupportedOperationException("run (org.lordaro.acq-engine/-run not defined?)");
         }
      }

      // Position list and autofocus plugin are passed through as given, including null.
      return (BlockingQueue)((IFn)f).invoke(this, sequence, ignored ? Boolean.TRUE : Boolean.FALSE, posList, afPlugin);
   }

   public BlockingQueue run(SequenceSettings sequence) {
      Var v = runSettingsVar;
      Object f = v.isBound() ? v.get() : null;
      if (f == null) {
         v = runVar;
         f = v.isBound() ? v.get() : null;
         if (f == null) {
            throw new UnsupportedOperationException("run (org.lordaro.acq-engine/-run not defined?)");
         }
      }

      // Unlike the Object methods, the engine methods have no inherited fallback: a missing
      // function throws.
      return (BlockingQueue)((IFn)f).invoke(this, sequence);
   }

   public void stop() {
      Var v = stopVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         ((IFn)f).invoke(this);
      } else {
         // The return value of -stop is ignored. Pause, resume and clearRunnables follow the same
         // pattern.
         throw new UnsupportedOperationException("stop (org.lordaro.acq-engine/-stop not defined?)");
      }
   }

   public void resume() {
      Var v = resumeVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         ((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("resume (org.lordaro.acq-engine/-resume not defined?)");
      }
   }

   public boolean isRunning() {
      Var v = isRunningVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         // The returned value must be a non-null Boolean; otherwise unboxing fails.
         return (Boolean)((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("isRunning (org.lordaro.acq-engine/-isRunning not defined?)");
      }
   }

   public boolean stopHasBeenRequested() {
      Var v = stopHasBeenRequestedVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         return (Boolean)((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("stopHasBeenRequested (org.lordaro.acq-engine/-stopHasBeenRequested not defined?)");
      }
   }

   public JSONObject getSummaryMetadata() {
      Var v = getSummaryMetadataVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         // The result is cast to JSONObject, so -getSummaryMetadata must return that type or nil.
         return (JSONObject)((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("getSummaryMetadata (org.lordaro.acq-engine/-getSummaryMetadata not defined?)");
      }
   }

   public void clearRunnables() {
      Var v = clearRunnablesVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         ((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("clearRunnables (org.lordaro.acq-engine/-clearRunnables not defined?)");
      }
   }

   public void pause() {
      Var v = pauseVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         ((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("pause (org.lordaro.acq-engine/-pause not defined?)");
      }
   }

   public boolean isFinished() {
      Var v = isFinishedVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         return (Boolean)((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("isFinished (org.lordaro.acq-engine/-isFinished not defined?)");
      }
   }

   public long nextWakeTime() {
      Var v = nextWakeTimeVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         // Any Number is accepted and converted by longValue, e.g. a returned Double 1500.7 gives
         // 1500.
         return ((Number)((IFn)f).invoke(this)).longValue();
      } else {
         throw new UnsupportedOperationException("nextWakeTime (org.lordaro.acq-engine/-nextWakeTime not defined?)");
      }
   }

   public boolean isPaused() {
      Var v = isPausedVar;
      Object f = v.isBound() ? v.get() : null;
      if (f != null) {
         return (Boolean)((IFn)f).invoke(this);
      } else {
         throw new UnsupportedOperationException("isPaused (org.lordaro.acq-engine/-isPaused not defined?)");
      }
   }

   public void attachRunnable(int frame, int position, int zSlice, int channel, Runnable runnable) {
      Var v = attachRunnableVar;
      Object f = v.isBound() ? v.get() : null;
      // The four int indices are boxed in the order frame, position, z slice, channel, and the
      // Runnable follows them unchanged. The function's result is discarded.
      if (f != null) {
         ((IFn)f).invoke(this, Numbers.num(frame), Numbers.num(position), Numbers.num(zSlice), Numbers.num(channel), runnable);
      } else {
         throw new UnsupportedOperationException("attachRunnable (org.lordaro.acq-engine/-attachRunnable not defined?)");
      }
   }

   public static void main(String[] args) {
      Var v = mainVar;
      Object f = v.isBound() ? v.get() : null;
      // applyTo spreads the arguments as separate parameters. RT.seq of an empty array is null, so
      // with no arguments -main is called with none.
      if (f != null) {
         ((IFn)f).applyTo(RT.seq(args));
      } else {
         throw new UnsupportedOperationException("org.lordaro.acq-engine/-main not defined");
      }
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      // In this class only clone routes exceptions through here.
      throw (T)t;
   }
}
