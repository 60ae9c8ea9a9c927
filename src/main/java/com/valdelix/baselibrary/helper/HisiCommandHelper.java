/*
 * Builds the binary UDP command packets for the device and hands each one to
 * BaseApplication.getInstance().writeUDPCmd. Each public method picks a command code and a payload
 * shape, then calls one of the private senders. Every sender starts its packet with the same four
 * header bytes and the one-byte command code, then appends the payload. Single-byte values are
 * masked to their low 8 bits and wider ints are written big-endian, except the time packet, whose
 * fields are little-endian. No state is kept, since each call builds a new array.
 */
package com.valdelix.baselibrary.helper;

import android.text.TextUtils;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Date;

public class HisiCommandHelper {

    /**
     * 发送指令
     *
     * @param channelId
     */
    public static void getFileNumbers(int channelId){
        // channelId is sent as one byte, so a channel above 255 wraps; for example, 256 is sent as
        // 0.
        sendMode(38,channelId);
    }

    /**
     * 拉取文件列表
     *
     * @param channelId
     * @param index
     * @param count
     */
    public static void getFileList(int channelId,int index,int count){
        // index and count go into the two 4-byte big-endian fields of sendGetFileList.
        sendGetFileList(39,channelId,index,count);
    }

    /**
     * 删除文件
     *
     * @param fileName
     */
    public static void deleteFile(String fileName){
        // Uses the same name packet as getFileInfo and differs only in the command byte (41
        // instead of 37), so an empty or null name also sends nothing here.
        sendGetFileInfo(41,fileName);
    }

    /**
     * 获取文件信息
     *
     * @param fileName
     */
    public static void getFileInfo(String fileName){
        sendGetFileInfo(37,fileName);
    }

    /**
     * 发送指令
     *
     * @param workMode
     */
    public static void setWorkMode(int workMode){
        // workMode travels as a single byte after command 4, giving a 6-byte packet.
        sendMode(4,workMode);
    }

    /**
     * 发送指令
     *
     */
    public static void getWorkMode(){
        sendMode(5);
    }

    /**
     * 白平衡
     *
     * @param mode
     * @param compensation
     */
    public static void setWb(int mode,int compensation){
        // mode takes one byte and compensation a full 4-byte big-endian field, so a negative value
        // survives: -2 is sent as FF FF FF FE.
        sendMode4byte(7,mode,compensation);
    }

    /**
     * 参数配置
     *
     */
    public static void getWb(){
        sendMode(8);
    }

    /**
     * 设置对比度
     *
     * @param value
     */
    public static void setContrast(int value){
        sendMode(9,value);
    }

    /**
     * 获取对比度
     *
     */
    public static void getContrast(){
        sendMode(10);
    }

    /**
     * 设置饱和度
     *
     * @param value
     */
    public static void setSaturation(int value){
        sendMode(11,value);
    }

    /**
     * 获取饱和度
     *
     */
    public static void getSaturation(){
        sendMode(12);
    }


    /**
     * 锐度
     *
     * @param mode
     * @param value
     */
    public static void setSharpen(int mode,int value){
        // Same 10-byte layout as setWb: mode as one byte, value as a 4-byte big-endian int.
        sendMode4byte(13,mode,value);
    }

    /**
     * 获取锐度设置
     *
     */
    public static void getSharpen(){
        sendMode(14);
    }

    /**
     * 亮度
     *
     * @param value
     */
    public static void setLuma(int value){
        sendMode(15,value);
    }

    /**
     * 获取亮度
     *
     */
    public static void getLuma(){
        sendMode(16);
    }

    /**
     * 变焦
     * 根据图像/视频来确定
     *
     * @param multiple
     */
    public static void setZoom(int mode,int multiple){
        // mode and multiple are each cut to one byte, in argument order, making a 7-byte packet.
        sendMode(18,mode,multiple);
    }

    /**
     * 获取倍数
     *
     */
    public static void getZoom(){
        sendMode(19);
    }

    /**
     * 根据模式，控制图像
     *
     * @param mode
     * @param value
     */
    public static void setPhotoMode(int mode,int value){
        sendMode(23,mode,value);
    }

    /**
     * 获取拍照模式
     *
     */
    public static void getPhotoMode(){
        sendMode(24);
    }

    /**
     * 设置录像模式
     *
     * @param mode  变焦模式，录像模式
     * @param code
     */
    public static void setRecordMode(int mode,int code){
        // Command 28 carries mode, a fixed second byte of 30, then code as a 4-byte big-endian
        // field, 11 bytes in all.
        sendRecordMode(28,mode,30,code);
    }

    /**
     * 获取录像模式
     */
    public static void getRecordMode(){
        sendMode(29);
    }

    /**
     * 拍照
     */
    public static void photo(){
        sendMode(27);
    }

    /**
     * 延时拍照
     */
    public static void recordPhoto(){
        sendMode(36);
    }

    /**
     * 常按拍照
     */
    public static void record(boolean recordStart){
        // Starting and stopping use separate payload-free codes, 34 and 35, not a flag byte.
        if(recordStart){
            sendMode(34);
        }else{
            sendMode(35);
        }
    }

