/*
 * Routes JSON messages into dynamic string slots: processJson parses each message, reads the
 * configured key's value and stores the whole message text in a slot named after the escaped
 * value. The slot is created the first time that value is seen, and its name is appended to
 * autoSlotsRegister. The actions act only on the slots named in that register, and reset also
 * clears the last json. One private lock serialises slot creation, update, reset and removal.
 */
package com.obbelix.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NiagaraType
/*
This lets you map a json message to a bog slots
parameters
@key:String
Key from the json to read in the data.
@autoSlotsRegister:BNameList
Stores the names of all slots created automatically when routing json.
@resetSlots:void
resets all auto-created slots to their default value
@removeSlots:void
removes all slots from this component and from the autoSlotsRegister
@reset:void
cleans up all slots and last json, to prepare the router to receive a new config
 */
@NiagaraProperties
(
  {
    @NiagaraProperty
    (
      name = "key",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty
    (
      name = "autoSlotsRegister",
      type = "BNameList",
      defaultValue = "BNameList.DEFAULT",
      flags = 5
    )
  }
)
@NiagaraActions
(
  {
    @NiagaraAction
    (
      name = "resetSlots"
    ),
    @NiagaraAction
    (
      name = "removeSlots",
      flags = 128
    ),
    @NiagaraAction
    (
      name = "reset",
      flags = 128
    )
  }
)
public class BJsonRouter
    extends BJsonProcessor
{
  public String getKey() { return getString(key); }
  public void setKey(String v) { setString(key, v, null); }
  public static final Property key = newProperty(0, "", null);

  public BNameList getAutoSlotsRegister() { return (BNameList)get(autoSlotsRegister); }
  public void setAutoSlotsRegister(BNameList v) { set(autoSlotsRegister, v, null); }
  public static final Property autoSlotsRegister = newProperty(5, BNameList.DEFAULT, null);

  public void resetSlots() { invoke(resetSlots, null, null); }
  public static final Action resetSlots = newAction(0, null);

  public void removeSlots() { invoke(removeSlots, null, null); }
  public static final Action removeSlots = newAction(128, null);

  public void reset() { invoke(reset, null, null); }
  public static final Action reset = newAction(128, null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonRouter.class);

  @Override
  protected String getLogName()
  {
    return "innon.json.router." + toPathString();
  }

  public void doResetSlots()
  {
    synchronized (slotsLock)
    {
      // Names in the register whose property no longer exists are skipped rather than failing.
      for (String slotName : getAutoSlotsRegister().getNames()) {
        Property property = getProperty(slotName);
        if (property != null) {
          set(property, getDefaultValue(get(property)));
        }
      }
    }
  }

  public void doRemoveSlots()
  {
    synchronized (slotsLock)
    {
      for (String slotName : getAutoSlotsRegister().getNames()) {
        // A name whose slot was already removed is skipped, so repeated calls are harmless.
        if (getSlot(slotName) != null) {
          remove(slotName);
        }
      }
      // The register is cleared once after the loop, so names without a slot are dropped too.
      setAutoSlotsRegister(BNameList.DEFAULT);
    }
  }

  public void doReset()
  {
    // Goes through the action invoke path rather than calling doRemoveSlots directly; the lock is
    // taken inside that handler.
    removeSlots();
    setLastJson("");
  }

  @Override
  protected void processJson(String json)
  {
    JSONObject jsonObject;
    try {
      // A parse failure logs the message, sets a fault and returns before any slot is touched.
      jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      String msg = "Failed to create JSON object from json string: " + json;
      log().log(Level.WARNING, msg, e);
      setFault(msg);
      return;
    }
    // A valid message clears the fault even when the checks below route nothing.
    setOk();

    String key = getKey();
    if (key.isEmpty()) return;

    log().fine("Finding key: " + key);
    // A missing key, or a nested object or array value, routes nothing, so only scalar values can
    // name a slot.
    Object value = jsonObject.opt(key);
    if (value == null) return;
    if (value instanceof JSONObject || value instanceof JSONArray) return;

    String valueString = value.toString();
    log().fine("Found value: " + valueString);
    // For example, key "type" and message {"type":"temp sensor","v":3} route to the escaped form
    // of "temp sensor", which holds the entire message.
    String slotName = SlotPath.escape(valueString);

    synchronized (slotsLock)
    {
      Slot slot = getSlot(slotName);
      if (slot == null) {
        add(slotName, BString.make(json), 73);
        // The names are copied into an ArrayList because the list from Arrays.asList cannot grow.
        List<String> slotNames = new ArrayList<>(Arrays.asList(getAutoSlotsRegister().getNames()));
        slotNames.add(slotName);
        setAutoSlotsRegister(BNameList.make(slotNames.toArray(new String[0])));
      } else if (slot.isDynamic()) {
        // A value naming one of the router's own slots, such as key, routes nothing.
        set(slotName, BString.make(json));
      }
    }
  }

  // Guards the check-then-add on slots and the read-modify-write of autoSlotsRegister against
  // concurrent messages and actions.
  private final Object slotsLock = new Object();
}
