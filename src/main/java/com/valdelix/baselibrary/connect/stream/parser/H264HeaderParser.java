/*
 * Splits one buffer of H.264 Annex B data into NAL units and decodes the header fields of SPS, PPS
 * and SEI units and the slice type of slice units. parse() walks the buffer from start code to
 * start code, copies each unit (header byte included, start code excluded) into nalUnits, and
 * dispatches on the low five bits of its first byte. SPS, PPS and SEI payloads are read through a
 * BitReader that begins after the header byte and consumes fields strictly in bitstream order.
 * Results stay in instance fields: a later SPS or PPS replaces an earlier one, SEI messages
 * accumulate, and frameType keeps the value from the last IDR or slice unit. The getters only
 * return meaningful data after parse() has run.
 */
package com.valdelix.baselibrary.connect.stream.parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * H.264码流帧头（NALU）解析器
 *
 */
public class H264HeaderParser {
    // NALU类型常量
    public static final int NAL_UNIT_SPS = 7; // 序列参数集 (SPS)
    public static final int NAL_UNIT_PPS = 8; // 图像参数集 (PPS)
    public static final int NAL_UNIT_IDR = 5; // IDR帧
    public static final int NAL_UNIT_SLICE = 1; // 非IDR片(包含I/P/B帧)
    public static final int NAL_UNIT_SEI = 6; // 补充增强信息 (SEI)

    // NAL类型掩码（取低5位）
    private static final int NAL_UNIT_TYPE_MASK = 0x1F;

    // num_ref_frames_in_pic_order_cnt_cycle 的取值上限（H.264 标准规定范围 0~255）
    private static final int MAX_NUM_REF_FRAMES_IN_POC_CYCLE = 255;
    // num_slice_groups_minus1 的取值上限（H.264 标准规定范围 0~7）
    private static final int MAX_NUM_SLICE_GROUPS_MINUS1 = 7;

    // ByteBuffer用于操作输入帧数据
    private ByteBuffer byteBuffer;
    // 存储所有解析出的NALU
    private final List<byte[]> nalUnits = new ArrayList<>();

    // 存储解析到的SPS
    private H264HeaderParser.SPS sps;
    // 存储解析到的PPS
    private H264HeaderParser.PPS pps;

    // 存储解析到的SEI
    private final List<H264HeaderParser.SEI> seiList = new ArrayList<>();

    // 当前帧类型
    private FrameType frameType = FrameType.UNKNOWN;

    /**
     * 构造函数
     * @param stream 输入的帧数据
     */
    public H264HeaderParser(byte[] stream) {
        // ByteBuffer.wrap shares the caller's array without copying, and parse() later reads
        // byteBuffer.array() directly, relying on the wrapped buffer's backing array starting at
        // offset 0; changes the caller makes to the array before parse() show up in the results.
        byteBuffer = ByteBuffer.wrap(stream);
        byteBuffer.order(ByteOrder.BIG_ENDIAN); // 设置字节序为大端
    }

    /**
     * 开始解析码流
     */
    public void parse() {
        // One left-to-right pass; every field it fills is appended to or overwritten, never
        // cleared, so calling parse() a second time adds each NALU and SEI message to the lists
        // again.
        int startIndex = 0; // 当前搜索起始位置
        int length = byteBuffer.limit(); // 总数据长度

        // 循环查找所有NALU
        while (startIndex < length) {
            // 1. 查找NALU起始码 (00 00 01 或 00 00 00 01)
            int nalUnitStart = findNalUnitStart(startIndex);
            // No further start code means any trailing bytes after the last NALU are already
            // covered, so the scan stops.
            if (nalUnitStart < 0) break; // 未找到起始码

            // 2. 查找NALU结束位置（下一个起始码的位置）
            int nalUnitEnd = findNalUnitEnd(nalUnitStart);
            // The final NALU has no following start code, so it runs to the end of the buffer.
            if (nalUnitEnd < 0) nalUnitEnd = length; // 未找到结束码，则为帧尾

            // 3. 提取NALU数据（从起始码后的第一个字节开始）
            int nalUnitDataStart = nalUnitStart;
            // Length is zero when two start codes touch; that empty array is still stored, and
            // getNalUnitType returns -1 for it so the switch ignores it.
            int nalUnitDataLength = nalUnitEnd - nalUnitDataStart;
            byte[] nalUnit = new byte[nalUnitDataLength];
            // The copy begins right after the 0x01 of the start code, so nalUnit[0] is the NALU
            // header byte, e.g. for 00 00 00 01 67 42 ... the copy starts with 0x67.
            System.arraycopy(byteBuffer.array(), nalUnitDataStart, nalUnit, 0, nalUnitDataLength);
            nalUnits.add(nalUnit); // 存储NALU

            // 4. 解析NALU的具体内容
            int nalType = getNalUnitType(nalUnit);
            // Each SPS or PPS replaces the stored one, including with null when its parser rejects
            // it; frameType ends up reflecting whichever IDR or non-IDR slice NALU came last in
            // the buffer.
            switch (nalType) {
                case NAL_UNIT_SPS:
                    sps = parseSps(nalUnit); // 解析SPS
                    break;
                case NAL_UNIT_PPS:
                    pps = parsePps(nalUnit); // 解析PPS
                    break;
                case NAL_UNIT_SEI:
                    parseSei(nalUnit); // 解析SEI
                    break;
                case NAL_UNIT_IDR:
                    frameType = FrameType.IDR; // IDR帧
                    break;
                case NAL_UNIT_SLICE:
                    frameType = parseSliceType(nalUnit);
                    break;
                default:
                    // 其他类型NALU不处理
                    break;
            }

            // 更新搜索起始位置为下一个NALU的起始位置
            startIndex = nalUnitEnd;
        }
    }

