/*
 * Detects which of several device protocols a received frame uses, keeps the result in one shared
 * instance and persists it across restarts. checkProtocol inspects the leading bytes, stores the
 * match, writes its name to preferences under "protocol" and logs it; readProtocol restores it
 * later. getProtocolName and getNameProtocol convert between the enum and the stored names.
 */
package com.valdelix.gpspro.drone.core.protocol;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SPUtils;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.logs.LoggingData;
import com.valdelix.gpspro.utils.ByteUtils;

public class ProtocolManager {
    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one
     * protocol value.
     */
    private static ProtocolManager mInstance;

    /**
     * Stays NONE until checkProtocol, setProtocol or readProtocol changes it.
     */
    private Protocol protocol = Protocol.NONE;

    private ProtocolManager() {
        
    }

    public static ProtocolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProtocolManager();
        }
        return mInstance;
    }


    /**
     * Classifies a frame by its first bytes: FF FE gives VISON, 5A 60 gives LI_HUANG, and 58 alone
     * gives LAN_GUANG. A5 needs a length check, and 42 54 3E needs at least seven bytes. When
     * nothing matches, the previous value is kept and is still saved and logged. data must hold at
     * least one byte.
     */
    public void checkProtocol(byte[] data) {
        if (data[0] == (byte) 0xFF
                && data[1] == (byte) 0xFE) {
            protocol = Protocol.VISON;
        } else if (data[0] == (byte) 0x5a
                && data[1] == (byte) 0x60) {
            protocol = Protocol.LI_HUANG;
        } else if (data[0] == (byte) 0x58) {
            protocol = Protocol.LAN_GUANG;
        } else if (data[0] == (byte) 0xa5) {
            // Byte 1 is taken as the frame length. For example, A5 05 x x 5A has length 5, so the
            // fifth byte, 5A, is tested and FEI_SHA is chosen. A length of zero, or one longer
            // than the array, leaves the protocol unchanged.
            int length = data.length >= 2 ? ByteUtils.byteToInt(data[1]) : 0;
            if (length > 0 && length <= data.length) {
                byte[] lastData = new byte[length];
                System.arraycopy(data, 0, lastData, 0, length);
                if (lastData[length - 1] == (byte) 0x5a) {
                    //fei sha
                    protocol = Protocol.FEI_SHA;

                }
            }
        } 
        else if (data.length >= 7 &&
            data[0] == (byte)0x42 && data[1] == (byte)0x54 && data[2] == (byte)0x3E) 
        {
            //bite
            protocol = Protocol.BI_TE;
        } 
        saveProtocol(MyApplication.getInstance().getApplicationContext());
        LoggingData.writeExten("当前协议 = " + protocol);

        LogUtils.d(protocol);
    }


    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * Changes only the in-memory value; call saveProtocol to persist it.
     */
    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public boolean isNone() {
        return protocol == Protocol.NONE;
    }

    public boolean hasProtocol() {
        return isVison() || isLanGuang() || isLiHuang() || isFeiSha() || isBite();
    }

    public boolean isVison() {
        return protocol == Protocol.VISON;
    }

    public boolean isLanGuang() {
        return protocol == Protocol.LAN_GUANG;
    }

    public boolean isLiHuang() {
        return protocol == Protocol.LI_HUANG;
    }

    public boolean isFeiSha() {
        return protocol == Protocol.FEI_SHA;
    }

    public boolean isBite() {
        return protocol == Protocol.BI_TE;
    }

    public void saveProtocol(Context context) {
        SPUtils.getInstance(context).put("protocol", getProtocolName(protocol));
    }

    /**
     * Returns false when nothing was stored, since the default "None" maps back to NONE.
     */
    public boolean readProtocol(Context context) {
        this.protocol = getNameProtocol(SPUtils.getInstance(context).getString("protocol", getProtocolName(Protocol.NONE)));
        return protocol != Protocol.NONE;
    }

    public String getProtocolName() {
        return getProtocolName(protocol);
    }

    /**
     * NONE, and any value without a case, maps to "None", which getNameProtocol turns back into
     * NONE.
     */
    public String getProtocolName(Protocol protocol) {
        String str = "None";
        switch (protocol) {
            case VISON:
                str = "Vison";
                break;
            case LAN_GUANG:
                str = "LanGuang";
                break;
            case FEI_SHA:
                str = "FeiSha";
                break;
            case BI_TE:
                str = "Bite";
                break;
            case LI_HUANG:
                str = "LiHuang";
                break;
        }
        return str;
    }

    /**
     * Inverse of getProtocolName; any unknown string gives NONE, and a null name throws
     * NullPointerException from the String switch.
     */
    public Protocol getNameProtocol(String name) {
        Protocol protocol = Protocol.NONE;
        switch (name) {
            case "Vison":
                protocol = Protocol.VISON;
                break;
            case "LanGuang":
                protocol = Protocol.LAN_GUANG;
                break;
            case "FeiSha":
                protocol = Protocol.FEI_SHA;
                break;
            case "Bite":
                protocol = Protocol.BI_TE;
                break;
            case "LiHuang":
                protocol = Protocol.LI_HUANG;
                break;
        }
        return protocol;
    }

}
