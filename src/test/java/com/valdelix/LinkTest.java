/*
 * Robolectric tests of the device link. A small drone on loopback UDP 8080 and 8088 and TCP 8888
 * answers the app's probes, so tests can follow identification, heartbeat loss and recovery, the
 * port each command uses, and leaving Wi-Fi. Other tests feed bytes straight into the parsers, the
 * device-type table, the heartbeat manager and a USB accessory backed by a file. setUp records
 * each analysis callback as a code plus its data in two parallel lists and each NotifyEvent from
 * EventBus, and tests assert on those lists. Link work runs on background threads, so waitFor
 * polls a condition while draining the main looper. tearDown closes the sockets and clears shared
 * instances by reflection.
 */
package com.valdelix;

import static com.valdelix.gpspro.parse.LanGuangParse.TYPE_PLANE_GPS;
import static com.valdelix.gpspro.parse.LanGuangParse.TYPE_SETTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.connect.manager.DeviceInfoManager;
import com.valdelix.baselibrary.connect.manager.HeartbeatManager;
import com.valdelix.baselibrary.connect.manager.UsbDeviceManager;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.listeners.OnNewDeviceListener;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.model.NotifyEvent;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.drone.core.parse.LanGuangParse;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.parse.VisonNormalParse;
import com.valdelix.gpspro.parse.VisonParse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private MyApplication app;
    /**
     * codes and codeData are appended together in one callback, so index i of one matches index i
     * of the other, and codeData.get(codes.indexOf(x)) is the data that came with code x. They are
     * synchronized lists because the callback may run on a link thread while the test thread reads
     * them.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> codeData = Collections.synchronizedList(new ArrayList<>());
    private final List<NotifyEvent> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by tests that need the loopback drone; tearDown closes it when present.
     */
    private Drone drone;

    @Before
    public void setUp() {
        // Resets the statics that identification writes, so each test starts with no device and no
        // protocol.
        PlayInfo.initConfigure();
        PlayInfo.droneEnum = DroneEnum.no_drone;
        PlayInfo.countryCode = null;
        PlayInfo.chipMaker = 0;
        PlayInfo.chipType = 0;
        MyApplication.protocol = ProtocolEnum.NONE;
        MyApplication.lgDroneType = "";
        MyApplication.vsDroneType = -1;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setAnalysisListener((code, data) -> {
            codes.add(code);
            codeData.add(data);
        });
        // Registering this instance delivers each posted NotifyEvent to onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        StandInWifi.leave();
        // The drone's sockets must be closed at the end of each test, because the next Drone binds
        // the same loopback ports 8080, 8088 and 8888.
        if (drone != null) drone.close();
        UsbTransportManager.getInstance().stop();
        EventBus.getDefault().unregister(this);
        // Each pair names a class and the static field holding its shared instance; the field is
        // set to null so the next test does not start with this test's instance. The EventBus
        // default is cleared only after this test has unregistered from it.
        for (String[] f : new String[][]{{"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.valdelix.baselibrary.connect.manager.UsbDeviceManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.NetworkManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.HeartbeatManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.stream.StreamVideoManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.UsbTransportManager", "INSTANCE"},
                {"com.valdelix.baselibrary.connect.NetworkTransportControl", "INSTANCE"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // setAccessible lets reflection write the field whatever its access modifier; the null
            // target is what a static field takes.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Subscribe
    public void onEvent(NotifyEvent event) {
        events.add(event);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void joiningTheDroneWifi_probesUntilIdentified_thenInfoIsAnswered() throws Exception {
        drone = new Drone();
        // Silent at first, so the app's probes are recorded but never answered.
        drone.silent = true;
        // Baseline of sockets already bound, so the final check counts only the sockets this
        // connection opens.
        int bound = shadowOf(StandInWifi.WIFI).boundSocketCount();
        StandInWifi.pointAtThisMachine();
        // Both codes are expected from the listener as soon as Wi-Fi points at this machine,
        // before the drone has replied to anything.
        assertTrue(codes.contains(2015));
        assertTrue(codes.contains(2014));
        waitFor(() -> drone.count(8080, 0x42) >= 2);          // the probe repeats while nobody answers
        assertFalse(app.hasDevice());
        drone.silent = false;
        // The drone answers the 0x42 probe with UDP720P, and that reply is what identifies the
        // device as UDP_720.
        waitFor(() -> PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720);
        assertEquals(PlayInfo.TransportMode.TCP, PlayInfo.transportMode);
        assertTrue(events.containsAll(Arrays.asList(NotifyEvent.DEVICE_CONNECTED,
                NotifyEvent.NEW_DEVICE_TYPE_WIFI, NotifyEvent.HAS_NEW_DEVICE_CONNECT)));
        // The follow-up queries 0x28 to 0x2B are answered with V2.2.0, drone5, dist_code=CN and
        // mirror=0, which should land in firVersion, droneEnum, countryCode and mirror; at least
        // one packet starting 0x26 must also reach port 8080.
        waitFor(() -> "V2.2.0".equals(PlayInfo.firVersion) && PlayInfo.droneEnum == DroneEnum.drone5
                && "CN".equals(PlayInfo.countryCode) && !PlayInfo.mirror && drone.count(8080, 0x26) >= 1);
        waitFor(() -> drone.tcpConnected);                       // control TCP opened once identified
        assertTrue(shadowOf(StandInWifi.WIFI).boundSocketCount() >= bound + 3); // command UDP, UDP 8081, control TCP
    }

    @Test
    public void droneGoesSilent_lostResetsAndReprobes_thenRestores_andWifiLeaves() throws Exception {
        joinAndIdentify();
        drone.silent = true;
        Thread.sleep(300);                                       // replies in flight arrive first
        // Eleven seconds of looper time without replies should report code 2030 and clear the
        // device type; heartbeatStates shows the same loss after 11 s without a heartbeat.
        idleSeconds(11);
        assertTrue(codes.contains(2030));
        assertEquals(PlayInfo.DeviceType.NONE, PlayInfo.deviceType);
        // Snapshot of the probe count, so the next wait passes only on a probe sent after the
        // loss.
        int probes = drone.count(8080, 0x42);
        waitFor(() -> drone.count(8080, 0x42) > probes);        // probing restarted
        drone.silent = false;
        // Once the drone answers again, code 2031 and the same device type show the link restored.
        waitFor(() -> codes.contains(2031) && PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720);
        // Leaving Wi-Fi should report codes 2016 and 2013, post DEVICE_DISCONNECTED and drop the
        // device.
        StandInWifi.leave();
        assertTrue(codes.contains(2016));
        assertTrue(codes.contains(2013));
        assertTrue(events.contains(NotifyEvent.DEVICE_DISCONNECTED));
        assertFalse(app.hasDevice());
    }

    @Test
    public void commandsReachTheDroneOnThePortTheCodePicks() throws Exception {
        joinAndIdentify();
        // Three commands, each expected on its own port: the raw UDP write and the Wi-Fi channel
        // query on 8080, and the sensor query on 8088 only.
        app.writeUDPCmd(new byte[]{0x11, 0x22});
        HisiCommandHelper.getSensor();
        MyApplication.getWifiChannel();
        waitFor(() -> drone.has(8080, "1122") && drone.has(8088, "ff35190a02") && drone.has(8080, "ff5354160100"));
        assertFalse(drone.has(8080, "ff35190a02"));
        // The drone answers ff5354160100 with a reply whose last byte is 2, and that single byte
        // is the data expected with code 3008.
        waitFor(() -> codes.contains(3008));
        assertArrayEquals(new byte[]{2}, codeData.get(codes.indexOf(3008)));
        waitFor(() -> drone.tcpConnected);
        // setPTZData is called on every poll, so the wait passes as soon as one send reaches 8888
        // over the control TCP; for value 0x10 the last byte is 02 xor 0E xor 10 = 1C.
        waitFor(() -> {
            MyApplication.setPTZData(0x10);                    // Normal drone: 5A 55 02 0E v xor
            return drone.has(8888, "5a55020e101c");
        });
    }

    @Test
    public void telemetryOfEachProtocolSetsTheProtocolAndReachesTheListener() {
        byte[] name = "HC7582HM".getBytes(StandardCharsets.US_ASCII);
        // The setting payload is the ASCII drone name followed by four more bytes; after parsing,
        // the name is expected in lgDroneType and the whole payload as the first callback's data.
        byte[] setting = ShadowUdpSend.lanGuang(0x8E, concat(name, new byte[]{30, 0, 30, 0}));
        byte[] gps = ShadowUdpSend.lanGuang(0x8C, new byte[16]);
        app.onTcpReceiveData(concat(setting, gps));              // two frames in one packet
        assertEquals(ProtocolEnum.LAN_GUANG, MyApplication.protocol);
        assertEquals("HC7582HM", MyApplication.lgDroneType);
        // Both frames are reported, in the order they sit in the packet.
        assertEquals(Arrays.asList(TYPE_SETTING, TYPE_PLANE_GPS), codes);
        assertArrayEquals(concat(name, new byte[]{30, 0, 30, 0}), codeData.get(0));

        codes.clear();
        codeData.clear();
        // Protocol goes back to NONE so this packet is classified from scratch; the expected
        // vsDroneType of 11 matches its 0x0B byte.
        MyApplication.protocol = ProtocolEnum.NONE;
        app.onTcpReceiveData(new byte[]{(byte) 0xFF, (byte) 0xFE, 0x03, 0x06, 0x0B, 0x0E});
        assertEquals(11, MyApplication.vsDroneType);
        assertEquals(ProtocolEnum.VISON, MyApplication.protocol);
        byte[] vison = new byte[28];
        // A 28-byte frame with FF FE first and byte 2 set to 25; the bytes at 4 and 5 are expected
        // back as the TYPE_PLANE_V data.
        vison[0] = (byte) 0xFF; vison[1] = (byte) 0xFE; vison[2] = 25; vison[4] = 0x04; vison[5] = (byte) 0x9C;
        app.onTcpReceiveData(vison);
        assertTrue(codes.contains(VisonParse.TYPE_PLANE_V));
        assertArrayEquals(new byte[]{0x04, (byte) 0x9C}, codeData.get(codes.indexOf(VisonParse.TYPE_PLANE_V)));

        codes.clear();
        codeData.clear();
        // The protocol is not reset here: this frame alone should switch it from VISON to
        // VISON_Normal and give exactly one TYPE_PLANE_V callback.
        app.onTcpReceiveData(new byte[]{0x66, 0x01, 118, 0, 5, 0, 0, 0, 0, 0x5D});
        assertEquals(ProtocolEnum.VISON_Normal, MyApplication.protocol);
        assertEquals(Collections.singletonList(VisonNormalParse.TYPE_PLANE_V), codes);
    }

    @Test
    public void usbAccessoryIsFoundConnectedAndCommandsGoOutInUsbFraming() throws Exception {
        // usbFrame reads back what the app writes to the accessory from this file; it is emptied
        // first so frames from an earlier run cannot match.
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
                "usb-accessory-file");
        Files.write(file.toPath(), new byte[0]);
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("vison", "drone", "", "1.0", "", "1");
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        // The USB_STATE broadcast makes the app look for the attached accessory.
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        // Waits for both the connection and the type probe, a 0x06 frame whose payload is the
        // single byte 42.
        waitFor(() -> app.hasUsbDevice() && usbFrame(file, 0x06, "42") != null);
        byte[] probe = usbFrame(file, 0x06, "42");              // the type probe, over USB
        assertEquals(12, probe.length);
        assertEquals(0x42, probe[9]);                           // xor of the payload
        assertEquals(0, probe[10]);
        // With the accessory connected, a TCP command is expected in the USB framing with command
        // byte 0x05.
        app.writeTCPCmd(new byte[]{0x01, 0x02});
        waitFor(() -> usbFrame(file, 0x05, "0102") != null);
    }

    @Test
    public void usbAccessory_readerEndsAtEndOfStream_typeReplyIsTaken_andFoundAgainAfterReRegistering() throws Exception {
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
                "usb-accessory-file");
        Files.write(file.toPath(), new byte[0]);                 // nothing to read: the stream is at its end
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("vison", "drone", "", "1.0", "", "1");
        shadowOf(usbManager).setAttachedUsbAccessory(accessory);
        shadowOf(usbManager).grantPermission(accessory);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        waitFor(() -> app.hasUsbDevice() && UsbTransportManager.getInstance().isStart());
        // The receive thread is expected to exit on the empty stream, so the wait passes once no
        // thread of that class is alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("UsbTransportManager$ReceiveThread")));
        app.onUdpReceiveData(ascii("UDP720P"));                 // no Wi-Fi control link object exists
        assertTrue(events.contains(NotifyEvent.HAS_NEW_DEVICE_CONNECT));

        UsbDeviceManager usb = UsbDeviceManager.getInstance();
        // Unregistering, then requesting again with a new listener, checks that a later broadcast
        // finds the accessory that is still attached.
        usb.unregisterUsbAccessory();
        List<ExternalDevType> found = Collections.synchronizedList(new ArrayList<>());
        usb.requestUsbAccessory(new OnDeviceConnectionListener() {
            public void onDeviceConnection(ExternalDevType type) { found.add(type); }
            public void onDeviceDisconnection(ExternalDevType type) { }
        });
        Thread.sleep(600);                                       // past the USB_STATE debounce
        // Runs looper tasks due within the next second so work held back by the debounce is not
        // left queued.
        idleSeconds(1);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        waitFor(() -> found.contains(ExternalDevType.USB));      // the accessory still attached
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void deviceTypeTable() {
        // identify resets PlayInfo on each call, so fields read after a call come from that reply
        // alone.
        assertEquals(PlayInfo.DeviceType.HZ_5G_1080_2, identify(ascii("1080P-5G")));
        assertEquals(PlayInfo.DeviceType.HI4K, identify(ascii("HI4K")));
        // frameRate is checked right after HI4K, before the next identify resets it.
        assertEquals(30, PlayInfo.frameRate);
        assertEquals(PlayInfo.DeviceType.Mr100_8801_1920_1280, identify(ascii("Mr100_8801_1920_1280")));
        assertEquals(PlayInfo.SubCameraType.TCP_MULTIPLE, PlayInfo.subCameraType);
        assertEquals(PlayInfo.DeviceType.VGA2, identify(ascii("VGA2")));   // VGA2 before VGA
        assertEquals(PlayInfo.StreamType.JPEG, PlayInfo.streamType);
        assertEquals(PlayInfo.DeviceType.VGA, identify(ascii("VGA")));
        // binary: AA FF chipMaker 7 (GK) … resolution 20 … transport 2, device id 0x003A
        identify(new byte[]{(byte) 0xAA, (byte) 0xFF, 7, 0, 1, 20, 0, 2, 30, 0, 58});
        assertEquals(58, PlayInfo.deviceId);
        assertEquals(PlayInfo.StreamType.H265, PlayInfo.streamType);
        assertEquals(1280, PlayInfo.frameWidth);
        // Unrecognised text leaves the type at NONE.
        assertEquals(PlayInfo.DeviceType.NONE, identify(ascii("HELLO")));
    }

    @Test
    public void heartbeatStates() {
        List<String> calls = new ArrayList<>();
        HeartbeatManager heartbeat = HeartbeatManager.getInstance();
        heartbeat.setOnHeartbeatListener(new OnHeartbeatListener() {
            public void onCommunicationSuccess() { calls.add("success"); }
            public void onCommunicationLost() { calls.add("lost"); }
            public void onCommunicationRestore() { calls.add("restore"); }
        });
        // connecting() with no heartbeat gives no callback within 9 s.
        heartbeat.connecting();
        idleSeconds(9);
        assertTrue(calls.isEmpty());
        // Two heartbeats then 9 s give one success; 2 s more, 11 s since the last heartbeat, give
        // lost.
        heartbeat.heartbeat();
        heartbeat.heartbeat();
        idleSeconds(9);
        assertEquals(Collections.singletonList("success"), calls);
        idleSeconds(2);
        assertEquals(Arrays.asList("success", "lost"), calls);
        // A heartbeat after a loss reports restore; idleMainLooper delivers the posted callback.
        heartbeat.heartbeat();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("success", "lost", "restore"), calls);
        heartbeat.disconnect();                                  // no "lost" after a disconnect
        idleSeconds(30);
        assertEquals(3, calls.size());
        // After a disconnect, a heartbeat starts over and reports success, not restore.
        heartbeat.heartbeat();
        ShadowLooper.idleMainLooper();
        assertEquals("success", calls.get(3));
        heartbeat.disconnect();
    }

    @Test
    public void parseCharFindsFramesAcrossPacketsAndChecksChecksums() {
        LanGuangParse parse = new LanGuangParse();
        byte[] frame = ShadowUdpSend.lanGuang(0x9C, new byte[]{1, 2, 3, 4, 5, 6, 7});
        byte[] bad = frame.clone();
        bad[bad.length - 1] ^= 0x55;
        // Stream: two junk bytes, then a copy of the frame with its last byte xored with 0x55,
        // then the intact frame.
        byte[] stream = concat(concat(new byte[]{0x00, 0x13}, bad), frame);
        List<byte[]> found = new ArrayList<>();
        // The split falls 5 bytes before the end, so the intact frame arrives in two parts and
        // parse_char must keep its state between calls.
        int half = stream.length - 5;
        for (byte[] part : new byte[][]{Arrays.copyOf(stream, half), Arrays.copyOfRange(stream, half, stream.length)})
            for (byte b : part) {
                Object result = parse.parse_char(b);
                if (result != null) found.add((byte[]) result);
            }
        // Only the intact frame comes back, byte for byte; the junk and the altered frame yield
        // nothing.
        assertEquals(1, found.size());
        assertArrayEquals(frame, found.get(0));
        // A lone byte after a completed frame returns null.
        assertNull(parse.parse_char((byte) 0x11));
    }

    // ------------------------------------------------------------------ helpers

    private void joinAndIdentify() throws Exception {
        // Shared start for tests that need a live link: the drone answers from the start, Wi-Fi
        // points here, and the wait ends at UDP_720.
        drone = new Drone();
        StandInWifi.pointAtThisMachine();
        waitFor(() -> PlayInfo.deviceType == PlayInfo.DeviceType.UDP_720);
    }

    /**
     * Resets PlayInfo, runs one reply through processDeviceType with a listener that ignores its
     * callbacks, and returns the type; other PlayInfo fields set by the reply stay readable until
     * the next call.
     */
    private static PlayInfo.DeviceType identify(byte[] reply) {
        PlayInfo.initConfigure();
        new DeviceInfoManager().processDeviceType(reply, new OnNewDeviceListener() {
            public void onNewDevice(ExternalDevType externalDevType) { }
            public void onStartHeartbeat() { }
        });
        return PlayInfo.deviceType;
    }

    /** The frame FF 56 53 … written to the accessory with this command and payload (length either byte order). */
    private static byte[] usbFrame(File file, int cmd, String payloadHex) {
        try {
            byte[] d = Files.readAllBytes(file.toPath());
            // Scans each offset for the FF 56 53 header with the wanted command at offset 7; a
            // frame is the 11-byte header plus the payload length.
            for (int i = 0; i + 11 <= d.length; i++) {
                if (d[i] != (byte) 0xFF || d[i + 1] != 0x56 || d[i + 2] != 0x53 || d[i + 7] != cmd) continue;
                // The length is read in both byte orders and the smaller kept: a length of 1
                // stored as 00 01 reads 1 or 256, and stored as 01 00 reads 256 or 1, so either
                // order gives 1.
                int len = Math.min(((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF), (d[i + 5] & 0xFF) | ((d[i + 6] & 0xFF) << 8));
                // A header whose payload would run past the bytes read so far is skipped.
                if (i + 11 + len > d.length) continue;
                byte[] frame = Arrays.copyOfRange(d, i, i + 11 + len);
                if (hex(Arrays.copyOfRange(frame, 11, frame.length)).equals(payloadHex)) return frame;
            }
        } catch (Exception ignored) {
        }
        // Also null when the file cannot be read, so waitFor keeps polling.
        return null;
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper's clock ahead by this many seconds and runs the delayed tasks that
        // fall due, without real waiting; the heartbeat timeouts depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time, 8000 ms, because the conditions depend on socket threads; each pass first
        // runs queued main-looper tasks so that callbacks posted by those threads are delivered.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }


    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros to the full length, and b then fills that tail.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase digits; Formatter treats a negative byte as unsigned, so
        // 0xFF gives ff, the form used by every recorded packet and expected string.
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A tiny drone on loopback: UDP 8080/8088 answers like stubs/drone/StandInDrone, TCP 8888 records. */
    static class Drone {
        /**
         * When true, each packet is still recorded but gets no reply.
         */
        volatile boolean silent;
        /**
         * Set on the first connection to 8888 and never cleared.
         */
        volatile boolean tcpConnected;
        /**
         * Each packet is recorded as port:hex, e.g. 8080:42 for the type probe; TCP data is
         * recorded under 8888 once per read, not once per message.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        final DatagramSocket udp8080, udp8088;
        final ServerSocket tcp;

        Drone() throws Exception {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            udp8080 = new DatagramSocket(new InetSocketAddress(lo, 8080));
            udp8088 = new DatagramSocket(new InetSocketAddress(lo, 8088));
            tcp = new ServerSocket();
            // Must be set before bind; it lets the next test bind 8888 again while an earlier
            // socket may still be in TIME_WAIT.
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(lo, 8888));
            // One daemon thread per port, so a blocked loop does not keep the JVM alive.
            start(() -> udp(udp8080));
            start(() -> udp(udp8088));
            start(this::accept);
        }

        void start(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        void udp(DatagramSocket s) {
            // The buffer is reused, so each packet is copied to its received length before it is
            // recorded.
            byte[] buf = new byte[2048];
            // The loop ends after close(): receive then throws and isClosed turns true.
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                    received.add(s.getLocalPort() + ":" + hex(d));
                    byte[] reply = silent ? null : answer(d);
                    if (reply != null) s.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Exact matches are checked first, then prefixes for commands whose later bytes vary; for
         * ff35190a02 the reply is FF 35 19 0A 02 00, echoing byte 4.
         */
        byte[] answer(byte[] d) {
            String h = hex(d);
            switch (h) {
                case "42": return ascii("UDP720P");
                case "28": return ascii("V2.2.0");
                case "29": return ascii("drone5\n");
                case "2a": return ascii("cur dist_code=CN\n");
                case "2b": return ascii("mirror=0");
                case "ff5354160100": return new byte[]{(byte) 0xFF, 0x53, 0x54, 0x16, 0x02};
            }
            if (h.startsWith("26")) return ascii("tim");
            if (h.startsWith("ff3519")) return new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, d[4], 0};
            // Anything else is recorded but gets no answer.
            return null;
        }

        void accept() {
            while (!tcp.isClosed()) {
                try {
                    Socket s = tcp.accept();
                    tcpConnected = true;
                    // Each accepted connection is read on its own thread, so the loop can go back
                    // to accept.
                    start(() -> {
                        try (InputStream in = s.getInputStream()) {
                            byte[] buf = new byte[2048];
                            int n;
                            while ((n = in.read(buf)) > 0) received.add("8888:" + hex(Arrays.copyOf(buf, n)));
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Counts packets on a port that start with the given byte, e.g. count(8080, 0x42) matches
         * entries starting 8080:42.
         */
        int count(int port, int first) {
            String prefix = port + ":" + String.format("%02x", first);
            // Streaming a synchronized list needs the list's own lock, since the receive threads
            // keep adding to it.
            synchronized (received) {
                return (int) received.stream().filter(r -> r.startsWith(prefix)).count();
            }
        }

        /**
         * True if any packet on the port contains the hex anywhere, not only at its start.
         */
        boolean has(int port, String hex) {
            synchronized (received) {
                return received.stream().anyMatch(r -> r.startsWith(port + ":") && r.contains(hex));
            }
        }

        /**
         * Closing the sockets ends the receive and accept loops.
         */
        void close() throws Exception {
            udp8080.close();
            udp8088.close();
            tcp.close();
        }
    }
}
