/*
 * Stand-in for the game's native library (libigame.so, loaded by the Unity player stand-in).
 * It implements the JNI methods the game shell declares and prints every call it receives on one
 * line (name, then the arguments; a null argument prints as "null", a line break inside an
 * argument as \n), through the JVM's System.out so that a run or a test sees what the game got.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- one printed line ---- */

typedef struct {
    char *buf;
    size_t len, cap;
} line_t;

static void put(line_t *l, const char *s, size_t n)
{
    if (l->len + n + 1 > l->cap) {
        size_t cap = (l->len + n + 1) * 2;
        char *b = realloc(l->buf, cap);
        if (b == NULL)
            return;
        l->buf = b;
        l->cap = cap;
    }
    memcpy(l->buf + l->len, s, n);
    l->len += n;
    l->buf[l->len] = '\0';
}

static void put_word(line_t *l, const char *s)
{
    if (l->len > 0)
        put(l, " ", 1);
    for (; *s; s++) {
        if (*s == '\n')
            put(l, "\\n", 2);
        else if (*s == '\r')
            put(l, "\\r", 2);
        else
            put(l, s, 1);
    }
}

static void put_string(JNIEnv *env, line_t *l, jstring s)
{
    if (s == NULL) {
        put_word(l, "null");
        return;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL)
        return;
    put_word(l, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void put_int(line_t *l, int v)
{
    char b[16];
    snprintf(b, sizeof b, "%d", v);
    put_word(l, b);
}

/* Prints the line with System.out.println and flushes. */
static void emit(JNIEnv *env, line_t *l)
{
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outId);
    jclass stream = (*env)->GetObjectClass(env, out);
    jstring text = (*env)->NewStringUTF(env, l->buf != NULL ? l->buf : "");
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "flush", "()V"));
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
    free(l->buf);
}

/* Prints name followed by count string arguments. */
static void emit_strings(JNIEnv *env, line_t *l, int count, ...)
{
    va_list ap;
    va_start(ap, count);
    for (int i = 0; i < count; i++)
        put_string(env, l, va_arg(ap, jstring));
    va_end(ap);
    emit(env, l);
}

/* ---- Java -> game results: com.solravik.igame.IJavaInterface ---- */

JNIEXPORT void JNICALL Java_com_solravik_igame_IJavaInterface_msgCallback(JNIEnv *env, jclass cls, jint code,
        jstring msg1, jstring msg2, jstring msg3, jstring msg4)
{
    line_t l = {0};
    put_word(&l, "msgCallback");
    put_int(&l, code);
    emit_strings(env, &l, 4, msg1, msg2, msg3, msg4);
}

/* ---- com.solravik.igame.IGameHelper ---- */

JNIEXPORT void JNICALL Java_com_solravik_igame_IGameHelper_nativeSetContext(JNIEnv *env, jclass cls, jobject context,
        jobject assetManager)
{
    line_t l = {0};
    jstring packageName = NULL;
    put_word(&l, "nativeSetContext");
    if (context != NULL) {
        jclass c = (*env)->GetObjectClass(env, context);
        jmethodID m = (*env)->GetMethodID(env, c, "getPackageName", "()Ljava/lang/String;");
        if (m != NULL)
            packageName = (jstring) (*env)->CallObjectMethod(env, context, m);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            packageName = NULL;
        }
    }
    put_string(env, &l, packageName);
    put_word(&l, assetManager != NULL ? "assets" : "null");
    emit(env, &l);
}

JNIEXPORT void JNICALL Java_com_solravik_igame_IGameHelper_nativeNotifyNetworkAvailabilityChanged(JNIEnv *env,
        jclass cls, jboolean available)
{
    line_t l = {0};
    put_word(&l, "networkAvailable");
    put_int(&l, available ? 1 : 0);
    emit(env, &l);
}

/* ---- com.solravik.igame.tools.GraphicUtil: the game has no Vulkan instance or GL context here ---- */

