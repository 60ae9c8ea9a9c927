/*
 * Stand-in for the LanGuang protocol library libLGDataUtils.so (not in the tree): a JNI
 * replacement for com.valdelix.macrochip.sdk.LGDataUtils. It converts between frame bodies and
 * the com.valdelix.macrochip.mode beans, with the byte layouts written in each converter below
 * (little-endian numbers, one byte per flag unless a bit layout is given). Only the natives
 * the app calls are here. A decoder reads only BODY (the bytes between the length byte and the
 * checksum); bytes missing at the end of a short body read as 0.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define MODE "com/valdelix/macrochip/mode/"

typedef struct {
    const jbyte *p;
    jsize n;
} body_t;

static int u8(const body_t *b, int i) { return i < b->n ? (b->p[i] & 0xff) : 0; }
static int u16(const body_t *b, int i) { return u8(b, i) | (u8(b, i + 1) << 8); }
static int i16(const body_t *b, int i) { return (int16_t) u16(b, i); }
static int i32(const body_t *b, int i) {
    return (int32_t) ((uint32_t) u16(b, i) | ((uint32_t) u16(b, i + 2) << 16));
}

static jobject new_bean(JNIEnv *env, const char *name, jclass *out) {
    jclass cls = (*env)->FindClass(env, name);
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (ctor == NULL) return NULL;
    *out = cls;
    return (*env)->NewObject(env, cls, ctor);
}

static void set(JNIEnv *env, jclass cls, jobject obj, const char *field, int value) {
    jfieldID id = (*env)->GetFieldID(env, cls, field, "I");
    if (id != NULL) (*env)->SetIntField(env, obj, id, value);
}

static int get(JNIEnv *env, jobject obj, const char *field) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, field, "I");
    return id != NULL ? (*env)->GetIntField(env, obj, id) : 0;
}

static int bit(JNIEnv *env, jobject obj, const char *field, int shift) {
    return (get(env, obj, field) & 1) << shift;
}

static jbyteArray to_array(JNIEnv *env, const uint8_t *buf, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
    return out;
}

static void put16(uint8_t *buf, int i, int v) {
    buf[i] = (uint8_t) (v & 0xff);
    buf[i + 1] = (uint8_t) ((v >> 8) & 0xff);
}

static void put32(uint8_t *buf, int i, int v) {
    put16(buf, i, v & 0xffff);
    put16(buf, i + 2, (int) (((uint32_t) v >> 16) & 0xffff));
}

/* Opens the Java array for reading; release with close_body. */
static int open_body(JNIEnv *env, jbyteArray data, body_t *b) {
    if (data == NULL) return 0;
    b->n = (*env)->GetArrayLength(env, data);
    b->p = (*env)->GetByteArrayElements(env, data, NULL);
    return b->p != NULL;
}

static void close_body(JNIEnv *env, jbyteArray data, body_t *b) {
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) b->p, JNI_ABORT);
}

/* ---------------------------------------------------------------- decoders (drone -> app) */

static jobject plane_info(JNIEnv *env, jbyteArray data, const char *name) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, name, &cls);
    if (o != NULL) {
        static const char *flags[] = {"BatVal", "GpsNum", "modeGps", "GpsFine", "LowBat", "Photo", "VideoOn",
                                      "Camera", "Takeoff", "AutoLand", "FlyMode", "Armed", "InsCalib",
                                      "MagXYCalib", "MagZCalib", "InsInitOk", "BaroInitOk", "MagInitOk",
                                      "GpsInitOk", "FlowInitOk"};
        for (int i = 0; i < 20; i++) set(env, cls, o, flags[i], u8(&b, i));
        set(env, cls, o, "AttitudeRoll", i16(&b, 20));
        set(env, cls, o, "AttitudePitch", i16(&b, 22));
        set(env, cls, o, "AttitudeYaw", i16(&b, 24));
    }
    close_body(env, data, &b);
    return o;
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetPlaneInfo(JNIEnv *env, jclass c, jbyteArray data) {
    return plane_info(env, data, MODE "LGPlaneBean");
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetPlaneHyInfo(JNIEnv *env, jclass c, jbyteArray data) {
    return plane_info(env, data, MODE "LGPlaneHyBean");
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetPlaneGpsInfo(JNIEnv *env, jclass c, jbyteArray data) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, MODE "LGPlaneGpsBean", &cls);
    if (o != NULL) {
        set(env, cls, o, "AirplaneLat", i32(&b, 0));
        set(env, cls, o, "AirplaneLon", i32(&b, 4));
        set(env, cls, o, "Distance", u16(&b, 8));
        set(env, cls, o, "Altitude", u16(&b, 10));
        set(env, cls, o, "Velocity", i16(&b, 12));
        set(env, cls, o, "Speed", u16(&b, 14));
    }
    close_body(env, data, &b);
    return o;
}

