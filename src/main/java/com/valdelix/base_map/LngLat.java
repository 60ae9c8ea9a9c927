package com.valdelix.base_map;

/**
 * A position on the map in degrees (WGS-84), used for waypoints, the phone and the drone. A waypoint also
 * remembers whether the drone has acknowledged it.
 */
public class LngLat {
    private final double lng;
    private final double lat;
    private boolean sendSuccess = false;

    public LngLat(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    @Override
    public String toString() {
        return "LngLat{lng=" + lng + ", lat=" + lat + ", sendSuccess=" + sendSuccess + '}';
    }
}
