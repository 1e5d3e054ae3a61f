// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.status;

import javax.baja.sys.BSimple;

/** The status a component reports: ok or fault. */
public final class BStatus extends BSimple {
    public static final BStatus ok = new BStatus("ok");
    public static final BStatus fault = new BStatus("fault");

    private BStatus(String name) { super(name); }
}