    /**
     * 根据slice_type判断帧类型
     * 核心：通过BitReader解析 slice_type 并映射到帧类型
     */
    private FrameType parseSliceType(byte[] nalUnit) {
        // A slice needs the header byte plus at least one payload byte to hold first_mb_in_slice
        // and slice_type.
        if (nalUnit.length < 2) return FrameType.UNKNOWN;

        BitReader br = new BitReader(nalUnit);
        br.skipBits(8); // 跳过NALU头字节（确保进入Slice Header）

        // 解析 Slice Header：依次读取并跳过前序字段，确保定位到 slice_type 字段起始位置
        // 注意：以下字段解析顺序和位数需严格遵循标准 H.264 语法，否则会导致 slice_type 定位错误
        br.readUnsignedExpGolomb();       // 1. first_mb_in_slice（宏块起始位置，可变长编码）
        // Both fields are unsigned Exp-Golomb codes: after header byte, payload 0x88 is bits 1
        // 0001000, giving first_mb_in_slice 0 (code "1") and slice_type 2^3 - 1 + 0 = 7, which
        // maps to I_FRAME.
        int sliceType = br.readUnsignedExpGolomb(); // 2. slice_type（帧类型，目标字段）

        // 映射到帧类型（SP/SI 片返回未知类型）
        switch (sliceType) {
            case 0: // P片
            case 5: // P片（图像中所有片均为P片）
                return FrameType.P_FRAME;
            case 1: // B片
            case 6: // B片（图像中所有片均为B片）
                return FrameType.B_FRAME;
            case 2: // I片
            case 7: // I片（图像中所有片均为I片）
                return FrameType.I_FRAME;
            // Covers the SP and SI values 3, 4, 8 and 9 and anything above 9.
            default:
                return FrameType.UNKNOWN;
        }
    }

    /**
     * 查找NALU起始码位置
     * @param startIndex 搜索起始位置
     * @return 起始码结束位置（即NALU数据开始位置），-1表示未找到
     */
    private int findNalUnitStart(int startIndex) {
        // Returns the index just past the 0x01. For 00 00 00 01 at index 0, the four-byte test
        // skips index 0, then index 1 matches as 00 00 01 and 1 + 3 = 4 is returned, the same
        // result a direct four-byte match would give.
        int index = startIndex;
        int limit = byteBuffer.limit();

        // Four readable bytes are required at each position, so a three-byte code whose 0x01 is
        // the last byte of the buffer is not matched; such a NALU would be empty anyway.
        while (index + 3 < limit) { // 确保有足够字节判断 3 字节或 4 字节起始码
            // 4 字节起始码 0x00 00 00 01 在下一个位置按 3 字节起始码匹配
            boolean fourByteStartCode = byteBuffer.get(index) == 0x00 && byteBuffer.get(index + 1) == 0x00 &&
                    byteBuffer.get(index + 2) == 0x00 && byteBuffer.get(index + 3) == 0x01;
            // 匹配 3 字节起始码 0x00 00 01
            if (!fourByteStartCode && byteBuffer.get(index) == 0x00 && byteBuffer.get(index + 1) == 0x00 &&
                    byteBuffer.get(index + 2) == 0x01) {
                return index + 3; // 返回数据起始位置
            }
            index++;
        }
        // -1 tells parse() that no further NALU exists from startIndex onward.
        return -1;
    }

    /**
     * 查找NALU结束位置（下一个起始码的起始位置）
     * @param startIndex 搜索起始位置，即当前NALU数据起始位置
     * @return 下一个起始码的起始位置，-1表示未找到（即当前NALU是流的最后一个）
     */
    private int findNalUnitEnd(int startIndex) {
        // Returns where the next start code begins, so the bytes of that code are excluded from
        // the current NALU; scanning from the data start means a NALU begun directly by a start
        // code ends there with length zero.
        int index = startIndex;
        int limit = byteBuffer.limit();
        // 从当前NALU数据开始位置之后继续查找
        while (index + 3 < limit) { // 确保有足够字节判断下一个起始码
            // 查找 4 字节起始码 0x00 00 00 01
            if (byteBuffer.get(index) == 0x00 && byteBuffer.get(index + 1) == 0x00 &&
                    byteBuffer.get(index + 2) == 0x00 && byteBuffer.get(index + 3) == 0x01) {
                // Testing the four-byte form first puts the end on its leading zero; otherwise the
                // three-byte match one position later would leave that zero as a trailing byte of
                // the current NALU.
                return index; // 下一个起始码开始的位置
            }
            // 查找 3 字节起始码 0x00 00 01
            else if (byteBuffer.get(index) == 0x00 && byteBuffer.get(index + 1) == 0x00 &&
                    byteBuffer.get(index + 2) == 0x01) {
                return index; // 下一个起始码开始的位置
            }
            index++;
        }
        // The caller treats -1 as "ends at buffer limit".
        return -1;
    }

