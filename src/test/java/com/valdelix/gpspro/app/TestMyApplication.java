package com.valdelix.gpspro.app;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of MyApplication (same package, "Test" prefix). Robolectric makes
 * a new Application for every test in one class loader, while a real process makes one: the
 * process-wide singletons of the last test are cleared first, so BaseApplication.onCreate can
 * install EventBus and register its listeners again.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        for (String[] f : new String[][]{{"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.valdelix.baselibrary.connect.manager.UsbDeviceManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.NetworkManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.HeartbeatManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.UsbTransportManager", "INSTANCE"}}) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
