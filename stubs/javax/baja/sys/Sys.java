// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import javax.baja.license.LicenseManager;

/** The station's registry of types and its licence manager. */
public final class Sys {
    private static final LicenseManager licenseManager = new LicenseManager();

    private Sys() {}

    public static Type loadType(Class<?> cls) { return new Type(cls); }

    public static LicenseManager getLicenseManager() { return licenseManager; }
}
