package com.valdelix.macrochip.mode;

/**
 * Return type of LGDataUtils.convertSjHyBfInfo, which nothing calls; no fields are used.
 */
public class SJHyInfoBFBean
{

}
