/*
 * Drives the rate-limiting queue through a subclass whose changed override logs each value written
 * to out with the clock tick. awaitOut polls that log. The tests check the order and spacing of
 * outputs against minInterval, dropping and trimming against maxQueueSize, and discarding on stop.
 */
package com.obbelix.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The refusing licence manager blocks the processJson action, so texts go in through the
// processJson(String) override; the worker starts with the queue.
class JsonQueueTest {

    /**
     * Copy-on-write lists, because changed runs on the queue's worker thread while the test thread
     * reads and searches them.
     */
    private final List<String> outs = new CopyOnWriteArrayList<>();
    private final List<Long> outTicks = new CopyOnWriteArrayList<>();
    private final BJsonQueue queue = new BJsonQueue() {
        @Override
        public void changed(Property p, Context cx) {
            super.changed(p, cx);
            // Only writes to out are logged, though writes to any property reach changed.
            if (p == out) {
                outTicks.add(Clock.ticks());
                outs.add(getOut());
            }
        }
    };

    @AfterEach
    void stop() throws Exception {
        // Ends the worker each test started; stopping also discards texts still pending.
        queue.stop();
    }

    private void awaitOut(String text) throws InterruptedException {
        // Polls every 5 ms for up to 10 000 ticks, then asserts, so a timeout fails with the whole
        // log in the message.
        long deadline = Clock.ticks() + 10_000;
        while (!outs.contains(text) && Clock.ticks() < deadline) Thread.sleep(5);
        assertTrue(outs.contains(text), text + " never written to out: " + outs);
    }

    private long gap(String from, String to) {
        // Tick difference between the first writes of the two texts, since indexOf finds the first
        // occurrence.
        return outTicks.get(outs.indexOf(to)) - outTicks.get(outs.indexOf(from));
    }

    // a goes out at once and b is taken by the worker, which waits out the interval with it
    private void startWithOneOutAndOneHeld(long minIntervalMillis) throws Exception {
        queue.setMinInterval(BRelTime.make(minIntervalMillis));
        queue.start();
        queue.processJson("a");
        awaitOut("a");
        queue.processJson("b");
        // The pause lets the worker take b, so the queue size counts only texts added afterwards.
        Thread.sleep(100);
    }

    @Test
    void queueWritesTextsInOrderAtLeastMinIntervalApart() throws Exception {
        queue.setMinInterval(BRelTime.make(200));
        queue.start();
        for (String text : List.of("a", "b", "c")) queue.processJson(text);
        awaitOut("c");
        assertEquals(List.of("a", "b", "c"), outs);
        // Each consecutive pair is at least 200 apart, and nothing is left queued.
        assertTrue(gap("a", "b") >= 200 && gap("b", "c") >= 200, outTicks.toString());
        assertEquals(0, queue.getQueueSize());
    }

    @Test
    void fullQueueDropsNewTextsAndShrinkingKeepsTheOldest() throws Exception {
        queue.setMaxQueueSize(3);
        startWithOneOutAndOneHeld(500);
        // With b held and a limit of 3, c, d and e fill the queue and f is dropped.
        for (String text : List.of("c", "d", "e", "f")) queue.processJson(text);
        assertEquals(3, queue.getQueueSize());

        // After shrinking to 0, c still reaches out, but d, e and f never do within the next 700
        // ms.
        queue.setMaxQueueSize(0);
        awaitOut("c");
        Thread.sleep(700);
        assertEquals("c", outs.get(outs.size() - 1));
        assertFalse(outs.contains("d") || outs.contains("e") || outs.contains("f"), outs.toString());
    }

    @Test
    void minIntervalChangeKeepsPendingTextsAndStopDiscardsThem() throws Exception {
        startWithOneOutAndOneHeld(500);
        queue.processJson("c");
        queue.processJson("d");
        // Shortening the interval while b is held keeps c and d queued; they go out in order at
        // least 200 apart.
        queue.setMinInterval(BRelTime.make(200));
        awaitOut("d");
        assertTrue(outs.indexOf("c") < outs.indexOf("d"));
        assertTrue(gap("c", "d") >= 200, outTicks.toString());

        queue.processJson("e");
        queue.processJson("f");
        // Stopping with e and f pending means nothing follows d, even after 400 ms.
        queue.stop();
        Thread.sleep(400);
        assertEquals("d", outs.get(outs.size() - 1));
    }

    @Test
    void spyShowsIntervalsBeforeSlots() throws Exception {
        queue.setMinInterval(BRelTime.make(100));
        queue.start();
        queue.processJson("a");
        queue.processJson("b");
        awaitOut("b");
        StringWriter page = new StringWriter();
        queue.spy(new SpyWriter(page));
        String text = page.toString();
        // The page shows the set Min Interval, then a measured Average Interval, before the slot
        // rows. After two writes the average is no longer the default.
        assertTrue(text.indexOf("Min Interval: " + BRelTime.make(100)) >= 0, text);
        assertTrue(text.indexOf("Min Interval") < text.indexOf("Average Interval"), text);
        assertTrue(text.indexOf("Average Interval") < text.indexOf("status"), text);
        assertFalse(text.contains("Average Interval: " + BRelTime.DEFAULT), text);
    }
}
