package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.helper.WifiCommandHelper;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.ObjectUtils;

/**
 * Turns device notifications into AnalysisListener codes. TF card replies (FF 35 19 0A code …,
 * answers to HisiCommandHelper.getSDCardInfo 0x2E and formatSDCard 0x11), on UDP or TCP:
 * <pre>
 * FF 35 19 0A 2E 00 remain(4, MB, big-endian) total(4)  → TF_CARD_REMAIN/TOTAL_SPACE, 2018
 * FF 35 19 0A 2E 01 → 2019 no card   02 → 2024 needs formatting   03 → 2023 card plugged in
 * FF 35 19 0A 11 01 → 2020 formatting   00 → 2021 formatted   other → 2022 format failed
 * </pre>
 * USB notifications (RECEIVE_DATA_USB) carry the USB-only states: relay link (cmd 0x07), fixed
 * frequency (cmd 0x09) go to BaseApplication.relayConnectStatus / fixedFrequencyStatus.
 */
public class DataNoticeManager {

    private static final int CODE_SD_INFO = 0x2E;
    private static final int CODE_FORMAT = 0x11;
    private static volatile DataNoticeManager mInstance;

    public static DataNoticeManager getInstance() {
        if (mInstance == null) {
            synchronized (DataNoticeManager.class) {
                if (mInstance == null)
                    mInstance = new DataNoticeManager();
            }
        }
        return mInstance;
    }

    public void processUdpNotification(byte[] data, AnalysisListener listener) {
        processTfNotification(data, listener);
    }

    public void processTcpNotification(byte[] data, AnalysisListener listener) {
        processTfNotification(data, listener);
    }

    /**
     * @param data     payload of a USB frame
     * @param cmd      its USB command (what UsbTransportManager hands to OnUsbDataListener)
     */
    public void processUsbNotification(byte[] data, int cmd, AnalysisListener listener) {
        UsbTransportManager usb = UsbTransportManager.getInstance();
        BaseApplication.relayConnectStatus = usb.getRelayConnectStatus();
        BaseApplication.fixedFrequencyStatus = usb.getFixedFrequencyStatus();
        LogManager.getInstance().addDisplayLog("USB 通知 cmd=" + cmd + " " + ObjectUtils.bytesToHexString(data));
        processTfNotification(data, listener);
    }

    private void processTfNotification(byte[] data, AnalysisListener listener) {
        if (!WifiCommandHelper.checkFF3519(data) || data.length < 6) return;
        int code = ObjectUtils.toInt(data[4]);
        int status = ObjectUtils.toInt(data[5]);
        int notice;
        if (code == CODE_SD_INFO) {
            if (status == 0) {
                if (data.length < 14) return;
                BaseApplication.TF_CARD_REMAIN_SPACE = readInt(data, 6);
                BaseApplication.TF_CARD_TOTAL_SPACE = readInt(data, 10);
                notice = 2018;
            } else if (status == 1) {
                notice = 2019;
            } else if (status == 2) {
                notice = 2024;
            } else if (status == 3) {
                notice = 2023;
            } else {
                return;
            }
        } else if (code == CODE_FORMAT) {
            if (status == 1) notice = 2020;
            else if (status == 0) notice = 2021;
            else notice = 2022;
        } else {
            return;
        }
        LogManager.getInstance().addDisplayLog("TF 通知 " + notice + " : " + ObjectUtils.bytesToHexString(data));
        if (listener != null)
            listener.data(notice, null);
    }

    private static long readInt(byte[] data, int offset) {
        return ((long) ObjectUtils.toInt(data[offset]) << 24) | (ObjectUtils.toInt(data[offset + 1]) << 16)
                | (ObjectUtils.toInt(data[offset + 2]) << 8) | ObjectUtils.toInt(data[offset + 3]);
    }
}
