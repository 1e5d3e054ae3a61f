// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A slot holding a value, frozen in the class or added to one component. */
public final class Property extends Slot {
    final BValue defaultValue;

    Property(String name, int flags, BValue defaultValue, BFacets facets) {
        super(name, flags, facets);
        this.defaultValue = defaultValue;
    }
}
