/* Stands in for libixvivel-sdk-jni.so, the try-on SDK's native core: keeps handles, reports progress and frames, renders nothing. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

int64_t cxx_shared_next_id(void);

#define CLS "by/elmera/ixvivel/sdk/IxvivelCoreSDK"
#define FN(name) Java_by_elmera_ixvivel_sdk_IxvivelCoreSDK_##name

typedef struct {
    int64_t id;
    int kind; /* 1 session, 2 render model, 3 storage */
    jobject frameCallback;
    void *model;
    char path[1024];
} Object;

static jobject loadLibraryCallback;

static jobject result(JNIEnv *env, const char *name) {
    jclass cls = (*env)->FindClass(env, CLS "$RESULT");
    jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "L" CLS "$RESULT;");
    return (*env)->GetStaticObjectField(env, cls, id);
}

static Object *get(JNIEnv *env, jobject handle, int kind) {
    if (handle == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, handle);
    Object *o = (Object *) (intptr_t) (*env)->GetLongField(env, handle, (*env)->GetFieldID(env, cls, "handle", "J"));
    return o != NULL && o->kind == kind ? o : NULL;
}

static Object *create(JNIEnv *env, jobject handle, int kind) {
    Object *o = calloc(1, sizeof(Object));
    o->id = cxx_shared_next_id();
    o->kind = kind;
    jclass cls = (*env)->GetObjectClass(env, handle);
    (*env)->SetLongField(env, handle, (*env)->GetFieldID(env, cls, "handle", "J"), (jlong) (intptr_t) o);
    return o;
}

static void clear(JNIEnv *env, jobject handle) {
    jclass cls = (*env)->GetObjectClass(env, handle);
    (*env)->SetLongField(env, handle, (*env)->GetFieldID(env, cls, "handle", "J"), 0);
}

/* Calls the Java progress callback; false when it answers CANCEL. */
static int progress(JNIEnv *env, jobject callback, float value) {
    if (callback == NULL) return 1;
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID call = (*env)->GetMethodID(env, cls, "call", "(F)L" CLS "$PROGRESS;");
    jobject answer = (*env)->CallObjectMethod(env, callback, call, value);
    jclass pcls = (*env)->FindClass(env, CLS "$PROGRESS");
    jobject cancel = (*env)->GetStaticObjectField(env, pcls, (*env)->GetStaticFieldID(env, pcls, "CANCEL", "L" CLS "$PROGRESS;"));
    return !(*env)->IsSameObject(env, answer, cancel);
}

static jobject field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig));
}

JNIEXPORT jstring JNICALL FN(sdkVersion)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "0.0-stand-in");
}

JNIEXPORT void JNICALL FN(setLoadLibraryCallback)(JNIEnv *env, jclass c, jobject callback) {
    if (loadLibraryCallback != NULL) (*env)->DeleteGlobalRef(env, loadLibraryCallback);
    loadLibraryCallback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

JNIEXPORT void JNICALL FN(releaseLoadLibraryCallback)(JNIEnv *env, jclass c) {
    FN(setLoadLibraryCallback)(env, c, NULL);
}

JNIEXPORT void JNICALL FN(initConstants)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e, jstring f, jstring g) {
}

