// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A float slot value. */
public final class BFloat extends BSimple {
    public static final BFloat DEFAULT = make(0);

    private BFloat(float value) { super(value); }

    public static BFloat make(float value) { return new BFloat(value); }
}
