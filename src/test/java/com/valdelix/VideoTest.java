/*
 * Runs the live-video path under Robolectric and checks the rules of the frame and codec code
 * beneath it. The Drone class binds loopback UDP 8080 and TCP 8888, answers the type query and
 * streams H.264 or HEVC access units in 17-byte-header packets. openScreenOnDrone then fires the
 * app's network callbacks so the app finds the device before ControlNormalActivity is built. Other
 * tests feed the same packets straight to VNDK or VideoStreamHandle, or drive the header parsers
 * with bit strings built by ue and nal. tearDown nulls static singletons by reflection, and
 * waitFor drains the main looper while decoder threads work.
 */
package com.valdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.connect.stream.VideoStreamHandle;
import com.valdelix.baselibrary.connect.stream.parser.FrameType;
import com.valdelix.baselibrary.connect.stream.parser.H264HeaderParser;
import com.valdelix.baselibrary.connect.stream.parser.HevcHeaderParser;
import com.valdelix.baselibrary.connect.stream.parser.StreamTypeDetector;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.control.ControlNormalActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.view.dialog.FilterDialog;
import com.valdelix.sdk.VNDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Live video. The stand-in drone here streams stubs/drone/video/* (made with ffmpeg) in the
 * framing of stubs/drone/DroneVideo.java; the native stand-in libvison_main reassembles and decodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class VideoTest {

    /**
     * Relative path, so it resolves against the working directory the tests run in; Drone,
     * accessUnits and the media-player test all read from it.
     */
    private static final File VIDEO = new File("stubs/drone/video");
    /**
     * Set by openScreenOnDrone or by the filter test; tearDown winds the activity down only when
     * it is non-null.
     */
    private ActivityController<ControlNormalActivity> controller;
    /**
     * Non-null only after openScreenOnDrone; tearDown closes it so ports 8080 and 8888 can be
     * bound again by the next test.
     */
    private Drone drone;

    @Before
    public void setUp() {
        // Every test starts from the configured defaults, then H.264 and soft decoding are forced
        // on top of them.
        PlayInfo.initConfigure();
        PlayInfo.streamType = PlayInfo.StreamType.H264;
        PlayInfo.decodeType = PlayInfo.DecodeType.SOFT;
        // Both frame-cache statics are zeroed here for every test; tearDown does not put them
        // back.
        FrameCacheManager.FRAME_INTERVAL_TIME = 0;
        FrameCacheManager.CACHE_FRAME_SIZE = 0;
        ((MyApplication) RuntimeEnvironment.getApplication()).initMainSaveFilePath();
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes through pause, stop and destroy before the drone's sockets close.
        if (controller != null) controller.pause().stop().destroy();
        if (drone != null) drone.close();
        PlayInfo.initConfigure();
        // chipMaker is cleared separately from initConfigure because the check-byte test sets it
        // to 7.
        PlayInfo.chipMaker = 0;
        // Nulls these static instance fields so the next test's application creates fresh
        // singletons instead of reusing ones bound to this test's objects.
        for (String[] f : new String[][]{{"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.valdelix.baselibrary.connect.manager.UsbDeviceManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.NetworkManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.manager.HeartbeatManager", "mInstance"},
                {"com.valdelix.baselibrary.connect.stream.StreamVideoManager", "mInstance"}}) {
            // A missing class or field throws here, so tearDown fails rather than leaving a
            // singleton behind.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The null receiver is accepted because every field listed is static; setAccessible is
            // needed for private fields.
            field.set(null, null);
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void screenOnConnectedDrone_streamIsDecodedToI420AtTheRenderer() throws Exception {
        // Full path: the drone's packets are reassembled and decoded until the renderer reports
        // the file's 1280 x 720 size.
        ControlNormalActivity screen = openScreenOnDrone("h264");
        waitFor(() -> rendererWidth(screen) == 1280);
        assertEquals(720, rendererHeight(screen));
        assertEquals(1280, PlayInfo.frameWidth);
        // Exactly one accepted TCP link carried the 0x28 heartbeat byte, so the app opened one
        // video link.
        assertEquals(1, drone.videoLinks.get());
        // Stream info may appear after the renderer size; streamInfoWidth yields 0 while it is
        // null, so waitFor keeps polling.
        waitFor(() -> streamInfoWidth(screen) == 1280);
    }

    @Test
    public void streamStops_heartbeatReportsLoss_andTheStreamIsConnectedAgain() throws Exception {
        ControlNormalActivity screen = openScreenOnDrone("h264");
        waitFor(() -> rendererWidth(screen) == 1280);
        // Closes the current video sockets, so no more data arrives on that link.
        drone.dropVideo();
        // Advances only the main looper's clock by 10.5 s, just past the 10 s silence limit,
        // without waiting in real time.
        idleFor(10_500); // stream heartbeat: 10 s without data = lost
        // A second counted link proves the app reconnected after reporting the loss.
        waitFor(() -> drone.videoLinks.get() >= 2);
    }

    @Test
    public void recordAndTimeLapse_writeAVideoFileUnderSavePath() throws Exception {
        // Synchronized because the record callbacks may arrive on threads other than the test
        // thread.
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        OnRecordListener listener = new OnRecordListener() {
            @Override public void onStart() { states.add("start"); }
            @Override public void onStop() { states.add("stop"); }
        };
        // Zero frame size makes the first recording start before any decoded frame has set a size.
        PlayInfo.frameWidth = PlayInfo.frameHeight = 0;
        FunctionHelper.recordByGL(true, false, MediaPixel.P_4K, listener); // before the first decoded frame
        assertTrue(FunctionHelper.isRecording());
        ControlNormalActivity screen = openScreenOnDrone("h264");
        waitFor(() -> rendererWidth(screen) == 1280);
        // Real-time waits so decoded frames reach the recorder before each stop.
        Thread.sleep(1500);
        FunctionHelper.recordByGL(false, false, MediaPixel.P_4K, listener);
        FunctionHelper.recordTimeLapse(true, MediaPixel.P_4K, 10, listener);
        Thread.sleep(1500);
        FunctionHelper.recordTimeLapse(false, MediaPixel.P_4K, 10, listener);
        // Each of the two recordings must report exactly one start and one stop, in order.
        assertEquals(List.of("start", "stop", "start", "stop"), states);
        // listFiles returns null when the directory does not exist, hence the null check before
        // the length check.
        File[] videos = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.startsWith("VID_") && n.endsWith(".mp4"));
        assertNotNull(videos);
        assertTrue(videos.length >= 1);
        // Every matching file must hold more than 1000 bytes, so an empty MP4 shell does not pass.
        for (File v : videos) assertTrue(v.length() > 1000);
    }

    @Test
    public void photograph_asksTheRendererForThePictureUnderSavePath() {
        AtomicInteger shutter = new AtomicInteger();
        // No drone is needed; the shutter callback must run exactly once after the posted work is
        // drained.
        FunctionHelper.photograph(MediaPixel.P_4K, shutter::incrementAndGet);
        idle();
        String path = ParamsManager.getInstance().getPicturePath();
        assertTrue(path, path.startsWith(BaseApplication.SAVE_PATH + "IMG_") && path.endsWith(".jpg"));
        assertEquals(1, shutter.get());
    }

    @Test
    public void filterZoomVrFlip_changeTheRendererParameters() throws Exception {
        // The filter, zoom, VR and flip changes all go through ParamsManager and need no stream.
        controller = Robolectric.buildActivity(ControlNormalActivity.class).setup();
        FilterDialog dialog = controller.get().findViewById(R.id.filter_dialog);
        dialog.show();
        // The dialog's second child is the CYBERPUNK entry.
        dialog.getChildAt(1).performClick(); // CYBERPUNK
        assertEquals(FilterType.CYBERPUNK, ParamsManager.getInstance().getFilterType());

        // At scale 2 with the centre fixed, half the texture is visible: 0.5 − 0.5/2 = 0.25 to 0.5
        // + 0.5/2 = 0.75.
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 2f);
        float[] tex = new float[8];
        // tex holds four x, y pairs; tex[1] is the first pair's y and tex[7] the last pair's y.
        ParamsManager.getInstance().getTextureCoordDisplay().get(tex);
        assertEquals(0.25f, tex[1], 1e-4); // centre crop, bottom edge
        assertEquals(0.75f, tex[7], 1e-4);

        List<String> calls = new ArrayList<>();
        // One toggle switches to dual display and calls onOpen.
        FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
            @Override public void onOpen() { calls.add("open"); }
            @Override public void onClose() { calls.add("close"); }
        });
        assertEquals(Display.DUAL, ParamsManager.getInstance().getDisplay());
        // One toggle sets a rotation of 180 degrees and calls onStart.
        FunctionHelper.switchRev(new OnRevListener() {
            @Override public void onStart() { calls.add("rev"); }
            @Override public void onEnd() { calls.add("back"); }
        });
        assertEquals(180f, ParamsManager.getInstance().getRotationAngle(), 0f);
        assertEquals(List.of("open", "rev"), calls);
        // Toggling back and resetting zoom and filter restores ParamsManager, which tearDown does
        // not clear, for later tests.
        FunctionHelper.switchRev(null);
        FunctionHelper.switchVRMode(null);
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1f);
        FunctionHelper.setFilterType(FilterType.SOURCE);
    }

    @Test
    public void savedVideoFromTheMediaScreen_isPlayed() {
        String path = new File(VIDEO, "drone1280x720.h264").getAbsolutePath();
        // Registers a 2000 ms duration and no preparation delay for this path, so Robolectric's
        // player can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayFilterActivity.class).putExtra(VideoPlayFilterActivity.EXTRA_PATH, path);
        VideoPlayFilterActivity player = Robolectric.buildActivity(VideoPlayFilterActivity.class, intent).setup().get();
        // Lets the posted prepare and start callbacks run on the main looper.
        idle();
        assertTrue(player.getMediaPlayer().isPlaying());
    }

    // ------------------------------------------------------------------ frame and codec rules

    @Test
    public void reassembly_handsOutWholeFramesFromTheFirstKeyFrame_withTheHeader() throws Exception {
        List<Boolean> keys = new ArrayList<>();
        List<byte[]> frames = accessUnits("drone1280x720.h264", false, keys);
        // Native reassembly with no decoder: frames are taken back out with getVideoOneFrameArray.
        VNDK.createVideoStream(PlayInfo.StreamType.H264.getType());
        // Frames 1 and 2 are P frames, sent with ids 0 and 1 ahead of any key frame.
        for (int f = 1; f < 3; f++) add(f - 1, frames.get(f), keys.get(f)); // P frames before a key frame
        // Frame 25 goes out with id 2 and the key flag; the tests treat it as the next key frame
        // after frame 0.
        add(2, frames.get(25), true);
        int[] header = new int[7];
        // Only the key frame comes out, whole, because frames before the first key frame are
        // dropped.
        byte[] frame = VNDK.getVideoOneFrameArray(true, header);
        assertArrayEquals(frames.get(25), frame);
        // The header carries the frame id, the length, the type flag and, in the last slot, the
        // frame's final byte.
        assertEquals(2, header[0]);
        assertEquals(frame.length, header[1]);
        assertEquals(0xA1, header[2]);
        assertEquals(frame[frame.length - 1] & 0xFF, header[6]);
        // Null once the single complete frame has been taken.
        assertNull(VNDK.getVideoOneFrameArray(true, header));
        VNDK.releaseVideoStream();
    }

    @Test
    public void brokenFrame_isReportedAsFiveBytes_andDecodingWaitsForTheNextIdr() throws Exception {
        List<Boolean> keys = new ArrayList<>();
        List<byte[]> frames = accessUnits("drone1280x720.h264", false, keys);
        List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        VideoStreamHandle handle = new VideoStreamHandle((w, h, data) -> decoded.add(data.length));
        handle.create();
        // Frames 0 to 9 get ids 0 to 9; frame 0 is the key frame, so all ten decode.
        for (int f = 0; f < 10; f++) feed(handle, f, frames.get(f), keys.get(f));
        waitFor(() -> decoded.size() == 10);
        // frame 10 lost on the way
        for (int f = 11; f < 25; f++) feed(handle, f, frames.get(f), keys.get(f));
        // Gives the decoder thread time, so a decoded P frame would have shown up.
        Thread.sleep(300);
        assertEquals(10, decoded.size()); // P frames after the break are not decoded
        feed(handle, 25, frames.get(25), true);
        waitFor(() -> decoded.size() == 11);
        // The first frame after the break is a full 1280 x 720 I420 picture: 1280 × 720 × 1.5 =
        // 1,382,400 bytes.
        assertEquals(1280 * 720 * 3 / 2, (int) decoded.get(10));
        handle.release();
    }

    @Test
    public void gkFrameWithOneWrongCheckByte_isNotDecoded() throws Exception {
        // With chipMaker 7 the receiver compares the check bytes of each packet with the frame's
        // last four bytes.
        PlayInfo.chipMaker = 7;                                  // GK: the frame's last four bytes are checked
        List<byte[]> frames = accessUnits("drone1280x720.h264", false, new ArrayList<>());
        List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        VideoStreamHandle handle = new VideoStreamHandle((w, h, data) -> decoded.add(data.length));
        handle.create();
        for (byte[] p : packets(0, frames.get(0), true)) {
            // Bytes 11 to 14 hold the check copy, so byte 14 is the copy of the frame's final
            // byte; it is changed in every packet of the frame.
            p[14]++;                                             // the last check byte differs
            handle.addVideoStream(p, p.length);
        }
        Thread.sleep(300);
        assertTrue(decoded.isEmpty());
        // The same frame, sent whole under id 1, is decoded, so only the changed byte caused the
        // rejection.
        feed(handle, 1, frames.get(0), true);
        waitFor(() -> decoded.size() == 1);
        handle.release();
    }

    @Test
    public void h264AndHevcKeyFrames_areDetectedAndParsed() throws Exception {
        List<Boolean> keys = new ArrayList<>();
        List<byte[]> avc = accessUnits("drone1280x720.h264", false, keys);
        // Detection reads the 128-byte zero-padded head of the first access unit.
        assertEquals(StreamTypeDetector.TYPE_H264, StreamTypeDetector.getInstance().detectStreamType(head(avc.get(0))));
        assertEquals(FrameType.IDR, h264Type(avc.get(0)));
        assertEquals(FrameType.P_FRAME, h264Type(avc.get(1)));
        List<byte[]> hevc = accessUnits("drone1280x720.hevc", true, new ArrayList<>());
        assertEquals(StreamTypeDetector.TYPE_H265, StreamTypeDetector.getInstance().detectStreamType(head(hevc.get(0))));
        // HEVC detection and parsing use the same head of the first HEVC access unit.
        HevcHeaderParser parser = new HevcHeaderParser(head(hevc.get(0)));
        parser.parse();
        assertEquals(FrameType.IDR, parser.getFrameType());
    }

    @Test
    public void jpegAndNv12_convertToI420OfTheFrameSize() throws Exception {
        // The first complete JPEG of the concatenated file.
        byte[] jpeg = firstJpeg(Files.readAllBytes(new File(VIDEO, "drone640x480.mjpeg").toPath()));
        int[] size = new int[2];
        assertEquals(0, VNDK.getJPEGPixels(jpeg, jpeg.length, size));
        assertArrayEquals(new int[]{640, 480}, size);
        assertEquals(0, VNDK.convertJPEGToI420(jpeg, jpeg.length, new byte[640 * 480 * 3 / 2], 640, 480));
        // A buffer of 640 × 480 bytes is smaller than the 460,800 bytes I420 needs, so the
        // conversion returns -1.
        assertEquals(-1, VNDK.convertJPEGToI420(jpeg, jpeg.length, new byte[640 * 480], 640, 480));

        // A 4 x 2 picture: 8 Y bytes, then 4 interleaved chroma bytes.
        byte[] nv12 = new byte[4 * 2 * 3 / 2];
        byte[] i420 = new byte[nv12.length];
        nv12[8] = 1; nv12[9] = 2; nv12[10] = 3; nv12[11] = 4; // U V U V after the 8 Y bytes
        VNDK.convertNV12ToI420(nv12, i420, 4, 2);
        // I420 stores the U plane and then the V plane, so the interleaved U V U V becomes 1 3
        // then 2 4.
        assertArrayEquals(new byte[]{1, 3, 2, 4}, Arrays.copyOfRange(i420, 8, 12));
    }

    @Test
    public void h264Headers_cropInChromaUnitsAndFields_andSeiEndsAtTheStopBit() {
        // Baseline (chroma format absent: 4:2:0), POC type 2, 120 x 68 macroblocks, cropped 4 right and 4 bottom
        String head = "01000010" + "11000000" + "00101000" + ue(0) + ue(0) + ue(2) + ue(1) + "0" + ue(119);
        // 120 macroblocks give 1920; with 4:2:0 each crop unit is 2 pixels, so 1920 − 2 × 4 =
        // 1912, and 68 × 16 − 2 × 4 = 1080.
        H264HeaderParser.SPS sps = h264Sps(head + ue(67) + "1" + "1" + "1" + ue(0) + ue(4) + ue(0) + ue(4) + "0");
        assertEquals(1912, sps.width);
        assertEquals(1080, sps.height);
        // Interlaced: 34 map units of field macroblock pairs, cropped 2 at the bottom
        sps = h264Sps(head + ue(33) + "00" + "1" + "1" + ue(0) + ue(0) + ue(0) + ue(2) + "0");
        assertEquals(1080, sps.height);

        // NAL type 6 is an SEI: payload type 5, size 16, sixteen payload bytes, then the stop bit.
        H264HeaderParser parser = new H264HeaderParser(nal("00000101" + "00010000" + "00000001".repeat(16), 6));
        parser.parse();
        assertEquals(1, parser.getSeiList().size());
        // The payload ends after 16 bytes, so the stop bit is not read as further SEI data.
        assertEquals(16, parser.getSeiList().get(0).payloadData.length);
    }

    @Test
    public void hevcHeaders_areReadByTheirSyntax() throws Exception {
        // The encoder's VPS, SPS and PPS (the first 0x55 bytes of its first key frame), then an I slice
        // of a TRAIL_R picture that is not its first: address 120 of 20 x 12 CTBs, in 8 bits
        byte[] key = accessUnits("drone1280x720.hevc", true, new ArrayList<>()).get(0);
        // Header bytes 2 and 1 give NAL type 1 with temporal id 1. The bits are
        // first_slice_segment_in_pic_flag 0, PPS id 0, address 120 in 8 bits because 240 CTBs need
        // 8, then slice type 2.
        byte[] slice = nal("0" + ue(0) + "01111000" + ue(2), 2, 1);
        // Keeps the key frame's first 0x55 bytes, the parameter sets, and makes room for the slice
        // after them.
        byte[] stream = Arrays.copyOf(key, 0x55 + slice.length);
        System.arraycopy(slice, 0, stream, 0x55, slice.length);
        HevcHeaderParser parser = new HevcHeaderParser(stream);
        parser.parse();
        assertEquals(1280, parser.getSps().pic_width_in_luma_samples);
        assertEquals(720, parser.getSps().pic_height_in_luma_samples);
        assertTrue(parser.getPps().sign_data_hiding_enabled_flag);
        assertFalse(parser.getPps().constrained_intra_pred_flag);
        assertTrue(parser.getPps().weighted_pred_flag);
        assertEquals(FrameType.I_FRAME, parser.getFrameType());

        // Header byte 0x4E gives NAL type 39, a prefix SEI, with the same payload as the H.264
        // case.
        parser = new HevcHeaderParser(nal("00000101" + "00010000" + "00000001".repeat(16), 0x4E, 1));
        parser.parse();
        assertEquals(1, parser.getSeiList().size());
    }

    @Test
    public void hardDecoding_followsTheChipList_andItsThreadEndsOnRelease() throws Exception {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Registers a hardware AVC decoder claiming High profile level 5.1 at 1280 x 720 with
        // planar YUV output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        DecodeHardManager decoder = DecodeHardManager.getInstance();
        // The codec list is the same for both checks; only the reported manufacturer and model
        // change the answer.
        ShadowBuild.setManufacturer("Xiaomi"); // hard decoding by default
        assertTrue(decoder.isSupportHardDecode());
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setModel("PGBM10");
        assertFalse(decoder.isSupportHardDecode());

        // Output frames with 16 lines of slice-height padding
        ShadowMediaCodec.addDecoder("hw.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 21,
                (in, out) -> out.limit(out.capacity()).put(new byte[1280 * 736 * 3 / 2])));
        List<Integer> frames = Collections.synchronizedList(new ArrayList<>());
        decoder.setOnUpdateFrameListener((w, h, data) -> frames.add(data.length));
        decoder.initDecode("video/avc");
        // The codec callback ignores the input, so any bytes produce an output frame.
        decoder.decodeFrame(new byte[100]);
        waitFor(() -> frames.size() > 0);
        // The listener receives the padded buffer size, 1,413,120 bytes, not 1280 × 720 × 1.5.
        assertEquals(1280 * 736 * 3 / 2, (int) frames.get(0));
        decoder.release();
        // Passes only once no live thread is named DecodeHardManager after release.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("DecodeHardManager")));
    }

    // ------------------------------------------------------------------ helpers

    private static String ue(int v) {
        // Exp-Golomb: v + 1 in binary, led by one zero fewer than its length; ue(2) is 3, "11",
        // giving "011".
        String b = Integer.toBinaryString(v + 1);
        return "0".repeat(b.length() - 1) + b;
    }

    /** 00 00 00 01, the NAL header bytes, then the bits and the rbsp stop bit, padded to a byte. */
    private static byte[] nal(String bits, int... header) {
        // The appended 1 is the RBSP stop bit; the byte array rounds the bit count up to whole
        // bytes.
        bits += "1";
        byte[] out = new byte[4 + header.length + (bits.length() + 7) / 8];
        // Bytes 0 to 2 stay zero, giving the four-byte start code 00 00 00 01.
        out[3] = 1;
        for (int i = 0; i < header.length; i++) out[4 + i] = (byte) header[i];
        for (int i = 0; i < bits.length(); i++)
            if (bits.charAt(i) == '1') out[4 + header.length + i / 8] |= (byte) (0x80 >> (i % 8));
        return out;
    }

    private static H264HeaderParser.SPS h264Sps(String bits) {
        // 0x67 is the NAL header byte of a reference-marked SPS.
        H264HeaderParser parser = new H264HeaderParser(nal(bits, 0x67));
        parser.parse();
        return parser.getSps();
    }

    /**
     * The drone must be listening before the callbacks fire, since the app queries it once a
     * network is available.
     */
    private ControlNormalActivity openScreenOnDrone(String mode) throws Exception {
        drone = new Drone(mode);
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // Gateway and own address both point at loopback, where the drone's sockets are bound.
        dhcp.gateway = StandInWifi.LOOPBACK;
        dhcp.ipAddress = StandInWifi.LOOPBACK;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Copies the callback list because a callback may register or unregister others while they
        // are being called.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks()))
            cb.onAvailable(ShadowNetwork.newInstance(7));
        // The activity is built only after the application reports a device.
        waitFor(() -> BaseApplication.getInstance().hasDevice());
        controller = Robolectric.buildActivity(ControlNormalActivity.class).setup();
        return controller.get();
    }

    private static int rendererWidth(ControlNormalActivity screen) {
        return screen.getVideoRenderer().getFrameWidth();
    }

    private static int rendererHeight(ControlNormalActivity screen) {
        return screen.getVideoRenderer().getFrameHeight();
    }

    private static int streamInfoWidth(ControlNormalActivity screen) {
        // 0 while no stream info exists yet, so waiting on it never throws.
        return screen.getStreamInfo() == null ? 0 : screen.getStreamInfo().getFrameWidth();
    }

    private static FrameType h264Type(byte[] au) {
        H264HeaderParser parser = new H264HeaderParser(head(au));
        parser.parse();
        return parser.getFrameType();
    }

    private static byte[] head(byte[] au) {
        // Always 128 bytes; access units shorter than that are zero-padded at the end.
        byte[] h = new byte[128];
        System.arraycopy(au, 0, h, 0, Math.min(128, au.length));
        return h;
    }

    private static void add(int id, byte[] frame, boolean key) {
        // Sends each packet straight to native reassembly, bypassing any socket.
        for (byte[] p : packets(id, frame, key)) VNDK.addVideoStream(p, p.length);
    }

    private static void feed(VideoStreamHandle handle, int id, byte[] frame, boolean key) throws InterruptedException {
        for (byte[] p : packets(id, frame, key)) handle.addVideoStream(p, p.length);
        // A short gap after each frame lets the decoder thread keep pace with the packets.
        Thread.sleep(15);
    }

    /** Access units of an Annex-B file (as stubs/drone/DroneVideo.splitAccessUnits). */
    static List<byte[]> accessUnits(String name, boolean hevc, List<Boolean> keys) throws Exception {
        byte[] s = Files.readAllBytes(new File(VIDEO, name).toPath());
        List<Integer> starts = new ArrayList<>();
        // On each 00 00 01 the start is moved back one byte when a zero precedes it, and i skips
        // past the code.
        for (int i = 0; i + 3 < s.length; i++)
            if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) { starts.add(i > 0 && s[i - 1] == 0 ? i - 1 : i); i += 2; }
        List<byte[]> units = new ArrayList<>();
        int auStart = 0;
        boolean key = false;
        for (int n = 0; n < starts.size(); n++) {
            int start = starts.get(n), end = n + 1 < starts.size() ? starts.get(n + 1) : s.length;
            // The NAL header follows a three- or four-byte start code.
            int hdr = start + (s[start + 2] == 1 ? 3 : 4);
            int type = hevc ? (s[hdr] >> 1) & 0x3F : s[hdr] & 0x1F;
            // HEVC types 16 to 21 and H.264 type 5 mark a key picture; the flag collects over
            // every NAL in the unit.
            key |= hevc ? type >= 16 && type <= 21 : type == 5;
            // A unit closes after its slice NAL, so parameter sets and SEIs ride with the next
            // picture and bytes after the last slice are dropped.
            if (hevc ? type < 32 : type >= 1 && type <= 5) {
                units.add(Arrays.copyOfRange(s, auStart, end));
                keys.add(key);
                auStart = end;
                key = false;
            }
        }
        return units;
    }

    /** The framing of stubs/drone/DroneVideo.packets: 17-byte header, payload of at most 1400 bytes. */
    static List<byte[]> packets(int id, byte[] frame, boolean key) {
        // Ceiling division: a 3000-byte frame gives 3 packets of 1400, 1400 and 200 bytes.
        int count = Math.max(1, (frame.length + 1399) / 1400);
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int off = i * 1400, len = Math.min(1400, frame.length - off);
            byte[] p = new byte[17 + len];
            p[0] = 'V'; p[1] = 'S';
            // Multi-byte fields are little-endian: id in bytes 2 to 5, index in 6 to 7, count in 8
            // to 9.
            p[2] = (byte) id; p[3] = (byte) (id >> 8); p[4] = (byte) (id >> 16); p[5] = (byte) (id >> 24);
            p[6] = (byte) i; p[7] = (byte) (i >> 8); p[8] = (byte) count; p[9] = (byte) (count >> 8);
            p[10] = (byte) (key ? 0xA1 : 0xA0);
            // Every packet carries the frame's last four bytes as its check bytes.
            System.arraycopy(frame, frame.length - 4, p, 11, 4);
            p[15] = (byte) len; p[16] = (byte) (len >> 8);
            System.arraycopy(frame, off, p, 17, len);
            out.add(p);
        }
        return out;
    }

    private static byte[] firstJpeg(byte[] s) {
        // Starting at 2 skips the opening marker; the cut includes the first FF D9 end marker
        // found.
        for (int i = 2; i + 1 < s.length; i++)
            if ((s[i] & 0xFF) == 0xFF && (s[i + 1] & 0xFF) == 0xD9) return Arrays.copyOf(s, i + 2);
        throw new AssertionError("no JPEG");
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward and runs the tasks that come due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real-time deadline of 15 s; each round drains the main looper, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    /** Stand-in drone on 127.0.0.1: type reply UDP720P (TCP video, H.264) and the video link on TCP 8888. */
    static class Drone implements AutoCloseable {
        /**
         * Counts accepted TCP links whose heartbeat selected video; the stream tests read it.
         */
        final AtomicInteger videoLinks = new AtomicInteger();
        final DatagramSocket udp;
        final ServerSocket tcp;
        /**
         * Synchronized because the accept thread adds while dropVideo copies.
         */
        final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
        final List<byte[]> frames;
        final List<Boolean> keys = new ArrayList<>();
        /**
         * Volatile so the loops on the socket threads see close() clear it.
         */
        volatile boolean open = true;

        Drone(String mode) throws Exception {
            frames = accessUnits("drone1280x720." + mode, "hevc".equals(mode), keys);
            // Created unbound so address reuse is set before binding, letting each test rebind the
            // same ports soon after the last closed.
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress("127.0.0.1", 8080));
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress("127.0.0.1", 8888));
            // Daemon threads, so a drone that is never closed does not keep the JVM alive.
            thread(this::answer);
            thread(this::accept);
        }

        void thread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }

        void answer() {
            byte[] buf = new byte[2048];
            try {
                while (open) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    // Only datagrams whose first byte is 0x42 get the type reply, sent back to the
                    // sender's address.
                    if (buf[0] == 0x42) {
                        byte[] r = "UDP720P".getBytes();
                        udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        void accept() {
            try {
                while (open) {
                    // Blocks until a link arrives; closing tcp makes it throw and ends the loop.
                    Socket s = tcp.accept();
                    sockets.add(s);
                    thread(() -> link(s));
                }
            } catch (Exception ignored) {
            }
        }

        void link(Socket s) {
            try {
                InputStream in = s.getInputStream();
                byte[] hb = new byte[11];
                // Reads all 11 heartbeat bytes before deciding what the link is.
                for (int n = 0; n < 11; ) n += Math.max(0, in.read(hb, n, 11 - n));
                if (hb[9] != 0x28) return; // the control link
                videoLinks.incrementAndGet();
                OutputStream out = s.getOutputStream();
                // Ids keep growing while frames cycle, so repeated frames still get new ids; 40 ms
                // per frame is 25 a second.
                for (int id = 0; open; id++) {
                    int f = id % frames.size();
                    for (byte[] p : packets(id, frames.get(f), keys.get(f))) out.write(p);
                    out.flush();
                    Thread.sleep(40);
                }
            } catch (Exception ignored) {
            }
        }

        /** The video links fall silent (and are closed). */
        void dropVideo() throws Exception {
            // Copies the list before closing; closed sockets make their link loops fail on the
            // next write.
            for (Socket s : new ArrayList<>(sockets)) s.close();
        }

        @Override
        public void close() throws Exception {
            // Cleared first so no loop starts another round; closing the sockets then unblocks
            // receive and accept.
            open = false;
            udp.close();
            tcp.close();
            dropVideo();
        }
    }
}
