package com.valdelix.macrochip.mode;

/**
 * Parameter of LGDataUtils.convertSJHySetInfo, which nothing calls; no fields are used.
 */
public class SJHySettingBean
{

}
