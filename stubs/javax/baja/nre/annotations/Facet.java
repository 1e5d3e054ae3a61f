// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.nre.annotations;

/** One facet of a declared property or action. */
public @interface Facet {
    String name();
    String value();
}
