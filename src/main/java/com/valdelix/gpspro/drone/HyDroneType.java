/*
 * Lists drone type codes and decides, from the code held in MyApplication.lgDroneType, whether the
 * connected drone belongs to the FX group. Most constants end in FX and are caught by a substring
 * test, while six codes without that suffix are matched exactly.
 */
package com.valdelix.gpspro.drone;

import com.valdelix.gpspro.app.MyApplication;

public class HyDroneType {

    /**
     * Substring that isFx looks for; every FX-suffixed constant below contains it, so none of them
     * needs an entry in the exact-match list.
     */
    public static final String FX = "FX";
    public static final String HC7277FX = "HC7277FX";
    public static final String KY7913FX = "KY7913FX";
    public static final String TQP1RQFX = "TQP1RQFX";
    public static final String TQM1RUFX = "TQM1RUFX";
    public static final String KY7583FX = "KY7583FX";
    public static final String KY7373FX = "KY7373FX";
    public static final String KY7375FX = "KY7375FX";
    public static final String KY7323FX = "KY7323FX";
    public static final String KY9073FX = "KY9073FX";
    public static final String KY9083FX = "KY9083FX";
    public static final String KY7763FX = "KY7763FX";
    public static final String KY7733FX = "KY7733FX";
    public static final String HC7572FX = "HC7572FX";
    public static final String HC7323FX = "HC7323FX";
    public static final String HC7577FX = "HC7577FX";
    public static final String ZCZ210FX = "ZCZ210FX";
    public static final String TQ01RQFX = "TQ01RQFX";
    public static final String HC773WFX = "HC773WFX";
    public static final String HC727XFX = "HC727XFX";
    public static final String HC773DFX = "HC773DFX";
    public static final String HC9073FX = "HC9073FX";
    public static final String HC7590FX = "HC7590FX";
    public static final String HC7769FX = "HC7769FX";
    public static final String HC775VFX = "HC775VFX";
    public static final String TQM101FX = "TQM101FX";
    public static final String TQM1RQFX = "TQM1RQFX";
    public static final String TQM102FX = "TQM102FX";
    public static final String SM1902FX = "SM1902FX";


    public static final String ZC001R0P = "ZC001R0P";

    public static final String HC7581HM = "HC7581HM";
    public static final String HC7582HM = "HC7582HM";
    public static final String HC7583HM = "HC7583HM";
    public static final String HC7584HM = "HC7584HM";
    public static final String HC7586HM = "HC7586HM";

    /**
     * Returns true when lgDroneType equals one of the six listed codes or contains "FX" anywhere,
     * case-sensitively. For example, "HC7581HM" matches exactly, "KY7913FX" matches by substring,
     * and "HC7280HM" returns false. lgDroneType must not be null, or the first equals call throws
     * NullPointerException.
     */
    public static boolean isFx() {
        if (MyApplication.lgDroneType.equals(ZC001R0P) ||
                MyApplication.lgDroneType.equals(HC7581HM) ||
                MyApplication.lgDroneType.equals(HC7582HM) ||
                MyApplication.lgDroneType.equals(HC7583HM) ||
                MyApplication.lgDroneType.equals(HC7584HM) ||
                MyApplication.lgDroneType.equals(HC7586HM)) {
            return true;
        } else if(MyApplication.lgDroneType.contains(FX)){
            return true;
        }else {
            return false;
        }
    }
}
