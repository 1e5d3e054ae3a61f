// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** An immutable value, equal to another of its class that holds an equal value. */
public abstract class BSimple extends BValue {
    final Object value;

    protected BSimple(Object value) { this.value = value; }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((BSimple) o).value);
    }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return String.valueOf(value); }
}
