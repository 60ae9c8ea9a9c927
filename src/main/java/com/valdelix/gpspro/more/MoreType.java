/*
 * Gives each popup feature a fixed numeric position and a short string value. getType maps a
 * position back to its constant by scanning values() in order.
 */
package com.valdelix.gpspro.more;

public enum MoreType {
    REV(0, "rev"),
    _3D(1, "_3d"),
    POINT(2, "point"),
    FOLLOW(3, "follow"),
    AROUND(4, "around"),
    GESTURE(5, "ges"),
    UNLOCK(6, "unlock"),
    ROCKER(7, "rocker"),
    SWITCH_CAMERA(8, "switch_camera"),
    FIND_DRONE(9, "find_drone"),
    CAMERA_ADJUST(10, "camera"),
    SPEED(11,"speed"),
    MUSIC(12,"music"),
    VISION_OBSTACLE(13, "obstacle"),
    /**
     * Positions jump from 13 to 19, so 14 through 18 match no constant.
     */
    FAR_FLY(19,"far"),
    SKY_FLY(20,"sky"),
    SPIRAL_FLY(21,"spiral"),
    COMET_MODE(22,"comet"),
    HEADLESS(23,"headless"),
    LIVE(24, "live"),
    FIND_DRONE_IPAD(25,"find_drone_ipad"),;


    private String value;
    /**
     * Set per constant and separate from the ordinal: SWITCH_CAMERA has both ordinal and position
     * 8, but FAR_FLY has ordinal 14 and position 19.
     */
    private int position;

    MoreType(int position, String value){
        this.position = position;
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public int getPosition(){
        return position;
    }

    public static MoreType getType(int position){
        for (MoreType type : values()) {
            if(type.getPosition() == position){
                return type;
            }
        }
        // Reached for any unmatched position, e.g. 14 or -1, so callers get null and must check
        // for it.
        return null;
    }
}
