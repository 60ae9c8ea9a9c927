package com.valdelix.gpspro.drone.core.parse;

/**
 * Byte-wise frame finder: feed every received byte to parse_char; it returns the whole frame
 * (byte[]) when the byte completes a valid one, else null. Keeps its state between packets, so a
 * frame may be split across them.
 */
public abstract class Parse {

    public abstract Object parse_char(byte b);
}