JNIEXPORT jstring JNICALL Java_com_solravik_igame_tools_GraphicUtil_nativeGetVkJSON(JNIEnv *env, jobject self)
{
    line_t l = {0};
    put_word(&l, "nativeGetVkJSON");
    emit(env, &l);
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT jstring JNICALL Java_com_solravik_igame_tools_GraphicUtil_nativeGetGLESDevice(JNIEnv *env, jobject self)
{
    line_t l = {0};
    put_word(&l, "nativeGetGLESDevice");
    emit(env, &l);
    return (*env)->NewStringUTF(env, "");
}

/* ---- com.galnotra.sdk.base.jni.JniBridge: switch results the SDK's bridge hands the game ---- */

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callSwitchFinished(JNIEnv *env, jobject self,
        jboolean success, jint errCode, jstring errMsg, jint loginType, jint authType, jstring appUid,
        jstring appToken)
{
    line_t l = {0};
    put_word(&l, "callSwitchFinished");
    put_word(&l, success ? "true" : "false");
    put_int(&l, errCode);
    put_string(env, &l, errMsg);
    put_int(&l, loginType);
    put_int(&l, authType);
    emit_strings(env, &l, 2, appUid, appToken);
}

/* ---- com.unity3d.player.UnityPlayer ---- */

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayer_UnitySendMessage(JNIEnv *env, jclass cls,
        jstring gameObject, jstring methodName, jstring arg)
{
    line_t l = {0};
    put_word(&l, "UnitySendMessage");
    emit_strings(env, &l, 3, gameObject, methodName, arg);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_UnityPlayer_nativeInjectEvent(JNIEnv *env, jclass cls,
        jint action, jint keyCode)
{
    line_t l = {0};
    put_word(&l, "injectEvent");
    put_int(&l, action);
    put_int(&l, keyCode);
    emit(env, &l);
    return JNI_TRUE;
}

/* ---- com.solravik.igame.tools.LuaJavaBridge: retained handlers and their counts ---- */

typedef struct {
    int handler, count;
} retained_t;

static pthread_mutex_t lua_lock = PTHREAD_MUTEX_INITIALIZER;
static retained_t *lua_retained;
static int lua_size, lua_cap;

/* Index of handler in lua_retained, or -1. Call with lua_lock held. */
static int lua_find(int handler)
{
    for (int i = 0; i < lua_size; i++)
        if (lua_retained[i].handler == handler)
            return i;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_callLuaFunction(JNIEnv *env, jclass cls,
        jint handler, jstring p0, jstring p1, jstring p2, jstring p3, jstring p4, jstring p5)
{
    line_t l = {0};
    put_word(&l, "callLuaFunction");
    put_int(&l, handler);
    emit_strings(env, &l, 6, p0, p1, p2, p3, p4, p5);
    pthread_mutex_lock(&lua_lock);
    int found = lua_find(handler) >= 0;
    pthread_mutex_unlock(&lua_lock);
    return found ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_callLuaGlobalFunction(JNIEnv *env, jclass cls,
        jstring functionName, jstring p0, jstring p1, jstring p2, jstring p3, jstring p4, jstring p5)
{
    line_t l = {0};
    put_word(&l, "callLuaGlobalFunction");
    emit_strings(env, &l, 7, functionName, p0, p1, p2, p3, p4, p5);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_retainLuaFunction(JNIEnv *env, jclass cls,
        jint handler)
{
    line_t l = {0};
    put_word(&l, "retainLuaFunction");
    put_int(&l, handler);
    emit(env, &l);
    int count = 0;
    pthread_mutex_lock(&lua_lock);
    int i = lua_find(handler);
    if (i >= 0) {
        count = ++lua_retained[i].count;
    } else {
        if (lua_size == lua_cap) {
            int cap = lua_cap ? lua_cap * 2 : 16;
            retained_t *r = realloc(lua_retained, cap * sizeof *r);
            if (r != NULL) {
                lua_retained = r;
                lua_cap = cap;
            }
        }
        if (lua_size < lua_cap) {
            lua_retained[lua_size].handler = handler;
            lua_retained[lua_size++].count = count = 1;
        }
    }
    pthread_mutex_unlock(&lua_lock);
    return count;
}

JNIEXPORT jint JNICALL Java_com_solravik_igame_tools_LuaJavaBridge_releaseLuaFunction(JNIEnv *env, jclass cls,
        jint handler)
{
    line_t l = {0};
    put_word(&l, "releaseLuaFunction");
    put_int(&l, handler);
    emit(env, &l);
    int count = 0;
    pthread_mutex_lock(&lua_lock);
    int i = lua_find(handler);
    if (i >= 0) {
        count = --lua_retained[i].count;
        if (count == 0)
            lua_retained[i] = lua_retained[--lua_size];
    }
    pthread_mutex_unlock(&lua_lock);
    return count;
}
