package com.obbelix.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits a JSON object into one dynamic slot per top-level key and records the names it created in
 * autoSlotsRegister, so the reset and remove actions touch only those slots.
 */
@NiagaraType
@NiagaraProperty(
        name = "autoSlotsRegister",
        type = "BNameList",
        defaultValue = "BNameList.DEFAULT",
        flags = 5
)
@NiagaraActions({
        @NiagaraAction(
                name = "resetSlots"
        ),
        @NiagaraAction(
                name = "removeSlots",
                flags = 128
        ),
        @NiagaraAction(
                name = "reset",
                flags = 128
        )
})
public class BJsonDemux extends BJsonProcessor {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "autoSlotsRegister"

    /**
     * Slot for the {@code autoSlotsRegister} property.
     * @see #getAutoSlotsRegister
     * @see #setAutoSlotsRegister
     */
    public static final Property autoSlotsRegister = newProperty(5, BNameList.DEFAULT, null);

    /**
     * Get the {@code autoSlotsRegister} property.
     * @see #autoSlotsRegister
     */
    public BNameList getAutoSlotsRegister() { return (BNameList)get(autoSlotsRegister); }

    /**
     * Set the {@code autoSlotsRegister} property.
     * @see #autoSlotsRegister
     */
    public void setAutoSlotsRegister(BNameList v) { set(autoSlotsRegister, v, null); }

    //endregion Property "autoSlotsRegister"

    //region Action "resetSlots"

    /**
     * Slot for the {@code resetSlots} action.
     * @see #resetSlots()
     */
    public static final Action resetSlots = newAction(0, null);

    /**
     * Invoke the {@code resetSlots} action.
     * @see #resetSlots
     */
    public void resetSlots() { invoke(resetSlots, null, null); }

    //endregion Action "resetSlots"

    //region Action "removeSlots"

    /**
     * Slot for the {@code removeSlots} action.
     * @see #removeSlots()
     */
    public static final Action removeSlots = newAction(128, null);

    /**
     * Invoke the {@code removeSlots} action.
     * @see #removeSlots
     */
    public void removeSlots() { invoke(removeSlots, null, null); }

    //endregion Action "removeSlots"

    //region Action "reset"

    /**
     * Slot for the {@code reset} action.
     * @see #reset()
     */
    public static final Action reset = newAction(128, null);

    /**
     * Invoke the {@code reset} action.
     * @see #reset
     */
    public void reset() { invoke(reset, null, null); }

    //endregion Action "reset"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BJsonDemux.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    protected String getLogName() {
        return "innon.json.demux." + toPathString();
    }

    // Returns every registered slot that still exists to its type's default value; registered
    // names whose slot was deleted by hand are skipped.
    public void doResetSlots() {
        synchronized (slotsLock) {
            for (String slotName : getAutoSlotsRegister().getNames()) {
                Property property = getProperty(slotName);
                if (property != null) {
                    set(property, getDefaultValue(get(property)));
                }
            }
        }
    }

    // Removes the registered slots and then empties the register, so the next message adds them
    // again from scratch.
    public void doRemoveSlots() {
        synchronized (slotsLock) {
            for (String slotName : getAutoSlotsRegister().getNames()) {
                if (getSlot(slotName) != null) {
                    remove(slotName);
                }
            }
            setAutoSlotsRegister(BNameList.DEFAULT);
        }
    }

    // lastJson is cleared after the slots are removed, which leaves reprocessJson with no stored
    // text to rebuild them from.
    public void doReset() {
        removeSlots();
        setLastJson("");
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

        List<String> slotRegisterChanges = new ArrayList<>();

        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String name = it.next();
            // Keys arrive in the parsed object's iteration order, not necessarily their order in
            // the text, and slots are added in that order.
            Object value = jsonObject.get(name);

            BValue slotValue = jsonValueToSlotValue(value);
            // A value with no mapping, such as a JSON null, ends the whole pass: keys already
            // handled keep their new values and later keys are left untouched.
            if (slotValue == null) {
                log().warning("Failed to map JSON value to Niagara value: " + value.getClass());
                return;
            }

            // Escaping turns any key into a legal slot name, so the register stores the escaped
            // form, which is also what the lookup and remove calls use.
            String slotName = SlotPath.escape(name);
            synchronized (slotsLock) {
                Slot slot = getSlot(slotName);
                if (slot == null) {
                    // Only newly added slots are registered. A key that matches an existing
                    // dynamic slot is set in place and never registered, so reset and remove leave
                    // it alone; one that matches the processor's own slots is skipped.
                    add(slotName, slotValue, 73);
                    slotRegisterChanges.add(slotName);
                } else if (slot.isDynamic()) {
                    set(slotName, slotValue);
                }
                // The register is rewritten after every key, so it stays in step with the slots
                // even when the pass stops early.
                List<String> slotNames = new ArrayList<>(Arrays.asList(getAutoSlotsRegister().getNames()));
                slotNames.addAll(slotRegisterChanges);
                setAutoSlotsRegister(BNameList.make(slotNames.toArray(new String[0])));
                // already registered, so the next key does not add them again
                slotRegisterChanges.clear();
            }
        }
    }

    // Serialises slot add, set and remove between message processing and the reset and remove
    // actions.
    private final Object slotsLock = new Object();

}
