;; Does what the Studio host does: an acquisition engine on a Studio, a run of 2 frames, 2 slices and
;; 2 channels, and its images taken until the end marker.
(import '[mmcorej CMMCore]
        '[org.lordaro Studio]
        '[org.lordaro.acquisition ChannelSpec SequenceSettings]
        '[org.lordaro.internal AcquisitionEngine2010])

(let [engine (AcquisitionEngine2010. (Studio. (CMMCore.)))
      settings (SequenceSettings.)]
  (set! (.numFrames settings) 2)
  (.addAll (.slices settings) [0.0 1.5])
  (set! (.channelGroup settings) "Channel")
  (doseq [[config exposure] [["DAPI" 10.0] ["FITC" 20.0]]]
    (let [channel (ChannelSpec.)]
      (set! (.config channel) config)
      (set! (.exposure channel) exposure)
      (.add (.channels settings) channel)))
  (let [queue (.run engine settings)]
    (loop []
      (when-let [tags (.tags (.take queue))]
        (println "frame" (.get tags "Frame") "slice" (.get tags "SliceIndex")
                 "channel" (.get tags "ChannelIndex"))
        (recur)))))
