/*
 * Turns a rotation angle and zoom factor into quad and texture coordinates for display, using
 * screen pixel sizes read once when the lazily created single instance is built.
 * updateDisplayCoordinates crops a centered texture window, rotates it about the texture center
 * with aspect correction, and sends the result to ParamsManager for both rendering and recording.
 * restore resets the stored scale and sends unmodified full-screen copies to the renderer only.
 */
package com.valdelix.baselibrary.egl.util;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

public class DisplayCoordHelper {

	private static DisplayCoordHelper mInstance = null;
	private float screenAspectRatio;
	private int screenWidth;
	private int screenHeight;
	private float xScale;
	private float scaleFactor = 1.0f;

	public static DisplayCoordHelper getInstance() {
		/* 单例 */
		if (mInstance == null) {
			mInstance = new DisplayCoordHelper();
		}
		return mInstance;
	}

	/**
	 * Screen size is read only here, so later size or orientation changes never reach this
	 * instance; screenAspectRatio is width over height, the inverse of xScale.
	 */
	private DisplayCoordHelper() {
	    BaseApplication context = BaseApplication.getInstance();
		screenWidth = ScreenUtils.getPxWidth(context);
		screenHeight = ScreenUtils.getPxHeight(context);
		// xScale is height over width, e.g. 1080 / 1920 = 0.5625.
		int pxHeight = ScreenUtils.getPxHeight(context);
		xScale = (float) pxHeight / ScreenUtils.getPxWidth(context);
		LogUtils.i("scaleWidthValue", pxHeight, xScale);
		screenAspectRatio = (float)screenWidth/screenHeight;

	}
	public void restore(){
		scaleFactor = 1.0f;
		float[] mQuardFullScreen = TextureRotationUtils.CubeVertices.clone();
		float[] mTextureFullScreen = TextureRotationUtils.TextureVertices.clone();
		ParamsManager.getInstance().updateDisplayCoordRenderer(mQuardFullScreen, mTextureFullScreen);
	}
	/**
	 * Zoom 2 gives a half window of 0.25, so texture x and y span 0.25 to 0.75 before rotation;
	 * zoom below 1 is raised to 1, so the clamps at 0 and 1 never alter a value.
	 */
	public void updateDisplayCoordinates(final float rotationAngle, final float zoomFactor) {
		float[] mQuardFullScreen = TextureRotationUtils.CubeVertices.clone();

		float scale = Math.max(1.0f, zoomFactor); // Ensuring zoom factor starts from 1
		this.scaleFactor = scale;

		//计算纹理裁剪区域
		float halfScaleWidth = 0.5f / scale;
		float halfScaleHeight = 0.5f / scale;
		float startX = Math.max(0.0f, 0.5f - halfScaleWidth);
		float endX = Math.min(1.0f, 0.5f + halfScaleWidth);
		float startY = Math.max(0.0f, 0.5f - halfScaleHeight);
		float endY = Math.min(1.0f, 0.5f + halfScaleHeight);

		float[] originalTextureCoordinates = {
				startX, startY, // 左下
				startX, endY,   // 左上
				endX, startY,   // 右下
				endX, endY      // 右上
		};

		float radian = (float)Math.toRadians(rotationAngle);
		float cosValue = (float)Math.cos(radian);
		float sinValue = (float)Math.sin(radian);
		float[] mTextureCoordinates = new float[8];
		// 直接对纹理坐标进行旋转处理
		for (int i = 0; i < 4; i++) {
			float x = originalTextureCoordinates[i * 2] - 0.5f;
			float y = originalTextureCoordinates[i * 2 + 1] - 0.5f;
			//矫正真实长宽比
			x *= screenAspectRatio;

			// x is stretched by the width/height ratio before rotating and shrunk back after, so
			// the turn happens in screen proportions; at angle 0, cos 1 and sin 0 leave each
			// corner unchanged.
			mTextureCoordinates[i * 2] = ((x * cosValue - y * sinValue)/screenAspectRatio) + 0.5f;
			mTextureCoordinates[i * 2 + 1] = (x * sinValue + y * cosValue) + 0.5f;
		}

		ParamsManager.getInstance().updateDisplayCoordRenderer(mQuardFullScreen, mTextureCoordinates);
		ParamsManager.getInstance().updateDisplayCoordRecord(mQuardFullScreen, mTextureCoordinates);
	}

}
