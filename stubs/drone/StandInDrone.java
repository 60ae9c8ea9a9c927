/*
 * Stand-in drone (a device stand-in, not the real hardware): plays the drone of the app's Wi-Fi
 * link on this machine, 127.0.0.1.
 *
 *   java stubs/drone/StandInDrone.java --protocol lanGuang|vison|normal [--type UDP720P] [--model HC7582HM]
 *   (with the video part: javac -d target/drone stubs/drone/*.java && java -cp target/drone StandInDrone …)
 *
 * - UDP 8080 (commands) and 8088 (Hisi FF 35 19 commands): answers the device-type probe (0x42) with
 *   the ASCII type (default "UDP720P" = TCP video, H.264 1280x720, 25 fps; "HI2K"/"HI4K"/"HI25K" =
 *   H.264 at 30 fps; "VGA2" = UDP video, JPEG 640x480) or, for --type HEVC, the binary type reply
 *   AA FF | chip maker 1, type 0 | band 1 | resolution 20 (1280x720) | 0 | TCP 2 | 25 fps |
 *   device 58 (H.265), and the info requests the app
 *   polls for: version 0x28 "V2.2.0", follow code 0x29 "drone5\n", country 0x2A "cur dist_code=CN\n",
 *   mirror 0x2B "mirror=0", camera 0x0B "0B 00", time 0x26 "tim ok"; FF 53 54 16 01 00 (Wi-Fi channel)
 *   "FF 53 54 16 01"; Hisi FF 35 19 0A cmd: TF info 0x2E, format 0x11 (formatting, then done), others
 *   "… cmd 00". LanGuang commands: settings 68 03 → settings echo 0x8E (the --model, default
 *   HC7582HM, an FX model: LanGuangHyActivity; HC7282HM: LanGuangActivity) on TCP, orbit 68 04 →
 *   0x8A, waypoint 68 05 → 0x8D. Vison drone-type request FF FD 03 06 → FF FE 03 06 0B.
 * - Flight state: on the ground and locked at start. The command bits of the control frames
 *   (LanGuang 68 01 with an 8-byte body as LgControlConsumer sends, 13-byte body as
 *   LgHyControlConsumer sends; normal 66 14 … byte 6) work on their rising edge: unlock toggles
 *   the lock on the ground, take-off climbs at 1 m/s to 3 m, land descends at 1 m/s and locks on
 *   touching down, return home flies home for 3 s then lands, cancel stops return or landing,
 *   stop (Hy) and the normal drone's stop lock at once; its take-off key takes off or lands.
 *   LanGuang telemetry 0x8B reports it (Takeoff, AutoLand, FlyMode 1 = return, Armed 1 unlocked,
 *   2 in the air for the 13-byte frames, as LanGuangHyActivity reads it) and 0x8C the height and
 *   vertical speed.
 * - Normal telemetry 66 (10 bytes): voltage 3.8 V (×10) in byte 1, the drone's photo / record
 *   buttons (bits 0 / 1) in byte 2, set in one frame when "photo" or "record" is typed on stdin.
 * - TCP 8888: a connection that sends the control keepalive 01..09 25 25 is the control link and
 *   gets telemetry of the chosen protocol every 200 ms (LanGuang 58…, Vison FF FE…, Normal 66…),
 *   which also keeps the app's heartbeat alive. A connection that sends the video heartbeat
 *   01..09 28 28 / 30 30 is the video link: it goes to the video hook (class DroneVideo, if it is on
 *   the class path), as does the UDP video keepalive 08 a b c d.
 * - Every command received is printed in hex (keepalives once per link).
 * - The card: a few photos and videos in memory (card()), listed, sized and deleted through the Hisi
 *   file commands FF 35 19 0A 26 / 27 / 25 / 29 on UDP 8088.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInDrone {

    static final String HOST = "127.0.0.1";
    static String protocol = "lanGuang";
    static String typeReply = "UDP720P";
    static String model = "HC7582HM";
    static final byte[] HEVC_TYPE = {(byte) 0xAA, (byte) 0xFF, 1, 0, 1, 20, 0, 2, 25, 0, 58};
    static final List<OutputStream> controlLinks = new CopyOnWriteArrayList<>();
    static int tick = 0;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--protocol")) protocol = args[++i];
            else if (args[i].equals("--type")) typeReply = args[++i];
            else if (args[i].equals("--model")) model = args[++i];
        }
        if (!Arrays.asList("lanGuang", "vison", "normal").contains(protocol) || model.length() != 8) {
            System.err.println("usage: --protocol lanGuang|vison|normal [--type UDP720P] [--model HC7582HM]");
            System.exit(2);
        }
        InetAddress host = InetAddress.getByName(HOST);
        DatagramSocket udp8080 = new DatagramSocket(new InetSocketAddress(host, 8080));
        DatagramSocket udp8088 = new DatagramSocket(new InetSocketAddress(host, 8088));
        ServerSocket tcp8888 = new ServerSocket();
        tcp8888.setReuseAddress(true);
        tcp8888.bind(new InetSocketAddress(host, 8888));
        video("setMode", typeReply.equals("HEVC") ? "hevc" : typeReply.startsWith("VGA2") ? "jpeg" : "h264",
                typeReply.startsWith("HI") ? 30 : 25);
        startThread(() -> udpLoop(udp8080), "udp8080");
        startThread(() -> udpLoop(udp8088), "udp8088");
        startThread(() -> tcpAccept(tcp8888), "tcp8888");
        startThread(StandInDrone::telemetryLoop, "telemetry");
        startThread(StandInDrone::buttonsFromStdin, "stdin");
        System.out.println("StandInDrone ready: protocol=" + protocol + " type=" + typeReply + " model=" + model
                + " on " + HOST + " UDP 8080/8088, TCP 8888");
        Thread.currentThread().join();
    }

    static void startThread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    // ------------------------------------------------------------------ UDP commands
    static void udpLoop(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                socket.receive(p);
                byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                System.out.println("UDP " + socket.getLocalPort() + " <- " + hex(d));
                byte[] reply = answer(d, p.getAddress());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                    System.out.println("UDP " + socket.getLocalPort() + " -> " + hex(reply));
                }
            } catch (Exception e) {
                System.out.println("UDP error: " + e);
            }
        }
    }

    static byte[] answer(byte[] d, InetAddress from) throws Exception {
        if (d.length == 0) return null;
        int c0 = d[0] & 0xFF;
        if (d.length == 1 || c0 == 0x26 || (c0 == 0x0B && d.length == 1)) {
            switch (c0) {
                case 0x42: return typeReply.equals("HEVC") ? HEVC_TYPE : ascii(typeReply);
                case 0x28: return ascii("V2.2.0");
                case 0x29: return ascii("drone5\n");
                case 0x2A: return ascii("cur dist_code=CN\n");
                case 0x2B: return ascii("mirror=0");
                case 0x0B: return new byte[]{0x0B, 0x00};
                case 0x26: return ascii("tim ok");
                case 0x27: return null; // I-frame request
            }
        }
        if (c0 == 0x08 && d.length == 5) { // UDP video keepalive with the phone's IP
            video("udpKeepalive", InetAddress.getByAddress(new byte[]{d[1], d[2], d[3], d[4]}));
            return null;
        }
        if (d.length >= 4 && c0 == 0xFF && d[1] == 0x53 && d[2] == 0x54 && d[3] == 0x16)
            return new byte[]{(byte) 0xFF, 0x53, 0x54, 0x16, 0x01}; // 2.4 GHz channel
        if (d.length >= 5 && c0 == 0xFF && d[1] == 0x35 && d[2] == 0x19)
            return card(d);
        if (d.length >= 4 && c0 == 0xFF && (d[1] & 0xFF) == 0xFD && d[3] == 0x06) { // Vison drone type
            sendControl(vison(0x06, new byte[]{0x0B}));
            return null;
        }
        if (c0 == 0x66 && d.length == 20 && d[1] == 20) // normal control: byte 6 bit 0 take-off key, bit 1 stop
            command(bits(d[6], 0, 0, 0, 0, 0, 0x02, 0x01), false);
        if (c0 == 0x68 && d.length >= 4) { // LanGuang command
            int type = d[1] & 0xFF;
            if (type == 0x01 && d.length == 12) { // LgControlConsumer: body byte 6
                command(bits(d[9], 0x10, 0x02, 0x04, 0x08, 0x80, 0, 0), false);
            } else if (type == 0x01 && d.length == 17) { // LgHyControlConsumer: body byte 6
                command(bits(d[9], 0x40, 0x08, 0x10, 0x20, 0x04, 0x80, 0), true);
            } else if (type == 0x03 && d.length >= 8) {
                byte[] body = new byte[12];
                System.arraycopy(ascii(model), 0, body, 0, 8);
                System.arraycopy(d, 3, body, 8, 4); // Maxhigh, Maxdistance as stored
                sendControl(lanGuang(0x8E, body));
            } else if (type == 0x04) {
                sendControl(lanGuang(0x8A, new byte[]{1}));
            } else if (type == 0x05 && d.length >= 5) {
                sendControl(lanGuang(0x8D, new byte[]{d[3]}));
            }
        }
        return null;
    }

    static byte[] hisi(int cmd) {
        if (cmd == 0x2E) { // TF card: ok, 20480 MB free of 30720 MB
            return new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, 0x2E, 0x00, 0, 0, 0x50, 0x00, 0, 0, 0x78, 0x00};
        }
        if (cmd == 0x11) { // format: formatting now, done in 1 s (sent on TCP links too)
            startThread(() -> {
                sleep(1000);
                sendControl(new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, 0x11, 0x00});
            }, "format");
            return new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, 0x11, 0x01};
        }
        return new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, (byte) cmd, 0x00};
    }

    // ------------------------------------------------------------------ the card
    /** The files on the drone's card, name → size in bytes: photos (type 0) .jpg, videos (type 1) .mp4. */
    static final Map<String, Integer> card = new LinkedHashMap<>();
    static {
        card.put("IMG_0001.jpg", 2_413_056);
        card.put("IMG_0002.jpg", 2_398_720);
        card.put("IMG_0003.jpg", 2_455_552);
        card.put("VID_0001.mp4", 18_874_368);
        card.put("VID_0002.mp4", 9_437_184);
    }

    /**
     * The Hisi card-file commands, answered in the layout the app reads (HisiReceiveDataHandle):
     * 26 type → 26 type count; 27 type page perPage → 27 type name 00 …; 25 name → 25 00 size name;
     * 29 name → 29 00 name, and the file is gone. Numbers four bytes, high first; FF for a name not
     * on the card. Any other command goes to hisi().
     */
    static synchronized byte[] card(byte[] d) {
        int cmd = d[4] & 0xFF;
        if (cmd != 0x25 && cmd != 0x26 && cmd != 0x27 && cmd != 0x29) return hisi(cmd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xFF, 0x35, 0x19, 0x0A, (byte) cmd}, 0, 5);
        if (cmd == 0x26 || cmd == 0x27) {
            int type = d.length > 5 ? d[5] : 0;
            List<String> names = new ArrayList<>();
            for (String name : card.keySet()) if (name.endsWith(type == 0 ? ".jpg" : ".mp4")) names.add(name);
            byte[] b = new byte[9];
            System.arraycopy(d, 5, b, 0, Math.min(9, d.length - 5));
            int page = ByteBuffer.wrap(b, 1, 4).getInt(), perPage = ByteBuffer.wrap(b, 5, 4).getInt();
            out.write(type);
            put32(b, 0, names.size());
            if (cmd == 0x26) out.write(b, 0, 4);
            for (int i = page * perPage; cmd == 0x27 && i >= 0 && i < names.size() && i < (page + 1) * perPage; i++) {
                out.write(ascii(names.get(i)), 0, names.get(i).length());
                out.write(0);
            }
            return out.toByteArray();
        }
        String name = new String(d, 5, d.length - 5, StandardCharsets.UTF_8);
        Integer size = cmd == 0x29 ? card.remove(name) : card.get(name);
        out.write(size == null ? 0xFF : 0);
        byte[] b = new byte[4];
        put32(b, 0, size == null ? 0 : size);
        if (cmd == 0x25) out.write(b, 0, 4);
        out.write(d, 5, d.length - 5);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ TCP 8888
    static void tcpAccept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                startThread(() -> tcpClient(s), "tcp-client");
            } catch (Exception e) {
                System.out.println("TCP accept error: " + e);
            }
        }
    }

    static void tcpClient(Socket s) {
        String who = "TCP " + s.getRemoteSocketAddress();
        System.out.println(who + " connected");
        OutputStream out = null;
        boolean control = false;
        try {
            out = s.getOutputStream();
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] d = Arrays.copyOf(buffer, n);
                if (isKeepalive(d, 0x25)) {
                    if (!control) {
                        control = true;
                        controlLinks.add(out);
                        System.out.println(who + " is the control link (keepalive " + hex(d) + ")");
                    }
                } else if (isKeepalive(d, 0x28) || isKeepalive(d, 0x30)) {
                    System.out.println(who + " is the video link (heartbeat " + hex(d) + ")");
                    controlLinks.remove(out);
                    video("streamTcp", out, d[d.length - 1] & 0xFF); // returns when the socket fails
                    break;
                } else {
                    System.out.println(who + " <- " + hex(d));
                }
            }
        } catch (Exception e) {
            System.out.println(who + " error: " + e);
        } finally {
            controlLinks.remove(out);
            try {
                s.close();
            } catch (Exception ignored) {
            }
            System.out.println(who + " closed");
        }
    }

    static boolean isKeepalive(byte[] d, int tail) {
        if (d.length < 11) return false;
        for (int i = 0; i < 9; i++) if (d[i] != i + 1) return false;
        return (d[9] & 0xFF) == tail && (d[10] & 0xFF) == tail;
    }

    static void sendControl(byte[] frame) {
        for (OutputStream out : controlLinks) {
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (Exception e) {
                controlLinks.remove(out);
            }
        }
    }

    // ------------------------------------------------------------------ flight state
    static final int UNLOCK = 1, TAKEOFF = 2, LAND = 4, HOME = 8, CANCEL = 16, STOP = 32, TAKEOFF_KEY = 64;
    static boolean armed, hyFrames;
    static String phase = "ground"; // ground, takeoff, flying, return, landing
    static int heightDm, phaseTicks, lastBits;
    static volatile int buttons;

    /** The commands (UNLOCK, TAKEOFF, … in that order) whose flag bit in flags is set. */
    static int bits(byte flags, int... at) {
        int b = 0;
        for (int i = 0; i < at.length; i++) if ((flags & at[i]) != 0) b |= 1 << i;
        return b;
    }

    /** A control frame's commands: each acts once, when its bit comes on. */
    static synchronized void command(int bits, boolean hy) {
        hyFrames = hy;
        int rise = bits & ~lastBits;
        lastBits = bits;
        boolean air = !phase.equals("ground");
        if ((rise & TAKEOFF_KEY) != 0) rise |= air ? LAND : UNLOCK | TAKEOFF;
        if ((rise & STOP) != 0) {
            armed = false;
            heightDm = 0;
            setPhase("ground");
            return;
        }
        if ((rise & UNLOCK) != 0 && !air) {
            armed = !armed;
            System.out.println("drone: " + (armed ? "unlocked" : "locked"));
        }
        if ((rise & TAKEOFF) != 0 && !air && armed) setPhase("takeoff");
        else if ((rise & LAND) != 0 && air) setPhase("landing");
        else if ((rise & HOME) != 0 && air) setPhase("return");
        else if ((rise & CANCEL) != 0 && (phase.equals("return") || phase.equals("landing"))) setPhase("flying");
    }

    static void setPhase(String p) {
        phase = p;
        phaseTicks = 0;
        System.out.println("drone: " + p + ", " + (armed ? "unlocked" : "locked") + ", height " + heightDm / 10.0 + " m");
    }

    /** One 200 ms step: climbs and descends at 1 m/s; home is reached after 3 s. */
    static synchronized void fly() {
        phaseTicks++;
        if (phase.equals("takeoff") && (heightDm += 2) >= 30) setPhase("flying");
        else if (phase.equals("return") && phaseTicks >= 15) setPhase("landing");
        else if (phase.equals("landing") && (heightDm -= 2) <= 0) {
            heightDm = 0;
            armed = false;
            setPhase("ground");
        }
    }

    /** Altitude of 0x8C as the screens read it for the model: m + 100, m + 1000, or dm + 1000. */
    static int altitude() {
        if (model.startsWith("HC758")) return heightDm / 10 + 100;
        if (model.matches("HC7590FX|HC775VFX|HC7769FX|HC773[WD]FX")) return heightDm / 10 + 1000;
        return heightDm + 1000;
    }

    /** "photo" or "record" typed on stdin: the normal drone's button, pressed in one frame. */
    static void buttonsFromStdin() {
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            if (line.equals("photo")) buttons |= 1;
            else if (line.equals("record")) buttons |= 2;
        }
    }

    // ------------------------------------------------------------------ telemetry
    static void telemetryLoop() {
        while (true) {
            sleep(200);
            fly();
            if (controlLinks.isEmpty()) continue;
            tick++;
            sendControl(telemetry(protocol, tick));
        }
    }

    /** One telemetry frame of the protocol (the frame kinds take turns by tick). */
    static byte[] telemetry(String protocol, int tick) {
        switch (protocol) {
            case "vison": {
                // type 00: plane V, control V, location (lon, lat ×1e6), GPS count, heading,
                // distance, height, horizontal and vertical speed
                byte[] p = new byte[23];
                put16(p, 0, 1180); put16(p, 2, 390);
                put32(p, 4, 113_930_000 + tick); put32(p, 8, 22_540_000 + tick);
                p[12] = 12; put16(p, 13, tick % 360); put16(p, 15, 25); put16(p, 17, 120);
                put16(p, 19, 30); put16(p, 21, 5);
                return vison(0x00, p);
            }
            case "normal":
                if (tick % 25 == 1) return new byte[]{0x66, (byte) 0xFF, 0x05}; // drone type
                int pressed = buttons;
                buttons &= ~pressed;
                return withXor(new byte[]{0x66, 38, (byte) pressed, 0x00, (byte) (tick % 100), 0x00, 0x00, 0x00, 0x00, 0x00}, 1);
            default:
                switch (tick % 4) {
                    case 0: { // 0x8C GPS: lat, lon (×1e7), distance m, altitude, vertical, horizontal speed (dm/s)
                        byte[] b = new byte[16];
                        le32(b, 0, 225_400_000 + tick * 10); le32(b, 4, 1_139_300_000 + tick * 10);
                        le16(b, 8, 35); le16(b, 10, altitude()); le16(b, 14, 42);
                        le16(b, 12, phase.equals("takeoff") ? 10 : phase.equals("landing") ? -10 : 0);
                        return lanGuang(0x8C, b);
                    }
                    case 1: // 0x3B HyInfo3B: mag interference, battery %, distance, unlock mode
                        return lanGuang(0x3B, new byte[]{40, 85, 35, 0, 0});
                    case 2: // 0x9C: limits, obstacle warning, obstacle distance, sport mode, distance
                        return lanGuang(0x9C, new byte[]{0, 0, 0, 0, 0, 35, 0});
                    default: { // 0x8B plane info: battery, GPS, Takeoff, AutoLand, FlyMode, Armed, calibrated
                        byte[] b = new byte[26];
                        b[0] = 85; b[1] = 12; b[2] = 1; b[3] = 1;
                        b[8] = (byte) (phase.equals("takeoff") ? 1 : 0);
                        b[9] = (byte) (phase.equals("landing") ? 1 : 0);
                        b[10] = (byte) (phase.equals("return") ? 1 : 0);
                        b[11] = (byte) (!armed ? 0 : hyFrames && !phase.equals("ground") ? 2 : 1);
                        b[12] = b[13] = b[14] = 1;
                        b[15] = b[16] = b[17] = b[18] = b[19] = 1;
                        le16(b, 24, (tick * 3) % 360);
                        return lanGuang(0x8B, b);
                    }
                }
        }
    }

    /** 58 TYPE LEN BODY XOR, XOR over TYPE, LEN and BODY. */
    static byte[] lanGuang(int type, byte[] body) {
        byte[] f = new byte[body.length + 4];
        f[0] = 0x58;
        f[1] = (byte) type;
        f[2] = (byte) body.length;
        System.arraycopy(body, 0, f, 3, body.length);
        return withXor(f, 1);
    }

    /** FF FE LEN TYPE PAYLOAD XOR: LEN counts the bytes after it, XOR over bytes 2 to the one before it. */
    static byte[] vison(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFE;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) type;
        System.arraycopy(payload, 0, f, 4, payload.length);
        return withXor(f, 2);
    }

    static byte[] withXor(byte[] f, int from) {
        byte x = 0;
        for (int i = from; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = x;
        return f;
    }

    // ------------------------------------------------------------------ video hook
    /**
     * Calls the static method of the video part's class DroneVideo (stubs/drone/DroneVideo.java)
     * when it is on the class path; without it the drone has no video.
     */
    static void video(String method, Object... args) {
        try {
            Class<?> c = Class.forName("DroneVideo");
            for (Method m : c.getMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
                Object[] a = args.clone();
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < a.length; i++)
                    if ((types[i] == byte.class || types[i] == Byte.class) && a[i] instanceof Integer)
                        a[i] = (byte) (int) (Integer) a[i];
                m.invoke(null, a);
                return;
            }
        } catch (ClassNotFoundException e) {
            // no video part
        } catch (Exception e) {
            System.out.println("video " + method + ": " + e);
        }
    }

    // ------------------------------------------------------------------ helpers
    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }

    static void put16(byte[] b, int o, int v) { b[o] = (byte) (v >> 8); b[o + 1] = (byte) v; }

    static void put32(byte[] b, int o, int v) { put16(b, o, v >> 16); put16(b, o + 2, v); }

    static void le16(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); }

    static void le32(byte[] b, int o, int v) { le16(b, o, v); le16(b, o + 2, v >> 16); }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
