/*
 * Stand-in for the native gesture recogniser `guest` that com.zenvevan.lgwifilib.LogicGuest loads.
 * It recognises nothing in the frames: startProcess reports the gesture that a setting names, the
 * Java system property "guest.gesture" or else the environment variable GUEST_GESTURE (e.g. YES or
 * OK, LogicGuest.GUEST_YES / GUEST_OK), and "" (no gesture) when neither is set.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static char gesture[64];

static const char *named_gesture(JNIEnv *env)
{
	const char *env_value;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get,
		(*env)->NewStringUTF(env, "guest.gesture"));

	gesture[0] = '\0';
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(gesture, sizeof gesture, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	} else if ((env_value = getenv("GUEST_GESTURE")) != NULL) {
		snprintf(gesture, sizeof gesture, "%s", env_value);
	}
	return gesture;
}

JNIEXPORT void JNICALL Java_com_zenvevan_lgwifilib_LogicGuest_initGuest(JNIEnv *env, jobject self)
{
}

JNIEXPORT jstring JNICALL Java_com_zenvevan_lgwifilib_LogicGuest_startProcess(JNIEnv *env,
	jobject self, jbyteArray frame, jint width, jint height, jfloat scale)
{
	return (*env)->NewStringUTF(env, named_gesture(env));
}

/* No gesture boxes: an empty java.util.ArrayList. */
JNIEXPORT jobject JNICALL Java_com_zenvevan_lgwifilib_LogicGuest_startProcess2(JNIEnv *env,
	jobject self, jbyteArray frame, jint width, jint height)
{
	jclass list = (*env)->FindClass(env, "java/util/ArrayList");
	return (*env)->NewObject(env, list, (*env)->GetMethodID(env, list, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_com_zenvevan_lgwifilib_LogicGuest_closeGuest(JNIEnv *env, jobject self)
{
}
