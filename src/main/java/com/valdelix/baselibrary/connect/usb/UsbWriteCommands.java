package com.valdelix.baselibrary.connect.usb;

import com.valdelix.baselibrary.connect.UsbTransportManager;

/**
 * Commands over the USB accessory, in UsbTransportManager's framing: UDP-channel commands as
 * cmd 0x06, TCP-channel commands as cmd 0x05 (FF 56 53 | index | length | cmd | 00 | xor | 00 |
 * payload). BaseApplication calls these only while its MsgUsbConnection is connected.
 */
public class UsbWriteCommands {

    public static void writeUDPCmd(byte[] data) {
        UsbTransportManager.getInstance().writeUDPCmd(data);
    }

    public static void writeTCPCmd(byte[] data) {
        UsbTransportManager.getInstance().writeTCPCmd(data);
    }
}
