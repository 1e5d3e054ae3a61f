package com.obbelix.json;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Buffers incoming JSON texts and writes them to out one at a time, at least minInterval apart,
 * from its own thread. When the queue already holds maxQueueSize entries, new texts are dropped.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "out",
                type = "String",
                defaultValue = "",
                flags = 67
        ),
        @NiagaraProperty(
                name = "queueSize",
                type = "int",
                defaultValue = "0",
                flags = 65603
        ),
        @NiagaraProperty(
                name = "minInterval",
                type = "BRelTime",
                defaultValue = "BRelTime.makeSeconds(1)",
                facets = {
                    @Facet(
                            name = "\"showMilliseconds\"",
                            value = "true"
                    )
                }
        ),
        @NiagaraProperty(
                name = "maxQueueSize",
                type = "int",
                defaultValue = "1000",
                facets = {
                        @Facet(
                                name = "\"min\"",
                                value = "0"
                        )
                }
        )
})
public class BJsonQueue extends BJsonProcessor {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "out"

    /**
     * Slot for the {@code out} property.
     * @see #getOut
     * @see #setOut
     */
    public static final Property out = newProperty(67, "", null);

    /**
     * Get the {@code out} property.
     * @see #out
     */
    public String getOut() { return getString(out); }

    /**
     * Set the {@code out} property.
     * @see #out
     */
    public void setOut(String v) { setString(out, v, null); }

    //endregion Property "out"

    //region Property "queueSize"

    /**
     * Slot for the {@code queueSize} property.
     * @see #getQueueSize
     * @see #setQueueSize
     */
    public static final Property queueSize = newProperty(65603, 0, null);

    /**
     * Get the {@code queueSize} property.
     * @see #queueSize
     */
    public int getQueueSize() { return getInt(queueSize); }

    /**
     * Set the {@code queueSize} property.
     * @see #queueSize
     */
    public void setQueueSize(int v) { setInt(queueSize, v, null); }

    //endregion Property "queueSize"

    //region Property "minInterval"

    /**
     * Slot for the {@code minInterval} property.
     * @see #getMinInterval
     * @see #setMinInterval
     */
    public static final Property minInterval = newProperty(0, BRelTime.makeSeconds(1), BFacets.make("showMilliseconds", true));

    /**
     * Get the {@code minInterval} property.
     * @see #minInterval
     */
    public BRelTime getMinInterval() { return (BRelTime)get(minInterval); }

    /**
     * Set the {@code minInterval} property.
     * @see #minInterval
     */
    public void setMinInterval(BRelTime v) { set(minInterval, v, null); }

    //endregion Property "minInterval"

    //region Property "maxQueueSize"

    /**
     * Slot for the {@code maxQueueSize} property.
     * @see #getMaxQueueSize
     * @see #setMaxQueueSize
     */
    public static final Property maxQueueSize = newProperty(0, 1000, BFacets.make("min", 0));

    /**
     * Get the {@code maxQueueSize} property.
     * @see #maxQueueSize
     */
    public int getMaxQueueSize() { return getInt(maxQueueSize); }

