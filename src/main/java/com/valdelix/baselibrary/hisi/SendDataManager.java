package com.valdelix.baselibrary.hisi;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the Hisi commands sent through HisiCommandHelper (FF 35 19 0A cmd …) and sends each again
 * every 500 ms until a reply with the same command code (reply byte 4) arrives, at most
 * MAX_SEND_COUNT times in all. The latest command per code replaces an earlier one.
 */
public class SendDataManager {

    private static final int MAX_SEND_COUNT = 5;
    private static final long RESEND_TIME = 500L;
    private static volatile SendDataManager mInstance;

    private final Map<Integer, PendingMessage> mMessages = new ConcurrentHashMap<>();
    private ScheduledExecutorService mResendService;

    private static class PendingMessage {
        final byte[] bytes;
        int sendCount = 1;

        PendingMessage(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    public static SendDataManager getInstance() {
        if (mInstance == null) {
            synchronized (SendDataManager.class) {
                if (mInstance == null)
                    mInstance = new SendDataManager();
            }
        }
        return mInstance;
    }

    /**
     * @param bytes   the command as already sent once
     * @param command its command code (byte 4)
     */
    public synchronized void addMessage(byte[] bytes, int command) {
        mMessages.put(command & 0xFF, new PendingMessage(bytes));
        if (mResendService == null || mResendService.isShutdown()) {
            mResendService = Executors.newSingleThreadScheduledExecutor();
            mResendService.scheduleWithFixedDelay(this::resend, RESEND_TIME, RESEND_TIME, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A reply FF 35 19 0A code …: its command is answered and is not sent again.
     */
    public void processMessage(byte[] reply) {
        if (reply == null || reply.length < 5) return;
        mMessages.remove(ObjectUtils.toInt(reply[4]));
    }

    private void resend() {
        Iterator<Map.Entry<Integer, PendingMessage>> iterator = mMessages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PendingMessage> entry = iterator.next();
            PendingMessage message = entry.getValue();
            if (message.sendCount >= MAX_SEND_COUNT) {
                LogManager.getInstance().addDisplayLog("FF3519 指令无回复：" + ObjectUtils.bytesToHexString(message.bytes));
                iterator.remove();
                continue;
            }
            message.sendCount++;
            BaseApplication application = BaseApplication.getInstance();
            if (application != null)
                application.writeUDPCmd(message.bytes);
        }
        synchronized (this) {
            if (mMessages.isEmpty() && mResendService != null) {
                mResendService.shutdown();
                mResendService = null;
            }
        }
    }
}
