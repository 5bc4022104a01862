/*
 * Plain holder for one position fix: a point, its accuracy, a timestamp and a spatial reference
 * string, each read and written through a getter and setter that does no checking.
 */
package com.calrinia.anfu.cs.model;

/**
 * 经纬度坐标
 */
public class Position {
    private float accuracy;
    private LatLntData point;
    /**
     * A boxed Long, so it stays null until setTimestamp is called, while accuracy starts at 0.
     */
    private Long timestamp;

    private String spatialReference;

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public LatLntData getPoint() {
        return point;
    }

    public void setPoint(LatLntData point) {
        this.point = point;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    public String getSpatialReference() {
        return spatialReference;
    }

    public void setSpatialReference(String spatialReference) {
        this.spatialReference = spatialReference;
    }
}
