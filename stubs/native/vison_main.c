// LDFLAGS: -ljpeg -lavformat -lavcodec -lavutil -lpthread
/*
 * Stand-in for libvison_main (the vendor's closed native library behind com.valdelix.sdk.VNDK).
 * JNI replacement written from the Java callers; only the natives the code calls:
 *   getVersion, createVideoStream, releaseVideoStream, addVideoStream, add872Stream,
 *   getVideoOneFrameArray, getJPEGPixels, convertJPEGToI420, convertNV12ToI420,
 *   initDecode, decodeFrameArray, releaseDecode (DecodeSoftManager),
 *   startRecordVideo, commitVideoStream, stopRecordVideo (VideoManager).
 * Hands on to Debian's libjpeg (JPEG) and libavcodec/libavformat (H.264/HEVC soft decoding,
 * writing recordings); the frame reassembly is this file's own.
 *
 * Stream framing (what the stand-in drone stubs/drone/DroneVideo.java sends): every frame is cut
 * into packets, each with a 17-byte little-endian header
 *   0-1 'V' 'S' | 2-5 frame id | 6-7 packet index | 8-9 packet count | 10 type flag (0xA1 key frame)
 *   | 11-14 the frame's last 4 bytes | 15-16 payload length
 * followed by the payload. TCP data is a byte stream of packets; a UDP datagram holds one packet.
 * A gap (lost packet, resync) gives one "broken frame" result of exactly 5 bytes.
 * add872Stream takes bare JPEG (SOI..EOI) with no header.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <setjmp.h>
#include <pthread.h>
#include <jpeglib.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>

#define HEADER_LEN 17
#define MAX_QUEUE 64
#define TYPE_KEY 0xA1

JNIEXPORT jstring JNICALL Java_com_valdelix_sdk_VNDK_getVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "vison_main-standin-1.0");
}

/* ------------------------------------------------------------------ frame reassembly */

typedef struct {
    unsigned char *data;   /* NULL = broken-frame marker */
    int len;
    int id;
    int type;
    unsigned char tail[4];
} Frame;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_created = 0;
static int g_format = 0;
static unsigned char *g_in = NULL;     /* unparsed input */
static int g_in_len = 0, g_in_cap = 0;
static unsigned char *g_frame = NULL;  /* frame being assembled */
static int g_frame_len = 0, g_frame_cap = 0;
static int g_frame_id = -1, g_next_index = 0, g_frame_count = 0, g_frame_type = 0;
static unsigned char g_frame_tail[4];
static Frame g_queue[MAX_QUEUE];
static int g_q_head = 0, g_q_size = 0;
static int g_wait_key = 1;
static int g_dropped_id = -1;          /* frame already reported broken */
static int g_last_id = -1;             /* id of the last frame seen starting */

static void ensure(unsigned char **buf, int *cap, int need)
{
    if (need > *cap) {
        int n = *cap ? *cap : 4096;
        while (n < need) n *= 2;
        *buf = realloc(*buf, n);
        *cap = n;
    }
}

static void queue_clear(void)
{
    while (g_q_size > 0) {
        free(g_queue[g_q_head].data);
        g_q_head = (g_q_head + 1) % MAX_QUEUE;
        g_q_size--;
    }
    g_q_head = 0;
}

static void queue_push(unsigned char *data, int len, int id, int type, const unsigned char *tail)
{
    if (g_q_size == MAX_QUEUE) { /* reader too slow: the oldest is lost, which breaks the chain */
        free(g_queue[g_q_head].data);
        g_queue[g_q_head].data = NULL;
        g_queue[g_q_head].len = 0;
        g_q_head = (g_q_head + 1) % MAX_QUEUE;
        g_q_size--;
    }
    Frame *f = &g_queue[(g_q_head + g_q_size) % MAX_QUEUE];
    f->data = data;
    f->len = len;
    f->id = id;
    f->type = type;
    if (tail) memcpy(f->tail, tail, 4); else memset(f->tail, 0, 4);
    g_q_size++;
}