    /**
     * 获取NALU类型
     * @param nalUnit NALU数据（包含起始码后的第一个字节）
     * @return NALU类型（0-31）
     */
    private int getNalUnitType(byte[] nalUnit) {
        // NALU格式：[起始码][forbidden_bit][nal_ref_idc][nal_unit_type][NALU载荷]
        // nalUnit[0] 包含 forbidden_bit(1b) + nal_ref_idc(2b) + nal_unit_type(5b)
        if (nalUnit.length < 1) return -1;
        // The mask keeps nal_unit_type, e.g. 0x67 & 0x1F = 7 (SPS), 0x68 gives 8 (PPS) and 0x65
        // gives 5 (IDR).
        return nalUnit[0] & NAL_UNIT_TYPE_MASK; // 取低5位
    }

    /**
     * 解析SPS（序列参数集）
     * @param nalUnit SPS的NALU数据（包含NALU头）
     * @return 解析后的SPS对象
     */
    private H264HeaderParser.SPS parseSps(byte[] nalUnit) {
        // Fields are read in SPS syntax order; each conditional read depends on an earlier value,
        // so moving or dropping a read shifts every later field. Width and height are derived from
        // the macroblock counts and crop offsets.
        H264HeaderParser.SPS sps = new H264HeaderParser.SPS();
        BitReader bitReader = new BitReader(nalUnit);

        // 跳过NALU头（1字节）
        bitReader.skipBits(8);

        // Any exception thrown while reading prints a stack trace and yields null, which parse()
        // then stores in sps, replacing any earlier SPS.
        try {
            // 读取 profile_idc (8 bits)
            sps.profileIdc = bitReader.readBits(8);

            // 读取 constraint_set0_flag (1 bit)
            sps.constraintSet0Flag = bitReader.readBits(1);

            // 读取 constraint_set1_flag (1 bit)
            sps.constraintSet1Flag = bitReader.readBits(1);

            // 读取 constraint_set2_flag (1 bit)
            sps.constraintSet2Flag = bitReader.readBits(1);

            // 读取 constraint_set3_flag (1 bit)
            sps.constraintSet3Flag = bitReader.readBits(1);

            // 读取 constraint_set4_flag (1 bit)
            sps.constraintSet4Flag = bitReader.readBits(1);

            // 读取 constraint_set5_flag (1 bit)
            sps.constraintSet5Flag = bitReader.readBits(1);

            // 跳过中间的2个reserved位 (2 bits，通常为0)
            bitReader.skipBits(2);

            // 读取 level_idc (8 bits)
            sps.levelIdc = bitReader.readBits(8);

            // seq_parameter_set_id is an unsigned Exp-Golomb value, so it takes a variable number
            // of bits; all later offsets depend on it being consumed here.
            sps.seqParameterSetId = bitReader.readUnsignedExpGolomb();

            // Only these profile_idc values carry the chroma format, bit depth and scaling matrix
            // fields. For other profiles chroma_format_idc is inferred as 1 (4:2:0), the other
            // fields keep 0 and reading continues at log2_max_frame_num_minus4.
            sps.chromaFormatIdc = 1;
            if (sps.profileIdc == 100 || sps.profileIdc == 110 || sps.profileIdc == 122 || sps.profileIdc == 244 || sps.profileIdc == 44 || sps.profileIdc == 83 || sps.profileIdc == 86 || sps.profileIdc == 118 || sps.profileIdc == 128 || sps.profileIdc == 138) {
                // chroma_format_idc
                sps.chromaFormatIdc = bitReader.readUnsignedExpGolomb();
                // separate_colour_plane_flag exists only for 4:4:4; for other formats it stays 0,
                // which later keeps ChromaArrayType equal to chromaFormatIdc.
                if (sps.chromaFormatIdc == 3) {
                    // separate_colour_plane_flag
                    sps.separateColourPlaneFlag = bitReader.readBits(1);
                }

                // bit_depth_luma_minus8
                sps.bitDepthLumaMinus8 = bitReader.readUnsignedExpGolomb();
                // bit_depth_chroma_minus8
                sps.bitDepthChromaMinus8 = bitReader.readUnsignedExpGolomb();
                // qpprime_y_zero_transform_bypass_flag
                sps.qpprimeYZeroTransformBypassFlag = bitReader.readBits(1);

                // seq_scaling_matrix_present_flag
                sps.seqScalingMatrixPresentFlag = bitReader.readBits(1);
                // 4:4:4 carries 12 scaling lists, otherwise 8; the first six are 4x4 lists of 16
                // entries and the rest 8x8 lists of 64. seqScalingListPresentFlag has 12 slots so
                // both counts fit.
                if (sps.seqScalingMatrixPresentFlag != 0) {
                    // 设置scaling_list的数量
                    int numScalingLists = (sps.chromaFormatIdc == 3) ? 12 : 8;

                    // 遍历每个scaling_list
                    for (int i = 0; i < numScalingLists; i++) {
                        sps.seqScalingListPresentFlag[i] = (bitReader.readBits(1) != 0);
                        if (sps.seqScalingListPresentFlag[i]) {
                            if (i < 6) {
                                // 前6个scaling_list（长度为16）
                                parseScalingList(bitReader, 16);
                            } else {
                                // 其余scaling_list（长度为64）
                                parseScalingList(bitReader, 64);
                            }
                        }
                    }
                }
            }

            // log2_max_frame_num_minus4
            sps.log2MaxFrameNumMinus4 = bitReader.readUnsignedExpGolomb();

            // 读取picOrderCntType
            sps.picOrderCntType = bitReader.readUnsignedExpGolomb();

            // Type 0 has one extra field, type 1 has the offset cycle, and any other type, such as
            // 2, has no extra fields here.
            if (sps.picOrderCntType == 0) {
                sps.log2MaxPicOrderCntLsbMinus4 = bitReader.readUnsignedExpGolomb();
            } else if (sps.picOrderCntType == 1) {
                sps.deltaPicOrderAlwaysZeroFlag = bitReader.readBits(1);
                sps.offsetForNonRefPic = bitReader.readSignedExpGolomb();
                sps.offsetForTopToBottomField = bitReader.readSignedExpGolomb();
                sps.numRefFramesInPicOrderCntCycle = bitReader.readUnsignedExpGolomb();
                // Rejecting values outside 0..255 happens before the value sizes the
                // offsetForRefFrame array, so a corrupt count cannot allocate an oversized array.
                if (sps.numRefFramesInPicOrderCntCycle < 0
                        || sps.numRefFramesInPicOrderCntCycle > MAX_NUM_REF_FRAMES_IN_POC_CYCLE) {
                    return null;
                }
                // One signed Exp-Golomb offset is read per frame in the cycle; with a count of 0
                // the array is empty and nothing is read.
                sps.offsetForRefFrame = new int[sps.numRefFramesInPicOrderCntCycle];
                for (int i = 0; i < sps.numRefFramesInPicOrderCntCycle; i++) {
                    sps.offsetForRefFrame[i] = bitReader.readSignedExpGolomb();
                }
            }

            // max_num_ref_frames
            sps.maxNumRefFrames = bitReader.readUnsignedExpGolomb();

            // gaps_in_frame_num_value_allowed_flag
            sps.gapsInFrameNumValueAllowedFlag = bitReader.readBits(1) != 0;

            // 读取宏块宽度减1
            sps.picWidthInMbsMinus1 = bitReader.readUnsignedExpGolomb();

            // 读取宏块高度减1
            sps.picHeightInMapUnitsMinus1 = bitReader.readUnsignedExpGolomb();

            // 读取帧或场编码标志
            sps.frameMbsOnlyFlag = bitReader.readBits(1) != 0;

            // 读取场帧自适应标志
            if (!sps.frameMbsOnlyFlag) {
                // Present only for streams that allow field coding; when frame_mbs_only_flag is
                // set the flag is absent and stays false.
                sps.mbAdaptiveFrameFieldFlag = bitReader.readBits(1) != 0;
            }

            // 读取直接方向推断标志
            sps.direct8x8InferenceFlag = bitReader.readBits(1) != 0;

            // 读取帧裁剪标志
            sps.frameCroppingFlag = bitReader.readBits(1) != 0;

            if (sps.frameCroppingFlag) {
                // Offsets are read in the order left, right, top, bottom and are in chroma sample
                // units; they stay 0 when cropping is off.
                sps.frameCropLeftOffset = bitReader.readUnsignedExpGolomb();
                sps.frameCropRightOffset = bitReader.readUnsignedExpGolomb();
                sps.frameCropTopOffset = bitReader.readUnsignedExpGolomb();
                sps.frameCropBottomOffset = bitReader.readUnsignedExpGolomb();
            }

            // 计算实际分辨率（考虑裁剪）
            int width = (sps.picWidthInMbsMinus1 + 1) * 16;
            // Sizes start in whole 16x16 units before cropping is applied. Without
            // frame_mbs_only_flag a map unit is a field macroblock pair, so the height is doubled.
            int height = (sps.frameMbsOnlyFlag ? 1 : 2) * (sps.picHeightInMapUnitsMinus1 + 1) * 16;

            if (sps.frameCroppingFlag) {
                // 裁剪单位：4:2:0 为水平2、垂直2，4:2:2 为水平2、垂直1，单色、4:4:4 或分离色彩平面为1；
                // 垂直方向再乘以 (2 - frame_mbs_only_flag)
                int chromaArrayType = (sps.separateColourPlaneFlag != 0) ? 0 : sps.chromaFormatIdc;
                // ChromaArrayType is 0 when colour planes are coded separately, so such streams
                // crop in single-pixel units like monochrome.
                int subWidthC = (chromaArrayType == 1 || chromaArrayType == 2) ? 2 : 1;
                int subHeightC = (chromaArrayType == 1) ? 2 : 1;
                // Field-coded example with 4:2:0: picHeightInMapUnitsMinus1 = 33 gives 2 * 34 * 16
                // = 1088, and frameCropBottomOffset = 4 with subHeightC 2 * 2 = 4 gives 1088 - 16
                // = 1072.
                subHeightC *= sps.frameMbsOnlyFlag ? 1 : 2;

                // Example with chromaFormatIdc 1: picWidthInMbsMinus1 = 119 and
                // frameCropRightOffset = 4 give 120 * 16 - 4 * 2 = 1912; 68 map units and
                // frameCropBottomOffset = 4 give 68 * 16 - 4 * 2 = 1080.
                width -= (sps.frameCropLeftOffset + sps.frameCropRightOffset) * subWidthC;
                height -= (sps.frameCropTopOffset + sps.frameCropBottomOffset) * subHeightC;
            }

            // 还原实际分辨率
            sps.width = width;
            // The size is stored before VUI reading; a failure inside the VUI still makes parseSps
            // return null, discarding it.
            sps.height = height;

            // vui_parameters_present_flag
            sps.vuiParametersPresentFlag = bitReader.readBits(1) != 0;
            // When the flag is clear vuiParameters stays null, so callers must check it before
            // use.
            if (sps.vuiParametersPresentFlag) {
                sps.vuiParameters = parseVUIParameters(bitReader);
            }

        } catch (Exception e) {
            // 解析错误处理
            e.printStackTrace();
            return null;
        }

        return sps;
    }

