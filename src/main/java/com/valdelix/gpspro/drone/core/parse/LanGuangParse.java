package com.valdelix.gpspro.drone.core.parse;

/**
 * Finds LanGuang frames 58 TYPE LEN BODY[LEN] XOR in a byte stream (LEN+4 bytes; XOR of TYPE, LEN
 * and BODY). Bytes before a 0x58 header are skipped; a frame whose checksum fails is dropped and the
 * search restarts after its header byte.
 */
public class LanGuangParse extends Parse {

    private static final int HEAD = 0x58;
    private final byte[] mFrame = new byte[255 + 4];
    private int mIndex = 0;

    @Override
    public Object parse_char(byte b) {
        if (mIndex == 0) {
            if ((b & 0xFF) == HEAD)
                mFrame[mIndex++] = b;
            return null;
        }
        mFrame[mIndex++] = b;
        if (mIndex < 3) return null;
        int total = (mFrame[2] & 0xFF) + 4;
        if (mIndex < total) return null;
        byte xor = 0;
        for (int i = 1; i < total - 1; i++)
            xor ^= mFrame[i];
        if (xor == mFrame[total - 1]) {
            byte[] frame = new byte[total];
            System.arraycopy(mFrame, 0, frame, 0, total);
            mIndex = 0;
            return frame;
        }
        // Bad checksum: look for the next header inside the bytes already taken.
        int from = 1;
        while (from < total && (mFrame[from] & 0xFF) != HEAD) from++;
        byte[] rest = new byte[total - from];
        System.arraycopy(mFrame, from, rest, 0, rest.length);
        mIndex = 0;
        Object result = null;
        for (byte r : rest) {
            Object frame = parse_char(r);
            if (frame != null) result = frame;
        }
        return result;
    }
}
