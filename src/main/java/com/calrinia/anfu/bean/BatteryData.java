/*
 * A plain mutable holder for one parsed frame: getters and setters with no checks, so whatever
 * fills it decides every value and its unit.
 */
package com.calrinia.anfu.bean;

/**
 * Live values from one Bluetooth data frame (see BatteryDataParser for the layout). A field the
 * frame does not carry stays null, or 0 for the two floats. Heating status: 0 initialising, 1 off,
 * 2 on, 3 scheduled. Temperatures in °C, voltage in V, current in A, cells in mV.
 */
public class BatteryData {
    /**
     * Boxed, so a missing reading is null; unboxing it, as in int s = data.getSoc(), throws
     * NullPointerException.
     */
    private Integer soc;
    /**
     * Nothing here rejects values outside 0 to 3.
     */
    private Integer heatingStatus;
    /**
     * Min and max are filled separately; nothing keeps min at or below max.
     */
    private Integer temperatureMin;
    private Integer temperatureMax;
    /**
     * Primitive, so 0 means both a missing value and a real 0 V reading; the type cannot tell them
     * apart.
     */
    private float totalVoltage;
    /**
     * The same holds for current: absent and 0 A look alike.
     */
    private float current;
    /**
     * Eight separate cell fields and no array, so code covering every cell calls getCell0 through
     * getCell7 by name.
     */
    private Integer cell0;
    private Integer cell1;
    private Integer cell2;
    private Integer cell3;
    private Integer cell4;
    private Integer cell5;
    private Integer cell6;
    private Integer cell7;

    public Integer getSoc() {
        return soc;
    }

    public void setSoc(Integer soc) {
        this.soc = soc;
    }

    public Integer getHeatingStatus() {
        return heatingStatus;
    }

    public void setHeatingStatus(Integer heatingStatus) {
        this.heatingStatus = heatingStatus;
    }

    public Integer getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(Integer temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public Integer getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(Integer temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public float getTotalVoltage() {
        return totalVoltage;
    }

    /**
     * Setters accept any float, NaN included, unchanged.
     */
    public void setTotalVoltage(float totalVoltage) {
        this.totalVoltage = totalVoltage;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public Integer getCell0() {
        return cell0;
    }

    public void setCell0(Integer cell0) {
        this.cell0 = cell0;
    }

    public Integer getCell1() {
        return cell1;
    }

    public void setCell1(Integer cell1) {
        this.cell1 = cell1;
    }

    public Integer getCell2() {
        return cell2;
    }

    public void setCell2(Integer cell2) {
        this.cell2 = cell2;
    }

    public Integer getCell3() {
        return cell3;
    }

    public void setCell3(Integer cell3) {
        this.cell3 = cell3;
    }

    public Integer getCell4() {
        return cell4;
    }

    public void setCell4(Integer cell4) {
        this.cell4 = cell4;
    }

    public Integer getCell5() {
        return cell5;
    }

    public void setCell5(Integer cell5) {
        this.cell5 = cell5;
    }

    public Integer getCell6() {
        return cell6;
    }

    public void setCell6(Integer cell6) {
        this.cell6 = cell6;
    }

    public Integer getCell7() {
        return cell7;
    }

    public void setCell7(Integer cell7) {
        this.cell7 = cell7;
    }
}
