/*
 * Checks the key extractor and the array index extractor by sending texts through the processJson
 * action and reading out. The key extractor returns the first match found by a depth-first search
 * of an object. The index extractor returns one element of a top-level array. Both fault on
 * unparsable or wrong-shaped text while keeping their previous out.
 */
package com.obbelix.json;

import static com.obbelix.json.JsonProcessorTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.baja.status.BStatus;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonExtractorTest {

    @Test
    void extractorFindsKeyAnywhereInObject() {
        BJsonExtractor extractor = new BJsonExtractor();
        extractor.setKey("id");
        // A top-level match is written as the value's text, so the number 1 becomes "1".
        send(extractor, "{\"id\":1}");
        assertEquals("1", extractor.getOut());
        // A match whose value is an object is written as compact JSON text.
        send(extractor, "{\"a\":{\"b\":{\"id\":{\"x\":2}}}}");
        assertEquals("{\"x\":2}", extractor.getOut());
        // Objects inside an array directly under a key are searched, so the id in the element at
        // index 1 yields 3.
        send(extractor, "{\"a\":[5,{\"id\":3}]}");
        assertEquals("3", extractor.getOut());
        // No match clears out to empty rather than keeping the previous "1".
        send(extractor, "{\"x\":1}");
        assertEquals("", extractor.getOut());
        // An empty key matches nothing, even a key that is itself empty.
        extractor.setKey("");
        send(extractor, "{\"\":1}");
        assertEquals("", extractor.getOut());
    }

    @Test
    void extractorSearchesDepthFirstSkipsNestedArraysAndKeepsOutOnBadText() {
        BJsonExtractor extractor = new BJsonExtractor();
        extractor.setKey("id");
        // a match under the first key in the object's order wins, however deep
        String json = "{\"a\":{\"id\":2},\"id\":3}";
        send(extractor, json);
        // The expected value follows the parsed object's key order, which org.json does not fix,
        // so the test asks the parser which key comes first.
        assertEquals(new JSONObject(json).keys().next().equals("a") ? "2" : "3", extractor.getOut());

        // Arrays nested in arrays are not descended, so an id two arrays deep is not found.
        send(extractor, "{\"a\":[[{\"id\":1}]]}");
        assertEquals("", extractor.getOut());

        send(extractor, "{\"id\":4}");
        // Truncated text sets fault, and out keeps "4" from the last good text.
        send(extractor, "{\"id\":");
        assertEquals(BStatus.fault, extractor.getStatus());
        assertEquals("4", extractor.getOut());
    }

    @Test
    void arrayIndexExtractorPicksElementOrEmpty() {
        BJsonArrayIndexExtractor extractor = new BJsonArrayIndexExtractor();
        String json = "[\"a\",{\"b\":1},null]";
        // The index starts at 0, and a string element is written without its quotes.
        send(extractor, json);
        assertEquals("a", extractor.getOut());
        extractor.setIndex(1);
        send(extractor, json);
        assertEquals("{\"b\":1}", extractor.getOut());
        extractor.setIndex(3);
        // Index 3 is past the three elements and gives an empty out without a fault.
        send(extractor, json);
        assertEquals("", extractor.getOut());

        extractor.setIndex(0);
        send(extractor, json);
        // An object where an array is expected faults and leaves "a" in out.
        send(extractor, "{}");
        assertEquals(BStatus.fault, extractor.getStatus());
        assertEquals("a", extractor.getOut());
        // A negative index is not a fault: status returns to ok from the earlier fault and out
        // becomes empty.
        extractor.setIndex(-1);
        send(extractor, json);
        assertEquals(BStatus.ok, extractor.getStatus());
        assertEquals("", extractor.getOut());
    }
}
