/*
 * Guesses whether a byte stream is H.264 or H.265 from its first NAL header, accepting a start
 * code only at offset zero. detectStreamType reads the byte after that code both ways: an H.264
 * SPS gives TYPE_H264, and an H.265 VPS or SPS gives TYPE_H265. Anything else, including a missing
 * start code, gives UNKNOWN. getInstance hands out one shared instance.
 */
package com.valdelix.baselibrary.connect.stream.parser;

public class StreamTypeDetector {

    public static final int UNKNOWN = -1;
    public static final int TYPE_H264 = 0;
    public static final int TYPE_H265 = 0X01;

    /**
     * Declared volatile so that the double-checked null test in getInstance sees a fully built
     * instance.
     */
    private static volatile StreamTypeDetector mInstance = null;

    public static StreamTypeDetector getInstance() {
        if (mInstance == null) {
            synchronized (StreamTypeDetector.class) {
                if (mInstance == null) {
                    mInstance = new StreamTypeDetector();
                }
            }
        }
        return mInstance;
    }

    private StreamTypeDetector() {

    }

    /**
     * 判断该Stream的编码类型（H.264 / H.265）
     */
    public int detectStreamType(byte[] stream) {
        int nalStartIndex = findFirstNalStart(stream);
        // A stream that is only a start code, such as 00 00 00 01, gives index 4, which equals its
        // length.
        if (nalStartIndex == -1 || nalStartIndex >= stream.length) {
            return UNKNOWN;
        }

        byte nalUnitHeader = stream[nalStartIndex];
        // 提取H.265的nal_unit_type
        int h265NalUnitType = (nalUnitHeader >> 1) & 0x3F;

        // 提取H.264的NAL Unit Type
        int h264NalUnitType = nalUnitHeader & 0x1F;

        // The H.264 test runs first, so a byte that matches both is reported as H.264; 0x40 gives
        // H.265 type 32.
        if (h264NalUnitType == H264HeaderParser.NAL_UNIT_SPS) {
            return TYPE_H264;
        } else if (h265NalUnitType == HevcHeaderParser.NAL_UNIT_VPS || h265NalUnitType == HevcHeaderParser.NAL_UNIT_SPS) {
            //VPS 32 SPS 33
            return TYPE_H265;
        }

        return UNKNOWN;
    }

    private int findFirstNalStart(byte[] stream) {
        // 寻找起始码 0x00000001
        if (4 <= stream.length &&
                stream[0] == 0x00 && stream[1] == 0x00 && stream[2] == 0x00 && stream[3] == 0x01) {
            return 4;
        }
        // 寻找起始码 0x000001
        if (3 <= stream.length &&
                stream[0] == 0x00 && stream[1] == 0x00 && stream[2] == 0x01) {
            return 3;
        }
        // 没有找到起始码
        return -1;
    }
}
