// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A boolean slot value. */
public final class BBoolean extends BSimple {
    public static final BBoolean DEFAULT = make(false);

    private BBoolean(boolean value) { super(value); }

    public static BBoolean make(boolean value) { return new BBoolean(value); }
}
