package com.obbelix.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.logging.Logger;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for components that take JSON text through the processJson action, keep the last text
 * received and pass it to the subclass's processJson(String). Status and faultCause report the
 * latest parse or license outcome.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "status",
                type = "BStatus",
                defaultValue = "BStatus.ok",
                flags = 67
        ),
        @NiagaraProperty(
                name = "faultCause",
                type = "String",
                defaultValue = "",
                flags = 67
        ),
        @NiagaraProperty(
                name = "lastJson",
                type = "String",
                defaultValue = "",
                flags = 65,
                facets = {
                        @Facet(name ="\"multiLine\"", value = "true")
                }
        ),
        @NiagaraProperty(
                name = "lastProcessTime",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = 65
        ),
        @NiagaraProperty(
                name = "lastJsonUpdateTime",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = 65
        )
})
@NiagaraActions({
        @NiagaraAction(
                name = "processJson",
                parameterType = "BString",
                defaultValue = "BString.DEFAULT",
                flags = 8,
                facets = {
                        @Facet(
                                name = "\"multiLine\"",
                                value = "true"
                        )
                }
        ),
        @NiagaraAction(
                name = "reprocessJson"
        )
})
public abstract class BJsonProcessor extends BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "status"

    /**
     * Slot for the {@code status} property.
     * @see #getStatus
     * @see #setStatus
     */
    public static final Property status = newProperty(67, BStatus.ok, null);

    /**
     * Get the {@code status} property.
     * @see #status
     */
    public BStatus getStatus() { return (BStatus)get(status); }

    /**
     * Set the {@code status} property.
     * @see #status
     */
    public void setStatus(BStatus v) { set(status, v, null); }

    //endregion Property "status"

    //region Property "faultCause"

    /**
     * Slot for the {@code faultCause} property.
     * @see #getFaultCause
     * @see #setFaultCause
     */
    public static final Property faultCause = newProperty(67, "", null);

    /**
     * Get the {@code faultCause} property.
     * @see #faultCause
     */
    public String getFaultCause() { return getString(faultCause); }

    /**
     * Set the {@code faultCause} property.
     * @see #faultCause
     */
    public void setFaultCause(String v) { setString(faultCause, v, null); }

    //endregion Property "faultCause"

    //region Property "lastJson"

    /**
     * Slot for the {@code lastJson} property.
     * @see #getLastJson
     * @see #setLastJson
     */
    public static final Property lastJson = newProperty(65, "", BFacets.make("multiLine", true));

    /**
     * Get the {@code lastJson} property.
     * @see #lastJson
     */
    public String getLastJson() { return getString(lastJson); }

    /**
     * Set the {@code lastJson} property.
     * @see #lastJson
     */
    public void setLastJson(String v) { setString(lastJson, v, null); }

    //endregion Property "lastJson"

    //region Property "lastProcessTime"

    /**
     * Slot for the {@code lastProcessTime} property.
     * @see #getLastProcessTime
     * @see #setLastProcessTime
     */
    public static final Property lastProcessTime = newProperty(65, BAbsTime.DEFAULT, null);

    /**
     * Get the {@code lastProcessTime} property.
     * @see #lastProcessTime
     */
    public BAbsTime getLastProcessTime() { return (BAbsTime)get(lastProcessTime); }

    /**
     * Set the {@code lastProcessTime} property.
     * @see #lastProcessTime
     */
    public void setLastProcessTime(BAbsTime v) { set(lastProcessTime, v, null); }

    //endregion Property "lastProcessTime"

    //region Property "lastJsonUpdateTime"

    /**
     * Slot for the {@code lastJsonUpdateTime} property.
     * @see #getLastJsonUpdateTime
     * @see #setLastJsonUpdateTime
     */
    public static final Property lastJsonUpdateTime = newProperty(65, BAbsTime.DEFAULT, null);

    /**
     * Get the {@code lastJsonUpdateTime} property.
     * @see #lastJsonUpdateTime
     */
    public BAbsTime getLastJsonUpdateTime() { return (BAbsTime)get(lastJsonUpdateTime); }

    /**
     * Set the {@code lastJsonUpdateTime} property.
     * @see #lastJsonUpdateTime
     */
    public void setLastJsonUpdateTime(BAbsTime v) { set(lastJsonUpdateTime, v, null); }

    //endregion Property "lastJsonUpdateTime"

    //region Action "processJson"

    /**
     * Slot for the {@code processJson} action.
     * @see #processJson(BString parameter)
     */
    public static final Action processJson = newAction(8, BString.DEFAULT, BFacets.make("multiLine", true));

    /**
     * Invoke the {@code processJson} action.
     * @see #processJson
     */
    public void processJson(BString parameter) { invoke(processJson, parameter, null); }

    //endregion Action "processJson"

    //region Action "reprocessJson"

    /**
     * Slot for the {@code reprocessJson} action.
     * @see #reprocessJson()
     */
    public static final Action reprocessJson = newAction(0, null);

    /**
     * Invoke the {@code reprocessJson} action.
     * @see #reprocessJson
     */
    public void reprocessJson() { invoke(reprocessJson, null, null); }

    //endregion Action "reprocessJson"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BJsonProcessor.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public BValue getActionParameterDefault(Action action)
    {
        // The action dialog is prefilled with the last JSON received, so a stored message can be
        // edited and sent again.
        if (action == processJson) return get(lastJson);
        return super.getActionParameterDefault(action);
    }

    @Override
    public void started() throws Exception {
        super.started();
        // The license check runs only at start. A failure latches licenseFault, and nothing here
        // clears it, so processing stays blocked until the next start.
        checkLicense();
    }

    // The text is stored and timestamped before the license check, so lastJson and
    // lastJsonUpdateTime keep updating even while processing is blocked.
    public final void doProcessJson(BString json) {
        if (json == null) return;
        // lastJsonUpdateTime moves only when the text differs. Resending identical text is still
        // processed and updates lastProcessTime.
        if (!json.equals(get(lastJson))) {
            set(lastJson, json.newCopy(true));
            setLastJsonUpdateTime(Clock.time());
        }
        if (licenseFault) return;
        processJson(json.toString());
        // Set whether processing succeeded or faulted. For a queue this marks when the text was
        // enqueued, not when it was output.
        setLastProcessTime(Clock.time());
    }

    // Replays the stored text without touching either timestamp. After a reset it replays an empty
    // string.
    public final void doReprocessJson() {
        if (licenseFault) return;
        processJson(getLastJson());
    }

    abstract protected void processJson(String json);

    protected void setFault(String msg) {
        setStatus(BStatus.fault);
        setFaultCause(msg);
    }

    protected void setOk() {
        // Writes only on change, so a steady stream of good messages fires no change events on
        // status or faultCause.
        if (getStatus() != BStatus.ok) setStatus(BStatus.ok);
        if (!getFaultCause().equals("")) setFaultCause("");
    }

    // The log name includes the component path, so the logger is looked up again whenever the
    // component is renamed or moved.
    protected Logger log() {
        String logName = getLogName();
        if (log == null || !log.getName().equals(logName)) {
            log = Logger.getLogger(logName);
        }
        return log;
    }

    abstract protected String getLogName();

    // Maps a parsed JSON value to a slot value. Nested objects and arrays become their JSON text.
    // Unmapped types, including JSONObject.NULL for a JSON null, give null. T is unchecked, so a
    // caller asking for a narrower type than the result gets a ClassCastException at its own
    // assignment.
    public static <T extends BValue> T jsonValueToSlotValue(Object value) {
        if (value instanceof BValue) {
            return (T) value;
        } else if (value instanceof JSONObject) {
            return (T) BString.make(value.toString());
        } else if (value instanceof JSONArray) {
            return (T) BString.make(value.toString());
        } else if (value instanceof Float) {
            return (T) BFloat.make((float)value);
        } else if (value instanceof Double) {
            return (T) BDouble.make((double)value);
        } else if (value instanceof Integer) {
            return (T) BInteger.make((int)value);
        } else if (value instanceof Long) {
            return (T) BLong.make((long)value);
        } else if (value instanceof String) {
            return (T) BString.make((String)value);
        } else if (value instanceof Boolean) {
            return (T) BBoolean.make((boolean)value);
        } else if (value instanceof BigDecimal) {
            // Converts to the nearest double, so digits beyond double precision are lost.
            return (T) BDouble.make(((BigDecimal) value).doubleValue());
        } else if (value instanceof BigInteger) {
            BigInteger bi = (BigInteger) value;
            // bitLength excludes the sign bit, so at most 31 means the value fits an int. For
            // example, 2147483647 has bitLength 31 and becomes BInteger, while 2147483648 has 32
            // and becomes BLong. Beyond 63 bits, longValue keeps only the low 64 bits.
            if (bi.bitLength() <= 31) {
                return (T) BInteger.make(bi.intValue());
            } else {
                return (T) BLong.make(bi.longValue());
            }
        } else {
            return null;
        }
    }

    // Gives the type default for the kinds of value jsonValueToSlotValue builds. Any other type,
    // or null, gives null.
    public static BValue getDefaultValue(BValue value) {
        if (value != null) {
            if (value instanceof BFloat) return BFloat.DEFAULT;
            if (value instanceof BDouble) return BDouble.DEFAULT;
            if (value instanceof BInteger) return BInteger.DEFAULT;
            if (value instanceof BLong) return BLong.DEFAULT;
            if (value instanceof BString) return BString.DEFAULT;
            if (value instanceof BBoolean) return BBoolean.DEFAULT;
        }
        return null;
    }

    private void checkLicense() {
        try {
            // Only FeatureNotLicensedException is caught; any other failure propagates out of
            // started.
            Sys.getLicenseManager().checkFeature("InnonEnergy", "innonJson");
        } catch (FeatureNotLicensedException e) {
            String msg = "Failed license check: Feature: " + e.getLocalizedMessage();
            licenseFault = true;
            setStatus(BStatus.fault);
            setFaultCause(msg);
            log().severe(msg);
        }
    }

    protected static final String logBaseName = "innon.json";
    protected boolean licenseFault;
    private Logger log;

}
