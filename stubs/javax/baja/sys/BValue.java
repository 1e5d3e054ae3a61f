// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A value a slot can hold. */
public abstract class BValue {
    /** Simple values are immutable, so the copy of one is the value itself. */
    public BValue newCopy(boolean exact) { return this; }
}