    // 解析VUI参数的辅助方法
    private static VUIParameters parseVUIParameters(BitReader bitReader) {
        // Each optional VUI group is read only when its present flag is set, so the flag reads and
        // the gated reads must stay in this order for later fields to line up.
        VUIParameters vuiParams = new VUIParameters();

        // aspect_ratio_info_present_flag
        vuiParams.aspectRatioInfoPresentFlag = bitReader.readBits(1) != 0;
        if (vuiParams.aspectRatioInfoPresentFlag) {
            // aspect_ratio_idc is a fixed 8-bit value; only 255 is followed by explicit sample
            // aspect ratio fields.
            vuiParams.aspectRatioIdc = bitReader.readBits(8);
            // 如果aspect_ratio_idc等于255，表示扩展长宽比，需要读取sar_width和sar_height
            if (vuiParams.aspectRatioIdc == 255) {
                // sar_width and sar_height are 16 bits each, read in that order.
                vuiParams.sarWidth = bitReader.readBits(16);
                vuiParams.sarHeight = bitReader.readBits(16);
            }
        }

        // overscan_info_present_flag
        vuiParams.overScanInfoPresentFlag = bitReader.readBits(1) != 0;
        if (vuiParams.overScanInfoPresentFlag) {
            vuiParams.overScanAppropriateFlag = bitReader.readBits(1);
        }

        // video_signal_type_present_flag
        vuiParams.videoSignalTypePresentFlag = bitReader.readBits(1) != 0;
        if (vuiParams.videoSignalTypePresentFlag) {
            // 3 bits video_format, then one bit each for full range and colour description, then
            // three 8-bit colour fields when described.
            vuiParams.videoFormat = bitReader.readBits(3);
            vuiParams.videoFullRangeFlag = bitReader.readBits(1) != 0;
            vuiParams.colourDescriptionPresentFlag = bitReader.readBits(1) != 0;
            if (vuiParams.colourDescriptionPresentFlag) {
                vuiParams.colourPrimaries = bitReader.readBits(8);
                vuiParams.transferCharacteristics = bitReader.readBits(8);
                vuiParams.matrixCoefficients = bitReader.readBits(8);
            }
        }

        // chroma_loc_info_present_flag
        vuiParams.chromaLocInfoPresentFlag = bitReader.readBits(1) != 0;
        // Both chroma sample location types are unsigned Exp-Golomb values, read top field first.
        if (vuiParams.chromaLocInfoPresentFlag) {
            // chroma_sample_loc_type_top_field
            vuiParams.chromaSampleLocTypeTopField = bitReader.readUnsignedExpGolomb();
            // chroma_sample_loc_type_bottom_field
            vuiParams.chromaSampleLocTypeBottomField = bitReader.readUnsignedExpGolomb();
        }

        // timing_info_present_flag
        vuiParams.timingInfoPresentFlag = bitReader.readBits(1) != 0;
        // num_units_in_tick and time_scale are 32-bit fields, kept in long fields so values at or
        // above 2^31 can be held.
        if (vuiParams.timingInfoPresentFlag) {
            // num_units_in_tick
            vuiParams.numUnitsInTick = bitReader.readBits(32);
            // time_scale
            vuiParams.timeScale = bitReader.readBits(32);
            // fixed_frame_rate_flag
            vuiParams.fixedFrameRateFlag = bitReader.readBits(1) != 0;
        }

        // parseSps reads nothing after this call, so the bit position left here is not used
        // further.
        return vuiParams;
    }

