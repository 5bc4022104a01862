/*
 * Holds one heating task record as plain string fields with getters and setters, marked
 * Serializable so it can be written through Java serialization.
 */
package com.calrinia.anfu.bean;

import java.io.Serializable;

public class JrjlBean implements Serializable {
    /**
     * Status code kept as text; the heating list treats "0", "1" and "2" as distinct states and
     * copes with null.
     */
    String taskStatus;
    String takeStartTime;
    String takeEndTime;
    /**
     * Heating mode code, "1" or "0" in the heating list; it is a string, so comparisons use
     * equals.
     */
    String upgradeChannel;
    String taskStatus_dictText;
    String paramsText;

    public String getParamsText() {
        return paramsText;
    }

    public void setParamsText(String paramsText) {
        this.paramsText = paramsText;
    }

    public String getUpgradeChannel() {
        return upgradeChannel;
    }

    public String getTaskStatus_dictText() {
        return taskStatus_dictText;
    }

    public void setTaskStatus_dictText(String taskStatus_dictText) {
        this.taskStatus_dictText = taskStatus_dictText;
    }

    public void setUpgradeChannel(String upgradeChannel) {
        this.upgradeChannel = upgradeChannel;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTakeStartTime() {
        return takeStartTime;
    }

    public void setTakeStartTime(String takeStartTime) {
        this.takeStartTime = takeStartTime;
    }

    public String getTakeEndTime() {
        return takeEndTime;
    }

    public void setTakeEndTime(String takeEndTime) {
        this.takeEndTime = takeEndTime;
    }
}
