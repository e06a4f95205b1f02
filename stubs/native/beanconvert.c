/*
 * Stand-in for the maker's native converters (libLGDataUtils.so and libdataConvert-lib.so), whose binaries are
 * not to be had. Built by the pom with gcc into target/native under both names; both hold every entry point.
 *
 * One plain layout for every bean, both ways:
 *   the bean's instance fields in declaration order (Class.getDeclaredFields), little-endian;
 *   byte/boolean 1 byte, short/char 2, int/float 4, long/double 8;
 *   an array (byte[], short[], int[]) is one count byte, then its elements;
 *   a String is one length byte, then its UTF-8 bytes.
 * Decoding builds the bean with its no-argument constructor (so field initializers stay) and fills the fields
 * the payload covers; a payload shorter than the layout leaves the rest as the constructor set them.
 * The two beans that go into the 12-byte payload of a HackFly 16-byte frame have narrower wire fields (WIDTHS
 * below): a narrowed field is its value as a whole number in that many bytes; width 0 is not sent.
 *   LGCycleBean:   CircleGpsLon 3, CircleGpsLat 3, CircleSpeed 1, CircleAltitude 2, CircleRadius 2, CircleNumber 1
 *   LGFlyLineBean: PointGpsLon 4 (float), PointGpsLat 4 (float), PointNum 1, PointAltitude 2, PointSpeed 1, PointTime 0
 * A negative width is that many bits: consecutive bit fields fill bytes from bit 0 up (a field may cross into the
 * next byte); the next whole-byte field starts on a fresh byte. The control frames' payloads use them:
 *   LGControlHyBean (13 bytes of the 17-byte 68 01 frame): rocker1..4, leftRightTrim, upDownTrim, speed 1 byte each;
 *     then bits noHead, roll, gpsMode, levelCor, magCor, lockUnlock, autoTakeoff, autoLand | goHome, stop, followMe,
 *     circleFly, popublicFly, photo, video (1 each), PTZ_H 2, PTZ_V 2, ctrlPanel, display, OpticalFlowOn,
 *     VisionFollow, Dis_valid (1 each); then Distance, Box_x, Box_y 1 byte each
 *   HyExtendBean (8 bytes of the 12-byte 68 0B frame): CruiseVerPec 1, CruiseHorPec 1; bits CruiseVerFlag 1,
 *     CruiseHorFlag 1, CloseTxCnt 4, CloseTx 1, Reserve0 1, ForbidTakeOff 1, HYVisualWarn 1, HYVisualOA 1,
 *     IndoorMode 1, SportMode 1, Reserve1 3, FarFly 1, SpiralFly 1, SkyFly 1, Reserve2 29
 *   FlyInfoBy0A (5 bytes of the 10-byte 5A 55 06 0A frame): Pitch 1, Video 1, VisionFollow 1, Distance 2, Box_x 0, Box_y 0
 */
#include <jni.h>
#include <string.h>

typedef struct { const unsigned char *p; int len; int pos; int bit; } reader_t;

#define PLAIN (-100) /* not in WIDTHS: the plain layout */
#define HY "com.valdelix.macrochip.mode.LGControlHyBean"
#define EX "com.valdelix.macrochip.mode.HyExtendBean"
#define A0 "com.sj.convert.model.FlyInfoBy0A"

