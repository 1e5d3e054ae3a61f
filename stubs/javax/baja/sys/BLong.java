// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A long slot value. */
public final class BLong extends BSimple {
    public static final BLong DEFAULT = make(0);

    private BLong(long value) { super(value); }

    public static BLong make(long value) { return new BLong(value); }
}
