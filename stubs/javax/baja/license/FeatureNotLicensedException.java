// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.license;

/** Thrown when the licence does not grant a feature; the message names the feature. */
public class FeatureNotLicensedException extends RuntimeException {
    public FeatureNotLicensedException(String feature) { super(feature); }
}
