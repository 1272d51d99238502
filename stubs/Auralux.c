/*
 * Stand-in for the game's native engine library "Auralux", which is not rebuilt here.
 * It only takes what WarMedia hands over at start and reports it on stderr
 * (stdout belongs to the test runner).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_alsara_utils_WarMedia_NativeInit(JNIEnv *env, jobject activity,
        jstring baseDirectory, jboolean wantsMultitouch) {
    const char *dir = (*env)->GetStringUTFChars(env, baseDirectory, NULL);
    fprintf(stderr, "engine: base directory %s, multitouch %s\n", dir, wantsMultitouch ? "on" : "off");
    (*env)->ReleaseStringUTFChars(env, baseDirectory, dir);
}
