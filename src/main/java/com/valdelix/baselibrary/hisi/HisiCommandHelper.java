/*
 * Builds command packets for a device and writes each one over UDP through
 * BaseApplication.writeUDPCmd. Every packet starts with the same four header bytes, then a command
 * byte, then any parameters; the public methods only choose a command code and a packing helper.
 * Single-byte parameters keep only their low eight bits, multi-byte command parameters are packed
 * high byte first, and sendSystemTime packs its fields low byte first. The sendData overloads,
 * sendDataModeTo4byte and sendRecordMode also pass the packet and command to SendDataManager after
 * writing; the other senders only write.
 */
package com.valdelix.baselibrary.hisi;

import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.Date;

public class HisiCommandHelper {
    /**
     * These two codes use the mode-plus-four-byte layout of sendDataModeTo4byte; other setters use
     * one-byte parameters.
     */
    private static final int EXPOSITION_WB = 0x07;
    private static final int SHARPEN = 0x0d;

    private static final int PHOTO_MODE = 0x17;
    /**
     * Package-visible file command codes; deleteFile and getFileInfo share one packet layout and
     * differ only in this code.
     */
    static final int FILE_NUMBERS = 0x26;
    static final int FILE_LIST = 0x27;
    static final int FILE_INFO = 0x25;
    static final int FILE_DEL = 0x29;


    public static void getSensor() {
        sendData(0x02);
    }

    public static void getFileNumbers(int fileType) {
        sendData(FILE_NUMBERS, fileType);
    }

    public static void getFileList(int fileType, int pageCurrent, int pageCount) {
        sendGetFileList(FILE_LIST, fileType, pageCurrent, pageCount);
    }

    public static void deleteFile(String fileName) {
        sendGetFileInfo(FILE_DEL, fileName);
    }

    public static void getFileInfo(String fileName) {
        sendGetFileInfo(FILE_INFO, fileName);
    }


    public static void setWorkMode(int mode) {
        sendData(0x04, mode);
    }

    public static void getWorkMode() {
        sendData(0x05);
    }

    /**
     * mode takes one byte and type four bytes, high byte first, so a type of 0x0102 goes out as 00
     * 00 01 02.
     */
    public static void setWb(int mode, int type) {
        sendDataModeTo4byte(EXPOSITION_WB, mode, type);
    }

    public static void getWb() {
        sendData(0x08);
    }

    public static void setContrast(int degree) {
        sendData(0x09, degree);
    }

    public static void getContrast() {
        sendData(0x0a);
    }

    public static void setSaturation(int degree) {
        sendData(0x0b, degree);
    }

    public static void getSaturation() {
        sendData(0x0c);
    }

    public static void setSharpen(int mode, int type) {
        sendDataModeTo4byte(SHARPEN, mode, type);
    }

    public static void getSharpen() {
        sendData(0x0e);
    }

    public static void setLuma(int degree) {
        sendData(0x0f, degree);
    }

    public static void getLuma() {
        sendData(0x10);
    }

    public static void setZoom(int enable, int mode) {
        sendData(0x20, enable, mode);
    }

    public static void getZoom() {
        sendData(0x21);
    }


    public static void setPhotoMode(int timing, int count) {
        sendData(PHOTO_MODE, timing, count);
    }

    public static void getPhotoMode() {
        sendData(0x18);
    }

    /**
     * enclosure and track take one byte each; duration follows as four bytes, high byte first.
     */
    public static void setRecordMode(int enclosure, int track, int duration) {
        sendRecordMode(0x1C, enclosure, track, duration);
    }

    public static void getRecordMode() {
        sendData(0x1D);
    }


    public static void photoSingle(int mode) {
        sendData(0x3D, mode);
    }

    public static void photoMulti(int mode) {
        sendData(0x3E, mode);
    }

    public static void recordPhoto(int enabe) {
        sendData(0x24, enabe);
    }


    /**
     * Starting and stopping use separate parameterless command codes rather than a flag byte.
     */
    public static void record(boolean enable) {
        if (enable) {
            sendData(0x22);
        } else {
            sendData(0x23);
        }
    }

    public static void recordResolution(int mode) {
        sendData(0x1E, mode);
    }

    public static void getRecordResolution() {
        sendData(0x1F);
    }

    public static void setOsd(int enable) {
        sendData(0x2a, enable);
    }

    public static void getOsd(int mode) {
        sendData(0x2b, mode);
    }

    public static void setAntiShake(int enable) {
        sendData(0x2c, enable);
    }

    public static void getAntiShake() {
        sendData(0x2d);
    }

    public static void formatSDCard() {
        sendData(0x11);
    }

    public static void getSDCardInfo() {
        sendData(0x2e);
    }

    public static void testPhoto(int mode) {
        sendData(0xf0, mode);
    }

