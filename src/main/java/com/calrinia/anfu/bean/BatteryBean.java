/*
 * A mutable holder with one getter and setter per field and no logic; it is Serializable so a
 * whole battery can travel in an Intent extra.
 */
package com.calrinia.anfu.bean;

import java.io.Serializable;

/**
 * A bound battery from the battery list (JSON keys as the field names). defaultFlag "1" marks the
 * default battery. Passed to BatteryInformationActivity as the "bean" extra.
 */
public class BatteryBean implements Serializable {
    /**
     * id and batteryId are kept as two separate fields; nothing here relates them.
     */
    private String id;
    private String batteryId;
    private String batteryCode;
    private String remarks;
    /**
     * A String, so compare it as text, for example "1".equals(getDefaultFlag()), which also copes
     * with null.
     */
    private String defaultFlag;
    private String batteryModelName;
    /**
     * Kept as the received text, with no parsing here.
     */
    private String qualityTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatteryId() {
        return batteryId;
    }

    public void setBatteryId(String batteryId) {
        this.batteryId = batteryId;
    }

    public String getBatteryCode() {
        return batteryCode;
    }

    public void setBatteryCode(String batteryCode) {
        this.batteryCode = batteryCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getBatteryModelName() {
        return batteryModelName;
    }

    public void setBatteryModelName(String batteryModelName) {
        this.batteryModelName = batteryModelName;
    }

    public String getQualityTime() {
        return qualityTime;
    }

    public void setQualityTime(String qualityTime) {
        this.qualityTime = qualityTime;
    }
}
