/*
 * Splits an H.264-style start-code byte stream of H.265 data into NAL units and reads selected
 * header fields from them. parse() walks the wrapped buffer from one start code to the next,
 * copies each unit into nalUnits, and dispatches on its type. Parameter sets become VPS, SPS and
 * PPS objects, SEI units become SEI entries, and IDR or TRAIL_R slices set frameType.
 * parseSliceType reads back the SPS and PPS stored by earlier units, so a slice's address width
 * and extra header bits depend on those sets coming before it in the same data. Results are read
 * through the getters after parse().
 */
package com.valdelix.baselibrary.connect.stream.parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all results as mutable state for one buffer; parse() appends to its lists without clearing
 * them, so calling it twice on the same instance repeats every unit and SEI message.
 */
public class HevcHeaderParser {

    // NAL单元类型掩码
    private static final int NAL_UNIT_TYPE_MASK = 0x7E;
    // NAL单元类型移位
    private static final int NAL_UNIT_TYPE_SHIFT = 1;

    // VPS（Video Parameter Set）
    public static final int NAL_UNIT_VPS = 32;
    // SPS（Sequence Parameter Set）
    public static final int NAL_UNIT_SPS = 33;
    // PPS（Picture Parameter Set）
    public static final int NAL_UNIT_PPS = 34;
    // SEI（Supplemental Enhancement Information）
    public static final int NAL_UNIT_SEI = 39;
    // 非参考帧
    public static final int NAL_UNIT_TRAIL_N = 0;
    // 参考帧
    public static final int NAL_UNIT_TRAIL_R = 1;
    // 时间子层接入图像（无参考图像）
    public static final int NAL_UNIT_TSA_N = 2;
    // 时间子层接入图像（有参考图像）
    public static final int NAL_UNIT_TSA_R = 3;
    // 分层时间子层接入图像（无参考图像）
    public static final int NAL_UNIT_STSA_N = 4;
    // 分层时间子层接入图像（有参考图像）
    public static final int NAL_UNIT_STSA_R = 5;
    // Random Access Decodable Leading Picture (无参考图像)
    public static final int NAL_UNIT_RADL_N = 6;
    // Random Access Decodable Leading Picture (有参考图像)
    public static final int NAL_UNIT_RADL_R = 7;
    // Random Access Skipped Leading Picture (无参考图像)
    public static final int NAL_UNIT_RASL_N = 8;
    // Random Access Skipped Leading Picture (有参考图像)
    public static final int NAL_UNIT_RASL_R = 9;
    // IDR（Instantaneous Decoding Refresh）帧（带LP扩展）
    public static final int NAL_UNIT_IDR_W_RADL = 19;
    // IDR（Instantaneous Decoding Refresh）帧（LP扩展）
    public static final int NAL_UNIT_IDR_N_LP = 20;
    // Clean Random Access Picture（CRA）
    public static final int NAL_UNIT_CRA_NUT = 21;

    /**
     * Every SEI message from every SEI unit, in stream order.
     */
    private List<SEI> seiList = new ArrayList<>();
    /**
     * Each unit starts after its start code and runs to the next start code or the buffer end, so
     * it includes the two-byte NAL header.
     */
    private List<byte[]> nalUnits = new ArrayList<>();
    /**
     * Each of these holds the last unit of its type that was parsed, and stays null until one is
     * seen.
     */
    private VPS vps;
    private SPS sps;
    private PPS pps;
    /**
     * Wraps the caller's array without copying it, and parse() reads that array through array()
     * with offsets counted from index 0.
     */
    private ByteBuffer byteBuffer;

    /**
     * Stays UNKNOWN only when no unit is found, because parse() overwrites it for every unit.
     */
    private FrameType frameType = FrameType.UNKNOWN;

