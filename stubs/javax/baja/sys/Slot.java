// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A named member of a component: a property or an action. */
public abstract class Slot {
    String name;
    final int flags;
    final BFacets facets;
    boolean dynamic;

    Slot(String name, int flags, BFacets facets) {
        this.name = name;
        this.flags = flags;
        this.facets = facets;
    }

    /** True for a property added to one component, false for a slot frozen in its class. */
    public boolean isDynamic() { return dynamic; }
}
