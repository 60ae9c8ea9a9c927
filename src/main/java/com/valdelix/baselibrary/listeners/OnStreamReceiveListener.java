/*
 * Listener interface that receives raw stream data as a byte array plus a size.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 视频流数据回调（TCP/UDP/USB 图传通道收到的原始数据）
 */
public interface OnStreamReceiveListener {
    void onReceive(byte[] buffer, int size);
}