    /**
     * 录像分辨率
     */
    public static void recordResolution(int type){
        sendMode(30,type);
    }

    /**
     * 获取视频分辨率
     */
    public static void getRecordResolution(){
        sendMode(31);
    }

    //发送无附加信息指令
    private static void sendMode(int cmd) {

        // The shortest packet form is the four header bytes followed by the command code, with no
        // payload.
        byte[] cmdMode = new byte[5];
        // Every sender in this class writes these same four leading bytes, so any change to them
        // must be repeated in each sender.
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        // & 0xff keeps the low 8 bits, so command codes above 255 would wrap.
        cmdMode[4] = (byte) (cmd & 0xff);

        // A new array is built and handed over on each call, and nothing is reused between calls.
        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }

    /**
     * 发送指令
     *
     * @param cmd
     */
    private static void sendMode(int cmd, int value) {
        byte[] cmdMode = new byte[6];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (cmd & 0xff);
        // The value is truncated to one byte: 300 & 0xff = 44, so 300 is sent as 44.
        cmdMode[5] = (byte) (value & 0xff);

        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }

    /**
     * 发送指令
     *
     * @param cmd
     */
    private static void sendMode(int cmd, int value1, int value2) {
        byte[] cmdMode = new byte[7];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (cmd & 0xff);
        cmdMode[5] = (byte) (value1 & 0xff);
        cmdMode[6] = (byte) (value2 & 0xff);
        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }


    /**
     * 发送指令
     *
     * @param cmd
     */
    private static void sendMode(int cmd, int value1, int value2, int value3) {
        // Eight bytes: the header, the code, then three single-byte values in argument order.
        byte[] cmdMode = new byte[8];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (cmd & 0xff);
        cmdMode[5] = (byte) (value1 & 0xff);
        cmdMode[6] = (byte) (value2 & 0xff);
        cmdMode[7] = (byte) (value3 & 0xff);

        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }

    /**
     * 发送码率
     *
     * @param bitrate
     */
    private static void sendBitrate(int command, int bitrate) {
        // Nine bytes: the header, the command, then bitrate as a 4-byte big-endian int; 0x0001F400
        // is sent as 00 01 F4 00.
        byte[] cmdMode = new byte[9];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (command & 0xff);
        // For a negative int, >> shifts in ones, but the byte cast keeps only the low 8 bits, so
        // each extracted byte is still correct.
        cmdMode[5] = (byte) ((bitrate & 0xFF000000) >> 24);
        cmdMode[6] = (byte) ((bitrate & 0x00FF0000) >> 16);
        cmdMode[7] = (byte) ((bitrate & (0x0000FF00)) >> 8);
        cmdMode[8] = (byte) ((bitrate & (0x000000FF)) >> 0);

        BaseApplication.getInstance().writeUDPCmd(cmdMode);

    }

    /**
     * 发送指令
     *
     * @param cmd
     * @param mode
     * @param value
     */
    private static void sendMode4byte(int cmd, int mode, int value) {
        // Ten bytes: the header, the code, mode as one byte, then value as 4 big-endian bytes at
        // offsets 6 to 9.
        byte[] cmdMode = new byte[10];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (cmd & 0xff);
        cmdMode[5] = (byte) (mode & 0xff);

        cmdMode[6] = (byte) ((value & 0xFF000000) >> 24);
        cmdMode[7] = (byte) ((value & 0x00FF0000) >> 16);
        cmdMode[8] = (byte) ((value & (0x0000FF00)) >> 8);
        cmdMode[9] = (byte) ((value & (0x000000FF)) >> 0);

        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }

    /**
     * 发送指令
     *
     * @param cmd
     * @param value1
     * @param value2
     * @param value3
     */
    private static void sendRecordMode(int cmd, int value1, int value2, int value3) {
        // Eleven bytes: the header, the code, two single-byte values, then value3 as a 4-byte
        // big-endian int at offsets 7 to 10.
        byte[] cmdMode = new byte[11];
        cmdMode[0] = -1;
        cmdMode[1] = 53;
        cmdMode[2] = 25;
        cmdMode[3] = 10;
        cmdMode[4] = (byte) (cmd & 0xff);
        cmdMode[5] = (byte) (value1 & 0xff);
        cmdMode[6] = (byte) (value2 & 0xff);
        cmdMode[7] = (byte) ((value3 & 0xFF000000) >> 24);
        cmdMode[8] = (byte) ((value3 & 0x00FF0000) >> 16);
        cmdMode[9] = (byte) ((value3 & (0x0000FF00)) >> 8);
        cmdMode[10] = (byte) ((value3 & (0x000000FF)) >> 0);
        BaseApplication.getInstance().writeUDPCmd(cmdMode);
    }

