package com.zennotec.testing.host;

import com.zennotec.stubs.court.CourtServer;

import java.nio.file.Paths;

/** Starts the court server replacement once per test JVM, from the app's own config.properties. */
public final class CourtHost {

    private static CourtServer server;

    private CourtHost() {
    }

    public static synchronized CourtServer server() {
        if (server == null) {
            try {
                server = CourtServer.start(Paths.get("src/main/assets/config.properties"),
                        Paths.get("stubs/court-server/data.json"), null);
            } catch (Exception e) {
                throw new IllegalStateException("court server replacement did not start", e);
            }
        }
        return server;
    }
}
