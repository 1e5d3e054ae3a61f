// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** A slot that runs the component's do method of the same name. */
public final class Action extends Slot {
    final BValue parameterDefault;

    Action(int flags, BValue parameterDefault, BFacets facets) {
        super(null, flags, facets);
        this.parameterDefault = parameterDefault;
    }
}
