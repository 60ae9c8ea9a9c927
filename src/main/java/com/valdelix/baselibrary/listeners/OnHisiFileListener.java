/*
 * Card file replies; the size comes as a long, so an unsigned four-byte value above 2^31 stays
 * positive.
 */
package com.valdelix.baselibrary.listeners;

import java.util.List;

/**
 * 卡内文件回调（HisiReceiveDataHandle 读出的 FF 35 19 回复）：type 0 照片，1 视频
 */
public interface OnHisiFileListener {
    void onFileNumbers(int type, int count);

    void onFileList(int type, List<String> names);

    void onFileInfo(String name, long size);

    void onFileDeleted(String name);
}
