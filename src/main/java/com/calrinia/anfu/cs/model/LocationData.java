package com.calrinia.anfu.cs.model;

/**
 * One route point of request_line.json, read by Gson: {"location":{"position":{"point":{...}}}}.
 */
public class LocationData {
    private Location location;

    public Location getLocation() {
        return location;
    }

    public static class Location {
        private Position position;

        public Position getPosition() {
            return position;
        }
    }
}
