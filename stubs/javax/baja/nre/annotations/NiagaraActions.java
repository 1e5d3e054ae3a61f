// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.nre.annotations;

/** Declares several frozen actions. */
public @interface NiagaraActions {
    NiagaraAction[] value();
}