    public static void getTemperature(){
        // The parameter byte is always sent as 0.
        sendData(0x36, 0);
    }

    public static void setSwitchMode(int mode){
        sendData(0x4c, mode);
    }

    /**
     * value goes out as two bytes, so only its low 16 bits reach the device.
     */
    public static void setTimeLag(int value) {
        sendDataTo2byte(0x3a, value);
    }

    public static void setCaptureDisData() {
        sendData(0x4d);
    }

    //设置各种开关
    public static void setPower(int type){
        sendData(0x4e, type);
    }

    public static void setWifiChannel(int channel) {
        sendData(0x4b, channel);
    }

    public static void getWifiChannel() {
        sendData(0x4a);
    }
    public static void setIFameLevel(int level) {
        sendData(0x47, level);
    }

    /**
     * Writes the same bytes as sendData(0x16) would, but nothing is passed to SendDataManager.
     */
    public static void requestIFame(){
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) 0x016};
        BaseApplication. getInstance().writeUDPCmd(bytes);
    }

    /**
     * ------------------------单字节--------------------
     *
     * @param command
     */
    private static void sendData(int command) {
        // Five bytes in all; a command above 0xff keeps only its low byte through the cast.
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command};
        BaseApplication. getInstance().writeUDPCmd(bytes);
        // Recorded after the write, keyed by the command int as passed rather than the truncated
        // byte.
        SendDataManager.getInstance().addMessage(bytes, command);

    }

    /**
     * ------------------------1个参数-------------------
     *
     * @param command
     * @param value
     */
    private static void sendData(int command, int value) {
        // A value of 300 is sent as 44 (300 - 256), since the cast keeps the low eight bits.
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command, (byte) value};
        BaseApplication. getInstance().writeUDPCmd(bytes);
        SendDataManager.getInstance().addMessage(bytes, command);
    }

    /**
     * -----------------------2个参数--------------------
     *
     * @param command
     * @param param1
     * @param param2
     */
    private static void sendData(int command, int param1, int param2) {
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command, (byte) param1, (byte) param2};
        BaseApplication. getInstance().writeUDPCmd(bytes);
        SendDataManager.getInstance().addMessage(bytes, command);

    }

    private static void sendDataTo2byte(int command, int value) {
        // The shift binds before &, so the first byte is bits 8 to 15 of value and the second bits
        // 0 to 7; 500 (0x01F4) becomes 01 F4.
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command, (byte) ((value & 0xff << 8) >> 8), (byte) ((value & 0xff << 0) >> 0)};
        BaseApplication. getInstance().writeUDPCmd(bytes);
    }
    /**
     * ------------------------4字节参数-------------------
     *
     * @param command
     * @param value
     */
    private static void sendDataTo4byte(int command, int value) {
        // Four bytes high to low, so 0x12345678 becomes 12 34 56 78; the sign-extending shift of a
        // negative value does not matter because the byte cast keeps only the low bits.
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command, (byte) ((value & 0xff << 24) >> 24),
                (byte) ((value & 0xff << 16) >> 16), (byte) ((value & 0xff << 8) >> 8), (byte) ((value & 0xff << 0) >> 0)};
        BaseApplication. getInstance().writeUDPCmd(bytes);
    }

    private static void sendDataModeTo4byte(int command, int mode, int value) {
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command, (byte) mode, (byte) ((value & 0xff << 24) >> 24),
                (byte) ((value & 0xff << 16) >> 16), (byte) ((value & 0xff << 8) >> 8), (byte) ((value & 0xff << 0) >> 0)};
        BaseApplication. getInstance().writeUDPCmd(bytes);
        SendDataManager.getInstance().addMessage(bytes, command);
    }

    /**
     * Eleven bytes: header, command, enclosure, track, then duration high byte first.
     */
    private static void sendRecordMode(int command, int enclosure, int track, int duration) {
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command,
                (byte) enclosure, (byte) track,
                (byte) ((duration & 0xff << 24) >> 24), (byte) ((duration & 0xff << 16) >> 16)
                , (byte) ((duration & 0xff << 8) >> 8), (byte) ((duration & 0xff << 0) >> 0)};
        BaseApplication. getInstance().writeUDPCmd(bytes);
        SendDataManager.getInstance().addMessage(bytes, command);
    }

    /**
     * Sends local time as command 0x03 with a 28-byte payload of seven int fields in order year,
     * month, day, weekday, hour, minute, second, each four bytes.
     */
    public static void sendSystemTime() {
        Date currentTime = new Date();
        // The Date getters give year minus 1900 and a zero-based month, so both are adjusted;
        // getDay is the weekday with 0 for Sunday and is left unchanged.
        int year = currentTime.getYear() + 1900;
        int month = currentTime.getMonth() + 1;
        int day = currentTime.getDate();
        int week = currentTime.getDay();
        int hour = currentTime.getHours();
        int minute = currentTime.getMinutes();
        int second = currentTime.getSeconds();
        byte[] timeBytes = new byte[28];
        // Low byte first, unlike the command helpers; a second value of 30 becomes 1E 00 00 00.
        timeBytes[0] = (byte) ((year & (0xff << 0)) >> 0);
        timeBytes[1] = (byte) ((year & (0xff << 8)) >> 8);
        timeBytes[2] = (byte) ((year & (0xff << 16)) >> 16);
        timeBytes[3] = (byte) ((year & (0xff << 24)) >> 24);
        timeBytes[4] = (byte) ((month & (0xff << 0)) >> 0);
        timeBytes[5] = (byte) ((month & (0xff << 8)) >> 8);
        timeBytes[6] = (byte) ((month & (0xff << 16)) >> 16);
        timeBytes[7] = (byte) ((month & (0xff << 24)) >> 24);
        timeBytes[8] = (byte) ((day & (0xff << 0)) >> 0);
        timeBytes[9] = (byte) ((day & (0xff << 8)) >> 8);
        timeBytes[10] = (byte) ((day & (0xff << 16)) >> 16);
        timeBytes[11] = (byte) ((day & (0xff << 24)) >> 24);
        timeBytes[12] = (byte) ((week & (0xff << 0)) >> 0);
        timeBytes[13] = (byte) ((week & (0xff << 8)) >> 8);
        timeBytes[14] = (byte) ((week & (0xff << 16)) >> 16);
        timeBytes[15] = (byte) ((week & (0xff << 24)) >> 24);
        timeBytes[16] = (byte) ((hour & (0xff << 0)) >> 0);
        timeBytes[17] = (byte) ((hour & (0xff << 8)) >> 8);
        timeBytes[18] = (byte) ((hour & (0xff << 16)) >> 16);
        timeBytes[19] = (byte) ((hour & (0xff << 24)) >> 24);
        timeBytes[20] = (byte) ((minute & (0xff << 0)) >> 0);
        timeBytes[21] = (byte) ((minute & (0xff << 8)) >> 8);
        timeBytes[22] = (byte) ((minute & (0xff << 16)) >> 16);
        timeBytes[23] = (byte) ((minute & (0xff << 24)) >> 24);
        timeBytes[24] = (byte) ((second & (0xff << 0)) >> 0);
        timeBytes[25] = (byte) ((second & (0xff << 8)) >> 8);
        timeBytes[26] = (byte) ((second & (0xff << 16)) >> 16);
        timeBytes[27] = (byte) ((second & (0xff << 24)) >> 24);
        // Five header and command bytes plus the 28 time bytes make 33.
        byte[] bytes = new byte[33];
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0x35;
        bytes[2] = (byte) 0x19;
        bytes[3] = (byte) 0x0a;
        bytes[4] = (byte) 0x03;
        for (int i = 0; i < timeBytes.length; i++) {
            bytes[i + 5] = timeBytes[i];
        }
        BaseApplication. getInstance().writeUDPCmd(bytes);


    }

    /**
     * filetype is one byte; pageCurrent and pageCount follow as four bytes each, high byte first,
     * making 14 bytes.
     */
    private static void sendGetFileList(int command, int filetype, int pageCurrent, int pageCount) {
        byte[] bytes = {(byte) 0xff, (byte) 0x35, (byte) 0x19, (byte) 0x0a, (byte) command,
                (byte) filetype,
                (byte) ((pageCurrent & (0xff << 24)) >> 24), (byte) ((pageCurrent & (0xff << 16)) >> 16)
                , (byte) ((pageCurrent & (0xff << 8)) >> 8), (byte) ((pageCurrent & (0xff << 0)) >> 0),
                (byte) ((pageCount & (0xff << 24)) >> 24), (byte) ((pageCount & (0xff << 16)) >> 16)
                , (byte) ((pageCount & (0xff << 8)) >> 8), (byte) ((pageCount & (0xff << 0)) >> 0)
        };
        BaseApplication. getInstance().writeUDPCmd(bytes);
    }

    private static void sendGetFileInfo(int cmdByte, String fileName) {
        // A null or empty name sends nothing and reports nothing to the caller.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // getBytes uses the platform default charset, and the name is appended with no length
        // field or terminator after the command byte.
        byte[] contentByte = fileName.getBytes();
        byte[] bytes = new byte[contentByte.length + 5];
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0x35;
        bytes[2] = (byte) 0x19;
        bytes[3] = (byte) 0x0a;
        bytes[4] = (byte) cmdByte;
        System.arraycopy(contentByte, 0, bytes, 5, contentByte.length);
        BaseApplication. getInstance().writeUDPCmd(bytes);
    }

}
