/*
 * Stand-in for the native settings library "app" (libapp.so) that
 * at.evterel.hotelvienna.utils.LoadProperties loads. The real library and its values are not
 * part of the project; this one holds no values of its own: each function returns the
 * environment variable APP_<NAME> (APP_AS, APP_BU, ..., APP_YBKW), or "" when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

#define SETTING(NAME) \
    JNIEXPORT jstring JNICALL \
    Java_at_evterel_hotelvienna_utils_LoadProperties_string##NAME##FromJNI(JNIEnv *env, jclass cls) \
    { \
        return setting(env, "APP_" #NAME); \
    }

SETTING(AS)
SETTING(BU)
SETTING(AU)
SETTING(BN)
SETTING(KW)
SETTING(GHC)
SETTING(GHRP)
SETTING(GHCBN)
SETTING(GHCKW)
SETTING(YAU)
SETTING(YCU)
SETTING(YHI)
SETTING(YBN)
SETTING(YKW)
SETTING(YBAU)
SETTING(YBHI)
SETTING(YBBN)
SETTING(YBKW)
