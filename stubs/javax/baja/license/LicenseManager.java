// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.license;

/** The station's licence manager. This stand-in holds no licence, so every feature is refused. */
public class LicenseManager {
    public void checkFeature(String vendor, String feature) {
        throw new FeatureNotLicensedException(feature);
    }
}
