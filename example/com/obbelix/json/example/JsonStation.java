package com.obbelix.json.example;

import java.io.PrintWriter;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;

import com.obbelix.json.BJsonArrayIndexExtractor;
import com.obbelix.json.BJsonDemux;
import com.obbelix.json.BJsonExtractor;
import com.obbelix.json.BJsonProcessor;
import com.obbelix.json.BJsonQueue;
import com.obbelix.json.BJsonRouter;

/**
 * The start: does a station's part on the stand-in of stubs/. It adds one of each component to a
 * station root, starts the station, invokes processJson on each with the JSON text given, prints
 * each component's spy page and stops the station.
 *
 * Usage: JsonStation json [key [index]]; key goes to the extractor and the router, index to the
 * array index extractor.
 */
public class JsonStation {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: JsonStation json [key [index]]");
            System.exit(2);
        }
        BJsonExtractor extractor = new BJsonExtractor();
        BJsonArrayIndexExtractor arrayIndexExtractor = new BJsonArrayIndexExtractor();
        BJsonRouter router = new BJsonRouter();
        if (args.length > 1) {
            extractor.setKey(args[1]);
            router.setKey(args[1]);
        }
        if (args.length > 2) arrayIndexExtractor.setIndex(Integer.parseInt(args[2]));

        BComponent station = new BComponent();
        BJsonProcessor[] components = { new BJsonQueue(), new BJsonDemux(), extractor, arrayIndexExtractor, router };
        String[] names = { "queue", "demux", "extractor", "arrayIndexExtractor", "router" };
        for (int i = 0; i < components.length; i++) station.add(names[i], components[i], 0);

        station.start();
        SpyWriter spy = new SpyWriter(new PrintWriter(System.out));
        for (BJsonProcessor component : components) {
            component.invoke(BJsonProcessor.processJson, BString.make(args[0]), null);
            component.spy(spy);
        }
        station.stop();
    }
}
