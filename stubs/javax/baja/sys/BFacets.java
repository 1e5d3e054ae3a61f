// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import java.util.Map;

/** Named hints on a slot, such as how a value is shown. */
public final class BFacets extends BSimple {
    private BFacets(Map<String, Object> facets) { super(facets); }

    public static BFacets make(String name, Object value) { return new BFacets(Map.of(name, value)); }
}
