/*
 * Stand-in for the maker's native module libBraneNor_STBProxy.so (its licence (AAA) client and
 * streaming module), which can't be had: the native methods of com.branenor.ukingmodule.ukingjnic
 * that the app calls. Built by the Maven build with gcc.
 *
 * A licence server always refuses: activation and registration answer CODE=44, whatever they are
 * sent. The streaming module answers CODE=0 so that the player goes on; it serves no stream and
 * posts no events.
 */
#include <jni.h>

#define REFUSED_ACTIVATION "CODE=44&INFO=activation refused"
#define REFUSED_REGISTRATION "CODE=44&INFO=registration refused"
#define OK "CODE=0"

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1activateauth(JNIEnv *env, jobject thiz,
        jstring authserver, jstring domain, jstring apksn, jstring activatecode, jstring mac,
        jstring mac1, jstring id, jint platformtype, jint debug)
{
    return (*env)->NewStringUTF(env, REFUSED_ACTIVATION);
}

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1registerauth(JNIEnv *env, jobject thiz,
        jstring authserver, jstring domain, jstring apksn, jstring s, jstring token,
        jint platformtype, jint debug)
{
    return (*env)->NewStringUTF(env, REFUSED_REGISTRATION);
}

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1newmodule(JNIEnv *env, jobject thiz,
        jobject module_this, jint type, jint playport, jint debug)
{
    return (*env)->NewStringUTF(env, OK);
}

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1releasemodule(JNIEnv *env, jobject thiz, jint type)
{
    return (*env)->NewStringUTF(env, OK);
}

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1closecontent(JNIEnv *env, jobject thiz, jint type,
        jstring code)
{
    return (*env)->NewStringUTF(env, OK);
}

JNIEXPORT jstring JNICALL
Java_com_branenor_ukingmodule_ukingjnic_native_1startdownload(JNIEnv *env, jobject thiz, jint type,
        jstring code, jstring s)
{
    return (*env)->NewStringUTF(env, OK);
}
