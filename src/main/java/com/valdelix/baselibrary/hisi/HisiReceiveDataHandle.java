package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.listeners.OnHisiFileListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the Hisi camera reported in its FF 35 19 replies.
 */
public class HisiReceiveDataHandle {

    private static volatile HisiReceiveDataHandle mInstance;
    //录像分辨率ID（-1 = 未知）
    private int mRecordResolution = -1;
    //卡内文件的监听（卡页面）
    private OnHisiFileListener mOnFileListener;

    public static HisiReceiveDataHandle getInstance() {
        if (mInstance == null) {
            synchronized (HisiReceiveDataHandle.class) {
                if (mInstance == null)
                    mInstance = new HisiReceiveDataHandle();
            }
        }
        return mInstance;
    }

    /**
     * FF3519 code 31 reply: the record resolution id (byte 5).
     */
    public void onRecordResolution(int resolutionId) {
        mRecordResolution = resolutionId;
        LogManager.getInstance().addDisplayLog("hisi 录像分辨率 = " + mRecordResolution);
    }

    public void setOnFileListener(OnHisiFileListener listener) {
        mOnFileListener = listener;
    }

    /**
     * Replies to the card-file commands of HisiCommandHelper (type 0 photos, 1 videos; numbers
     * four bytes, high byte first; names in the platform charset, as they are sent):
     * <pre>
     * FF 35 19 0A 26 type count                  getFileNumbers(type): files of that type on the card
     * FF 35 19 0A 27 type name 00 name 00 …      getFileList(type, page from 0, names per page)
     * FF 35 19 0A 25 00 size(bytes) name         getFileInfo(name)
     * FF 35 19 0A 29 00 name                     deleteFile(name): deleted
     * </pre>
     * A failed command answers FF in byte 5, which DeviceInfoManager only logs.
     */
    public void onFileReply(byte[] buffer) {
        if (mOnFileListener == null || buffer.length < 6) return;
        int code = ObjectUtils.toInt(buffer[4]);
        if (code == HisiCommandHelper.FILE_NUMBERS && buffer.length >= 10) {
            mOnFileListener.onFileNumbers(buffer[5], ByteBuffer.wrap(buffer, 6, 4).getInt());
        } else if (code == HisiCommandHelper.FILE_LIST) {
            List<String> names = new ArrayList<>();
            for (int start = 6, i = 6; i <= buffer.length; i++) {
                if (i < buffer.length && buffer[i] != 0) continue;
                if (i > start) names.add(new String(buffer, start, i - start));
                start = i + 1;
            }
            mOnFileListener.onFileList(buffer[5], names);
        } else if (code == HisiCommandHelper.FILE_INFO && buffer.length >= 10) {
            mOnFileListener.onFileInfo(new String(buffer, 10, buffer.length - 10), ByteBuffer.wrap(buffer, 6, 4).getInt() & 0xFFFFFFFFL);
        } else if (code == HisiCommandHelper.FILE_DEL) {
            mOnFileListener.onFileDeleted(new String(buffer, 6, buffer.length - 6));
        }
    }
}
