package com.valdelix.macrochip.mode;

/**
 * Return type of LGDataUtils.convertGetPlaneGpsInfo2, which nothing calls; no fields are used.
 */
public class LGPlaneGpsBean2
{

}