    /**
     * 发送系统时间
     *
     */
    private static void sendSystemTime() {
        // Date.getYear counts from 1900 and getMonth is zero-based, hence the +1900 and +1; getDay
        // is the weekday, with Sunday as 0.
        Date date = new Date();
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        int week = date.getDay();
        int hour = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();

        LogUtils.d("sendSystemTime", year, month, day, week, hour, minute, second);
        // Seven 4-byte fields in the order year, month, day, weekday, hour, minute and second,
        // each little-endian, unlike the big-endian ints in the other senders; hour 13 becomes 0D
        // 00 00 00.
        byte[] b = new byte[28];
        b[0] = (byte) (year & 0xff);
        b[1] = (byte) ((year & 0xff00) >> 8);
        b[2] = (byte) ((year & 0xff0000) >> 16);
        b[3] = (byte) ((year & 0xff000000) >> 24);
        b[4] = (byte) (month & 0xff);
        b[5] = (byte) ((month & 0xff00) >> 8);
        b[6] = (byte) ((month & 0xff0000) >> 16);
        b[7] = (byte) ((month & 0xff000000) >> 24);
        b[8] = (byte) (day & 0xff);
        b[9] = (byte) ((day & 0xff00) >> 8);
        b[10] = (byte) ((day & 0xff0000) >> 16);
        b[11] = (byte) ((day & 0xff000000) >> 24);

        b[12] = (byte) (week & 0xff);
        b[13] = (byte) ((week & 0xff00) >> 8);
        b[14] = (byte) ((week & 0xff0000) >> 16);
        b[15] = (byte) ((week & 0xff000000) >> 24);

        b[16] = (byte) (hour & 0xff);
        b[17] = (byte) ((hour & 0xff00) >> 8);
        b[18] = (byte) ((hour & 0xff0000) >> 16);
        b[19] = (byte) ((hour & 0xff000000) >> 24);

        b[20] = (byte) (minute & 0xff);
        b[21] = (byte) ((minute & 0xff00) >> 8);
        b[22] = (byte) ((minute & 0xff0000) >> 16);
        b[23] = (byte) ((minute & 0xff000000) >> 24);

        b[24] = (byte) (second & 0xff);
        b[25] = (byte) ((second & 0xff00) >> 8);
        b[26] = (byte) ((second & 0xff0000) >> 16);
        b[27] = (byte) ((second & 0xff000000) >> 24);

        // 5 header and command bytes plus the 28 time bytes gives 33, and the command code is 3.
        byte[] dataCmdBytes = new byte[33];

        dataCmdBytes[0] = -1;
        dataCmdBytes[1] = 53;
        dataCmdBytes[2] = 25;
        dataCmdBytes[3] = 10;
        dataCmdBytes[4] = (byte) (3 & 0xff);

        // The time fields are copied in after the header, starting at offset 5.
        for (int i = 0; i < b.length; i++) {
            dataCmdBytes[i + 5] = b[i];
        }
        LogUtils.d("sendSystemTime", dataCmdBytes.length, ObjectUtils.bytesToHexString(dataCmdBytes));
        BaseApplication.getInstance().writeUDPCmd(dataCmdBytes);

    }

    /**
     * 拉取文件列表
     *
     * @param cmd
     * @param channelId
     * @param index
     * @param count
     */
    private static void sendGetFileList(int cmd, int channelId, int index, int count) {

        // Fourteen bytes: the header, the code, channelId as one byte, then index and count; index
        // 20 and count 10 give 00 00 00 14 00 00 00 0A.
        byte[] cmdFileList = new byte[14];
        cmdFileList[0] = -1;
        cmdFileList[1] = 53;
        cmdFileList[2] = 25;
        cmdFileList[3] = 10;
        cmdFileList[4] = (byte) (cmd & 0xff);
        cmdFileList[5] = (byte) (channelId & 0xff);

        cmdFileList[6] = (byte) ((index & 0xFF000000) >> 24);
        cmdFileList[7] = (byte) ((index & 0x00FF0000) >> 16);
        cmdFileList[8] = (byte) ((index & (0x0000FF00)) >> 8);
        cmdFileList[9] = (byte) ((index & (0x000000FF)) >> 0);

        cmdFileList[10] = (byte) ((count & 0xFF000000) >> 24);
        cmdFileList[11] = (byte) ((count & 0x00FF0000) >> 16);
        cmdFileList[12] = (byte) ((count & (0x0000FF00)) >> 8);
        cmdFileList[13] = (byte) ((count & (0x000000FF)) >> 0);

        BaseApplication.getInstance().writeUDPCmd(cmdFileList);

    }

    /**
     * 获取文件信息，传文件名 0x25
     *
     * @param cmd
     * @param fileName
     */
    private static void sendGetFileInfo(int cmd, String fileName) {
        // A null or empty name returns before any packet is built, so nothing is sent.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // getBytes uses the platform default charset, and the raw name bytes follow the command
        // with no length field or terminator, so the packet length alone marks the end of the
        // name.
        byte[] nameByte = fileName.getBytes();
        byte[] cmdFileList = new byte[5 + nameByte.length];
        cmdFileList[0] = -1;
        cmdFileList[1] = 53;
        cmdFileList[2] = 25;
        cmdFileList[3] = 10;
        cmdFileList[4] = (byte) (cmd & 0xff);

        for (int i = 0; i < nameByte.length; i++) {
            cmdFileList[i + 5] = nameByte[i];
        }

        BaseApplication.getInstance().writeUDPCmd(cmdFileList);

    }

}
