package com.obbelix.json;

import java.util.Iterator;
import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON object and publishes, as a string, the value of the first key anywhere in it that
 * equals key.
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
                name = "key",
                type = "String",
                defaultValue = ""
        )
})
public class BJsonExtractor extends BJsonProcessor {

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

    //region Property "key"

    /**
     * Slot for the {@code key} property.
     * @see #getKey
     * @see #setKey
     */
    public static final Property key = newProperty(0, "", null);

    /**
     * Get the {@code key} property.
     * @see #key
     */
    public String getKey() { return getString(key); }

    /**
     * Set the {@code key} property.
     * @see #key
     */
    public void setKey(String v) { setString(key, v, null); }

    //endregion Property "key"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BJsonExtractor.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    protected String getLogName() {
        return "innon.json.extractor." + toPathString();
    }

    @Override
    protected void processJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            String msg = "Failed to create JSON object from json string: " + json;
            log().log(Level.WARNING, msg, e);
            setFault(msg);
            return;
        }

        setOk();

        String key = getKey();
        // An empty key is never searched for, so out is cleared.
        if (!key.isEmpty()) {
            Object childObject = deepFindChildObject(key, jsonObject);
            if (childObject != null) {
                String childObjectString = childObject.toString();
                if (childObjectString != null) {
                    setOut(childObjectString);
                    return;
                }
            }
        }
        setOut("");
    }

    // Depth-first search. Each key is compared, then its nested object or array is searched before
    // the next sibling, so a deeper match under an earlier key wins over a same-level match under
    // a later one. Which key counts as earlier follows the object's iteration order. Recursion
    // depth equals nesting depth.
    private Object deepFindChildObject(String key, JSONObject object) {
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = object.get(k);
            // Matching is exact and case-sensitive. The value is returned whatever its type, so a
            // match on an object yields its JSON text, and a JSON null yields JSONObject.NULL,
            // published as null.
            if (k.equals(key)) {
                return v;
            }
            // recurse if child is JSON Object
            if (v instanceof JSONObject) {
                Object child = deepFindChildObject(key, (JSONObject) v);
                if (child != null) {
                    return child;
                }
            }
            // if child is JSON Array, recurse each element if element is JSON Object
            if (v instanceof JSONArray) {
                JSONArray array = (JSONArray) v;
                // Only objects directly inside an array are searched. An array nested in an array
                // is not descended into, so for [[{"id":1}]] the key id is not found.
                for (int i = 0; i < array.length(); i++) {
                    Object elem = array.get(i);
                    if (elem instanceof JSONObject) {
                        Object child = deepFindChildObject(key, (JSONObject) elem);
                        if (child != null) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

}
