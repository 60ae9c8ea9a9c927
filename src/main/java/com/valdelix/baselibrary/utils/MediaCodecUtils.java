package com.valdelix.baselibrary.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

/**
 * Helper class for selecting suitable MediaCodec/color format
 */
public class MediaCodecUtils {
	private static final boolean DEBUG = true;
	private static final String TAG = "MediaCodecUtils";

	/**
	 * Only COLOR_FormatSurface is accepted, so selectVideoCodec returns only encoders that list a
	 * Surface input format.
	 */
	protected static int[] recognizedFormats;
	static {
		recognizedFormats = new int[] {
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
		};
	}

	/**
	 * get first MediaCodecInfo as specific MIME type
	 * @param mime_type
	 * @return null if no codec matched
	 */
	public static final MediaCodecInfo selectVideoCodec(final String mime_type) {
        // get the list of available codecs
		final int num = MediaCodecList.getCodecCount();
		// Decoders are skipped. The first encoder in list order whose MIME type matches
		// case-insensitively and that has an accepted color format is returned.
		for (int i = 0; i < num; i++) {
			final MediaCodecInfo codec_info = MediaCodecList.getCodecInfoAt(i);
			// check if this codec is a encoder
			if (!codec_info.isEncoder()) continue;

			// get all supported MIME
			final String[] types = codec_info.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mime_type)) {
					if (DEBUG) Log.i(TAG, "codec:" + codec_info.getName() + ",MIME=" + types[j]);

					// get the first found color format
					final int format = selectColorFormat(codec_info, mime_type);
					// selectColorFormat returns 0 when nothing matches, so only a positive result
					// counts.
					if (format > 0) {
						return codec_info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * select color format available on specific codec and we can use.
	 * @param codecInfo
	 * @param mime_type
	 * @return 0 if no colorFormat is matched
	 */
	private static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mime_type) {
		Log.i(TAG,"selectColorFormat: ");
		int result = 0;
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			// Priority is raised only around the capability query. The finally block resets it to
			// NORM_PRIORITY even if the query throws, whatever the priority was before.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(mime_type);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		int colorFormat;
		for (int i = 0; i < caps.colorFormats.length; i++) {
			colorFormat = caps.colorFormats[i];
			if (isRecognizedViewFormat(colorFormat)) {
				// The first accepted format in the codec's own order wins.
				if (result == 0)
					result = colorFormat;
				break;
			}
		}
		if (result == 0)
			Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mime_type);
		return result;
	}

	private static boolean isRecognizedViewFormat(final int colorFormat) {
		Log.i(TAG, "isRecognizedViewFormat:colorFormat=" + colorFormat);
		final int n = recognizedFormats != null ? recognizedFormats.length : 0;
		for (int i = 0; i < n; i++) {
			if (recognizedFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}


}
