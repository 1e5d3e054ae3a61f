package com.obbelix.json;

import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Component that parses an incoming JSON array and publishes the element at the configured index,
 * as a string, on out.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "out",
                type = "String",
                defaultValue = "",
                flags = 67
        ),
        @NiagaraProperty(
                name = "index",
                type = "int",
                defaultValue = "0"
        )
})
public class BJsonArrayIndexExtractor extends BJsonProcessor {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "out"

    /**
     * Slot for the {@code out} property.
     * @see #getOut
     * @see #setOut
     */
    public static final Property out = newProperty(67, "", null);

    /**
     * Get the {@code out} property.
     * @see #out
     */
    public String getOut() { return getString(out); }

    /**
     * Set the {@code out} property.
     * @see #out
     */
    public void setOut(String v) { setString(out, v, null); }

    //endregion Property "out"

    //region Property "index"

    /**
     * Slot for the {@code index} property.
     * @see #getIndex
     * @see #setIndex
     */
    public static final Property index = newProperty(0, 0, null);

    /**
     * Get the {@code index} property.
     * @see #index
     */
    public int getIndex() { return getInt(index); }

    /**
     * Set the {@code index} property.
     * @see #index
     */
    public void setIndex(int v) { setInt(index, v, null); }

    //endregion Property "index"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BJsonArrayIndexExtractor.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    protected String getLogName() {
        return "innon.json.extractor." + toPathString();
    }

    @Override
    protected void processJson(String json) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            String msg = "Failed to create JSON array from json string: " + json;
            log().log(Level.WARNING, msg, e);
            setFault(msg);
            return;
        }

        // Status clears only after a successful parse; an unparsable array sets a fault and leaves
        // out at its previous value.
        setOk();

        int index = getIndex();

        // opt returns null for any index outside the array, negative ones included, so out falls
        // back to an empty string instead of throwing.
        Object element = jsonArray.opt(index);
        if (element != null) {
            // A JSON null element is JSONObject.NULL, not a Java null, so it reaches here and is
            // published as the text null. Nested objects and arrays are published as their JSON
            // text.
            String elementString = element.toString();
            if (elementString != null) {
                setOut(elementString);
                return;
            }
        }
        setOut("");
    }

}
