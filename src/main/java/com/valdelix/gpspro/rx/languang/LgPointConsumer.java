package com.valdelix.gpspro.rx.languang;

/**
 * Declared as a field by LanGuangActivity and LanGuangHyActivity and never used: the waypoint
 * upload runs through LgPointOnSubscribe and the 3003 acknowledgements.
 */
public class LgPointConsumer {
}
