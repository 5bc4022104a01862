package com.calrinia.anfu.bean;

/**
 * A vehicle model shown as a catalogue tab; id filters the product list.
 */
public class TabBean {
    private String id;
    private String vehicleModelName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }
}
