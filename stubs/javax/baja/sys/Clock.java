// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** The station's clocks. */
public final class Clock {
    private Clock() {}

    /** Milliseconds on a monotonic clock, for measuring intervals. */
    public static long ticks() { return System.nanoTime() / 1_000_000; }

    /** The current time. */
    public static BAbsTime time() { return new BAbsTime(System.currentTimeMillis()); }
}
