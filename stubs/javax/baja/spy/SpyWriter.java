// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

/** Writes diagnostic pages as titled blocks of name/value rows. */
public class SpyWriter {
    private final PrintWriter out;

    public SpyWriter(Writer out) { this.out = new PrintWriter(out); }

    public void startProps(String title) { out.println(title); }

    public void prop(Object name, Object value) { out.println("  " + name + ": " + value); }

    public void endProps() {
        out.println();
        out.flush();
    }
}
