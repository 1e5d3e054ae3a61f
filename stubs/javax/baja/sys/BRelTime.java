// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import java.time.Duration;

/** A span of time, to the millisecond. */
public final class BRelTime extends BSimple {
    public static final BRelTime DEFAULT = make(0);

    private BRelTime(long millis) { super(Duration.ofMillis(millis)); }

    public static BRelTime make(long millis) { return new BRelTime(millis); }

    public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }

    public long getMillis() { return ((Duration) value).toMillis(); }
}
