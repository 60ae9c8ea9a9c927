/*
 * Detects a USB accessory from one fixed manufacturer, gets permission for it and tells an
 * OnDeviceConnectionListener when it connects or goes away. requestUsbAccessory registers a
 * receiver for the USB state and permission broadcasts, and each state broadcast restarts a
 * polling task on a single-thread scheduler that reads the accessory list every 300 ms up to a
 * configured count. The poller moves an AtomicInteger between no-device and has-device, checking
 * or requesting permission on connect and reporting disconnection on the reverse. The found
 * accessory is cached in a map read by hasDevice, getUsbAccessory and getParcelFileDescriptor.
 */
package com.valdelix.baselibrary.connect.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UsbDeviceManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UsbDeviceManager mInstance;

    /**
     * Obtains the UsbManager once from the application context; every accessory query and
     * permission call goes through it.
     */
    private UsbDeviceManager() {
        mUsbManager = (UsbManager) BaseApplication.getInstance().getSystemService(Context.USB_SERVICE);
    }

    //USB管理器
    private final UsbManager mUsbManager;
    //固定的 厂商名
    private final String MANUFACTURER = "vison";
    //固定的 Action
    private static final String ACTION_USB_PERMISSION = "com.valdelix.usb.permission";

    /**
     * Action of the system USB state broadcast; each one received outside the 500 ms debounce
     * window restarts scanning.
     */
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    //复合对象，所有USB配件，当前就一个
    private final ConcurrentHashMap<String, UsbAccessory> mUsbAccessoriesMap = new ConcurrentHashMap<>();
    //当前是否有USB配件
    private final AtomicInteger mUsbDeviceStatus = new AtomicInteger(USB_DEVICE_NOT);


    //无USB外接硬件
    public static final int USB_DEVICE_NOT = 0;
    //有USB外接硬件
    public static final int USB_DEVICE_HAS = 1;

    //设备连接回调
    private OnDeviceConnectionListener onDeviceConnectionListener;

    //设备同步接口
    public interface OnUsbAccessoryListener {
        //当USB配件状态改变后
        void onUpdateUsbAccessory();

        //当请求USB配件权限的结果返回时，
        void onUsbAccessoryPermission();
    }

    //USB同步接口实现类
    private final OnUsbAccessoryListener onUsbAccessoryListener = new OnUsbAccessoryListener() {
        @Override
        public void onUpdateUsbAccessory() {

            // Debounces bursts of state broadcasts: after one handled at t=1000 ms, another at
            // 1300 is dropped (1500 > 1300) and one at 1600 is handled.
            if (mReceivedUsbStateTime + 500 > System.currentTimeMillis()) return;
            mReceivedUsbStateTime = System.currentTimeMillis();

            LogManager.getInstance().addDisplayLog("UsbReceiver: 接收到USB_STATE状态变化,开始检测");

            //重新开始扫描USB配件
            stopScanUsbAccessory();

            // Stopping first forces startScanUsbAccessory to build a new executor, which resets
            // mFindTaskCounter so the rescan gets its full attempt budget.
            startScanUsbAccessory();

        }

        @Override
        public void onUsbAccessoryPermission() {
            // Ignores the broadcast's extras and re-reads the accessory list, then asks UsbManager
            // for the permission state directly.
            UsbAccessory usbAccessory = findDevices();
            LogManager.getInstance().addDisplayLog("UsbReceiver: 当请求USB配件权限的结果返回时，" + usbAccessory);
            if (usbAccessory != null) {
                boolean hasPermission = hasPermission(usbAccessory);
                if (hasPermission) {
                    LogUtils.d("用户授权成功,开始通信");
                    LogManager.getInstance().addDisplayLog("UsbReceiver: 用户授权USB外设权限成功,开始通信");
                    if (onDeviceConnectionListener != null) {
                        onDeviceConnectionListener.onDeviceConnection(ExternalDevType.USB);
                    }
                } else {
                    LogUtils.d("用户授权失败！请授权USB外设权限");
                    LogManager.getInstance().addDisplayLog("UsbReceiver: 用户授权失败！请授权USB外设权限");
                }
            } else {
                //当前的查询结果内，无USB配件
                if (onDeviceConnectionListener != null) {
                    // No matching accessory at the time of the permission result is reported as a
                    // disconnection, without changing mUsbDeviceStatus.
                    onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.USB);
                }
            }

        }

    };

    //广播接收器
    private UsbReceiver mUsbReceiver;
    //搜索Usb配件的任务服务
    private ScheduledExecutorService mUsbAccessoryService;
    //搜索Usb配件的 时间间隔
    private static final int SCAN_USB_ACCESSORY_TIME = 300;
    //最大检测次数
    private int mMaxFindTask = ConfigureInfo.MAX_FIND_USB_COUNT;
    //当前检测次数
    private int mFindTaskCounter = 0;
    /**
     * Time in ms of the last state broadcast that was acted on, read by the 500 ms debounce.
     */
    private long mReceivedUsbStateTime = 0;
    //搜索Usb配件的任务体
    private final Runnable mFindUsbAccessoryTask = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName("mFindUsbAccessoryTask");
            UsbAccessory usbAccessory = findDevices();

            if (usbAccessory != null) {
                LogManager.getInstance().addDisplayLog("UsbReceiver: 有USB设备,当前状态：= " + mUsbDeviceStatus.get());
                LogUtils.d("有USB设备 状态：", mUsbDeviceStatus.get());
                // compareAndSet lets only the first detection after a no-device state act; if the
                // state is already has-device, for example after a rescan, polling just continues
                // until the count limit.
                if (mUsbDeviceStatus.compareAndSet(USB_DEVICE_NOT, USB_DEVICE_HAS)) {
                    // Scanning stops on connect, so a later removal is noticed only after another
                    // state broadcast restarts it.
                    stopScanUsbAccessory();
                    LogManager.getInstance().addDisplayLog("UsbReceiver: 停止扫描，判断有没有权限");
                    boolean hasPermission = hasPermission(usbAccessory);
                    if (!hasPermission) {
                        LogManager.getInstance().addDisplayLog("UsbReceiver: 没权限，调用请求权限");
                        // The user's answer comes back as an ACTION_USB_PERMISSION broadcast
                        // handled by onUsbAccessoryPermission, which sends the connection callback
                        // if granted.
                        requestPermission(usbAccessory);
                    } else {
                        LogManager.getInstance().addDisplayLog("UsbReceiver: 有权限，直接使用");
                        if (onDeviceConnectionListener != null) {
                            onDeviceConnectionListener.onDeviceConnection(ExternalDevType.USB);
                        }
                    }
                }
            } else {
                LogManager.getInstance().addDisplayLog("UsbReceiver: 无USB设备,当前状态：= " + mUsbDeviceStatus.get());
                LogUtils.d("无USB设备", mUsbDeviceStatus.get());
                // Disconnection is reported only on a has-device to no-device change; polls with
                // nothing attached from the start stay silent.
                if (mUsbDeviceStatus.compareAndSet(USB_DEVICE_HAS, USB_DEVICE_NOT)) {
                    if (onDeviceConnectionListener != null) {
                        LogManager.getInstance().addDisplayLog("UsbReceiver: 设备断开，从USB_DEVICE_HAS变更为USB_DEVICE_NOT");
                        onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.USB);
                    }
                }
            }

            mFindTaskCounter++;
            LogManager.getInstance().addDisplayLog("UsbReceiver: mFindTaskCounter = " + mFindTaskCounter);
            // Every run counts, found or not; e.g. a limit of 5 means runs near 10, 310, 610, 910
            // and 1210 ms plus each run's own time, the fifth stopping the executor. If the
            // connect path already stopped it, this call does nothing.
            if (mFindTaskCounter >= mMaxFindTask) {
                stopScanUsbAccessory();
            }
        }
    };


    //获取单例
    public static UsbDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (UsbDeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new UsbDeviceManager();
                }
            }
        }
        return mInstance;
    }

    //调用后开始检测USB配件设备
    public void requestUsbAccessory(OnDeviceConnectionListener listener) {
        // Only stores the listener and registers the receiver; scanning does not start here but on
        // the next USB state broadcast.
        onDeviceConnectionListener = listener;
        mMaxFindTask = ConfigureInfo.MAX_FIND_USB_COUNT;
        mUsbReceiver = new UsbReceiver(onUsbAccessoryListener);
        IntentFilter filter = new IntentFilter();
        //动态更新USB状态，注册广播
        filter.addAction(ACTION_USB_STATE);
        //注册 请求权限后返回的信息
        filter.addAction(ACTION_USB_PERMISSION);

        // From Android 8.0 the three-argument overload is used with the exported flag; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseApplication.getInstance().registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            BaseApplication.getInstance().registerReceiver(mUsbReceiver, filter);
        }

    }

    public void unregisterUsbAccessory() {


        // The null check keeps repeated calls from unregistering twice, which would throw
        // IllegalArgumentException.
        if (mUsbReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        stopScanUsbAccessory();

        // Clears the cached accessory, so hasDevice() and getUsbAccessory() report nothing
        // afterwards, and the state, so a later request reports an accessory still attached.
        mUsbAccessoriesMap.clear();
        mUsbDeviceStatus.set(USB_DEVICE_NOT);
    }

    /**
     * 开始搜索USB配件设备，并记录
     */
    private void startScanUsbAccessory() {
        // Does nothing while a scan is running, so overlapping triggers never create a second
        // poller; a new executor also zeroes the attempt counter. The first poll runs 10 ms after
        // start, then 300 ms after each run ends.
        if (mUsbAccessoryService == null || mUsbAccessoryService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("UsbReceiver: 开始扫描USB设备");
            mFindTaskCounter = 0;
            mUsbAccessoryService = Executors.newSingleThreadScheduledExecutor();
            mUsbAccessoryService.scheduleWithFixedDelay(mFindUsbAccessoryTask, 10, SCAN_USB_ACCESSORY_TIME, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止搜索设备
     */
    private void stopScanUsbAccessory() {
        if (mUsbAccessoryService != null && !mUsbAccessoryService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("UsbReceiver: 停止扫描USB设备");
            // shutdown lets a running poll finish but cancels future runs, so
            // mFindUsbAccessoryTask can call this on its own executor.
            mUsbAccessoryService.shutdown();
            mUsbAccessoryService = null;
        }
    }

    /**
     * 返回当前USB配件接口
     *
     * @return UsbAccessory
     */
    private UsbAccessory findDevices() {
        UsbAccessory[] usbAccessories = mUsbManager.getAccessoryList();
        // A null or empty list clears the cache, which is what makes hasDevice and getUsbAccessory
        // report nothing after removal.
        if (usbAccessories == null || usbAccessories.length == 0) {
            mUsbAccessoriesMap.clear();
            return null;
        } else {
            for (UsbAccessory usbAccessory : usbAccessories) {
                String usbManufacturer = usbAccessory.getManufacturer();
                // Only the first accessory whose manufacturer equals MANUFACTURER is cached;
                // others are ignored.
                if (MANUFACTURER.equals(usbManufacturer)) {
                    mUsbAccessoriesMap.put(MANUFACTURER, usbAccessory);
                    LogManager.getInstance().addDisplayLog("UsbReceiver: 获取到USB设备，" + usbAccessory.toString());
                    break;
                }
            }

            // A non-empty list with no match leaves any earlier cache entry in place, so that
            // entry is what gets returned.
            if (mUsbAccessoriesMap.get(MANUFACTURER) != null)
                return mUsbAccessoriesMap.get(MANUFACTURER);
            else
                return null;

        }

    }

    /**
     * 判断当前配件是否已经获得权限
     *
     * @param usbAccessory UsbAccessory
     * @return 是否已经获得权限
     */
    private boolean hasPermission(UsbAccessory usbAccessory) {
        return mUsbManager.hasPermission(usbAccessory);
    }

    /**
     * 请求USB配件的权限
     *
     * @param usbAccessory UsbAccessory
     */
    private void requestPermission(UsbAccessory usbAccessory) {
        LogUtils.d("请求USB配件的权限");
        LogManager.getInstance().addDisplayLog("UsbReceiver: 请求USB配件的权限");
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // Wraps an ACTION_USB_PERMISSION broadcast, which the registered UsbReceiver hands to
        // onUsbAccessoryPermission once the user answers.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), 200, intent, PendingIntent.FLAG_IMMUTABLE);
        mUsbManager.requestPermission(usbAccessory, permissionIntent);
    }

    /**
     * 判断是否存在USB配件
     *
     * @return 是否存在
     */
    public boolean hasDevice() {
        // Reads only the cache filled by findDevices, without querying UsbManager.
        return mUsbAccessoriesMap.get(MANUFACTURER) != null;
    }

    /**
     * 返回当前USB配件
     *
     * @return UsbAccessory
     */
    public UsbAccessory getUsbAccessory() {
        return mUsbAccessoriesMap.get(MANUFACTURER);
    }


    /**
     * 获取当前配件的FileDescriptor
     *
     * @return ParcelFileDescriptor
     */
    public ParcelFileDescriptor getParcelFileDescriptor() {
        UsbAccessory usbAccessory = getUsbAccessory();
        // Opens only an accessory that is cached and permitted; an exception from openAccessory is
        // logged and turned into null, so callers get null for every failure.
        if (usbAccessory != null && hasPermission(usbAccessory)) {
            try {
                return mUsbManager.openAccessory(usbAccessory);
            } catch (Exception e) {
                LogManager.getInstance().addExceptionLog(e);
                LogUtils.e("Failed to open USB accessory", e.getMessage());
                return null;
            }
        }
        return null;
    }


    // 静态内部类用于接收USB广播
    private static class UsbReceiver extends BroadcastReceiver {
        /**
         * Holds just the callback interface; being static, the receiver keeps no implicit
         * reference to the manager.
         */
        private final OnUsbAccessoryListener usbAccessoryListener;

        public UsbReceiver(OnUsbAccessoryListener listener) {
            usbAccessoryListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from the callbacks is caught and logged so it does not escape
            // onReceive.
            try {
                String action = intent.getAction();
                LogManager.getInstance().addDisplayLog("UsbReceiver: action = " + action);
                // Only the two registered actions are acted on; anything else is just logged.
                if (ACTION_USB_STATE.equals(action)) {
                    usbAccessoryListener.onUpdateUsbAccessory();
                } else if (ACTION_USB_PERMISSION.equals(action)) {
                    LogUtils.d("ACTION_USB_PERMISSION ");
                    usbAccessoryListener.onUsbAccessoryPermission();
                }
            } catch (Exception e) {
                LogManager.getInstance().addExceptionLog(e);
                LogUtils.e("UsbReceiver", "Error receiving USB broadcast", e);
            }
        }
    }
}
