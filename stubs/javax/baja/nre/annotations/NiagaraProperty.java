// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.nre.annotations;

/** Declares a frozen property; its slot code is written beside it in the class. */
public @interface NiagaraProperty {
    String name();
    String type();
    String defaultValue();
    int flags() default 0;
    Facet[] facets() default {};
}