static const struct { const char *cls; const char *field; int width; } WIDTHS[] = {
    {"com.valdelix.macrochip.mode.LGCycleBean", "CircleGpsLon", 3},
    {"com.valdelix.macrochip.mode.LGCycleBean", "CircleGpsLat", 3},
    {"com.valdelix.macrochip.mode.LGFlyLineBean", "PointNum", 1},
    {"com.valdelix.macrochip.mode.LGFlyLineBean", "PointAltitude", 2},
    {"com.valdelix.macrochip.mode.LGFlyLineBean", "PointSpeed", 1},
    {"com.valdelix.macrochip.mode.LGFlyLineBean", "PointTime", 0},
    {HY, "rocker1", 1}, {HY, "rocker2", 1}, {HY, "rocker3", 1}, {HY, "rocker4", 1}, {HY, "leftRightTrim", 1},
    {HY, "upDownTrim", 1}, {HY, "speed", 1}, {HY, "noHead", -1}, {HY, "roll", -1}, {HY, "gpsMode", -1},
    {HY, "levelCor", -1}, {HY, "magCor", -1}, {HY, "lockUnlock", -1}, {HY, "autoTakeoff", -1}, {HY, "autoLand", -1},
    {HY, "goHome", -1}, {HY, "stop", -1}, {HY, "followMe", -1}, {HY, "circleFly", -1}, {HY, "popublicFly", -1},
    {HY, "photo", -1}, {HY, "video", -1}, {HY, "PTZ_H", -2}, {HY, "PTZ_V", -2}, {HY, "ctrlPanel", -1},
    {HY, "display", -1}, {HY, "OpticalFlowOn", -1}, {HY, "VisionFollow", -1}, {HY, "Dis_valid", -1},
    {HY, "Distance", 1}, {HY, "Box_x", 1}, {HY, "Box_y", 1},
    {EX, "CruiseVerPec", 1}, {EX, "CruiseHorPec", 1}, {EX, "CruiseVerFlag", -1}, {EX, "CruiseHorFlag", -1},
    {EX, "CloseTxCnt", -4}, {EX, "CloseTx", -1}, {EX, "Reserve0", -1}, {EX, "ForbidTakeOff", -1},
    {EX, "HYVisualWarn", -1}, {EX, "HYVisualOA", -1}, {EX, "IndoorMode", -1}, {EX, "SportMode", -1},
    {EX, "Reserve1", -3}, {EX, "FarFly", -1}, {EX, "SpiralFly", -1}, {EX, "SkyFly", -1}, {EX, "Reserve2", -29},
    {A0, "Pitch", 1}, {A0, "Video", 1}, {A0, "VisionFollow", 1}, {A0, "Distance", 2}, {A0, "Box_x", 0}, {A0, "Box_y", 0},
};
typedef struct { unsigned char buf[4096]; int pos; int bit; } writer_t;

static int rd(reader_t *r, int n, unsigned long long *out) {
    r->bit = 0;
    if (r->pos + n > r->len) return 0;
    unsigned long long v = 0;
    for (int i = 0; i < n; i++) v |= ((unsigned long long) r->p[r->pos + i]) << (8 * i);
    r->pos += n;
    *out = v;
    return 1;
}

static void wr(writer_t *w, int n, unsigned long long v) {
    w->bit = 0;
    for (int i = 0; i < n && w->pos < (int) sizeof(w->buf); i++) w->buf[w->pos++] = (unsigned char) (v >> (8 * i));
}

/* n bits, low bit first, continuing the partly filled byte */
static int rd_bits(reader_t *r, int n, unsigned long long *out) {
    unsigned long long v = 0;
    for (int i = 0; i < n; i++) {
        if (r->bit == 0) {
            if (r->pos >= r->len) return 0;
            r->pos++;
        }
        if ((r->p[r->pos - 1] >> r->bit) & 1) v |= 1ULL << i;
        r->bit = (r->bit + 1) % 8;
    }
    *out = v;
    return 1;
}

static void wr_bits(writer_t *w, int n, unsigned long long v) {
    for (int i = 0; i < n; i++) {
        if (w->bit == 0) {
            if (w->pos >= (int) sizeof(w->buf)) return;
            w->buf[w->pos++] = 0;
        }
        if ((v >> i) & 1) w->buf[w->pos - 1] |= (unsigned char) (1 << w->bit);
        w->bit = (w->bit + 1) % 8;
    }
}

static int size_of(char t) {
    switch (t) {
        case 'B': case 'Z': return 1;
        case 'S': case 'C': return 2;
        case 'I': case 'F': return 4;
        case 'J': case 'D': return 8;
        default: return 0;
    }
}

/* Calls fn(env, obj, fieldID, signature, ctx) for each instance field of cls, in declaration order. */
typedef int (*field_fn)(JNIEnv *, jobject, jfieldID, const char *, int, void *);

