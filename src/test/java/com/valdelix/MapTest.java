/*
 * Robolectric tests that drive the tablet QR scan screen, the find screen (SeekPlaneActivity) and
 * the mini map (MapView) through real views, shadow services and dispatched touches. A code is
 * built and decoded with zxing, then handed to the scan screen, and the intent it starts is opened
 * as the find screen. Simulated GPS fixes and sensor events then move that screen's map. The mini
 * map is laid out at 800x480, and positions are placed a set number of metres from (LAT, LNG) so
 * that distance limits can be checked. The static MyApplication.isIPad flag, which a scan sets, is
 * shared across tests, so tearDown clears it after each one.
 */
package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.RGBLuminanceSource;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;
import com.valdelix.base_map.BaseMap;
import com.valdelix.base_map.LngLat;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.control.QRCodeScanActivity;
import com.valdelix.gpspro.activity.control.SeekPlaneActivity;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.view.CompassView;
import com.valdelix.gpspro.view.MapView;
import com.valdelix.gpspro.view.map.BaseMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mini map with waypoints, the tablet QR scan and the find-drone map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Reference position: at() offsets from it, and most mini map tests centre the map and the
     * phone fix on it.
     */
    private static final double LAT = 22.5;
    private static final double LNG = 113.9;

    /**
     * Runs after every test because isIPad is static. A coordinate scan leaves it true, and
     * without this reset it would carry into the next test.
     */
    @After
    public void tearDown() {
        MyApplication.isIPad = false;
    }

    // ------------------------------------------------------------------ tablet QR scan + find screen

    /** A decoded zxing result of a QR code made on this machine. */
    private static Result qr(String text) throws Exception {
        // Same 240 px size as the FrameMetadata that scan() passes along with the result.
        int size = 240;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Set modules become opaque black ARGB and the rest opaque white, giving the
                // luminance source a plain two-tone image to read.
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // Reading the image back yields a Result with text and finder points, like one from camera
        // analysis. The decode throws if the drawn code cannot be read.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels))));
    }

    /** Scans the code on the scan screen; returns the screen it opens. */
    private static Intent scan(String text) throws Exception {
        // setup() takes the activity through create, start and resume, so it is ready to take a
        // scan result.
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        Result result = qr(text);
        assertEquals(text, result.getText());
        // The image bytes are empty, so only the decoded Result in this AnalyzeResult carries the
        // scan.
        scan.onScanResultCallback(new AnalyzeResult<>(new byte[0], ImageFormat.YUV_420_888,
                new FrameMetadata(240, 240, 0), result));
        // Runs the main-looper work the callback posted, so finishing and the next start have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        // The intent the scan screen passed to startActivity; every caller depends on it targeting
        // SeekPlaneActivity.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SeekPlaneActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A GPS fix accurate to 5 m and stamped with the current wall clock and elapsed-realtime time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Grants both location permissions and enables the GPS provider on the shadow, so
     * simulateLocation fixes come from an enabled provider.
     */
    private static LocationManager locationManager() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    public void tabletCodeOpensFindScreenWithTabletAndMyPosition() throws Exception {
        // Called before the find screen is built, so permissions and provider state are in place
        // when it starts.
        LocationManager lm = locationManager();
        // The extras hold the numbers exactly as the strings in the code, "113.9" and "22.5", not
        // as parsed doubles.
        Intent next = scan("lon:113.9,lat:22.5");
        assertEquals("113.9", next.getStringExtra("ipadLon"));
        assertEquals("22.5", next.getStringExtra("ipadLat"));
        assertTrue(MyApplication.isIPad);

        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, next).setup().get();
        // The phone is placed 0.0009 degrees of latitude north of the tablet, at the same
        // longitude. The next lines check the distance between them to within 99.1 to 100.1 m.
        shadowOf(lm).simulateLocation(fix(22.5009, 113.9));
        shadowOf(Looper.getMainLooper()).idle();
        BaseMap map = ((BaseMapView) seek.findViewById(R.id.base_map_view)).getBaseMap();
        assertEquals(22.5009, map.getMyLocation().getLat(), 1e-9);
        assertEquals(113.9, map.getDroneLocation().getLng(), 1e-9);
        assertEquals(22.5, map.getDroneLocation().getLat(), 1e-9);
        // about 100 m between the phone and the tablet
        assertEquals(99.6, BaseMap.getDistance(map.getMyLocation(), map.getDroneLocation()), 0.5);
        // the find map is only to look at
        map.setViewSize(800, 480);
        // A click at the centre of the 800x480 view returns false and adds no waypoint.
        assertFalse(map.onMapClick(400, 200));
        assertTrue(map.getLngLats().isEmpty());

        seek.findViewById(R.id.btn_back).performClick();
        assertTrue(seek.isFinishing());
    }

    @Test
    public void codeWithoutPositionOpensFindScreenWithoutOne() throws Exception {
        LocationManager lm = locationManager();
        // This text has no lon or lat part, so neither extra is set. The loop below also tries a
        // code whose values are not numbers.
        Intent next = scan("hello tablet");
        assertNull(next.getStringExtra("ipadLon"));
        assertNull(next.getStringExtra("ipadLat"));
        // Each scan() builds its own scan screen. Both intents must still show the phone's fix
        // while leaving the drone position null.
        for (Intent intent : new Intent[]{next, scan("lon:east,lat:north")}) {
            SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, intent).setup().get();
            shadowOf(lm).simulateLocation(fix(22.5009, 113.9));
            shadowOf(Looper.getMainLooper()).idle();
            BaseMap map = ((BaseMapView) seek.findViewById(R.id.base_map_view)).getBaseMap();
            assertEquals(22.5009, map.getMyLocation().getLat(), 1e-9);
            assertNull(map.getDroneLocation());
        }
    }

    @Test
    public void findMapTurnsWithThePhoneCompass() {
        // Both sensors are added before the activity is built, so it can find an accelerometer and
        // a magnetometer when it starts.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accelerometer);
        shadow.addSensor(magnetic);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekPlaneActivity.class)
                .putExtra("ipadLon", "113.9").putExtra("ipadLat", "22.5");
        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class, intent).setup().get();
        BaseMap map = ((BaseMapView) seek.findViewById(R.id.base_map_view)).getBaseMap();

        // Phone flat, top pointing east: north lies along the phone's -x axis. Heading 90.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        // The field is (-30, 0, -40): the horizontal part lies along -x, and the vertical part
        // points down as the gravity reading says.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{-30f, 0f, -40f}).build());
        // 360 - (90 + 90) gives an expected map rotation of 180.
        assertEquals(360 - (90 + 90), map.getMapRotate());
    }

    // ------------------------------------------------------------------ mini map (MapView)

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's debounce take the next click
    }

    private static MapView miniMap(Location center) {
        // A plain activity hosts the view, because the debounce in click() needs a window to post
        // into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        // The mini map starts centred on the given fix, which miniMap(null) leaves absent.
        map.init(center, false);
        // attached, so that ButterKnife's debounce can post its re-enable
        activity.setContentView(map, new ViewGroup.LayoutParams(800, 480));
        // An exact 800x480 size puts the view centre at (400, 240), which the screen-position
        // checks compare against.
        map.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 800, 480);
        return map;
    }

    /** A position the given metres north and east of (LAT, LNG). */
    private static LngLat at(double north, double east) {
        // Flat-earth offset from the 6378137 m radius. For example, 50 m north is 50/6378137 rad,
        // about 0.000449 degrees of latitude. East metres are also divided by cos(22.5°) ≈ 0.924,
        // so 50 m east is about 0.000486 degrees.
        double lat = LAT + Math.toDegrees(north / 6378137.0);
        double lng = LNG + Math.toDegrees(east / (6378137.0 * Math.cos(Math.toRadians(LAT))));
        return new LngLat(lng, lat);
    }

    /** Taps the drawn map where the position shows. */
    private static void tap(MapView map, LngLat lngLat) {
        // Uses the map's current projection, so the tap lands where the position is drawn after
        // any centring or rotation.
        PointF p = map.getBaseMap().toScreenLocation(lngLat);
        View surface = map.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and sharing downTime t, make a single tap on
        // child 0, the drawn surface.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    @Test
    public void miniMapShowsAndSwitchesMapType() {
        MapView map = miniMap(fix(LAT, LNG));
        assertTrue(map.isReady());
        View cover = map.findViewById(R.id.map_cover);
        assertEquals(View.INVISIBLE, cover.getVisibility());
        map.show();
        assertEquals(View.VISIBLE, cover.getVisibility());

        click(map, R.id.show_type_btn);
        assertEquals(View.VISIBLE, map.findViewById(R.id.type_layout).getVisibility());
        click(map, R.id.satellite_btn);
        assertEquals(BaseMap.MAP_TYPE_SATELLITE, map.getBaseMap().getMapType());
        assertEquals(View.GONE, map.findViewById(R.id.type_layout).getVisibility());
        click(map, R.id.show_type_btn);
        click(map, R.id.standard_night_btn);
        assertEquals(BaseMap.MAP_TYPE_NIGHT, map.getBaseMap().getMapType());
    }

    @Test
    public void miniMapMovesToMeAndToTheDroneAsItsMarkerMoves() {
        MapView map = miniMap(fix(LAT, LNG));
        BaseMap baseMap = map.getBaseMap();
        // The drone is 30 m north and 20 m east of the centre, with heading 45, so centring on it
        // needs a real move.
        LngLat drone = at(30, 20);
        baseMap.setDroneLocation(drone.getLng(), drone.getLat(), 45f);
        assertEquals(drone.getLat(), baseMap.getDroneLocation().getLat(), 1e-12);

        click(map, R.id.show_location_btn);
        assertEquals(View.VISIBLE, map.findViewById(R.id.location_layout).getVisibility());
        // Centring on the drone must bring it to the view centre, (400, 240).
        click(map, R.id.location_drone_btn);
        PointF p = baseMap.toScreenLocation(baseMap.getDroneLocation());
        assertEquals(400f, p.x, 0.01f);
        assertEquals(240f, p.y, 0.01f);

        // Moves the phone about 11 m north, so centring on it is a different move from the drone
        // one.
        baseMap.setMyLocation(fix(LAT + 0.0001, LNG));
        click(map, R.id.location_my_btn);
        p = baseMap.toScreenLocation(baseMap.getMyLocation());
        assertEquals(400f, p.x, 0.01f);
        assertEquals(240f, p.y, 0.01f);
    }

    @Test
    public void miniMapTurnsWithTheCompassUntilTheCompassButtonStopsIt() {
        MapView map = miniMap(fix(LAT, LNG));
        BaseMap baseMap = map.getBaseMap();
        // After this, a point north of the centre appears at the same y as the centre.
        baseMap.onRotate(90);
        // map turned clockwise by 90: a point north of the centre shows to its right
        PointF north = baseMap.toScreenLocation(at(20, 0));
        assertTrue(north.x > 400f + 1);
        assertEquals(240f, north.y, 0.01f);

        // The compass button turns auto-rotate off and sets the rotation back to 0. North then
        // points straight up: same x, smaller y.
        click(map, R.id.compass_btn);
        assertFalse(((CompassView) map.findViewById(R.id.compass_btn)).isAutoRotate());
        assertEquals(0, baseMap.getMapRotate());
        north = baseMap.toScreenLocation(at(20, 0));
        assertEquals(400f, north.x, 0.01f);
        assertTrue(north.y < 240f - 1);
    }

    @Test
    public void tapsPlaceUpToFifteenPointsInTheAreaDeleteAndSend() {
        MapView map = miniMap(fix(LAT, LNG));
        List<List<LngLat>> sent = new ArrayList<>();
        map.setOnPointFlyListener(sent::add);

        // A point 80 m east is beyond the 50 m limit, so nothing is added and the not_point toast
        // is shown.
        tap(map, at(0, 80)); // outside the 50 m area
        assertTrue(map.getLngLats().isEmpty());
        assertEquals(map.getContext().getString(R.string.not_point), ShadowToast.getTextOfLatestToast());

        // Sixteen taps 10 m east and 0 to 30 m north, the farthest about 31.6 m away, so all lie
        // inside the area. Only taps i = 0 to 14 are kept, ending at 28 m north; the 30 m tap is
        // dropped.
        for (int i = 0; i < 16; i++) {
            tap(map, at(2 * i, 10));
        }
        List<LngLat> points = map.getLngLats();
        assertEquals(15, points.size());
        assertEquals(at(28, 10).getLat(), points.get(14).getLat(), 1e-7);

        // Single delete removes the last point (28 m), leaving the 26 m point last.
        click(map, R.id.btn_single_point_delete);
        assertEquals(14, map.getLngLats().size());
        assertEquals(at(26, 10).getLat(), map.getLngLats().get(13).getLat(), 1e-7);

        // Sending calls the listener once with the 14 current points.
        click(map, R.id.send_point_btn);
        assertEquals(1, sent.size());
        assertEquals(14, sent.get(0).size());

        click(map, R.id.point_delete_btn);
        assertTrue(map.getLngLats().isEmpty());
        assertEquals(14, sent.get(0).size()); // the sent list stays with the sender
    }

    // ------------------------------------------------------------------ distance and waypoint rules

    @Test
    public void areaEdgeIsTheMaxDistanceFromThePhone() {
        MapView map = miniMap(fix(LAT, LNG));
        BaseMap baseMap = map.getBaseMap();
        // The 49 m check to within 0.2 m shows that at() and getDistance agree. Of the two taps
        // below, only the 49 m north one is within 50 m.
        assertEquals(49f, BaseMap.getDistance(at(0, 0), at(0, 49)), 0.2f);
        tap(map, at(49, 0));
        tap(map, at(0, -51));
        assertEquals(1, baseMap.getLngLats().size());

        // the area goes with the phone
        baseMap.setMyLocation(fix(at(0, -40).getLat(), at(0, -40).getLng()));
        tap(map, at(0, -51));
        assertEquals(2, baseMap.getLngLats().size());
    }

    @Test
    public void withoutPhonePositionTheAreaIsAroundTheDroneAndWithoutEitherNoPointIsTaken() {
        // With no centre fix and no drone, a click at (400, 240) has no area to place in and
        // returns false.
        MapView map = miniMap(null);
        BaseMap baseMap = map.getBaseMap();
        assertFalse(baseMap.onMapClick(400, 240)); // no position at all: nothing to place on
        LngLat drone = at(0, 0);
        // Once the drone is at the reference position, the area forms around it: the 30 m tap is
        // kept, while the 60 m tap is refused with a toast.
        baseMap.setDroneLocation(drone.getLng(), drone.getLat(), 0f);
        tap(map, at(30, 0));
        tap(map, at(60, 0));
        assertEquals(1, baseMap.getLngLats().size());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