/* Beans with a single one-byte field at body[0]. */
static jobject one_byte(JNIEnv *env, jbyteArray data, const char *name, const char *field) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, name, &cls);
    if (o != NULL) set(env, cls, o, field, u8(&b, 0));
    close_body(env, data, &b);
    return o;
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetCycle(JNIEnv *env, jclass c, jbyteArray data) {
    return one_byte(env, data, MODE "LGGetCycleBean", "ReceiveOk");
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetFlyLine(JNIEnv *env, jclass c, jbyteArray data) {
    return one_byte(env, data, MODE "LGGetFlyLineBean", "PointNum");
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetHyInfo3(JNIEnv *env, jclass c, jbyteArray data) {
    return one_byte(env, data, MODE "LGInfo3HyBean", "MagInterference");
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetSetInfo(JNIEnv *env, jclass c, jbyteArray data) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, MODE "LGGetSettingBean", &cls);
    if (o != NULL) {
        /* body[0..7] is the 8-character model name, read by the screens themselves. */
        set(env, cls, o, "Maxhigh", u16(&b, 8));
        set(env, cls, o, "Maxdistance", u16(&b, 10));
    }
    close_body(env, data, &b);
    return o;
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetHyInfo3B(JNIEnv *env, jclass c, jbyteArray data) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, MODE "LGInfo3BHyBean", &cls);
    if (o != NULL) {
        set(env, cls, o, "MagInterference", u8(&b, 0));
        set(env, cls, o, "BatPer", u8(&b, 1));
        set(env, cls, o, "Distance", u16(&b, 2));
        set(env, cls, o, "UnlockFlowMode", u8(&b, 4));
    }
    close_body(env, data, &b);
    return o;
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetTestInfo(JNIEnv *env, jclass c, jbyteArray data) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, MODE "LGTestBean", &cls);
    if (o != NULL) {
        static const char *axes[] = {"gyro_x", "gyro_y", "gyro_z", "acc_x", "acc_y", "acc_z",
                                     "mag_x", "mag_y", "mag_z"};
        for (int i = 0; i < 9; i++) set(env, cls, o, axes[i], i16(&b, i * 2));
        set(env, cls, o, "GpsNum", u8(&b, 18));
        set(env, cls, o, "GpsFine", u8(&b, 19));
        set(env, cls, o, "GpsQuality", u16(&b, 20));
        set(env, cls, o, "temperature", i16(&b, 22));
        set(env, cls, o, "baro_alt", i32(&b, 24));
        set(env, cls, o, "BatVal", u16(&b, 28));
        set(env, cls, o, "current1", i16(&b, 30));
        set(env, cls, o, "current2", i16(&b, 32));
        set(env, cls, o, "AttitudeRoll", i16(&b, 34));
        set(env, cls, o, "AttitudePitch", i16(&b, 36));
        set(env, cls, o, "AttitudeYaw", i16(&b, 38));
        int f = u8(&b, 40);
        set(env, cls, o, "InsInitOk", f & 1);
        set(env, cls, o, "BaroInitOk", (f >> 1) & 1);
        set(env, cls, o, "MagInitOk", (f >> 2) & 1);
        set(env, cls, o, "GpsInitOk", (f >> 3) & 1);
        set(env, cls, o, "FlowInitOk", (f >> 4) & 1);
    }
    close_body(env, data, &b);
    return o;
}

JNIEXPORT jobject JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSjGetHyInfo9C(JNIEnv *env, jclass c, jbyteArray data) {
    body_t b;
    jclass cls;
    if (!open_body(env, data, &b)) return NULL;
    jobject o = new_bean(env, MODE "SJHyInfo9CBean", &cls);
    if (o != NULL) {
        set(env, cls, o, "DistanceLimit", u8(&b, 0));
        set(env, cls, o, "HeighLimt", u8(&b, 1));
        set(env, cls, o, "OAWarn", u8(&b, 2));
        set(env, cls, o, "OADis", u8(&b, 3));
        set(env, cls, o, "SportMode", u8(&b, 4));
        set(env, cls, o, "Distance", u16(&b, 5));
    }
    close_body(env, data, &b);
    return o;
}