static void each_field(JNIEnv *env, jclass cls, jobject obj, field_fn fn, void *ctx) {
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass fieldClass = (*env)->FindClass(env, "java/lang/reflect/Field");
    jclass modifierClass = (*env)->FindClass(env, "java/lang/reflect/Modifier");
    jmethodID getFields = (*env)->GetMethodID(env, classClass, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
    jmethodID getModifiers = (*env)->GetMethodID(env, fieldClass, "getModifiers", "()I");
    jmethodID isStatic = (*env)->GetStaticMethodID(env, modifierClass, "isStatic", "(I)Z");
    jobjectArray fields = (jobjectArray) (*env)->CallObjectMethod(env, cls, getFields);
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    jstring cname = (jstring) (*env)->CallObjectMethod(env, cls, getName);
    const char *clsName = (*env)->GetStringUTFChars(env, cname, NULL);
    jsize n = (*env)->GetArrayLength(env, fields);
    for (jsize i = 0; i < n; i++) {
        jobject f = (*env)->GetObjectArrayElement(env, fields, i);
        jint mod = (*env)->CallIntMethod(env, f, getModifiers);
        if ((*env)->CallStaticBooleanMethod(env, modifierClass, isStatic, mod) || (mod & 0x1000) /* synthetic */) {
            (*env)->DeleteLocalRef(env, f);
            continue;
        }
        jfieldID id = (*env)->FromReflectedField(env, f);
        jclass type = (jclass) (*env)->CallObjectMethod(env, f, (*env)->GetMethodID(env, fieldClass, "getType", "()Ljava/lang/Class;"));
        jstring tname = (jstring) (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;"));
        const char *name = (*env)->GetStringUTFChars(env, tname, NULL);
        char sig[8] = {0};
        if (!strcmp(name, "int")) strcpy(sig, "I");
        else if (!strcmp(name, "short")) strcpy(sig, "S");
        else if (!strcmp(name, "byte")) strcpy(sig, "B");
        else if (!strcmp(name, "long")) strcpy(sig, "J");
        else if (!strcmp(name, "float")) strcpy(sig, "F");
        else if (!strcmp(name, "double")) strcpy(sig, "D");
        else if (!strcmp(name, "boolean")) strcpy(sig, "Z");
        else if (!strcmp(name, "char")) strcpy(sig, "C");
        else if (!strcmp(name, "[B")) strcpy(sig, "[B");
        else if (!strcmp(name, "[S")) strcpy(sig, "[S");
        else if (!strcmp(name, "[I")) strcpy(sig, "[I");
        else if (!strcmp(name, "java.lang.String")) strcpy(sig, "T");
        (*env)->ReleaseStringUTFChars(env, tname, name);
        int width = PLAIN;
        jstring fname = (jstring) (*env)->CallObjectMethod(env, f, (*env)->GetMethodID(env, fieldClass, "getName", "()Ljava/lang/String;"));
        const char *fieldName = (*env)->GetStringUTFChars(env, fname, NULL);
        for (size_t k = 0; k < sizeof(WIDTHS) / sizeof(WIDTHS[0]); k++) {
            if (!strcmp(WIDTHS[k].cls, clsName) && !strcmp(WIDTHS[k].field, fieldName)) width = WIDTHS[k].width;
        }
        (*env)->ReleaseStringUTFChars(env, fname, fieldName);
        (*env)->DeleteLocalRef(env, fname);
        int go = sig[0] && width != 0 ? fn(env, obj, id, sig, width, ctx) : 1;
        (*env)->DeleteLocalRef(env, tname);
        (*env)->DeleteLocalRef(env, type);
        (*env)->DeleteLocalRef(env, f);
        if (!go) break;
    }
    (*env)->ReleaseStringUTFChars(env, cname, clsName);
}

static int decode_field(JNIEnv *env, jobject obj, jfieldID id, const char *sig, int width, void *ctx) {
    reader_t *r = (reader_t *) ctx;
    unsigned long long v;
    if (sig[0] == '[' || sig[0] == 'T') {
        if (!rd(r, 1, &v)) return 0;
        int count = (int) v;
        int each = sig[0] == 'T' ? 1 : size_of(sig[1]);
        if (r->pos + count * each > r->len) return 0;
        if (sig[0] == 'T') {
            char s[256];
            memcpy(s, r->p + r->pos, count);
            s[count] = 0;
            r->pos += count;
            jstring str = (*env)->NewStringUTF(env, s);
            (*env)->SetObjectField(env, obj, id, str);
            (*env)->DeleteLocalRef(env, str);
            return 1;
        }
        jarray arr;
        if (sig[1] == 'B') arr = (*env)->NewByteArray(env, count);
        else if (sig[1] == 'S') arr = (*env)->NewShortArray(env, count);
        else arr = (*env)->NewIntArray(env, count);
        for (int i = 0; i < count; i++) {
            rd(r, each, &v);
            if (sig[1] == 'B') { jbyte b = (jbyte) v; (*env)->SetByteArrayRegion(env, arr, i, 1, &b); }
            else if (sig[1] == 'S') { jshort s = (jshort) v; (*env)->SetShortArrayRegion(env, arr, i, 1, &s); }
            else { jint n = (jint) v; (*env)->SetIntArrayRegion(env, arr, i, 1, &n); }
        }
        (*env)->SetObjectField(env, obj, id, arr);
        (*env)->DeleteLocalRef(env, arr);
        return 1;
    }
    if (width < 0 && width != PLAIN) {
        if (!rd_bits(r, -width, &v)) return 0;
        switch (sig[0]) {
            case 'I': (*env)->SetIntField(env, obj, id, (jint) v); return 1;
            case 'S': (*env)->SetShortField(env, obj, id, (jshort) v); return 1;
            default: (*env)->SetByteField(env, obj, id, (jbyte) v); return 1;
        }
    }
    if (width > 0) {
        if (!rd(r, width, &v)) return 0;
        long long n = (long long) (v << (64 - 8 * width)) >> (64 - 8 * width);
        switch (sig[0]) {
            case 'F': (*env)->SetFloatField(env, obj, id, (float) n); return 1;
            case 'D': (*env)->SetDoubleField(env, obj, id, (double) n); return 1;
            case 'J': (*env)->SetLongField(env, obj, id, n); return 1;
            case 'I': (*env)->SetIntField(env, obj, id, (jint) n); return 1;
            case 'S': (*env)->SetShortField(env, obj, id, (jshort) n); return 1;
            default: (*env)->SetByteField(env, obj, id, (jbyte) n); return 1;
        }
    }
    if (!rd(r, size_of(sig[0]), &v)) return 0;
    switch (sig[0]) {
        case 'B': (*env)->SetByteField(env, obj, id, (jbyte) v); break;
        case 'Z': (*env)->SetBooleanField(env, obj, id, v != 0); break;
        case 'S': (*env)->SetShortField(env, obj, id, (jshort) v); break;
        case 'C': (*env)->SetCharField(env, obj, id, (jchar) v); break;
        case 'I': (*env)->SetIntField(env, obj, id, (jint) v); break;
        case 'J': (*env)->SetLongField(env, obj, id, (jlong) v); break;
        case 'F': { unsigned int u = (unsigned int) v; float f; memcpy(&f, &u, 4); (*env)->SetFloatField(env, obj, id, f); break; }
        case 'D': { double d; memcpy(&d, &v, 8); (*env)->SetDoubleField(env, obj, id, d); break; }
    }
    return 1;
}

static int encode_field(JNIEnv *env, jobject obj, jfieldID id, const char *sig, int width, void *ctx) {
    writer_t *w = (writer_t *) ctx;
    if (sig[0] == 'T') {
        jstring s = (jstring) (*env)->GetObjectField(env, obj, id);
        if (s == NULL) { wr(w, 1, 0); return 1; }
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        int n = (int) strlen(c);
        if (n > 255) n = 255;
        wr(w, 1, n);
        for (int i = 0; i < n; i++) wr(w, 1, (unsigned char) c[i]);
        (*env)->ReleaseStringUTFChars(env, s, c);
        return 1;
    }
    if (sig[0] == '[') {
        jarray arr = (jarray) (*env)->GetObjectField(env, obj, id);
        int n = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
        if (n > 255) n = 255;
        wr(w, 1, n);
        for (int i = 0; i < n; i++) {
            if (sig[1] == 'B') { jbyte b; (*env)->GetByteArrayRegion(env, arr, i, 1, &b); wr(w, 1, (unsigned char) b); }
            else if (sig[1] == 'S') { jshort s; (*env)->GetShortArrayRegion(env, arr, i, 1, &s); wr(w, 2, (unsigned short) s); }
            else { jint v; (*env)->GetIntArrayRegion(env, arr, i, 1, &v); wr(w, 4, (unsigned int) v); }
        }
        return 1;
    }
    if (width != PLAIN) {
        long long n;
        switch (sig[0]) {
            case 'F': n = (long long) (*env)->GetFloatField(env, obj, id); break;
            case 'D': n = (long long) (*env)->GetDoubleField(env, obj, id); break;
            case 'J': n = (*env)->GetLongField(env, obj, id); break;
            case 'I': n = (*env)->GetIntField(env, obj, id); break;
            case 'S': n = (*env)->GetShortField(env, obj, id); break;
            default: n = (*env)->GetByteField(env, obj, id); break;
        }
        if (width > 0) wr(w, width, (unsigned long long) n);
        else wr_bits(w, -width, (unsigned long long) n);
        return 1;
    }
    switch (sig[0]) {
        case 'B': wr(w, 1, (unsigned char) (*env)->GetByteField(env, obj, id)); break;
        case 'Z': wr(w, 1, (*env)->GetBooleanField(env, obj, id) ? 1 : 0); break;
        case 'S': wr(w, 2, (unsigned short) (*env)->GetShortField(env, obj, id)); break;
        case 'C': wr(w, 2, (*env)->GetCharField(env, obj, id)); break;
        case 'I': wr(w, 4, (unsigned int) (*env)->GetIntField(env, obj, id)); break;
        case 'J': wr(w, 8, (unsigned long long) (*env)->GetLongField(env, obj, id)); break;
        case 'F': { float f = (*env)->GetFloatField(env, obj, id); unsigned int u; memcpy(&u, &f, 4); wr(w, 4, u); break; }
        case 'D': { double d = (*env)->GetDoubleField(env, obj, id); unsigned long long u; memcpy(&u, &d, 8); wr(w, 8, u); break; }
    }
    return 1;
}

static jobject decode(JNIEnv *env, jbyteArray data, const char *className) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls == NULL || data == NULL) return NULL;
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    reader_t r;
    r.len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    r.p = (const unsigned char *) bytes;
    r.pos = 0;
    r.bit = 0;
    each_field(env, cls, obj, decode_field, &r);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return obj;
}