    /**
     * A null array makes ByteBuffer.wrap throw; an empty array yields no units.
     */
    public HevcHeaderParser(byte[] data) {
        this.byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.BIG_ENDIAN); // 设置字节序为大端模式
    }

    public void parse() {
        int pos = 0;
        int len = byteBuffer.limit();
        while (pos < len) {
            int start = findNalUnitStart(pos);
            if (start < 0) {
                break;
            }
            // Example: 00 00 00 01 40 01 0C 00 00 01 42 01 gives start 4, then end 7 at the
            // three-byte code, so the unit is 40 01 0C; the next pass starts at 10 and, finding no
            // further code, takes 42 01 to the end.
            int end = findNalUnitEnd(start);
            if (end < 0) {
                end = len;  // 到达缓冲区末尾
            }
            // Back-to-back start codes give an empty unit, which is still added; getNalUnitType
            // returns -1 for it, so no case matches.
            byte[] nalUnit = new byte[end - start];
            System.arraycopy(byteBuffer.array(), start, nalUnit, 0, nalUnit.length);
            nalUnits.add(nalUnit);
            // Resuming at the next code rather than after it lets findNalUnitStart match that code
            // on the next pass.
            pos = end;

            // Reset for every unit, so after parse() the value reflects only the last unit: a
            // parameter set, SEI or unlisted type leaves P_FRAME, an IDR unit gives IDR, and a
            // TRAIL_R slice gives the type read by parseSliceType.
            frameType = FrameType.P_FRAME;
            // 解析NAL单元
            int nalType = getNalUnitType(nalUnit);

            switch (nalType) {
                case NAL_UNIT_VPS:
                    vps = parseVps(nalUnit);
                    break;
                case NAL_UNIT_SPS:
                    sps = parseSps(nalUnit);
                    break;
                case NAL_UNIT_PPS:
                    pps = parsePps(nalUnit);
                    break;
                // Only TRAIL_R slices have their slice type read; TRAIL_N, TSA, STSA, RADL, RASL
                // and CRA units fall to default and keep P_FRAME.
                case NAL_UNIT_TRAIL_R:
                    parseSliceType(nalUnit);
                    break;
                case NAL_UNIT_IDR_W_RADL:
                case NAL_UNIT_IDR_N_LP:
                    frameType = FrameType.IDR;
                    break;
                case NAL_UNIT_SEI:
                    parseSei(nalUnit);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the slice segment header up to slice_type. It uses the SPS and PPS from earlier units
     * of this parser; if no PPS was parsed, the dependent-slice and extra header bits are treated
     * as absent. A slice that is not the first of its picture needs the SPS for the width of its
     * address; without one, and for a dependent slice segment, which has no slice_type, the frame
     * type stays P_FRAME.
     */
    private void parseSliceType(byte[] nalUnit) {
        if (nalUnit.length < 2) {
            return;
        }

        BitReader reader = new BitReader(nalUnit);
        reader.skipBits(16); // 跳过NAL单元头

        boolean first_slice_segment_in_pic_flag = reader.readBits(1) == 1;
        int nal_unit_type = getNalUnitType(nalUnit);
        if (nal_unit_type >= 16 && nal_unit_type <= 23) {
            int no_output_of_prior_pics_flag = reader.readBits(1);
        }
        reader.readUnsignedExpGolomb(); // slice_pic_parameter_set_id

        int dependent_slice_segment_flag = 0;
        if (!first_slice_segment_in_pic_flag) {
            if (pps != null && pps.dependent_slice_segments_enabled_flag) {
                dependent_slice_segment_flag = reader.readBits(1);
            }
            if (sps == null) {
                return;
            }
            // u(v) of Ceil(Log2(PicSizeInCtbsY)) bits
            int ctbLog2 = sps.log2_min_luma_coding_block_size_minus3 + 3 + sps.log2_diff_max_min_luma_coding_block_size;
            int ctbSize = 1 << ctbLog2;
            // Worked example for 1920x1080 with log2 minimum 0 and diff 3: ctbLog2 = 6 and ctbSize
            // = 64, giving (1983 >> 6) = 30 columns and (1143 >> 6) = 17 rows, which is 510 CTBs.
            int picSizeInCtbs = ((sps.pic_width_in_luma_samples + ctbSize - 1) >> ctbLog2) * ((sps.pic_height_in_luma_samples + ctbSize - 1) >> ctbLog2);
            // The width is the bit length of picSizeInCtbs - 1: 510 CTBs give 509, which needs 9
            // bits; a single CTB gives a width of 0.
            int slice_segment_address = reader.readBits(32 - Integer.numberOfLeadingZeros(picSizeInCtbs - 1));
        }
        if (dependent_slice_segment_flag == 1) {
            return;
        }

        if (pps != null) {
            // One bit is consumed per extra header bit announced by the PPS, from 0 to 7.
            for (int i = 0; i < pps.num_extra_slice_header_bits; i++) {
                int slice_reserved_undetermined_flag = reader.readBits(1);
            }
        }
        byte[] data = reader.getData();
        int pos = reader.getBytePos();
        byte currentByte = data[pos];

        int slice_type = reader.readUnsignedExpGolomb();

        switch (slice_type) {
            case 0: // B Slice
                frameType = FrameType.B_FRAME;
                break;
            case 1: // P Slice
                frameType = FrameType.P_FRAME;
                break;
            case 2: // I Slice
                frameType = FrameType.I_FRAME;
                break;
            // Any decoded value other than 0, 1 or 2 sets UNKNOWN rather than keeping P_FRAME.
            default:
                frameType = FrameType.UNKNOWN;
                break;
        }

        reader.byteAlign();
    }

    /**
     * Returns the index just past the first start code at or after pos, or -1. The four-byte form
     * is tested first, so 00 00 00 01 40 returns 4 while 00 00 01 40 returns 3. The test runs only
     * while four bytes remain from pos, so a three-byte code filling the last three bytes is not
     * found.
     */
    private int findNalUnitStart(int pos) {
        int len = byteBuffer.limit();
        while (pos + 3 < len) {
            if (byteBuffer.get(pos) == 0x00 && byteBuffer.get(pos + 1) == 0x00 && byteBuffer.get(pos + 2) == 0x00 && byteBuffer.get(pos + 3) == 0x01) {
                return pos + 4;
            } else if (byteBuffer.get(pos) == 0x00 && byteBuffer.get(pos + 1) == 0x00 && byteBuffer.get(pos + 2) == 0x01) {
                return pos + 3;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Returns the index of the first byte of the next start code, or -1. For a four-byte code this
     * is its leading zero, so that zero is left out of the preceding unit.
     */
    private int findNalUnitEnd(int pos) {
        int len = byteBuffer.limit();
        while (pos + 3 < len) {
            if ((byteBuffer.get(pos) == 0x00 && byteBuffer.get(pos + 1) == 0x00 && byteBuffer.get(pos + 2) == 0x00 && byteBuffer.get(pos + 3) == 0x01) || (byteBuffer.get(pos) == 0x00 && byteBuffer.get(pos + 1) == 0x00 && byteBuffer.get(pos + 2) == 0x01)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Keeps bits 6..1 of the first header byte: 0x40 gives 32 (VPS), 0x42 gives 33 (SPS), 0x44
     * gives 34 (PPS), 0x26 gives 19 (IDR_W_RADL) and 0x02 gives 1 (TRAIL_R).
     */
    private int getNalUnitType(byte[] nalUnit) {
        if (nalUnit.length < 2) {
            return -1;
        }
        return (nalUnit[0] & NAL_UNIT_TYPE_MASK) >> NAL_UNIT_TYPE_SHIFT;
    }

    /**
     * Only the id is read, as an Exp-Golomb value right after the header; the other VPS fields
     * keep 0 or false.
     */
    private VPS parseVps(byte[] nalUnit) {
        VPS vps = new VPS();
        BitReader reader = new BitReader(nalUnit);
        reader.skipBits(16); // 跳过NAL单元头

        vps.vps_video_parameter_set_id = reader.readUnsignedExpGolomb();

        return vps;
    }

    /**
     * Skips profile_tier_level up to the ids and picture size, then reads on to the coding block
     * sizes. The VPS id, SPS id, chroma format, width, height, conformance window, bit depths,
     * POC length and coding block sizes are filled.
     */
    private SPS parseSps(byte[] nalUnit) {
        SPS sps = new SPS();
        BitReader reader = new BitReader(nalUnit);
        reader.skipBits(16); // 跳过NAL单元头

        sps.sps_video_parameter_set_id = reader.readBits(4);
        int sps_max_sub_layers_minus1 = reader.readBits(3);
        reader.skipBits(1); // sps_temporal_id_nesting_flag
        // profile_tier_level
        reader.skipBits(2); // general_profile_space
        reader.skipBits(1); // general_tier_flag
        int general_profile_idc = reader.readBits(5);
        // Covers the 32 profile compatibility flags, followed by four one-bit source flags.
        reader.skipBits(32);
        reader.skipBits(1);
        reader.skipBits(1);
        reader.skipBits(1);
        reader.skipBits(1);

        // Skip the next 44 bits
        reader.skipBits(44);

        // This is the level idc; the general part of profile_tier_level is 2+1+5+32+4+44+8 = 96
        // bits, twelve bytes.
        reader.skipBits(8);

        // One flag pair per sub-layer above the first, padded to eight pairs when there is any;
        // a single temporal sub-layer has none.
        int[] sub_layer_profile_present_flag = new int[8];
        int[] sub_layer_level_present_flag = new int[8];
        for (int i = 0; i < sps_max_sub_layers_minus1; i++) {
            sub_layer_profile_present_flag[i] = reader.readBits(1);
            sub_layer_level_present_flag[i] = reader.readBits(1);
        }
        if (sps_max_sub_layers_minus1 > 0) {
            // With minus1 = 2, two flag pairs (4 bits) are read and 2*(8-2) = 12 padding bits are
            // skipped, 16 bits in all.
            reader.skipBits(2 * (8 - sps_max_sub_layers_minus1)); // reserved_zero_2bits
        }
        // The per-sub-layer data comes only after all flag pairs, and each entry is sized by its
        // own pair: 88 bits when profile is present and 8 when level is present.
        for (int i = 0; i < sps_max_sub_layers_minus1; i++) {
            if (sub_layer_profile_present_flag[i] == 1) {
                reader.skipBits(88); // sub_layer profile space, tier, idc and flags
            }
            if (sub_layer_level_present_flag[i] == 1) {
                reader.skipBits(8); // sub_layer_level_idc
            }
        }

        if (general_profile_idc == 4 || general_profile_idc == 5 || general_profile_idc == 6 || general_profile_idc == 7 || general_profile_idc == 8 || general_profile_idc == 9 || general_profile_idc == 10) {
            reader.skipBits(1);
        }

        sps.sps_seq_parameter_set_id = reader.readUnsignedExpGolomb();
        sps.chroma_format_idc = reader.readUnsignedExpGolomb();
        if (sps.chroma_format_idc == 3) {
            reader.skipBits(1); // separate_colour_plane_flag
        }
        sps.pic_width_in_luma_samples = reader.readUnsignedExpGolomb();
        sps.pic_height_in_luma_samples = reader.readUnsignedExpGolomb();
        sps.conformance_window_flag = reader.readBits(1) == 1;
        if (sps.conformance_window_flag) {
            sps.conf_win_left_offset = reader.readUnsignedExpGolomb();
            sps.conf_win_right_offset = reader.readUnsignedExpGolomb();
            sps.conf_win_top_offset = reader.readUnsignedExpGolomb();
            sps.conf_win_bottom_offset = reader.readUnsignedExpGolomb();
        }
        sps.bit_depth_luma_minus8 = reader.readUnsignedExpGolomb();
        sps.bit_depth_chroma_minus8 = reader.readUnsignedExpGolomb();
        sps.log2_max_pic_order_cnt_lsb_minus4 = reader.readUnsignedExpGolomb();
        boolean sps_sub_layer_ordering_info_present_flag = reader.readBits(1) == 1;
        // With the flag set, every sub-layer 0..minus1 is read, so minus1 = 2 gives three triples;
        // with it cleared, only the highest sub-layer is read.
        for (int i = sps_sub_layer_ordering_info_present_flag ? 0 : sps_max_sub_layers_minus1; i <= sps_max_sub_layers_minus1; i++) {
            reader.readUnsignedExpGolomb(); // sps_max_dec_pic_buffering_minus1
            reader.readUnsignedExpGolomb(); // sps_max_num_reorder_pics
            reader.readUnsignedExpGolomb(); // sps_max_latency_increase_plus1
        }
        // Parsing stops after these two values; parseSliceType combines them into the CTB size,
        // and nothing later in the SPS is read.
        sps.log2_min_luma_coding_block_size_minus3 = reader.readUnsignedExpGolomb();
        sps.log2_diff_max_min_luma_coding_block_size = reader.readUnsignedExpGolomb();

        return sps;
    }

    /**
     * Reads the PPS in order up to deblocking_filter_control_present_flag and then stops. Values
     * that are skipped or read and dropped still have to be consumed so that later fields stay
     * aligned.
     */
    private PPS parsePps(byte[] nalUnit) {
        PPS pps = new PPS();
        BitReader reader = new BitReader(nalUnit);
        reader.skipBits(16); // 跳过NAL单元头

        pps.pps_pic_parameter_set_id = reader.readUnsignedExpGolomb();
        pps.pps_seq_parameter_set_id = reader.readUnsignedExpGolomb();
        pps.dependent_slice_segments_enabled_flag = reader.readBits(1) == 1;
        pps.output_flag_present_flag = reader.readBits(1) == 1;
        // Three bits, so 0 to 7, and parseSliceType skips this many bits before slice_type.
        pps.num_extra_slice_header_bits = reader.readBits(3);
        pps.sign_data_hiding_enabled_flag = reader.readBits(1) == 1;
        pps.cabac_init_present_flag = reader.readBits(1) == 1;
        pps.num_ref_idx_l0_default_active_minus1 = reader.readUnsignedExpGolomb();
        pps.num_ref_idx_l1_default_active_minus1 = reader.readUnsignedExpGolomb();
        reader.readSignedExpGolomb(); // init_qp_minus26
        pps.constrained_intra_pred_flag = reader.readBits(1) == 1;
        reader.skipBits(1); // transform_skip_enabled_flag
        if (reader.readBits(1) == 1) { // cu_qp_delta_enabled_flag
            reader.readUnsignedExpGolomb(); // diff_cu_qp_delta_depth
        }
        reader.readSignedExpGolomb(); // pps_cb_qp_offset
        reader.readSignedExpGolomb(); // pps_cr_qp_offset
        reader.skipBits(1); // pps_slice_chroma_qp_offsets_present_flag
        pps.weighted_pred_flag = reader.readBits(1) == 1;
        pps.weighted_bipred_flag = reader.readBits(1) == 1;
        reader.skipBits(1); // transquant_bypass_enabled_flag
        boolean tiles_enabled_flag = reader.readBits(1) == 1;
        reader.skipBits(1); // entropy_coding_sync_enabled_flag
        if (tiles_enabled_flag) {
            int num_tile_columns_minus1 = reader.readUnsignedExpGolomb();
            int num_tile_rows_minus1 = reader.readUnsignedExpGolomb();
            if (reader.readBits(1) == 0) { // uniform_spacing_flag
                // Non-uniform spacing lists one value per inner column boundary and one per inner
                // row boundary: 3 columns and 2 rows (minus1 values 2 and 1) give 3 values.
                for (int i = 0; i < num_tile_columns_minus1 + num_tile_rows_minus1; i++) {
                    reader.readUnsignedExpGolomb(); // column_width_minus1, row_height_minus1
                }
            }
            reader.skipBits(1); // loop_filter_across_tiles_enabled_flag
        }
        reader.skipBits(1); // pps_loop_filter_across_slices_enabled_flag
        pps.deblocking_filter_control_present_flag = reader.readBits(1) == 1;

        return pps;
    }

    private void parseSei(byte[] nalUnit) {
        BitReader reader = new BitReader(nalUnit);
        reader.skipBits(16); // 跳过NAL单元头

        // One SEI NAL unit can carry several messages, and each one is appended to seiList. The
        // last non-zero byte holds the rbsp stop bit and is no message (more_rbsp_data).
        while (reader.moreRbspData()) {
            SEI sei = new SEI();
            int payloadType = 0;
            int payloadSize = 0;

            // The type is a sum of bytes that ends at the first byte other than 0xFF: FF FF 04
            // gives 255+255+4 = 514.
            while (true) {
                int ff_byte = reader.readBits(8);
                payloadType += ff_byte;
                if (ff_byte != 0xFF) {
                    break;
                }
            }

            sei.payloadType = payloadType;
            sei.payloadTypeDescription = getSeiPayloadTypeDescription(payloadType);

            // The size is coded the same way, so a single 0x10 means 16 payload bytes and FF 01
            // means 256.
            while (true) {
                int ff_byte = reader.readBits(8);
                payloadSize += ff_byte;
                if (ff_byte != 0xFF) {
                    break;
                }
            }

            // Counts the bytes from the reader's current byte to the end of the unit. A size past
            // that count ends the loop, and the partial message is not added.
            int remainingBytes = reader.getData().length - reader.getBytePos();
            if (payloadSize < 0 || payloadSize > remainingBytes) {
                break;
            }

            byte[] payloadData = new byte[payloadSize];
            for (int i = 0; i < payloadSize; i++) {
                payloadData[i] = (byte) reader.readBits(8);
            }

            sei.payloadData = payloadData;
            seiList.add(sei);
        }
    }

    /**
     * Each of these three returns null when no unit of that type was parsed.
     */
    public VPS getVps() {
        return vps;
    }

    public SPS getSps() {
        return sps;
    }

    public PPS getPps() {
        return pps;
    }

    /**
     * Returns the parser's own list rather than a copy, so callers see its contents and can change
     * them; the same holds for getNalUnits.
     */
    public List<SEI> getSeiList() {
        return seiList;
    }

    public List<byte[]> getNalUnits() {
        return nalUnits;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    /**
     * Only vps_video_parameter_set_id is set by parseVps; the remaining fields keep their
     * defaults.
     */
    public static class VPS {
        public int vps_video_parameter_set_id;
        public int vps_max_layers_minus1;
        public int vps_max_sub_layers_minus1;
        public boolean vps_temporal_id_nesting_flag;
        public int profile_tier_level;
    }

    /**
     * The four offsets stay 0 unless conformance_window_flag is set; fields after the coding block
     * sizes are not part of this class.
     */
    public static class SPS {
        public int sps_video_parameter_set_id;
        public int sps_seq_parameter_set_id;
        public int chroma_format_idc;

        public boolean conformance_window_flag;
        public int pic_width_in_luma_samples;   // 原始宽
        public int pic_height_in_luma_samples;  // 原始高
        public int conf_win_left_offset;
        public int conf_win_right_offset;
        public int conf_win_top_offset;
        public int conf_win_bottom_offset;

        public int bit_depth_luma_minus8;
        public int bit_depth_chroma_minus8;
        public int log2_max_pic_order_cnt_lsb_minus4;
        public int log2_min_luma_coding_block_size_minus3;
        public int log2_diff_max_min_luma_coding_block_size;
    }

    /**
     * Every field here is set by parsePps from the leading part of the PPS.
     */
    public static class PPS {
        public int pps_pic_parameter_set_id;
        public int pps_seq_parameter_set_id;
        public boolean dependent_slice_segments_enabled_flag;
        public boolean output_flag_present_flag;
        public int num_extra_slice_header_bits;
        public boolean sign_data_hiding_enabled_flag;
        public boolean cabac_init_present_flag;
        public int num_ref_idx_l0_default_active_minus1;
        public int num_ref_idx_l1_default_active_minus1;
        public boolean weighted_pred_flag;
        public boolean weighted_bipred_flag;

        public boolean constrained_intra_pred_flag;

        public boolean deblocking_filter_control_present_flag;
    }

    /**
     * payloadData holds exactly payloadSize bytes, taken from the bytes after the type and size
     * fields.
     */
    public static class SEI {
        public int payloadType;
        public String payloadTypeDescription;
        public byte[] payloadData;
    }

    /**
     * Maps a payloadType to a label; any type not listed, including summed types above 255 such as
     * 514, gets the unknown label.
     */
    private String getSeiPayloadTypeDescription(int payloadType) {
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
                return "ITU-T T.35注册用户数据 (UserDataRegisteredITU-T35)";
            case 5:
                return "未注册用户数据 (UserDataUnregistered)";
            case 6:
                return "恢复点 (Recovery Point)";
            case 7:
                return "解码单元信息 (DecodingUnitInformation)";
            case 8:
                return "时间层0索引 (TemporalLevel0Index)";
            case 9:
                return "质量指标 (QualityMetrics)";
            case 10:
                return "替代传输特性 (AlternativeTransferCharacteristics)";
            case 128:
                return "主显示色彩体积 (Mastering Display Colour Volume)";
            case 144:
                return "替代深度信息 (AlternativeDepthInfo)";
            case 137:
                return "内容亮度信息 (ContentLightLevelInfo)";
            // 其它类型的SEI负载
            default:
                return "未知SEI类型 (Unknown SEI type)";
        }
    }


}
