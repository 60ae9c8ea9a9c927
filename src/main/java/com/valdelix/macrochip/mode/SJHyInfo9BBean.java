package com.valdelix.macrochip.mode;

/**
 * Return type of LGDataUtils.convertSjGetHyInfo9B, which nothing calls; no fields are used.
 */
public class SJHyInfo9BBean
{

}
