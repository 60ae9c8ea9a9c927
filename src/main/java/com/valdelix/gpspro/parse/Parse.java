package com.valdelix.gpspro.parse;

/**
 * Base of the flight-controller telemetry parsers (VisonParse, VisonNormalParse, LiHuangParse,
 * LanGuangParse); each has a static parse(AnalysisListener, byte[] frame).
 */
public abstract class Parse {
}
