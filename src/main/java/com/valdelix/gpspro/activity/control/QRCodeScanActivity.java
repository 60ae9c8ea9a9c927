/*
 * Scans a QR code with the camera, pulls two coordinate strings out of its text and opens
 * SeekPlaneActivity with them. The base scan activity calls initCameraScan, createAnalyzer and
 * initUI to set up scanning. Each decoded result reaches onScanResultCallback, which parses the
 * text into lon and lat and marks the code's centre on the viewfinder through displayResultPoint.
 * It then posts a task to the main looper that stops analysis, sets MyApplication.isIPad and
 * passes lon and lat on as extras before finishing.
 */
package com.valdelix.gpspro.activity.control;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.camera.scan.util.PointUtils;
import com.king.view.viewfinderview.ViewfinderView;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.QRCodeAnalyzer;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.widgets.CustomDialog;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;

import java.util.Collections;

/**
 * @ClassName QRCodeScanActivity  扫描二维码
 */
public class QRCodeScanActivity extends BarcodeCameraScanActivity{

    /**
     * Hold the values from the latest scan; a text without the expected separators leaves the
     * earlier value, or null, in place.
     */
    private String lon, lat;
    private CustomDialog customDialog;
    /**
     * Bound to the main looper so the navigation in onScanResultCallback runs on the UI thread
     * whichever thread delivers the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initCameraScan(@NonNull CameraScan<Result> cameraScan) {
        super.initCameraScan(cameraScan);
        // 根据需要设置CameraScan相关配置
        cameraScan.setAutoStopAnalyze(true);
        cameraScan.setVibrate(true);
        cameraScan.setPlayBeep(true);
    }

    @Override
    public Analyzer<Result> createAnalyzer() {
        DecodeConfig config = new DecodeConfig();
        // QR-only hints with full-area scanning: the analyzer looks for QR codes across the whole
        // frame.
        config.setHints(DecodeFormatManager.QR_CODE_HINTS)
                .setFullAreaScan(true);
        return new QRCodeAnalyzer(config);
    }

    @Override
    public void initUI() {
        super.initUI();
        viewfinderView.setViewfinderStyle(1);
        viewfinderView.setLaserStyle(ViewfinderView.LaserStyle.LINE);
        // The back button closes the scanner without passing anything on.
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_scan;
    }


    @Override
    public void onScanResultCallback(@NonNull AnalyzeResult<Result> result) {
        String text = result.getResult().getText();
        LogManager.getInstance().addDisplayLog("扫描二维码结果：" + text);
        // lon is the text between the first ':' and the next ',', and lat is everything after the
        // second ':'. For "lon:120.5,lat:30.2" startPosition is 4 and the second ':' is at 13, so
        // lat becomes "30.2"; the comma at 9 gives lon "120.5". With no ':' at all startPosition
        // is 0 and neither field is set.
        int startPosition = text.indexOf(':') + 1;
        int endPosition = text.indexOf(':', startPosition + 1);
        if (endPosition != -1) {
            lat = text.substring(endPosition + 1).trim();
        }
        if (startPosition > 0) {
            endPosition = text.indexOf(',', startPosition);
            // A comma right at startPosition would give an empty string, so lon is set only when
            // at least one character lies between.
            if (endPosition > startPosition) {
                lon = text.substring(startPosition, endPosition).trim();
            }
        }
        displayResultPoint(result);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //扫描平板的二维码
                getCameraScan().setAnalyzeImage(false);
                MyApplication.isIPad = true;
                Intent intent = new Intent(QRCodeScanActivity.this, SeekPlaneActivity.class);
                intent.putExtra("ipadLon", lon);
                intent.putExtra("ipadLat", lat);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Marks the code's centre by averaging all result points in image coordinates and mapping that
     * average to viewfinder coordinates. Points at (100,200) and (300,400) average to (200,300)
     * before the transform.
     */
    private void displayResultPoint(AnalyzeResult<Result> result) {
        int width = result.getImageWidth();
        int height = result.getImageHeight();
        ResultPoint[] points = result.getResult().getResultPoints();
        int len = points.length;
        // Without result points there is nothing to mark.
        if (len <= 0) {
            return;
        }
        float sumX = 0f;
        float sumY = 0f;
        for (ResultPoint point : points) {
            sumX += point.getX();
            sumY += point.getY();
        }
        sumX = sumX / len;
        sumY = sumY / len;

        // 将图片坐标点转换成View上坐标
        Point pointView = PointUtils.transform(Math.round(sumX), Math.round(sumY),
                width, height,
                viewfinderView.getWidth(), viewfinderView.getHeight());
        viewfinderView.showResultPoints(Collections.singletonList(pointView));
    }
}
