/*
 * Stand-in for the native library hamrahbankansarlib (not available): random() returns the "key"
 * of the same settings file the CipherClient stand-in reads (system property cipher.settings, else
 * the environment variable CIPHER_SETTINGS, else stubs/cipher.properties).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_ellevio_mobilebankansar_HamrahBankAnsarApplication_random(JNIEnv *env, jobject self) {
	char path[4096] = "stubs/cipher.properties";
	char line[1024];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "cipher.settings"));
	const char *fromEnv = getenv("CIPHER_SETTINGS");
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(path, sizeof path, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	} else if (fromEnv != NULL) {
		snprintf(path, sizeof path, "%s", fromEnv);
	}
	FILE *file = fopen(path, "r");
	if (file == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "cipher settings not readable");
		return NULL;
	}
	while (fgets(line, sizeof line, file) != NULL) {
		if (strncmp(line, "key=", 4) == 0) {
			line[strcspn(line, "\r\n")] = 0;
			fclose(file);
			return (*env)->NewStringUTF(env, line + 4);
		}
	}
	fclose(file);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no key in cipher settings");
	return NULL;
}
