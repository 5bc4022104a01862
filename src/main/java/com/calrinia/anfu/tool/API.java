/*
 * Holds HOST, the base URL that request paths are appended to.
 */
package com.calrinia.anfu.tool;

public final class API {
    public static final String HOST = "https://tsp.vehicle.example/tsp-client";
}
