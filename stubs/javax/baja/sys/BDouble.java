// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A double slot value. */
public final class BDouble extends BSimple {
    public static final BDouble DEFAULT = make(0);

    private BDouble(double value) { super(value); }

    public static BDouble make(double value) { return new BDouble(value); }
}
