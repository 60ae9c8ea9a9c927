package com.valdelix.baselibrary.model;

/**
 * Follow code of the drone, from the "drone&lt;N&gt;" reply to WifiCommandHelper.getWifiCode().
 */
public enum DroneEnum {
    no_drone,
    drone5,
    drone11;

    /**
     * @param code the reply without its newline, e.g. "drone5"; anything unknown is no_drone
     */
    public static DroneEnum valueByString(String code) {
        for (DroneEnum droneEnum : values()) {
            if (droneEnum.name().equals(code))
                return droneEnum;
        }
        return no_drone;
    }
}
