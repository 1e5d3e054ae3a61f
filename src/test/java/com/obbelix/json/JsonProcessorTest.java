/*
 * Tests the work common to every processor. processJson stores the text, stamps the update time
 * only when the text differs from the stored one, and stamps the process time on each run.
 * reprocessJson replays the stored text without stamping either time. A refused licence at start
 * leaves the component faulted, with texts still stored but never processed. The static helpers
 * map parsed JSON values to slot values and slot values to their type defaults.
 */
package com.obbelix.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonProcessorTest {

    /**
     * Goes through invoke as the station would, so the component's doProcessJson runs with the
     * text. The other test classes reuse it.
     */
    static void send(BJsonProcessor component, String json) {
        component.invoke(BJsonProcessor.processJson, BString.make(json), null);
    }

    @Test
    void processJsonStoresStampsAndReprocessReplays() throws Exception {
        BJsonExtractor extractor = new BJsonExtractor();
        extractor.setKey("a");
        String json = "{\"a\":1,\"b\":2}";
        send(extractor, json);
        assertEquals(json, extractor.getLastJson());
        assertEquals("1", extractor.getOut());
        // The last text becomes the action's parameter default, so a manual invoke offers it
        // again.
        assertEquals(BString.make(json), extractor.getActionParameterDefault(BJsonProcessor.processJson));
        BAbsTime updated = extractor.getLastJsonUpdateTime();
        BAbsTime processed = extractor.getLastProcessTime();
        assertNotEquals(BAbsTime.DEFAULT, updated);
        assertNotEquals(BAbsTime.DEFAULT, processed);

        // Times are held to the millisecond, so the pauses keep two stamps from being equal by
        // chance.
        Thread.sleep(5);
        send(extractor, json);
        // Sending the same text again leaves the update time alone but moves the process time on.
        assertEquals(updated, extractor.getLastJsonUpdateTime());
        assertNotEquals(processed, extractor.getLastProcessTime());

        processed = extractor.getLastProcessTime();
        extractor.setKey("b");
        Thread.sleep(5);
        // Reprocessing runs the stored text against the new key "b" and yields "2". Neither time
        // changes.
        extractor.invoke(BJsonProcessor.reprocessJson, null, null);
        assertEquals("2", extractor.getOut());
        assertEquals(updated, extractor.getLastJsonUpdateTime());
        assertEquals(processed, extractor.getLastProcessTime());

        Thread.sleep(5);
        send(extractor, "{\"b\":3}");
        // A different text stamps a new update time.
        assertNotEquals(updated, extractor.getLastJsonUpdateTime());
    }

    @Test
    void refusedLicenceLatchesFaultAndBlocksProcessing() throws Exception {
        BJsonExtractor extractor = new BJsonExtractor();
        extractor.setKey("a");
        // Starting runs the licence check. Here it is refused, so status is fault and the cause
        // names the feature.
        extractor.start();
        assertEquals(BStatus.fault, extractor.getStatus());
        assertTrue(extractor.getFaultCause().startsWith("Failed license check: Feature: "));

        // After the refusal, the text is still stored and its update time stamped. Neither action
        // writes out or stamps the process time, and the fault stays.
        send(extractor, "{\"a\":1}");
        extractor.invoke(BJsonProcessor.reprocessJson, null, null);
        assertEquals("{\"a\":1}", extractor.getLastJson());
        assertNotEquals(BAbsTime.DEFAULT, extractor.getLastJsonUpdateTime());
        assertEquals("", extractor.getOut());
        assertEquals(BAbsTime.DEFAULT, extractor.getLastProcessTime());
        assertEquals(BStatus.fault, extractor.getStatus());
        extractor.stop();
    }

    @Test
    void jsonValuesMapToSlotValuesWithTypeDefaults() {
        // Both int bounds stay BInteger. One past Integer.MAX_VALUE, 2147483648, becomes BLong.
        assertEquals(BInteger.make(Integer.MAX_VALUE), BJsonProcessor.jsonValueToSlotValue(new BigInteger("2147483647")));
        assertEquals(BInteger.make(Integer.MIN_VALUE), BJsonProcessor.jsonValueToSlotValue(new BigInteger("-2147483648")));
        assertEquals(BLong.make(2147483648L), BJsonProcessor.jsonValueToSlotValue(new BigInteger("2147483648")));
        // Decimals become BDouble. Objects and arrays become their compact JSON text, and JSON
        // null maps to null.
        assertEquals(BDouble.make(1.5), BJsonProcessor.jsonValueToSlotValue(new BigDecimal("1.5")));
        assertEquals(BBoolean.make(true), BJsonProcessor.jsonValueToSlotValue(true));
        assertEquals(BString.make("{\"a\":[1,2]}"), BJsonProcessor.jsonValueToSlotValue(new JSONObject("{\"a\":[1,2]}")));
        assertEquals(BString.make("[{\"a\":1}]"), BJsonProcessor.jsonValueToSlotValue(new JSONArray("[{\"a\":1}]")));
        assertNull(BJsonProcessor.jsonValueToSlotValue(JSONObject.NULL));

        // Simple slot values map to their type's DEFAULT. A status value and null both give null.
        assertEquals(BLong.DEFAULT, BJsonProcessor.getDefaultValue(BLong.make(5)));
        assertEquals(BString.DEFAULT, BJsonProcessor.getDefaultValue(BString.make("x")));
        assertEquals(BBoolean.DEFAULT, BJsonProcessor.getDefaultValue(BBoolean.make(true)));
        assertNull(BJsonProcessor.getDefaultValue(BStatus.ok));
        assertNull(BJsonProcessor.getDefaultValue(null));
    }
}