    // 解析缩放列表的辅助方法（仅消耗码流，不保存系数）
    private static void parseScalingList(BitReader bitReader, int sizeOfScalingList) {
        // Both start at 8 as the scaling-list syntax prescribes; the list values are only tracked
        // so the correct number of delta codes is consumed.
        int lastScale = 8;
        int nextScale = 8;

        // 遍历缩放列表中的每个系数
        for (int j = 0; j < sizeOfScalingList; j++) {
            // delta_scale
            if (nextScale != 0) {
                int deltaScale = bitReader.readSignedExpGolomb();
                // Deltas wrap modulo 256: lastScale 8 and delta -3 give (8 - 3 + 256) % 256 = 5;
                // delta -8 gives 0, which ends delta reading.
                nextScale = (lastScale + deltaScale + 256) % 256;
            }
            // Once nextScale is 0 no more codes are read, and the remaining entries would repeat
            // lastScale.
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }


    /**
     * 解析PPS
     */
    private H264HeaderParser.PPS parsePps(byte[] nalUnit) {
        // Unlike parseSps this method has no try/catch, so any exception thrown while reading
        // propagates out of parse().
        H264HeaderParser.PPS pps = new H264HeaderParser.PPS();
        BitReader br = new BitReader(nalUnit);
        br.skipBits(8); // 跳过NALU头

        // 解析PPS关键字段
        pps.pic_parameter_set_id = br.readUnsignedExpGolomb();
        pps.seq_parameter_set_id = br.readUnsignedExpGolomb();
        pps.entropy_coding_mode_flag = br.readBits(1) == 1; // 0=CAVLC, 1=CABAC
        pps.bottom_field_pic_order_in_frame_present_flag = br.readBits(1) == 1;
        pps.num_slice_groups_minus1 = br.readUnsignedExpGolomb();
        // num_slice_groups_minus1 must be 0..7; outside that range null is returned and parse()
        // stores null in pps.
        if (pps.num_slice_groups_minus1 < 0 || pps.num_slice_groups_minus1 > MAX_NUM_SLICE_GROUPS_MINUS1) {
            return null;
        }

        // 如果有多个Slice组
        if (pps.num_slice_groups_minus1 > 0) {
            // 读取Slice组映射类型（slice_group_map_type）
            int slice_group_map_type = br.readUnsignedExpGolomb();
            // 根据不同的映射类型跳过对应的Slice组参数（不保存）
            if (slice_group_map_type == 0) {
                // 处理类型 0 的解析
                for (int i = 0; i <= pps.num_slice_groups_minus1; i++) {
                    // Values are read only to advance the reader past num_slice_groups_minus1 + 1
                    // run lengths; they are not kept.
                    int run_length_minus1 = br.readUnsignedExpGolomb();
                }
            } else if (slice_group_map_type == 2) {
                // 处理类型 2 的解析
                for (int i = 0; i < pps.num_slice_groups_minus1; i++) {
                    // One top-left and bottom-right pair per slice group except the last, hence
                    // the strict bound.
                    int top_left = br.readUnsignedExpGolomb();
                    int bottom_right = br.readUnsignedExpGolomb();
                }
            } else if (slice_group_map_type == 3 || slice_group_map_type == 4 || slice_group_map_type == 5) {
                // 处理类型 3-5 的解析
                br.skipBits(1); // slice_group_change_direction_flag
                // Types 3 to 5 share one direction bit and one change rate.
                int slice_group_change_rate_minus1 = br.readUnsignedExpGolomb();
            } else if (slice_group_map_type == 6) {
                // 处理类型 6 的解析
                int pic_size_in_map_units_minus1 = br.readUnsignedExpGolomb();
                // Each slice_group_id here takes at least one bit, so a map larger than the NALU's
                // bit count cannot be present and is rejected before looping over it.
                if (pic_size_in_map_units_minus1 < 0 || pic_size_in_map_units_minus1 >= nalUnit.length * 8) {
                    return null;
                }
                for (int i = 0; i <= pic_size_in_map_units_minus1; i++) {
                    // Bit width is ceil(log2(num_slice_groups_minus1 + 1)), e.g. 2 for three slice
                    // groups (log2 3 ≈ 1.585).
                    int slice_group_id = br.readBits((int) Math.ceil(Math.log(pps.num_slice_groups_minus1 + 1) / Math.log(2)));
                }
            }
        }

        // 继续解析PPS关键字段...
        pps.num_ref_idx_l0_default_active_minus1 = br.readUnsignedExpGolomb();
        pps.num_ref_idx_l1_default_active_minus1 = br.readUnsignedExpGolomb();
        pps.weighted_pred_flag = br.readBits(1) == 1;
        pps.weighted_bipred_idc = br.readBits(2);
        // The three QP-related fields are signed Exp-Golomb values and may be negative.
        pps.pic_init_qp_minus26 = br.readSignedExpGolomb();
        pps.pic_init_qs_minus26 = br.readSignedExpGolomb();
        pps.chroma_qp_index_offset = br.readSignedExpGolomb();
        pps.deblocking_filter_control_present_flag = br.readBits(1) == 1;
        pps.constrained_intra_pred_flag = br.readBits(1) == 1;
        pps.redundant_pic_cnt_present_flag = br.readBits(1) == 1;

        // Fields after redundant_pic_cnt_present_flag are not read; the returned object holds only
        // what is assigned above.
        return pps;
    }

    /**
     * 解析SEI（补充增强信息）
     */
    private void parseSei(byte[] nalUnit) {
        // Messages are appended to the shared seiList, so SEI from every SEI NALU in the buffer
        // accumulate there in stream order.
        H264HeaderParser.SEI sei = null;
        BitReader br = new BitReader(nalUnit);
        br.skipBits(8); // 跳过NALU头

        // Each pass reads one SEI message (type, size, payload) while more RBSP data is left
        // (more_rbsp_data): the last non-zero byte holds the rbsp stop bit and is no message.
        while (br.moreRbspData()) {
            sei = new H264HeaderParser.SEI();

            // 解析 payload_type
            int payloadType = 0;
            int ffByte;
            // Each 0xFF byte adds 255 and continues; the first byte below 0xFF ends the value,
            // e.g. FF FF 05 gives 255 + 255 + 5 = 515.
            do {
                ffByte = br.readBits(8);
                payloadType += ffByte;
            } while (ffByte == 0xFF);

            sei.payloadType = payloadType;
            sei.payloadTypeDescription = getSeiPayloadTypeDescription(payloadType); // 获取 payload_type 描述

            // 解析 payload_size
            int payloadSize = 0;
            // payload_size uses the same 0xFF continuation scheme as payload_type.
            do {
                ffByte = br.readBits(8);
                payloadSize += ffByte;
            } while (ffByte == 0xFF);

            // 解析 payload_data
            if (payloadSize < 0 || payloadSize > nalUnit.length) {
                // A size larger than the whole NALU cannot fit, so reading stops; messages already
                // added stay in seiList and this one is dropped.
                break;
            }
            byte[] payloadData = new byte[payloadSize];
            for (int i = 0; i < payloadSize; i++) {
                // Payload bytes are read one 8-bit field at a time from the current bit position,
                // so they need no byte alignment of their own.
                payloadData[i] = (byte) br.readBits(8);
            }
            sei.payloadData = payloadData;

            seiList.add(sei); // 将解析到的 SEI 数据单元添加到列表中
        }
    }


    // Getter方法：获取解析结果
    public SPS getSps() {
        // Null until an SPS has been parsed, and also null after a rejected SPS.
        return sps;
    }

    public PPS getPps() {
        return pps;
    }

    /**
     * Returns the internal list itself, not a copy, so changes by the caller or a later parse()
     * affect it.
     */
    public List<SEI> getSeiList() {
        return seiList;
    }

    public List<byte[]> getNalUnits() {
        return nalUnits;
    }

    /**
     * Stays UNKNOWN when the buffer holds no IDR or slice NALU.
     */
    public FrameType getFrameType() {
        return frameType;
    }

    /**
     * 根据 SEI payload type 获取描述性信息
     *
     * @param payloadType SEI payload type
     * @return 描述性信息
     */
    private String getSeiPayloadTypeDescription(int payloadType) {
        // Only payload types 0 to 6 have text; every other type, including large multi-byte ones,
        // gets the unknown description.
        switch (payloadType) {
            case 0:
                return "缓冲周期 (Buffering Period)";
            case 1:
                return "图片定时 (Picture Timing)";
            case 2:
                return "平移扫描矩形 (Pan-Scan Rectangle)";
            case 3:
                return "填充载荷 (Filler Payload)";
            case 4:
                return "用户数据注册 (User Data Registered)";
            case 5:
                return "用户数据未注册 (User Data Unregistered)";
            case 6:
                return "恢复点 (Recovery Point)";
            default:
                return "未知SEI类型 (Unknown SEI type)";
        }
    }

    /**
     * SPS（序列参数集）数据结构
     * 支持多种H.264配置文件（包括 Baseline, Main, High 等）
     */
    public static class SPS {
        /** H.264配置文件标识 */
        public int profileIdc;
        
        /** 配置文件兼容性标志 */
        public int constraintSet0Flag;
        public int constraintSet1Flag;
        public int constraintSet2Flag;
        public int constraintSet3Flag;
        public int constraintSet4Flag;
        public int constraintSet5Flag;
        
        /** H.264级别标识 */
        public int levelIdc;
        
        /** 序列参数集标识符 */
        public int seqParameterSetId;
        
        /** 
         * 色度格式标识符
         * 0 表示单色(灰度), 1 表示4:2:0, 2 表示4:2:2, 3 表示4:4:4
         */
        public int chromaFormatIdc;
        
        /** 彩色分量分离标志 (仅在 chromaFormatIdc == 3 时有效) */
        public int separateColourPlaneFlag;
        
        /** 位深度信息 */
        public int bitDepthLumaMinus8;
        public int bitDepthChromaMinus8;
        
        /** qpprime_y_zero_transform_bypass_flag */
        public int qpprimeYZeroTransformBypassFlag;
        
        /** 序列缩放矩阵标志 */
        public int seqScalingMatrixPresentFlag;
        
        /** 序列缩放列表标志数组 */
        public boolean[] seqScalingListPresentFlag = new boolean[12];
        
        /** 解析后提取的log2(max_frame_num) - 4的值 */
        public int log2MaxFrameNumMinus4;
        
        /** 图像顺序计数类型 */
        public int picOrderCntType;
        
        /** 当 picOrderCntType == 0 时使用 */
        public int log2MaxPicOrderCntLsbMinus4;
        
        /** 当 picOrderCntType == 1 时使用的字段 */
        public int deltaPicOrderAlwaysZeroFlag;
        public int offsetForNonRefPic;
        public int offsetForTopToBottomField;
        public int numRefFramesInPicOrderCntCycle;
        public int[] offsetForRefFrame;
        
        /** 最大参考帧数量 */
        public int maxNumRefFrames;
        
        /** 间隙中帧数值允许标志 */
        public boolean gapsInFrameNumValueAllowedFlag;
        
        /** 图像宽度(以宏块为单位-1) */
        public int picWidthInMbsMinus1;
        
        /** 图像高度(以映射单元为单位-1) */
        public int picHeightInMapUnitsMinus1;
        
        /** 仅帧宏块标志 */
        public boolean frameMbsOnlyFlag;
        
        /** 宏块自适应帧/场标志 */
        public boolean mbAdaptiveFrameFieldFlag;
        
        /** 直接8x8推导标志 */
        public boolean direct8x8InferenceFlag;
        
        /** 帧裁剪标志 */
        public boolean frameCroppingFlag;
        
        /** 裁剪偏移量 */
        public int frameCropLeftOffset;
        public int frameCropRightOffset;
        public int frameCropTopOffset;
        public int frameCropBottomOffset;
        
        /** 实际宽度（像素） */
        public int width;
        
        /** 实际高度（像素） */
        public int height;
        
        /** VUI参数存在标志 */
        public boolean vuiParametersPresentFlag;
        
        /** VUI参数 */
        public VUIParameters vuiParameters;
        
        /**
         * Prints a subset of fields; crop offsets appear only when cropping is enabled.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SPSInfo{\n");
            sb.append("  profileIdc=").append(profileIdc).append("\n");
            sb.append("  levelIdc=").append(levelIdc).append("\n");
            sb.append("  seqParameterSetId=").append(seqParameterSetId).append("\n");
            sb.append("  chromaFormatIdc=").append(chromaFormatIdc).append("\n");
            sb.append("  picWidthInMbsMinus1=").append(picWidthInMbsMinus1).append("\n");
            sb.append("  picHeightInMapUnitsMinus1=").append(picHeightInMapUnitsMinus1).append("\n");
            sb.append("  => 视频实际分辨率: ").append(width).append("x").append(height).append(" pixels\n");
            sb.append("  frameCroppingFlag=").append(frameCroppingFlag).append("\n");
            if (frameCroppingFlag) {
                sb.append("  frameCropLeftOffset=").append(frameCropLeftOffset).append("\n");
                sb.append("  frameCropRightOffset=").append(frameCropRightOffset).append("\n");
                sb.append("  frameCropTopOffset=").append(frameCropTopOffset).append("\n");
                sb.append("  frameCropBottomOffset=").append(frameCropBottomOffset).append("\n");
            }
            sb.append("  vuiParametersPresentFlag=").append(vuiParametersPresentFlag).append("\n");
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * VUI参数数据结构
     */
    public static class VUIParameters {
        /** 长宽比信息存在标志 */
        public boolean aspectRatioInfoPresentFlag;
        
        /** 长宽比标识符 */
        public int aspectRatioIdc;
        
        /** 扩展SAR宽度 (当aspectRatioIdc等于255时有效) */
        public int sarWidth;
        
        /** 扩展SAR高度 (当aspectRatioIdc等于255时有效) */
        public int sarHeight;
        
        /** 过扫描信息存在标志 */
        public boolean overScanInfoPresentFlag;
        
        /** 过扫描适当标志 */
        public int overScanAppropriateFlag;
        
        /** 视频信号类型存在标志 */
        public boolean videoSignalTypePresentFlag;
        
        /** 视频格式 */
        public int videoFormat;
        
        /** 视频全范围标志 */
        public boolean videoFullRangeFlag;
        
        /** 颜色描述存在标志 */
        public boolean colourDescriptionPresentFlag;
        
        /** 颜色原色 */
        public int colourPrimaries;
        
        /** 传输特性 */
        public int transferCharacteristics;
        
        /** 矩阵系数 */
        public int matrixCoefficients;
        
        /** 色度位置信息存在标志 */
        public boolean chromaLocInfoPresentFlag;
        
        /** 顶场色度样本位置类型 */
        public int chromaSampleLocTypeTopField;
        
        /** 底场色度样本位置类型 */
        public int chromaSampleLocTypeBottomField;
        
        /** 时间信息存在标志 */
        public boolean timingInfoPresentFlag;
        
        /** 计时单位数 */
        public long numUnitsInTick;
        
        /** 时间尺度 */
        public long timeScale;
        
        /** 固定帧率标志 */
        public boolean fixedFrameRateFlag;
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("VUIParameters{\n");
            if (aspectRatioInfoPresentFlag) {
                sb.append("  aspectRatioIdc=").append(aspectRatioIdc).append("\n");
                if (aspectRatioIdc == 255) {
                    sb.append("  sarWidth=").append(sarWidth).append("\n");
                    sb.append("  sarHeight=").append(sarHeight).append("\n");
                }
            }
            if (timingInfoPresentFlag) {
                sb.append("  numUnitsInTick=").append(numUnitsInTick).append("\n");
                sb.append("  timeScale=").append(timeScale).append("\n");
                sb.append("  fixedFrameRateFlag=").append(fixedFrameRateFlag).append("\n");
                // 计算并显示实际帧率
                long fps = timeScale / (numUnitsInTick * 2);
                // Frame rate is timeScale / (2 * numUnitsInTick) in integer arithmetic, e.g. 60000
                // / (2 * 1001) = 29, so fractional rates are truncated.
                sb.append("  => 帧率: ").append(fps).append(" fps\n");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * PPS（图像参数集）数据结构
     */
    public static class PPS {
        /**
         * Fields use the syntax element names and are filled by parsePps in this order;
         * num_slice_groups_minus1 is always 0..7 in any PPS it returns.
         */
        public int pic_parameter_set_id;
        public int seq_parameter_set_id;
        public boolean entropy_coding_mode_flag; // 熵编码模式：0=CAVLC, 1=CABAC
        public boolean bottom_field_pic_order_in_frame_present_flag;
        public int num_slice_groups_minus1;
        public int num_ref_idx_l0_default_active_minus1;
        public int num_ref_idx_l1_default_active_minus1;
        public boolean weighted_pred_flag;
        public int weighted_bipred_idc;
        public int pic_init_qp_minus26;
        public int pic_init_qs_minus26;
        public int chroma_qp_index_offset;
        public boolean deblocking_filter_control_present_flag;
        public boolean constrained_intra_pred_flag;
        public boolean redundant_pic_cnt_present_flag;
    }

    /**
     * SEI（补充增强信息）数据结构
     */
    public static class SEI {
        public int payloadType; // SEI负载类型
        public String payloadTypeDescription; // SEI负载类型描述
        /**
         * Holds exactly payloadSize bytes read after the type and size fields; a message is only
         * stored when that size fits within its NALU length.
         */
        public byte[] payloadData; // SEI负载数据
    }

}
