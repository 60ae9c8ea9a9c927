/*
 * Strips emulation-prevention bytes once in the constructor, then reads the result
 * most-significant-bit first through one shared byte and bit cursor. Exp-Golomb decoding, skipping
 * and alignment all move that same cursor, so fields must be read in bitstream order.
 */
package com.valdelix.baselibrary.connect.stream.parser;

import java.util.Arrays;

public class BitReader {
    private byte[] data;
    private int bytePos;
    private int bitPos;
    private int bitLength;

    /**
     * Reads the RBSP of a NAL unit: each emulation prevention byte (the 03 of 00 00 03) is left
     * out, so getData() returns those bytes without it.
     */
    public BitReader(byte[] data) {
        byte[] rbsp = new byte[data.length];
        int length = 0;
        int zeros = 0;
        for (byte b : data) {
            // After two zero bytes a 03 is dropped and the count resets, so 00 00 03 00 becomes 00
            // 00 00.
            if (zeros >= 2 && b == 0x03) {
                zeros = 0;
                continue;
            }
            zeros = (b == 0) ? zeros + 1 : 0;
            rbsp[length++] = b;
        }
        data = Arrays.copyOf(rbsp, length);
        this.data = data;
        this.bytePos = 0;
        this.bitPos = 0;
        this.bitLength = data.length * 8;
    }

    public int readBits(int numBits) {
        // Bad counts or reads past the end return 0 and leave the cursor where it was.
        if (numBits <= 0 || numBits > 32 || (bytePos * 8 + bitPos + numBits) > bitLength) {
            return 0; // 参数无效或数据不足
        }

        int result = 0;
        for (int i = 0; i < numBits; i++) {
            // Bit position 0 is the top bit of the byte.
            int bit = (data[bytePos] >> (7 - bitPos)) & 0x01;
            result = (result << 1) | bit;
            bitPos++;
            if (bitPos == 8) {
                bitPos = 0;
                bytePos++;
            }
        }

        return result;
    }

    public void skipBits(int numBits) {
        // Has no bounds check; with bitPos 5, skipping 11 bits moves two bytes forward and leaves
        // bitPos at 0.
        bytePos += (bitPos + numBits) / 8;
        bitPos = (bitPos + numBits) % 8;
    }

    public int readUnsignedExpGolomb() {
        int numZeros = 0;
        // Counts leading zeros, capped at 32; the readBits(1) that returns 1 also consumes the
        // terminating bit.
        while (bitsAvailable() && readBits(1) == 0 && numZeros < 32) {
            numZeros++;
        }

        // For bits 00111 there are two zeros and the suffix 11 is 3, giving 3 + 3 = 6.
        return (1 << numZeros) - 1 + readBits(numZeros);
    }

    public int readSignedExpGolomb() {
        int val = readUnsignedExpGolomb();
        // Maps 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2.
        if (val % 2 == 0) {
            return -(val / 2);
        } else {
            return (val + 1) / 2;
        }
    }

    public boolean bitsAvailable() {
        return (bytePos * 8 + bitPos) < bitLength;
    }

    public void byteAlign() {
        if (bitPos != 0) {
            skipBits(8 - bitPos);
        }
    }

    public int getBytePos() {
        return bytePos;
    }

    public int getBitPos() {
        return bitPos;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * more_rbsp_data(): true while the reader is before the last non-zero byte, which holds the
     * rbsp stop bit.
     */
    public boolean moreRbspData() {
        int last = data.length - 1;
        while (last > 0 && data[last] == 0) last--;
        // Compares whole bytes only, so once the cursor is inside the last non-zero byte this
        // returns false.
        return bytePos < last;
    }

}
