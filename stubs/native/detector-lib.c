/*
 * Stand-in for libdetector-lib (the maker's closed detector library behind
 * com.valdelix.macrochip.sdk.JNIManage). The hand-gesture, LoFTR obstacle and person-tracking
 * detectors are trained models that cannot be had, so this plain JNI replacement only lets the
 * code run: every detector finds nothing, and the init / release calls are accepted.
 * Only the natives the Java code calls are here:
 *   NCHandInit, NCHandRelease, NCHandDetector, NCHandDetectorByJpeg   (rx/gesture/GesOnSubscribe)
 *   obstacleInit, obstacle, obstacleByJpeg, obstacleRelease          (thread/VisionObstacleSubscribe)
 *   setYUVData, checkPeople, getLoseValue, cancelFollow,
 *   getCurrentScaleFactor                                             (thread/TrackThread, ControlNormalActivity)
 * Results:
 *   hand detectors: -1 ("no hand found"; GesOnSubscribe drops it and waits)
 *   obstacle:       0 (no obstacle; VisionObstacleSubscribe emits false)
 *   checkPeople:    an empty box {0,0,0,0}; getLoseValue 1.0 (target lost), so TrackThread reports 180600
 *   getCurrentScaleFactor: 1.0 (target size unchanged)
 */
#include <jni.h>

static int hand_ready = 0;
static int obstacle_ready = 0;
static int following = 0;

JNIEXPORT jboolean JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_NCHandInit(JNIEnv *env, jclass clazz, jobject assets) {
    hand_ready = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_NCHandRelease(JNIEnv *env, jclass clazz) {
    hand_ready = 0;
}

JNIEXPORT jint JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_NCHandDetector(JNIEnv *env, jclass clazz, jint width, jint height, jbyteArray data) {
    return -1;
}

JNIEXPORT jint JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_NCHandDetectorByJpeg(JNIEnv *env, jclass clazz, jbyteArray data) {
    return -1;
}

JNIEXPORT void JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_obstacleInit(JNIEnv *env, jclass clazz, jint width, jdouble fov, jdouble scale,
                                                       jint num_scales, jint thread, jdouble resize, jstring downPath) {
    obstacle_ready = 1;
}

JNIEXPORT jint JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_obstacle(JNIEnv *env, jclass clazz, jint imgWidth, jint imgHeight, jbyteArray imgData) {
    return obstacle_ready ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_obstacleByJpeg(JNIEnv *env, jclass clazz, jbyteArray imgData) {
    return obstacle_ready ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_obstacleRelease(JNIEnv *env, jclass clazz) {
    obstacle_ready = 0;
}

JNIEXPORT jboolean JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_setYUVData(JNIEnv *env, jclass clazz, jbyteArray yuvBuf, jint width, jint height,
                                                     jintArray sizeArray, jboolean needScale, jintArray scaleSize) {
    if (sizeArray != NULL && (*env)->GetArrayLength(env, sizeArray) >= 2) {
        jint size[2] = {width, height};
        (*env)->SetIntArrayRegion(env, sizeArray, 0, 2, size);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_checkPeople(JNIEnv *env, jclass clazz, jbyteArray yuvBuf, jint flag, jint cameraWidth,
                                                      jintArray peopleRect, jintArray sizeArray) {
    if (flag == 1) {
        following = 1;
    }
    if (peopleRect != NULL) {
        jsize n = (*env)->GetArrayLength(env, peopleRect);
        jint zero[4] = {0, 0, 0, 0};
        (*env)->SetIntArrayRegion(env, peopleRect, 0, n < 4 ? n : 4, zero);
    }
}

JNIEXPORT jfloat JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_getLoseValue(JNIEnv *env, jclass clazz) {
    return 1.0f;
}

JNIEXPORT void JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_cancelFollow(JNIEnv *env, jclass clazz) {
    following = 0;
}

JNIEXPORT jfloat JNICALL
Java_com_valdelix_macrochip_sdk_JNIManage_getCurrentScaleFactor(JNIEnv *env, jclass clazz) {
    return 1.0f;
}