JNIEXPORT void JNICALL FN(appGoesForeground)(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL FN(appGoesBackground)(JNIEnv *env, jclass c) {
}

JNIEXPORT jobject JNICALL FN(isDeviceSupported)(JNIEnv *env, jclass c) {
    jclass pair = (*env)->FindClass(env, "android/util/Pair");
    jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
    jobject yes = (*env)->CallStaticObjectMethod(env, boolean, (*env)->GetStaticMethodID(env, boolean, "valueOf", "(Z)Ljava/lang/Boolean;"), JNI_TRUE);
    jbyteArray reason = (*env)->NewByteArray(env, 0);
    return (*env)->NewObject(env, pair, (*env)->GetMethodID(env, pair, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V"), yes, reason);
}

JNIEXPORT void JNICALL FN(logTrackEvent)(JNIEnv *env, jclass c, jstring name, jobject params) {
}

JNIEXPORT jobject JNICALL FN(sessionDestroy)(JNIEnv *env, jclass c, jobject handle) {
    Object *o = get(env, handle, 1);
    if (o == NULL) return result(env, "ERROR_BAD_CALL");
    if (o->frameCallback != NULL) (*env)->DeleteGlobalRef(env, o->frameCallback);
    free(o);
    clear(env, handle);
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(sessionCreate)(JNIEnv *env, jclass c, jobject handle, jobject cfg) {
    jobject callback = field(env, cfg, "progressCallback", "L" CLS "$ProgressCallback;");
    for (int step = 0; step <= 4; step++) {
        if (!progress(env, callback, step / 4.0f)) return result(env, "CANCEL");
    }
    create(env, handle, 1);
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(sessionCreateWithLocalDataPack)(JNIEnv *env, jclass c, jobject handle, jobject cfg) {
    jstring path = field(env, cfg, "dataPackPath", "Ljava/lang/String;");
    if (path == NULL) return result(env, "ERROR_BAD_CALL");
    Object *o = create(env, handle, 1);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(o->path, sizeof o->path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(sessionSetFrameCompletion)(JNIEnv *env, jclass c, jobject handle, jobject callback) {
    Object *o = get(env, handle, 1);
    if (o == NULL) return result(env, "ERROR_BAD_CALL");
    if (o->frameCallback != NULL) (*env)->DeleteGlobalRef(env, o->frameCallback);
    o->frameCallback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(sessionSetRenderModel)(JNIEnv *env, jclass c, jobject handle, jobject model) {
    Object *o = get(env, handle, 1);
    Object *m = get(env, model, 2);
    if (o == NULL || m == NULL) return result(env, "ERROR_BAD_CALL");
    o->model = m;
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(sessionResetRenderModel)(JNIEnv *env, jclass c, jobject handle) {
    Object *o = get(env, handle, 1);
    if (o == NULL) return result(env, "ERROR_BAD_CALL");
    o->model = NULL;
    return result(env, "SUCCESS");
}

/* A pushed frame completes at once; the feet count as visible while a render model is set. */
JNIEXPORT jobject JNICALL FN(sessionPushFrame)(JNIEnv *env, jclass c, jobject handle, jint width, jint height, jint stride, jfloatArray matrix) {
    Object *o = get(env, handle, 1);
    if (o == NULL || width <= 0 || height <= 0) return result(env, "ERROR_BAD_CALL");
    if (o->frameCallback != NULL) {
        jclass cls = (*env)->GetObjectClass(env, o->frameCallback);
        (*env)->CallVoidMethod(env, o->frameCallback, (*env)->GetMethodID(env, cls, "onFrameCompleted", "(IZ)V"), 0, o->model != NULL);
    }
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(renderModelCreate)(JNIEnv *env, jclass c, jobject model, jstring path, jobject storage, jobject callback) {
    if (get(env, storage, 3) == NULL || path == NULL) return result(env, "ERROR_BAD_CALL");
    for (int step = 0; step <= 4; step++) {
        if (!progress(env, callback, step / 4.0f)) return result(env, "CANCEL");
    }
    Object *m = create(env, model, 2);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(m->path, sizeof m->path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result(env, "SUCCESS");
}

/* The model file must exist and be readable. */
JNIEXPORT jobject JNICALL FN(renderModelCreateFromFile)(JNIEnv *env, jclass c, jstring path, jobject model) {
    if (path == NULL) return result(env, "ERROR_BAD_CALL");
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(p, "rb");
    if (file == NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
        return result(env, "FAILURE");
    }
    fclose(file);
    Object *m = create(env, model, 2);
    snprintf(m->path, sizeof m->path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(renderModelDestroy)(JNIEnv *env, jclass c, jobject model) {
    Object *m = get(env, model, 2);
    if (m == NULL) return result(env, "ERROR_BAD_CALL");
    clear(env, model);
    /* A session may still show it: the stand-in keeps the memory, as the session holds a reference. */
    return result(env, "SUCCESS");
}

JNIEXPORT jobject JNICALL FN(renderModelStorageCreate)(JNIEnv *env, jclass c, jobject storage, jstring path, jlong limit) {
    if (path == NULL || limit <= 0) return result(env, "ERROR_BAD_CALL");
    Object *s = create(env, storage, 3);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(s->path, sizeof s->path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result(env, "SUCCESS");
}
