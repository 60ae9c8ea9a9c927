package com.valdelix.baselibrary.connect.stream.parser;

/**
 * 帧类型枚举
 */
public enum FrameType {
    /**
     * Declaration order sets ordinal(): UNKNOWN is 0, B_FRAME is 4.
     */
    UNKNOWN,
    IDR,    // IDR帧（瞬时解码刷新）
    I_FRAME,// 关键帧
    P_FRAME,// 预测帧
    B_FRAME // 双向预测帧
}
