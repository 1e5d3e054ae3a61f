// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.util;

import java.util.List;

import javax.baja.sys.BSimple;

/** An ordered list of slot names. */
public final class BNameList extends BSimple {
    public static final BNameList DEFAULT = make(new String[0]);

    private final String[] names;

    private BNameList(String[] names) {
        super(List.of(names));
        this.names = names.clone();
    }

    public static BNameList make(String[] names) { return new BNameList(names); }

    public String[] getNames() { return names.clone(); }
}
