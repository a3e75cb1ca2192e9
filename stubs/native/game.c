/*
 * Stand-in for the game's native library (libTransportTycoon.so), which is not part of this
 * project: each event that the Java side sends to the game is logged through android.util.Log
 * with the tag "OEGame", so that a run can read what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void Report(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "OEGame"), (*env)->NewStringUTF(env, text));
}

static const char *Chars(JNIEnv *env, jstring text)
{
	return text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
}

static void Release(JNIEnv *env, jstring text, const char *chars)
{
	if (text)
		(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaActivity_SocialOnEvent(JNIEnv *env, jobject activity, jint eventType)
{
	char text[64];
	snprintf(text, sizeof text, "SocialOnEvent %d", eventType);
	Report(env, text);
}

JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaActivity_SocialPlayerChanged(JNIEnv *env, jobject activity, jstring alias, jstring id)
{
	char text[512];
	const char *aliasChars = Chars(env, alias), *idChars = Chars(env, id);
	snprintf(text, sizeof text, "SocialPlayerChanged %s %s", aliasChars, idChars);
	Release(env, alias, aliasChars);
	Release(env, id, idChars);
	Report(env, text);
}

JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaActivity_IAPProductChangedState(JNIEnv *env, jobject activity, jstring productID, jint state)
{
	char text[512];
	const char *product = Chars(env, productID);
	snprintf(text, sizeof text, "IAPProductChangedState %s %d", product, state);
	Release(env, productID, product);
	Report(env, text);
}

JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaActivity_IAPError(JNIEnv *env, jobject activity, jstring productID, jint request, jint code)
{
	char text[512];
	const char *product = Chars(env, productID);
	snprintf(text, sizeof text, "IAPError %s %d %d", product, request, code);
	Release(env, productID, product);
	Report(env, text);
}
