// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import java.time.Instant;

/** A point in time, to the millisecond. */
public final class BAbsTime extends BSimple {
    public static final BAbsTime DEFAULT = new BAbsTime(0);

    BAbsTime(long millis) { super(Instant.ofEpochMilli(millis)); }
}