static jbyteArray encode(JNIEnv *env, jobject bean) {
    writer_t w;
    w.pos = 0;
    w.bit = 0;
    if (bean != NULL) each_field(env, (*env)->GetObjectClass(env, bean), bean, encode_field, &w);
    jbyteArray out = (*env)->NewByteArray(env, w.pos);
    (*env)->SetByteArrayRegion(env, out, 0, w.pos, (const jbyte *) w.buf);
    return out;
}

#define MODE "com/valdelix/macrochip/mode/"
#define LG(name) JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_##name(JNIEnv *env, jclass c, jbyteArray d)
#define LGE(name) JNIEXPORT jbyteArray JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_##name(JNIEnv *env, jclass c, jobject b) { return encode(env, b); }

LG(convertGetPlaneGpsInfo) { return decode(env, d, MODE "LGPlaneGpsBean"); }
LG(convertGetPlaneGpsInfo2) { return decode(env, d, MODE "LGPlaneGpsBean2"); }
LG(convertGetPlaneHyInfo) { return decode(env, d, MODE "LGPlaneHyBean"); }
LG(convertGetPlaneSjInfo) { return decode(env, d, MODE "LGPlaneSjBean"); }
LG(convertSjGetHyInfo9B) { return decode(env, d, MODE "SJHyInfo9BBean"); }
LG(convertSjGetHyInfo9C) { return decode(env, d, MODE "SJHyInfo9CBean"); }
LG(convertSjHy9EInfo) { return decode(env, d, MODE "SJ9EBean"); }
LG(convertSjHyGetSetInfo) { return decode(env, d, MODE "SJHyGetSettingBean"); }
LG(convertSjHyBfInfo) { return decode(env, d, MODE "SJHyInfoBFBean"); }
LG(convertSjHyUUIDInfo) { return decode(env, d, MODE "SJHyUUIDBean"); }
LGE(convertSetInfo)
LGE(convertFlyLine)
LGE(convertExtend)
LGE(convertCycle)
LGE(convertHyControl)
LGE(convertSJHySetInfo)

JNIEXPORT jstring JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_getVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "stand-in 1");
}

JNIEXPORT jobject JNICALL Java_com_sj_convert_DataUtils_convertGetFlyInfo(JNIEnv *env, jclass c, jbyteArray d) {
    return decode(env, d, "com/sj/convert/model/FlyInfo");
}

JNIEXPORT jbyteArray JNICALL Java_com_sj_convert_DataUtils_convertFlyInfoBy0A(JNIEnv *env, jclass c, jobject b) {
    return encode(env, b);
}

JNIEXPORT jstring JNICALL Java_com_sj_convert_DataUtils_stringFromJNI(JNIEnv *env, jobject o) {
    return (*env)->NewStringUTF(env, "stand-in");
}
