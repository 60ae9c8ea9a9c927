/*
 * Holds a second set of drone type codes as string constants, plus the mutable static flag ISKEYU.
 */
package com.valdelix.gpspro.drone;

public class LgDroneType {
    /**
     * Each constant's value equals its name, so a code read at runtime can be compared with these
     * by String.equals.
     */
    public static final String DFLGCI01 = "DFLGCI01";
    public static final String HC6701HM = "HC6701HM";
    public static final String HC7280HM = "HC7280HM";
    public static final String HC7322HM = "HC7322HM";
    public static final String HC7311HM = "HC7311HM";
    public static final String HC7372HM = "HC7372HM";
    public static final String HC7151HM = "HC7151HM";
    public static final String HC7362HM = "HC7362HM";
    public static final String HC6771HM = "HC6771HM";
    public static final String HC7371HM = "HC7371HM";
    public static final String HC7282HM = "HC7282HM";
    public static final String HC7361HM = "HC7361HM";
    public static final String HC7321HM = "HC7321HM";
    public static final String HC7262HM = "HC7262HM";
    public static final String HC7261HM = "HC7261HM";

    /**
     * The only non-final field here: a process-wide static flag that stays false until some caller
     * sets it.
     */
    public static boolean ISKEYU = false;

    public static final String HNWLGC20 = "HNWLGC20";
    public static final String LSLGCY01 = "LSLGCY01";

    public static final String MDDHM01X = "MDDHM01X";
    public static final String ZCZ110HM = "ZCZ110HM";
    public static final String TXJLGPW0 = "TXJLGPW0";

}