    /**
     * Set the {@code maxQueueSize} property.
     * @see #maxQueueSize
     */
    public void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }

    //endregion Property "maxQueueSize"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BJsonQueue.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public void started() throws Exception {
        super.started();
        init();
    }

    @Override
    public void stopped() throws Exception {
        super.stopped();
        shutdown();
    }

    @Override
    public void changed(Property p, Context cx) {
        super.changed(p, cx);
        if (!isRunning()) return;
        if (cx == Context.decoding) return;
        // Changing the rate or capacity rebuilds the queue and restarts the worker. Changes while
        // decoding are ignored, because init runs from started anyway.
        if (p == minInterval || p == maxQueueSize) init();
    }

    @Override
    public void spy(SpyWriter out) throws Exception {
        out.startProps("Json Queue");
        out.prop("Min Interval", getMinInterval());
        // The average is kept in milliseconds, and shows as zero until the first output.
        out.prop("Average Interval", averageUpdateInterval != null ? BRelTime.make(averageUpdateInterval) : BRelTime.DEFAULT);
        out.endProps();
        super.spy(out);
    }

    @Override
    protected String getLogName() {
        return "innon.json.queue." + toPathString();
    }

    @Override
    protected void processJson(String json) {
        synchronized (queueLock) {
            queue.offer(json); // if the queue is full the new datum is dropped
            setQueueSize(queue.size());
        }
    }

    private void init() {
        int capacity = getMaxQueueSize();
        // LinkedBlockingDeque rejects a capacity of zero or less, so the capacity is raised to 1.
        if (capacity <= 0) {
            log().warning("Queue size must be > 0, setting to 1");
            capacity = 1;
        }
        List<String> existing = new ArrayList<>();
        if (processorThread != null) {
            // The 100 ms pause gives the old worker a moment to see the interrupt before the queue
            // is replaced.
            processorThread.interrupt(); // insure previous thread is interrupted (updated when minInterval or maxQueueSize changes)
            try { Thread.sleep(100); } catch (InterruptedException e) {}
        }
        synchronized (queueLock) {
            if (queue != null) {
                // Pending entries are carried into the new queue in their original order.
                queue.drainTo(existing);
            }
            queue = new LinkedBlockingDeque<>(capacity);
            existing.forEach(queue::offer); // texts beyond a smaller capacity are dropped, as when full
            setQueueSize(queue.size());
        }
        processorThread = new Thread(new QueueProcessor());
        processorThread.start();
    }

    // Pending entries are discarded, so texts still queued at stop are never output, and the queue
    // stays null until the next start.
    private void shutdown() {
        if (processorThread != null) {
            processorThread.interrupt();
            processorThread = null;
        }
        synchronized (queueLock) {
            if (queue != null) {
                queue.clear();
                queue = null;
            }
        }
    }

    // Exponential moving average in which the newest gap weighs 0.9. The first sample seeds it, so
    // the first average equals that gap. For example, an average of 1000 and a new gap of 2000
    // give 0.9*2000 + 0.1*1000 = 1900.
    private void updateAverageUpdateInterval(long value) {
        if (averageUpdateInterval == null) averageUpdateInterval = value;
        averageUpdateInterval = (long)((1.0 - averageUpdateIntervalCoef) * value + averageUpdateIntervalCoef * averageUpdateInterval);
    }

    private class QueueProcessor implements Runnable {

        @Override
        public void run() {
            // Runs until interrupted by init or shutdown.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    String json = next();
                    if (json == null) continue;
                    // Read after take, so the size counts only the entries still waiting.
                    setQueueSize(queue.size());
                    setOut(json);
                    // Stamped after out is written, so minInterval is measured between output
                    // writes.
                    lastUpdateTime = Clock.ticks();
                } catch (InterruptedException e) {
                    // restore the flag so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Blocks until an entry is available, then waits out what remains of minInterval since the
         * last output. For example, with a 1000 ms interval and the last output 300 ms ago, it
         * waits 700 ms. Nothing in this class notifies the monitor, so wait serves only as a timed
         * pause, and the loop re-checks in case it returns early.
         */
        private String next() throws InterruptedException {
            String json = queue.take();
            // take() completes immediately if there is something available, insure min interval between updates has been met
            long timeSinceLastUpdate;
            long waitTime;
            // minInterval is read on every pass, so a new value applies to the wait already in
            // progress.
            while ((waitTime = getMinInterval().getMillis() - (timeSinceLastUpdate = Clock.ticks() - lastUpdateTime)) > 0) {
                synchronized (this) {
                    try {
                        wait(waitTime);
                    } catch (InterruptedException e) {
                        // back at the head, so a rebuild carries it over in order
                        queue.offerFirst(json);
                        throw e;
                    }
                }
            }
            updateAverageUpdateInterval(timeSinceLastUpdate);
            return json;
        }

        // Each worker serves the queue it was started with, which shutdown may null in the
        // component at any time.
        private final LinkedBlockingDeque<String> queue = BJsonQueue.this.queue;

        /**
         * Starts at zero for each new worker, so the first gap is measured from tick zero and
         * normally needs no wait.
         */
        private long lastUpdateTime;
    }

    private final Object queueLock = new Object();
    private LinkedBlockingDeque<String> queue;
    private Thread processorThread;
    private Long averageUpdateInterval;
    private static final double averageUpdateIntervalCoef = 0.1;


}
