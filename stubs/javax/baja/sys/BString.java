// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A String slot value. */
public final class BString extends BSimple {
    public static final BString DEFAULT = make("");

    private BString(String value) { super(value); }

    public static BString make(String value) { return new BString(value); }
}
