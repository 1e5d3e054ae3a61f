// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A int slot value. */
public final class BInteger extends BSimple {
    public static final BInteger DEFAULT = make(0);

    private BInteger(int value) { super(value); }

    public static BInteger make(int value) { return new BInteger(value); }
}
