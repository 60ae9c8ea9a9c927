/*
 * Stand-in drone, video part (not the real drone's firmware): streams the camera picture from
 * small files made on this machine with Debian's ffmpeg (see video/make_video.sh), as the app's
 * stream path reads each type:
 * - H.264 / HEVC (VNDK.addVideoStream, reassembled by stubs/native/vison_main.c): each frame
 *   (access unit, one picture) is cut into packets of at most 1400 payload bytes, each with a
 *   17-byte little-endian header 'V' 'S' | frame id (4) | packet index (2) | packet count (2) |
 *   type flag (1: 0xA1 key frame, 0xA0 other) | the frame's last 4 bytes | payload length (2).
 *   Files drone1280x720.h264 / .hevc.
 * - JPEG (the VGA2 / 872 types, VNDK.add872Stream): the bare JPEGs, cut into pieces of at most
 *   1400 bytes with no header. File drone640x480.mjpeg.
 * Frames go out at the frame rate the type reply tells the app (setMode).
 * TCP: the link's TCP 8888 server calls streamTcp(out, camera) once the phone sends the stream
 * heartbeat 01..09 28 28 (main camera) or 01..09 30 30 (sub camera), while it keeps sending it.
 * UDP: the link's UDP 8080 handler calls udpKeepalive(phoneAddress) on each 08 a b c d keepalive;
 * datagrams (one packet or piece each) then go to phone:8888 while keepalives keep coming.
 * Also runnable on its own: java DroneVideo.java [h264|hevc|jpeg] [port] serves TCP on port.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DroneVideo {

    public static final int KEY = 0xA1;
    public static final int OTHER = 0xA0;
    public static final int MAX_PAYLOAD = 1400;
    public static final int STREAM_PORT = 8888;

    private static volatile String mode = "h264";
    private static volatile int fps = 25;
    private static volatile long lastKeepalive;
    private static Thread udpThread;

    /** Stream type sent: "h264", "hevc" or "jpeg", at rate frames a second (as the device type the drone reports). */
    public static void setMode(String m, int rate) {
        mode = m;
        fps = rate;
    }

    static File videoDir() {
        String dir = System.getProperty("drone.video.dir");
        if (dir != null) return new File(dir);
        File here = new File("stubs/drone/video");
        return here.isDirectory() ? here : new File("video");
    }

    /** The frames of the current mode's file: {data, isKey(1/0)} per frame. */
    public static List<byte[]> frames(String m, List<Boolean> keys) throws IOException {
        String name = "jpeg".equals(m) ? "drone640x480.mjpeg" : "drone1280x720." + m;
        byte[] file = Files.readAllBytes(new File(videoDir(), name).toPath());
        return "jpeg".equals(m) ? splitJpeg(file, keys) : splitAccessUnits(file, "hevc".equals(m), keys);
    }

    /** Cuts an Annex-B stream into access units: the NAL units up to and including each picture's slice. */
    public static List<byte[]> splitAccessUnits(byte[] s, boolean hevc, List<Boolean> keys) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 3 < s.length; i++) {
            if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) {
                starts.add(i > 0 && s[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        List<byte[]> units = new ArrayList<>();
        int auStart = 0;
        boolean key = false;
        for (int n = 0; n < starts.size(); n++) {
            int start = starts.get(n);
            int end = n + 1 < starts.size() ? starts.get(n + 1) : s.length;
            int hdr = start + (s[start + 2] == 1 ? 3 : 4);
            int type = hevc ? (s[hdr] >> 1) & 0x3F : s[hdr] & 0x1F;
            boolean slice = hevc ? type < 32 : type >= 1 && type <= 5;
            key |= hevc ? type >= 16 && type <= 21 : type == 5;
            if (slice) {
                byte[] au = new byte[end - auStart];
                System.arraycopy(s, auStart, au, 0, au.length);
                units.add(au);
                keys.add(key);
                auStart = end;
                key = false;
            }
        }
        return units;
    }

    public static List<byte[]> splitJpeg(byte[] s, List<Boolean> keys) {
        List<byte[]> out = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 1 < s.length; i++) {
            if ((s[i] & 0xFF) != 0xFF) continue;
            int m = s[i + 1] & 0xFF;
            if (m == 0xD8 && start < 0) start = i;
            else if (m == 0xD9 && start >= 0) {
                byte[] jpeg = new byte[i + 2 - start];
                System.arraycopy(s, start, jpeg, 0, jpeg.length);
                out.add(jpeg);
                keys.add(true);
                start = -1;
            }
        }
        return out;
    }

    /** What one frame is sent as: bare JPEG pieces, or packets in the framing above. */
    public static List<byte[]> packets(int frameId, byte[] frame, boolean key) {
        if ("jpeg".equals(mode)) {
            List<byte[]> pieces = new ArrayList<>();
            for (int off = 0; off < frame.length; off += MAX_PAYLOAD)
                pieces.add(Arrays.copyOfRange(frame, off, Math.min(frame.length, off + MAX_PAYLOAD)));
            return pieces;
        }
        int count = Math.max(1, (frame.length + MAX_PAYLOAD - 1) / MAX_PAYLOAD);
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int off = i * MAX_PAYLOAD;
            int len = Math.min(MAX_PAYLOAD, frame.length - off);
            byte[] p = new byte[17 + len];
            p[0] = 'V';
            p[1] = 'S';
            p[2] = (byte) frameId;
            p[3] = (byte) (frameId >> 8);
            p[4] = (byte) (frameId >> 16);
            p[5] = (byte) (frameId >> 24);
            p[6] = (byte) i;
            p[7] = (byte) (i >> 8);
            p[8] = (byte) count;
            p[9] = (byte) (count >> 8);
            p[10] = (byte) (key ? KEY : OTHER);
            for (int t = 0; t < 4; t++) p[11 + t] = frame[frame.length - 4 + t];
            p[15] = (byte) len;
            p[16] = (byte) (len >> 8);
            System.arraycopy(frame, off, p, 17, len);
            out.add(p);
        }
        return out;
    }

    /** Streams the file in a loop at the frame rate until the connection fails. */
    public static void streamTcp(OutputStream out, int camera) {
        try {
            List<Boolean> keys = new ArrayList<>();
            List<byte[]> frames = frames(mode, keys);
            int id = 0;
            while (true) {
                for (int f = 0; f < frames.size(); f++) {
                    for (byte[] p : packets(id, frames.get(f), keys.get(f))) out.write(p);
                    out.flush();
                    id++;
                    Thread.sleep(1000 / fps);
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** A keepalive from the phone: streams datagrams to it:8888 while keepalives come (3 s). */
    public static synchronized void udpKeepalive(InetAddress phone) {
        lastKeepalive = System.currentTimeMillis();
        if (udpThread != null && udpThread.isAlive()) return;
        udpThread = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                List<Boolean> keys = new ArrayList<>();
                List<byte[]> frames = frames(mode, keys);
                int id = 0;
                while (System.currentTimeMillis() - lastKeepalive < 3000) {
                    int f = id % frames.size();
                    for (byte[] p : packets(id, frames.get(f), keys.get(f))) {
                        socket.send(new DatagramPacket(p, p.length, phone, STREAM_PORT));
                    }
                    id++;
                    Thread.sleep(1000 / fps);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "DroneVideo-udp");
        udpThread.setDaemon(true);
        udpThread.start();
    }

    /** Reads one stream heartbeat: 0 main camera (…28 28), 1 sub camera (…30 30), -1 anything else. */
    public static int readHeartbeat(InputStream in) throws IOException {
        byte[] hb = new byte[11];
        int n = 0;
        while (n < hb.length) {
            int r = in.read(hb, n, hb.length - n);
            if (r < 0) return -1;
            n += r;
        }
        for (int i = 0; i < 9; i++) if (hb[i] != i + 1) return -1;
        return hb[9] == 0x30 ? 1 : hb[9] == 0x28 ? 0 : -1;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) setMode(args[0], 25);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : STREAM_PORT;
        try (ServerSocket server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket s = server.accept();
                new Thread(() -> {
                    try (Socket socket = s) {
                        int camera = readHeartbeat(socket.getInputStream());
                        if (camera >= 0) {
                            InputStream in = socket.getInputStream();
                            new Thread(() -> {
                                try {
                                    while (in.read(new byte[64]) >= 0) { /* further heartbeats */ }
                                } catch (IOException ignored) {
                                }
                            }).start();
                            streamTcp(socket.getOutputStream(), camera);
                        }
                    } catch (IOException ignored) {
                    }
                }).start();
            }
        }
    }
}
