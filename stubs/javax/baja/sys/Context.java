// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

/** Tells a change handler why a value is written; decoding is the load of a saved station. */
public interface Context {
    Context decoding = new Context() {};
}
