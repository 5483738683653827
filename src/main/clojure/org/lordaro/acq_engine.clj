(ns org.lordaro.acq-engine
  "The acquisition engine behind org.lordaro.internal.AcquisitionEngine2010: each -name function is
  the method of that name, called with the engine first."
  (:import [java.util.concurrent LinkedBlockingQueue]
           [mmcorej CMMCore TaggedImage]
           [mmcorej.org.json JSONObject]
           [org.lordaro Studio]
           [org.lordaro.acquisition SequenceSettings]
           [org.lordaro.internal AcquisitionEngine2010]))

(defn -init [host]
  [[] (atom {:core (if (instance? Studio host) (.getCMMCore ^Studio host) host)
             :runnables []
             :running false
             :finished false
             :paused false
             :stop-requested false
             :next-wake-time -1
             :summary nil})])

(defn- state [^AcquisitionEngine2010 this]
  (.state this))

(defn- going? [state]
  (not (:stop-requested @state)))

(defn- wait-until
  "Waits for the time t unless stop is requested; true while the run goes on."
  [state t]
  (when (< (System/currentTimeMillis) t)
    (swap! state assoc :next-wake-time (long t))
    (while (and (going? state) (< (System/currentTimeMillis) t))
      (Thread/sleep 5))
    (swap! state assoc :next-wake-time -1))
  (going? state))

(defn- wait-while-paused
  "Holds the run while it is paused unless stop is requested; true while the run goes on."
  [state]
  (while (and (going? state) (:paused @state))
    (Thread/sleep 5))
  (going? state))

(defn- matches? [attached indices]
  (every? true? (map #(or (== -1 %1) (== %1 %2)) attached indices)))

(defn- position-count
  "The positions of a run: those of its list, or one, wherever the stage is, without a list."
  [positions]
  (if positions (.getNumberOfPositions positions) 1))

(defn- acquire [state ^SequenceSettings settings positions autofocus queue]
  (let [core (:core @state)
        start (System/currentTimeMillis)
        z (.getPosition core)]
    (doseq [frame (range (.numFrames settings))
            :while (wait-until state (+ start (* frame (.intervalMs settings))))
            position (range (position-count positions))
            :while (going? state)
            :let [_ (when positions
                      (.setXYPosition core (.getX positions position) (.getY positions position)))
                  reference (if autofocus (.fullFocus autofocus) z)]
            [slice offset] (map-indexed vector (or (seq (.slices settings)) [0.0]))
            [channel spec] (map-indexed vector (or (seq (.channels settings)) [nil]))
            :while (wait-while-paused state)
            :let [indices [frame position slice channel]]]
      (.setPosition core (+ reference offset))
      (when spec
        (.setConfig core (.channelGroup settings) (.config spec))
        (.setExposure core (.exposure spec)))
      (doseq [[attached runnable] (:runnables @state)
              :when (matches? attached indices)]
        (.run runnable))
      (.waitForSystem core)
      (.snapImage core)
      (let [image (.getTaggedImage core)]
        (doseq [[k v] (map vector ["Frame" "PositionIndex" "SliceIndex" "ChannelIndex"] indices)]
          (.put (.tags image) k v))
        (.put (.tags image) "ElapsedTime-ms" (- (System/currentTimeMillis) start))
        (.put queue image)))))

(defn- summary [^SequenceSettings settings positions]
  (JSONObject. {"Frames" (.numFrames settings)
                "Positions" (position-count positions)
                "Slices" (max 1 (count (.slices settings)))
                "Channels" (max 1 (count (.channels settings)))
                "ChNames" (map #(.config %) (.channels settings))
                "Interval_ms" (.intervalMs settings)}))

(defn -run
  ([this settings] (-run this settings false nil nil))
  ([this settings cleanup] (-run this settings cleanup nil nil))
  ([this settings cleanup positions autofocus]
   (let [state (state this)
         queue (proxy [LinkedBlockingQueue] [])]
     (swap! state assoc :running true :finished false :stop-requested false
            :summary (summary settings positions))
     (.start (Thread. ^Runnable
                      (fn []
                        (try
                          (acquire state settings positions autofocus queue)
                          (finally
                            (swap! state assoc :running false :finished true)
                            (.put queue (TaggedImage. nil nil)))))))
     queue)))

(defn -stop [this]
  (swap! (state this) assoc :stop-requested true))

(defn -stopHasBeenRequested [this]
  (:stop-requested @(state this)))

(defn -pause [this]
  (swap! (state this) assoc :paused true))

(defn -resume [this]
  (swap! (state this) assoc :paused false))

(defn -isPaused [this]
  (:paused @(state this)))

(defn -isRunning [this]
  (:running @(state this)))

(defn -isFinished [this]
  (:finished @(state this)))

(defn -nextWakeTime [this]
  (:next-wake-time @(state this)))

(defn -getSummaryMetadata [this]
  (:summary @(state this)))

(defn -attachRunnable [this frame position slice channel runnable]
  (swap! (state this) update-in [:runnables] conj [[frame position slice channel] runnable]))

(defn -clearRunnables [this]
  (swap! (state this) assoc :runnables []))

(defn -main
  "FRAMES INTERVAL_MS (1 and 0 when left out): runs that acquisition on a new core and prints the
  tags of each image, then the summary."
  [& [frames interval-ms]]
  (let [settings (SequenceSettings.)]
    (set! (.numFrames settings) (Integer/parseInt (or frames "1")))
    (set! (.intervalMs settings) (Double/parseDouble (or interval-ms "0")))
    (let [engine (AcquisitionEngine2010. (CMMCore.))
          queue (.run engine settings)]
      (loop []
        (when-let [tags (.tags (.take queue))]
          (println (str tags))
          (recur)))
      (println (str (.getSummaryMetadata engine))))))