/* ---------------------------------------------------------------- encoders (app -> drone) */

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertHyControl(JNIEnv *env, jclass c, jobject bean) {
    uint8_t buf[13];
    memset(buf, 0, sizeof buf);
    if (bean == NULL) return to_array(env, buf, sizeof buf);
    buf[0] = (uint8_t) get(env, bean, "rocker1");
    buf[1] = (uint8_t) get(env, bean, "rocker2");
    buf[2] = (uint8_t) get(env, bean, "rocker3");
    buf[3] = (uint8_t) get(env, bean, "rocker4");
    buf[4] = (uint8_t) get(env, bean, "leftRightTrim");
    buf[5] = (uint8_t) get(env, bean, "upDownTrim");
    buf[6] = (uint8_t) (bit(env, bean, "speed", 0) | bit(env, bean, "noHead", 1) | bit(env, bean, "gpsMode", 2)
                        | bit(env, bean, "autoTakeoff", 3) | bit(env, bean, "autoLand", 4)
                        | bit(env, bean, "goHome", 5) | bit(env, bean, "lockUnlock", 6) | bit(env, bean, "stop", 7));
    buf[7] = (uint8_t) (bit(env, bean, "levelCor", 0) | bit(env, bean, "magCor", 1) | bit(env, bean, "followMe", 2)
                        | bit(env, bean, "circleFly", 3) | bit(env, bean, "popublicFly", 4)
                        | ((get(env, bean, "PTZ_V") & 3) << 5) | bit(env, bean, "ctrlPanel", 7));
    buf[8] = (uint8_t) (bit(env, bean, "display", 0) | bit(env, bean, "OpticalFlowOn", 1)
                        | bit(env, bean, "VisionFollow", 2) | bit(env, bean, "Dis_valid", 3));
    put16(buf, 9, get(env, bean, "Distance"));
    buf[11] = (uint8_t) get(env, bean, "Box_x");
    buf[12] = (uint8_t) get(env, bean, "Box_y");
    return to_array(env, buf, sizeof buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertControl(JNIEnv *env, jclass c, jobject bean) {
    uint8_t buf[8];
    memset(buf, 0, sizeof buf);
    if (bean == NULL) return to_array(env, buf, sizeof buf);
    buf[0] = (uint8_t) get(env, bean, "rocker1");
    buf[1] = (uint8_t) get(env, bean, "rocker2");
    buf[2] = (uint8_t) get(env, bean, "rocker3");
    buf[3] = (uint8_t) get(env, bean, "rocker4");
    buf[4] = (uint8_t) get(env, bean, "leftRightTrim");
    buf[5] = (uint8_t) get(env, bean, "upDownTrim");
    buf[6] = (uint8_t) (bit(env, bean, "speed", 0) | bit(env, bean, "autoTakeoff", 1) | bit(env, bean, "autoLand", 2)
                        | bit(env, bean, "goHome", 3) | bit(env, bean, "lockUnlock", 4)
                        | bit(env, bean, "levelCor", 5) | bit(env, bean, "magCor", 6) | bit(env, bean, "cancel", 7));
    buf[7] = (uint8_t) (bit(env, bean, "followMe", 0) | bit(env, bean, "circleFly", 1)
                        | bit(env, bean, "popublicFly", 2) | bit(env, bean, "video", 3)
                        | ((get(env, bean, "PTZ_V") & 3) << 4) | bit(env, bean, "display", 6)
                        | bit(env, bean, "ctrlPanel", 7));
    return to_array(env, buf, sizeof buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertExtend(JNIEnv *env, jclass c, jobject bean) {
    static const char *fields[] = {"HYVisualOA", "HYVisualWarn", "SkyFly", "FarFly", "SpiralFly",
                                   "CruiseHorFlag", "SportMode", "Reserve0"};
    uint8_t buf[8];
    memset(buf, 0, sizeof buf);
    if (bean != NULL)
        for (int i = 0; i < 8; i++) buf[i] = (uint8_t) get(env, bean, fields[i]);
    return to_array(env, buf, sizeof buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSetInfo(JNIEnv *env, jclass c, jobject bean) {
    uint8_t buf[4];
    memset(buf, 0, sizeof buf);
    if (bean != NULL) {
        put16(buf, 0, get(env, bean, "Maxhigh"));
        put16(buf, 2, get(env, bean, "Maxdistance"));
    }
    return to_array(env, buf, sizeof buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertCycle(JNIEnv *env, jclass c, jobject bean) {
    uint8_t buf[2];
    memset(buf, 0, sizeof buf);
    if (bean != NULL) put16(buf, 0, get(env, bean, "Radius"));
    return to_array(env, buf, sizeof buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valdelix_macrochip_sdk_LGDataUtils_convertFlyLine(JNIEnv *env, jclass c, jobject bean) {
    uint8_t buf[12];
    memset(buf, 0, sizeof buf);
    if (bean != NULL) {
        buf[0] = (uint8_t) get(env, bean, "PointNum");
        buf[1] = (uint8_t) get(env, bean, "PointCount");
        put32(buf, 2, get(env, bean, "Lat"));
        put32(buf, 6, get(env, bean, "Lon"));
        put16(buf, 10, get(env, bean, "Altitude"));
    }
    return to_array(env, buf, sizeof buf);
}
