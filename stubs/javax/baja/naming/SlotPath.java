// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.naming;

/** Slot names and paths. */
public final class SlotPath {
    private SlotPath() {}

    /**
     * Turns any text into a legal slot name: ASCII letters, digits and _ stay (a leading digit does
     * not), every other character becomes $ and two hex digits, or $u and four above 0xff.
     */
    public static String escape(String text) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80 && (Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c)))) {
                name.append(c);
            } else {
                name.append(String.format(c < 0x100 ? "$%02x" : "$u%04x", (int) c));
            }
        }
        return name.toString();
    }
}