static void frame_drop(int broken)
{
    if (broken && g_frame_id >= 0) queue_push(NULL, 0, g_frame_id, 0, NULL);
    g_frame_id = -1;
    g_frame_len = 0;
    g_next_index = 0;
}

static void take_packet(const unsigned char *p)
{
    int id = p[2] | p[3] << 8 | p[4] << 16 | p[5] << 24;
    int index = p[6] | p[7] << 8;
    int count = p[8] | p[9] << 8;
    int plen = p[15] | p[16] << 8;
    const unsigned char *payload = p + HEADER_LEN;

    if (index == 0) {
        if (g_frame_id >= 0) frame_drop(1);   /* previous frame never finished */
        else if (g_last_id >= 0 && id != g_last_id + 1 && g_last_id != g_dropped_id)
            queue_push(NULL, 0, id, 0, NULL); /* whole frames missing */
        g_last_id = id;
        g_frame_id = id;
        g_frame_count = count;
        g_frame_type = p[10];
        memcpy(g_frame_tail, p + 11, 4);
        g_frame_len = 0;
        g_next_index = 0;
    } else if (g_frame_id != id || index != g_next_index) {
        if (g_frame_id >= 0) frame_drop(1);
        else if (id != g_dropped_id) queue_push(NULL, 0, id, 0, NULL);
        g_dropped_id = id;
        g_frame_id = -1;
        return;
    }
    ensure(&g_frame, &g_frame_cap, g_frame_len + plen);
    memcpy(g_frame + g_frame_len, payload, plen);
    g_frame_len += plen;
    g_next_index++;
    if (g_next_index == g_frame_count) {
        unsigned char *copy = malloc(g_frame_len > 0 ? g_frame_len : 1);
        memcpy(copy, g_frame, g_frame_len);
        queue_push(copy, g_frame_len, g_frame_id, g_frame_type, g_frame_tail);
        g_frame_id = -1;
        g_frame_len = 0;
        g_next_index = 0;
    }
}

static void parse_input(void)
{
    int pos = 0;
    while (g_in_len - pos >= HEADER_LEN) {
        if (g_in[pos] != 'V' || g_in[pos + 1] != 'S') {
            /* lost sync: skip to the next magic; a frame in progress is broken */
            if (g_frame_id >= 0) frame_drop(1);
            pos++;
            continue;
        }
        int plen = g_in[pos + 15] | g_in[pos + 16] << 8;
        if (g_in_len - pos < HEADER_LEN + plen) break;
        take_packet(g_in + pos);
        pos += HEADER_LEN + plen;
    }
    if (pos > 0) {
        memmove(g_in, g_in + pos, g_in_len - pos);
        g_in_len -= pos;
    }
}

/* 872 devices: bare JPEG, one frame from SOI (FF D8) to EOI (FF D9) */
static int g_872_id = 0;

static void parse_872(void)
{
    int start = -1, pos = 0, consumed = 0;
    for (pos = 0; pos + 1 < g_in_len; pos++) {
        if (g_in[pos] != 0xFF) continue;
        if (g_in[pos + 1] == 0xD8 && start < 0) {
            start = pos;
        } else if (g_in[pos + 1] == 0xD9 && start >= 0) {
            int len = pos + 2 - start;
            unsigned char *copy = malloc(len);
            memcpy(copy, g_in + start, len);
            queue_push(copy, len, g_872_id++, TYPE_KEY, copy + len - 4);
            consumed = pos + 2;
            start = -1;
            pos++;
        }
    }
    if (start < 0 && consumed == 0) consumed = g_in_len > 1 ? g_in_len - 1 : 0; /* no SOI: keep only a last FF */
    else if (start > consumed) consumed = start;
    if (consumed > 0) {
        memmove(g_in, g_in + consumed, g_in_len - consumed);
        g_in_len -= consumed;
    }
}

