/*
 * Tests the two components that create dynamic slots. The demux writes each key of an object into
 * a slot named by escaping the key. The router stores each whole message in a slot named by the
 * value under its key. Both record the names they create in an auto-slots register. resetSlots
 * writes defaults into those slots, removeSlots deletes them, and reset also clears the stored
 * text.
 */
package com.obbelix.json;

import static com.obbelix.json.JsonProcessorTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonSlotsTest {

    static BValue slot(BComponent component, String name) {
        // Returns null when no property has that name, instead of passing a null property to get.
        return component.getProperty(name) == null ? null : component.get(component.getProperty(name));
    }

    @Test
    void demuxSplitsObjectIntoTypedSlotsAndItsActionsClearThem() {
        BJsonDemux demux = new BJsonDemux();
        // One key for each JSON value type, plus a key with a space to exercise slot name
        // escaping.
        send(demux, "{\"i\":5,\"big\":2147483648,\"dec\":1.5,\"on\":true,\"s\":\"x\",\"obj\":{\"a\":1},\"arr\":[1],\"a b\":1}");
        assertEquals(BInteger.make(5), slot(demux, "i"));
        // 2147483648 is past int range so it becomes BLong. The object and array values become
        // their JSON text.
        assertEquals(BLong.make(2147483648L), slot(demux, "big"));
        assertEquals(BDouble.make(1.5), slot(demux, "dec"));
        assertEquals(BBoolean.make(true), slot(demux, "on"));
        assertEquals(BString.make("x"), slot(demux, "s"));
        assertEquals(BString.make("{\"a\":1}"), slot(demux, "obj"));
        assertEquals(BString.make("[1]"), slot(demux, "arr"));
        // The key "a b" becomes "a$20b", since a space is escaped as $ followed by two hex digits.
        assertEquals(BInteger.make(1), slot(demux, "a$20b"));
        Set<String> registered = Set.of("i", "big", "dec", "on", "s", "obj", "arr", "a$20b");
        assertEquals(registered, Set.of(demux.getAutoSlotsRegister().getNames()));

        // A later text updates an existing slot without adding a register entry.
        send(demux, "{\"i\":6}");
        assertEquals(BInteger.make(6), slot(demux, "i"));
        assertEquals(8, demux.getAutoSlotsRegister().getNames().length);
        // keys naming the demux's own slots leave them alone
        send(demux, "{\"status\":1,\"reset\":2}");
        // The keys status and reset cause no fault and no new entries.
        assertEquals(BStatus.ok, demux.getStatus());
        assertEquals(8, demux.getAutoSlotsRegister().getNames().length);

        // resetSlots writes each created slot's type default and keeps the slots.
        demux.invoke(BJsonDemux.resetSlots, null, null);
        assertEquals(BInteger.DEFAULT, slot(demux, "i"));
        assertEquals(BLong.DEFAULT, slot(demux, "big"));
        assertEquals(BString.DEFAULT, slot(demux, "obj"));

        // removeSlots deletes the created slots and empties the register.
        demux.invoke(BJsonDemux.removeSlots, null, null);
        assertNull(demux.getSlot("i"));
        assertEquals(0, demux.getAutoSlotsRegister().getNames().length);

        send(demux, "{\"i\":7}");
        // reset removes the slot created by the last text and clears the stored text too.
        demux.invoke(BJsonDemux.reset, null, null);
        assertNull(demux.getSlot("i"));
        assertEquals("", demux.getLastJson());
    }

    @Test
    void demuxPassEndsAtNullAndBadTextFaultsUntilGoodText() {
        BJsonDemux demux = new BJsonDemux();
        String json = "{\"a\":1,\"n\":null,\"o\":3,\"~\":4}";
        send(demux, json);
        // keys are taken in the parsed object's order, with some on each side of the null
        List<String> keys = new ArrayList<>(new JSONObject(json).keySet());
        int nullAt = keys.indexOf("n");
        // The key order must put keys on both sides of the null, or the test could not show the
        // pass stopping there.
        assertTrue(nullAt > 0 && nullAt < keys.size() - 1);
        for (int i = 0; i < keys.size(); i++) {
            // Keys before the null get slots; the null key and every key after it get none.
            assertEquals(i < nullAt, demux.getSlot(SlotPath.escape(keys.get(i))) != null, keys.get(i));
        }
        // The register lists the created names in the order the keys were taken.
        assertEquals(keys.subList(0, nullAt), List.of(demux.getAutoSlotsRegister().getNames()));

        send(demux, "{\"a\":");
        assertEquals(BStatus.fault, demux.getStatus());
        // The fault cause starts with the parse failure message.
        assertTrue(demux.getFaultCause().startsWith("Failed to create JSON object"));
        send(demux, "{\"a\":9}");
        // A good text clears both the fault and its cause.
        assertEquals(BStatus.ok, demux.getStatus());
        assertEquals("", demux.getFaultCause());
        assertEquals(BInteger.make(9), slot(demux, "a"));
    }

    @Test
    void routerStoresMessagesInSlotsNamedByKeyAndItsActionsClearThem() {
        BJsonRouter router = new BJsonRouter();
        router.setKey("type");
        // The value "temp 1" names slot "temp$201", and the second message with that value
        // overwrites the first.
        send(router, "{\"type\":\"temp 1\",\"v\":1}");
        send(router, "{\"type\":\"temp 1\",\"v\":2}");
        // A number value is used as text, and its leading digit 7 is escaped to $37.
        send(router, "{\"type\":7,\"v\":3}");
        // An object value, a missing key and the value "key", which names the router's own
        // property, create no slot. The key property stays "type".
        send(router, "{\"type\":{\"x\":1},\"v\":4}");
        send(router, "{\"v\":5}");
        send(router, "{\"type\":\"key\"}");
        assertEquals("type", router.getKey());
        assertEquals(BString.make("{\"type\":\"temp 1\",\"v\":2}"), slot(router, "temp$201"));
        assertEquals(BString.make("{\"type\":7,\"v\":3}"), slot(router, "$37"));
        assertEquals(List.of("temp$201", "$37"), List.of(router.getAutoSlotsRegister().getNames()));

        // A top-level array faults. The next object clears the fault, even one without the key.
        send(router, "[1]");
        assertEquals(BStatus.fault, router.getStatus());
        send(router, "{\"v\":6}");
        assertEquals(BStatus.ok, router.getStatus());

        // resetSlots writes the string default into stored messages; removeSlots deletes them and
        // empties the register.
        router.invoke(BJsonRouter.resetSlots, null, null);
        assertEquals(BString.DEFAULT, slot(router, "temp$201"));
        router.invoke(BJsonRouter.removeSlots, null, null);
        assertNull(router.getSlot("$37"));
        assertEquals(0, router.getAutoSlotsRegister().getNames().length);

        send(router, "{\"type\":\"a\"}");
        // reset removes the created slot, empties the register and clears the stored text.
        router.invoke(BJsonRouter.reset, null, null);
        assertNull(router.getSlot("a"));
        assertEquals(0, router.getAutoSlotsRegister().getNames().length);
        assertEquals("", router.getLastJson());
    }
}
