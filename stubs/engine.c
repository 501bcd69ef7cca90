/*
 * Stand-in for the game's native engine (libhockeynations2011.so). The real engine is not rebuilt:
 * this one defines every native method that DemoActivity, DemoRenderer and DemoGLSurfaceView
 * declare and prints one line per call through java.lang.System.out, in the form
 * "engine: <method> <args>". nativeSetFileSystem reads the given byte range of the APK, and
 * nativeProjectRun answers true once Back (button 3) has gone down: the stand-in game ends there.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(cls, name) Java_com_elritia_hockeynations2011gen_##cls##_##name

static int backPressed = 0;

/* Prints one line through System.out; never printf, whose stdout surefire reads as its channel. */
static void say(JNIEnv *env, const char *fmt, ...) {
	char *line;
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	line = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(line, n + 1, fmt, ap);
	va_end(ap);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
	free(line);
}

/* DemoActivity */

JNIEXPORT void JNICALL FN(DemoActivity, nativeProjectCfg)(JNIEnv *env, jclass cls, jint index, jint value) {
	say(env, "engine: nativeProjectCfg %d %d", index, value);
}

JNIEXPORT void JNICALL FN(DemoActivity, nativeSetDeviceMakeModel)(JNIEnv *env, jobject self, jstring manu, jstring model) {
	const char *m = (*env)->GetStringUTFChars(env, manu, NULL);
	const char *d = (*env)->GetStringUTFChars(env, model, NULL);
	say(env, "engine: nativeSetDeviceMakeModel %s %s", m, d);
	(*env)->ReleaseStringUTFChars(env, manu, m);
	(*env)->ReleaseStringUTFChars(env, model, d);
}

JNIEXPORT jboolean JNICALL FN(DemoActivity, nativeSetFileSystem)(JNIEnv *env, jclass cls, jstring path, jint start, jint size) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = 0;
	FILE *f = fopen(p, "rb");
	if (f != NULL && size >= 0 && fseek(f, start, SEEK_SET) == 0) {
		char *pack = malloc(size + 1);
		ok = fread(pack, 1, size, f) == (size_t) size;
		free(pack);
	}
	if (f != NULL)
		fclose(f);
	say(env, "engine: nativeSetFileSystem %s %d %d -> %s", p, start, size, ok ? "true" : "false");
	(*env)->ReleaseStringUTFChars(env, path, p);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* DemoRenderer */

JNIEXPORT jboolean JNICALL FN(DemoRenderer, nativeProjectRun)(JNIEnv *env, jobject self) {
	return backPressed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeProjectInit)(JNIEnv *env, jobject self, jint mem, jint total) {
	say(env, "engine: nativeProjectInit %d %d", mem, total);
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeSetScreenSize)(JNIEnv *env, jobject self, jint w, jint h, jint x, jint y) {
	say(env, "engine: nativeSetScreenSize %d %d %d %d", w, h, x, y);
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeSaveState)(JNIEnv *env, jobject self) {
	say(env, "engine: nativeSaveState");
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativePause)(JNIEnv *env, jobject self) {
	say(env, "engine: nativePause");
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeResume)(JNIEnv *env, jobject self) {
	say(env, "engine: nativeResume");
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativePlip)(JNIEnv *env, jobject self, jint soundId, jint error) {
	say(env, "engine: nativePlip %d %d", soundId, error);
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeExit)(JNIEnv *env, jobject self) {
	say(env, "engine: nativeExit");
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeHttpConnectionSuccess)(JNIEnv *env, jobject self, jint callback, jint id, jbyteArray data, jint size) {
	char *text = calloc(size + 1, 1);
	(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) text);
	say(env, "engine: nativeHttpConnectionSuccess %d %d %d %s", callback, id, size, text);
	free(text);
}

JNIEXPORT void JNICALL FN(DemoRenderer, nativeHttpConnectionFailure)(JNIEnv *env, jobject self, jint callback, jint id) {
	say(env, "engine: nativeHttpConnectionFailure %d %d", callback, id);
}

/* DemoGLSurfaceView */

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeProjectKey)(JNIEnv *env, jclass cls, jint key, jint down) {
	if (key == 3 && down)
		backPressed = 1;
	say(env, "engine: nativeProjectKey %d %d", key, down);
}

/* A new game view starts a new game: Back has not gone down in it yet. */
JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeProjectOneTimeInit)(JNIEnv *env, jclass cls) {
	backPressed = 0;
	say(env, "engine: nativeProjectOneTimeInit");
}

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeProjectSetPress)(JNIEnv *env, jclass cls, jint type, jint x1, jint y1, jint x2, jint y2, jint x3, jint y3) {
	say(env, "engine: nativeProjectSetPress %d %d %d %d %d %d %d", type, x1, y1, x2, y2, x3, y3);
}

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeProjectReleasePress)(JNIEnv *env, jclass cls, jint type, jint x, jint y) {
	say(env, "engine: nativeProjectReleasePress %d %d %d", type, x, y);
}

JNIEXPORT void JNICALL FN(DemoGLSurfaceView, nativeProjectTrackball)(JNIEnv *env, jclass cls, jfloat dx, jfloat dy) {
	say(env, "engine: nativeProjectTrackball %.1f %.1f", dx, dy);
}