static void stream_reset(void)
{
    queue_clear();
    g_in_len = 0;
    g_frame_len = 0;
    g_frame_id = -1;
    g_next_index = 0;
    g_wait_key = 1;
    g_last_id = -1;
    g_dropped_id = -1;
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_createVideoStream(JNIEnv *env, jclass cls, jint format)
{
    pthread_mutex_lock(&g_lock);
    stream_reset();
    g_format = format;
    g_created = 1;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseVideoStream(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    stream_reset();
    g_created = 0;
    pthread_mutex_unlock(&g_lock);
}

static void add_stream(JNIEnv *env, jbyteArray buf, jint len, int is872)
{
    if (buf == NULL || len <= 0) return;
    jsize n = (*env)->GetArrayLength(env, buf);
    if (len > n) len = n;
    pthread_mutex_lock(&g_lock);
    if (g_created) {
        ensure(&g_in, &g_in_cap, g_in_len + len);
        (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) (g_in + g_in_len));
        g_in_len += len;
        if (is872) parse_872(); else parse_input();
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_addVideoStream(JNIEnv *env, jclass cls, jbyteArray buf, jint len)
{
    add_stream(env, buf, len, 0);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_add872Stream(JNIEnv *env, jclass cls, jbyteArray buf, jint len)
{
    add_stream(env, buf, len, 1);
}

/*
 * One whole frame, or null when none is ready. headFrame: frames are handed out only from a key
 * frame on (after creation and after each broken frame). A broken frame gives 5 zero bytes once.
 * header: [0] frame id, [1] frame size, [2] type flag, [3..6] the frame's last 4 bytes as sent.
 */
JNIEXPORT jbyteArray JNICALL Java_com_valdelix_sdk_VNDK_getVideoOneFrameArray(JNIEnv *env, jclass cls, jboolean headFrame, jintArray size)
{
    Frame f;
    int found = 0;
    pthread_mutex_lock(&g_lock);
    while (g_q_size > 0) {
        f = g_queue[g_q_head];
        g_q_head = (g_q_head + 1) % MAX_QUEUE;
        g_q_size--;
        if (f.data == NULL) {          /* broken frame */
            g_wait_key = 1;
            found = 1;
            break;
        }
        if (headFrame && g_wait_key && f.type != TYPE_KEY) {
            free(f.data);
            continue;
        }
        if (f.type == TYPE_KEY) g_wait_key = 0;
        found = 1;
        break;
    }
    pthread_mutex_unlock(&g_lock);
    if (!found) return NULL;

    jbyteArray out;
    if (f.data == NULL) {
        out = (*env)->NewByteArray(env, 5);
        f.len = 5;
    } else {
        out = (*env)->NewByteArray(env, f.len);
        (*env)->SetByteArrayRegion(env, out, 0, f.len, (jbyte *) f.data);
        free(f.data);
    }
    if (size != NULL && (*env)->GetArrayLength(env, size) >= 7) {
        jint h[7] = {f.id, f.len, f.type, f.tail[0], f.tail[1], f.tail[2], f.tail[3]};
        (*env)->SetIntArrayRegion(env, size, 0, 7, h);
    }
    return out;
}

/* ------------------------------------------------------------------ JPEG (libjpeg) */

struct jerr {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jerr_exit(j_common_ptr cinfo)
{
    longjmp(((struct jerr *) cinfo->err)->jump, 1);
}

JNIEXPORT jint JNICALL Java_com_valdelix_sdk_VNDK_getJPEGPixels(JNIEnv *env, jclass cls, jbyteArray jpegBuf, jint len, jintArray sizeArray)
{
    if (jpegBuf == NULL || sizeArray == NULL || len <= 0) return -1;
    jbyte *jpeg = (*env)->GetByteArrayElements(env, jpegBuf, NULL);
    struct jpeg_decompress_struct cinfo;
    struct jerr err;
    int ret = -1;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerr_exit;
    if (setjmp(err.jump) == 0) {
        jpeg_create_decompress(&cinfo);
        jpeg_mem_src(&cinfo, (unsigned char *) jpeg, len);
        if (jpeg_read_header(&cinfo, TRUE) == JPEG_HEADER_OK) {
            jint wh[2] = {(jint) cinfo.image_width, (jint) cinfo.image_height};
            (*env)->SetIntArrayRegion(env, sizeArray, 0, 2, wh);
            ret = 0;
        }
    }
    jpeg_destroy_decompress(&cinfo);
    (*env)->ReleaseByteArrayElements(env, jpegBuf, jpeg, JNI_ABORT);
    return ret;
}

/*
 * Called as (jpeg, len, i420, width, height): decodes to YCbCr and writes I420 (chroma averaged
 * over 2x2). The output must hold width*height*3/2 bytes and the JPEG must be width x height.
 */
JNIEXPORT jint JNICALL Java_com_valdelix_sdk_VNDK_convertJPEGToI420(JNIEnv *env, jclass cls, jbyteArray jpegBuf, jint len, jbyteArray yuvBuf, jint width, jint height)
{
    if (jpegBuf == NULL || yuvBuf == NULL || width <= 0 || height <= 0) return -1;
    int cw = (width + 1) / 2, ch = (height + 1) / 2;
    if ((*env)->GetArrayLength(env, yuvBuf) < width * height + 2 * cw * ch) return -1;
    jbyte *jpeg = (*env)->GetByteArrayElements(env, jpegBuf, NULL);
    unsigned char *out = malloc(width * height + 2 * cw * ch);
    unsigned char *row = NULL;
    unsigned int *usum = calloc(cw, sizeof(unsigned int)), *vsum = calloc(cw, sizeof(unsigned int));
    struct jpeg_decompress_struct cinfo;
    struct jerr err;
    int ret = -1;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerr_exit;
    if (setjmp(err.jump) == 0) {
        jpeg_create_decompress(&cinfo);
        jpeg_mem_src(&cinfo, (unsigned char *) jpeg, len);
        jpeg_read_header(&cinfo, TRUE);
        cinfo.out_color_space = JCS_YCbCr;
        jpeg_start_decompress(&cinfo);
        if ((int) cinfo.output_width == width && (int) cinfo.output_height == height && cinfo.output_components == 3) {
            unsigned char *y = out, *u = out + width * height, *v = u + cw * ch;
            row = malloc(width * 3);
            while ((int) cinfo.output_scanline < height) {
                int line = cinfo.output_scanline;
                JSAMPROW rows[1] = {row};
                jpeg_read_scanlines(&cinfo, rows, 1);
                for (int x = 0; x < width; x++) {
                    y[line * width + x] = row[x * 3];
                    usum[x / 2] += row[x * 3 + 1];
                    vsum[x / 2] += row[x * 3 + 2];
                }
                if ((line & 1) || line == height - 1) {
                    int rows_in = (line & 1) ? 2 : 1;
                    for (int x = 0; x < cw; x++) {
                        int n = rows_in * ((x * 2 + 1 < width) ? 2 : 1);
                        u[(line / 2) * cw + x] = (unsigned char) ((usum[x] + n / 2) / n);
                        v[(line / 2) * cw + x] = (unsigned char) ((vsum[x] + n / 2) / n);
                        usum[x] = vsum[x] = 0;
                    }
                }
            }
            jpeg_finish_decompress(&cinfo);
            (*env)->SetByteArrayRegion(env, yuvBuf, 0, width * height + 2 * cw * ch, (jbyte *) out);
            ret = 0;
        } else {
            jpeg_abort_decompress(&cinfo);
        }
    }
    jpeg_destroy_decompress(&cinfo);
    (*env)->ReleaseByteArrayElements(env, jpegBuf, jpeg, JNI_ABORT);
    free(row);
    free(out);
    free(usum);
    free(vsum);
    return ret;
}

/* Called as (nv12, i420, width, height): Y copied, the interleaved UV plane split into U and V. */
JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_convertNV12ToI420(JNIEnv *env, jclass cls, jbyteArray nv12Buf, jbyteArray i420Buf, jint width, jint height)
{
    if (nv12Buf == NULL || i420Buf == NULL || width <= 0 || height <= 0) return;
    int ysize = width * height, csize = (width / 2) * (height / 2);
    if ((*env)->GetArrayLength(env, nv12Buf) < ysize + 2 * csize || (*env)->GetArrayLength(env, i420Buf) < ysize + 2 * csize) return;
    jbyte *src = (*env)->GetByteArrayElements(env, nv12Buf, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, i420Buf, NULL);
    memcpy(dst, src, ysize);
    for (int i = 0; i < csize; i++) {
        dst[ysize + i] = src[ysize + 2 * i];
        dst[ysize + csize + i] = src[ysize + 2 * i + 1];
    }
    (*env)->ReleaseByteArrayElements(env, nv12Buf, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, i420Buf, dst, 0);
}

/* ------------------------------------------------------------------ soft decoding (libavcodec) */

static AVCodecContext *g_dec = NULL;
static AVFrame *g_dec_frame = NULL;
static AVPacket *g_dec_pkt = NULL;

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseDecode(JNIEnv *env, jclass cls)
{
    if (g_dec) avcodec_free_context(&g_dec);
    if (g_dec_frame) av_frame_free(&g_dec_frame);
    if (g_dec_pkt) av_packet_free(&g_dec_pkt);
}

/* decoder id as PlayInfo.Decoder: 0 FF_H264, 1 FF_H265, 2 HISI_H265 */
JNIEXPORT jboolean JNICALL Java_com_valdelix_sdk_VNDK_initDecode(JNIEnv *env, jclass cls, jint decoder)
{
    Java_com_valdelix_sdk_VNDK_releaseDecode(env, cls);
    const AVCodec *codec = avcodec_find_decoder(decoder == 0 ? AV_CODEC_ID_H264 : AV_CODEC_ID_HEVC);
    if (codec == NULL) return JNI_FALSE;
    g_dec = avcodec_alloc_context3(codec);
    g_dec->flags |= AV_CODEC_FLAG_LOW_DELAY;
    g_dec->thread_count = 1;
    if (avcodec_open2(g_dec, codec, NULL) < 0) {
        avcodec_free_context(&g_dec);
        return JNI_FALSE;
    }
    g_dec_frame = av_frame_alloc();
    g_dec_pkt = av_packet_alloc();
    return JNI_TRUE;
}

/*
 * One Annex-B access unit in; the decoded picture out as I420 (wh = {width, height}), or null when
 * the decoder has no picture yet. A frame the decoder rejects gives wh = {-1, -1} and null.
 */
JNIEXPORT jbyteArray JNICALL Java_com_valdelix_sdk_VNDK_decodeFrameArray(JNIEnv *env, jclass cls, jbyteArray frame, jint len, jintArray wh)
{
    jint result[2] = {0, 0};
    jbyteArray out = NULL;
    if (g_dec == NULL || frame == NULL || len <= 0) {
        result[0] = result[1] = -1;
        if (wh) (*env)->SetIntArrayRegion(env, wh, 0, 2, result);
        return NULL;
    }
    unsigned char *data = av_malloc(len + AV_INPUT_BUFFER_PADDING_SIZE);
    memset(data + len, 0, AV_INPUT_BUFFER_PADDING_SIZE);
    (*env)->GetByteArrayRegion(env, frame, 0, len, (jbyte *) data);
    av_packet_unref(g_dec_pkt);
    av_packet_from_data(g_dec_pkt, data, len);
    int r = avcodec_send_packet(g_dec, g_dec_pkt);
    av_packet_unref(g_dec_pkt);
    if (r < 0 && r != AVERROR(EAGAIN)) {
        result[0] = result[1] = -1;
    } else if (avcodec_receive_frame(g_dec, g_dec_frame) == 0) {
        AVFrame *f = g_dec_frame;
        if (f->decode_error_flags || (f->format != AV_PIX_FMT_YUV420P && f->format != AV_PIX_FMT_YUVJ420P)) {
            result[0] = result[1] = -1;
        } else {
            int w = f->width, h = f->height, cw = (w + 1) / 2, chh = (h + 1) / 2;
            int size = w * h + 2 * cw * chh;
            out = (*env)->NewByteArray(env, size);
            jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
            for (int y = 0; y < h; y++) memcpy(dst + y * w, f->data[0] + y * f->linesize[0], w);
            for (int y = 0; y < chh; y++) {
                memcpy(dst + w * h + y * cw, f->data[1] + y * f->linesize[1], cw);
                memcpy(dst + w * h + cw * chh + y * cw, f->data[2] + y * f->linesize[2], cw);
            }
            (*env)->ReleaseByteArrayElements(env, out, dst, 0);
            result[0] = w;
            result[1] = h;
        }
        av_frame_unref(f);
    }
    if (wh) (*env)->SetIntArrayRegion(env, wh, 0, 2, result);
    return out;
}

/* ------------------------------------------------------------------ recording (libavformat) */

static AVFormatContext *g_rec = NULL;
static AVStream *g_rec_stream = NULL;
static int g_rec_started = 0, g_rec_fps = 25, g_rec_w = 0, g_rec_h = 0;
static int64_t g_rec_index = 0;
static pthread_mutex_t g_rec_lock = PTHREAD_MUTEX_INITIALIZER;

/* format: PlayInfo.StreamType type: 1 H264_VGA, 2 H264, 3 JPEG, 4 H265, 5 YUV */
static enum AVCodecID codec_of(int format)
{
    switch (format) {
        case 1:
        case 2: return AV_CODEC_ID_H264;
        case 4: return AV_CODEC_ID_HEVC;
        case 3: return AV_CODEC_ID_MJPEG;
        default: return AV_CODEC_ID_NONE;
    }
}

/* length of the parameter sets (SPS/PPS/VPS...) before the first slice NAL of an Annex-B unit */
static int param_sets_len(const unsigned char *d, int len, int hevc)
{
    for (int i = 0; i + 3 < len; i++) {
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
            int type = hevc ? (d[i + 3] >> 1) & 0x3F : d[i + 3] & 0x1F;
            int slice = hevc ? type < 32 : (type >= 1 && type <= 5);
            if (slice) return (i > 0 && d[i - 1] == 0) ? i - 1 : i;
        }
    }
    return 0;
}

/* the picture size of a key frame, for a recording started before the first frame was decoded */
static void frame_size(enum AVCodecID id, unsigned char *buf, int len, int *w, int *h)
{
    const AVCodec *codec = avcodec_find_decoder(id);
    AVCodecContext *c = codec ? avcodec_alloc_context3(codec) : NULL;
    AVPacket *pkt = av_packet_alloc();
    if (c) c->thread_count = 1;
    if (c && avcodec_open2(c, codec, NULL) == 0) {
        pkt->data = buf;
        pkt->size = len;
        avcodec_send_packet(c, pkt);
        *w = c->width;
        *h = c->height;
    }
    av_packet_free(&pkt);
    avcodec_free_context(&c);
}

JNIEXPORT jint JNICALL Java_com_valdelix_sdk_VNDK_startRecordVideo(JNIEnv *env, jclass cls, jboolean needAudio, jint fps, jstring savePath, jint w, jint h)
{
    const char *path = (*env)->GetStringUTFChars(env, savePath, NULL);
    int ret = 0;
    pthread_mutex_lock(&g_rec_lock);
    if (g_rec != NULL) {
        ret = -1;
    } else if (avformat_alloc_output_context2(&g_rec, NULL, NULL, path) < 0 || g_rec == NULL) {
        g_rec = NULL;
        ret = -2;
    } else if (avio_open(&g_rec->pb, path, AVIO_FLAG_WRITE) < 0) {
        avformat_free_context(g_rec);
        g_rec = NULL;
        ret = -3;
    } else {
        g_rec_fps = fps > 0 ? fps : 25;
        g_rec_w = w;
        g_rec_h = h;
        g_rec_started = 0;
        g_rec_index = 0;
        g_rec_stream = NULL;
    }
    pthread_mutex_unlock(&g_rec_lock);
    (*env)->ReleaseStringUTFChars(env, savePath, path);
    return ret;
}

/* The container header is written at the first key frame, whose parameter sets become extradata. */
JNIEXPORT jint JNICALL Java_com_valdelix_sdk_VNDK_commitVideoStream(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint format, jint isIframe)
{
    int ret = 0;
    if (data == NULL || len <= 0) return -1;
    pthread_mutex_lock(&g_rec_lock);
    if (g_rec == NULL) {
        ret = -1;
    } else if (!g_rec_started && !isIframe) {
        ret = 1;   /* waiting for a key frame */
    } else {
        unsigned char *buf = av_malloc(len + AV_INPUT_BUFFER_PADDING_SIZE);
        memset(buf + len, 0, AV_INPUT_BUFFER_PADDING_SIZE);
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
        if (!g_rec_started) {
            enum AVCodecID id = codec_of(format);
            if (g_rec_w <= 0 || g_rec_h <= 0) frame_size(id, buf, len, &g_rec_w, &g_rec_h);
            g_rec_stream = avformat_new_stream(g_rec, NULL);
            g_rec_stream->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
            g_rec_stream->codecpar->codec_id = id;
            g_rec_stream->codecpar->width = g_rec_w;
            g_rec_stream->codecpar->height = g_rec_h;
            g_rec_stream->time_base = (AVRational) {1, g_rec_fps};
            g_rec_stream->avg_frame_rate = (AVRational) {g_rec_fps, 1};
            if (id == AV_CODEC_ID_H264 || id == AV_CODEC_ID_HEVC) {
                int ps = param_sets_len(buf, len, id == AV_CODEC_ID_HEVC);
                if (ps > 0) {
                    g_rec_stream->codecpar->extradata = av_mallocz(ps + AV_INPUT_BUFFER_PADDING_SIZE);
                    memcpy(g_rec_stream->codecpar->extradata, buf, ps);
                    g_rec_stream->codecpar->extradata_size = ps;
                }
            }
            if (avformat_write_header(g_rec, NULL) < 0) ret = -2;
            else g_rec_started = 1;
        }
        if (g_rec_started) {
            AVPacket *pkt = av_packet_alloc();
            av_packet_from_data(pkt, buf, len);
            buf = NULL;
            pkt->stream_index = g_rec_stream->index;
            pkt->pts = pkt->dts = av_rescale_q(g_rec_index++, (AVRational) {1, g_rec_fps}, g_rec_stream->time_base);
            pkt->duration = av_rescale_q(1, (AVRational) {1, g_rec_fps}, g_rec_stream->time_base);
            if (isIframe) pkt->flags |= AV_PKT_FLAG_KEY;
            if (av_write_frame(g_rec, pkt) < 0) ret = -3;
            av_packet_free(&pkt);
        }
        av_free(buf);
    }
    pthread_mutex_unlock(&g_rec_lock);
    return ret;
}

/* Returns the number of frames written, or -1 when no recording ran. */
JNIEXPORT jint JNICALL Java_com_valdelix_sdk_VNDK_stopRecordVideo(JNIEnv *env, jclass cls)
{
    int ret;
    pthread_mutex_lock(&g_rec_lock);
    if (g_rec == NULL) {
        ret = -1;
    } else {
        if (g_rec_started) av_write_trailer(g_rec);
        avio_closep(&g_rec->pb);
        avformat_free_context(g_rec);
        g_rec = NULL;
        g_rec_stream = NULL;
        ret = (int) g_rec_index;
    }
    pthread_mutex_unlock(&g_rec_lock);
    return ret;
}
