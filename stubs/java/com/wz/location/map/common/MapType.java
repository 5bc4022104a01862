// A small replacement for the map SDK's map styles, written for this app.
package com.wz.location.map.common;

public enum MapType {
    DEFAULT, GRAY_WHITE, LIGHT_BLUE, DARK_BLUE
}
