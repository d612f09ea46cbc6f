/*
 * Stand-in for the vendor's signing library libSignatureForXFDL, which signs with the key in a card
 * reader and can't be had here. The readers are the names in the setting SIGN_READERS (';' between
 * them); the "signature" put into the form is zlib's crc32 of the form's bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static jbyteArray toBytes(JNIEnv *env, const char *data, size_t length) {
	jbyteArray result = (*env)->NewByteArray(env, (jsize) length);
	(*env)->SetByteArrayRegion(env, result, 0, (jsize) length, (const jbyte *) data);
	return result;
}

static int isReader(const char *name) {
	const char *readers = getenv("SIGN_READERS");
	size_t length = strlen(name);
	while (readers != NULL) {
		const char *end = strchr(readers, ';');
		size_t size = end ? (size_t) (end - readers) : strlen(readers);
		if (size == length && strncmp(readers, name, length) == 0)
			return 1;
		readers = end ? end + 1 : NULL;
	}
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_zenroDex_utils_getReadersInfo(JNIEnv *env, jobject self) {
	const char *readers = getenv("SIGN_READERS");
	return toBytes(env, readers ? readers : "", readers ? strlen(readers) : 0);
}

JNIEXPORT jbyteArray JNICALL Java_zenroDex_SignManager_callNativeSignFunc(JNIEnv *env, jobject self,
		jbyteArray xfdlBytes, jstring buttonRef, jstring readerName) {
	jsize length = (*env)->GetArrayLength(env, xfdlBytes);
	char *form = calloc(length + 1, 1);
	(*env)->GetByteArrayRegion(env, xfdlBytes, 0, length, (jbyte *) form);
	const char *button = (*env)->GetStringUTFChars(env, buttonRef, NULL);
	const char *reader = (*env)->GetStringUTFChars(env, readerName, NULL);
	size_t extra = 2 * strlen(button) + strlen(reader) + 64;
	char *sid = malloc(extra), *signature = malloc(extra), *end = NULL, *next;
	snprintf(sid, extra, "sid=\"%s\"", button);
	for (next = strstr(form, "</XFDL>"); next != NULL; next = strstr(next + 1, "</XFDL>"))
		end = next;

	jbyteArray result = NULL;
	if (!isReader(reader)) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "unknown reader");
	} else if (strstr(form, sid) == NULL || end == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "no such button");
	} else {
		size_t signatureLength = snprintf(signature, extra, "<signature sid=\"%s_signature\" reader=\"%s\">%08lx</signature>",
				button, reader, crc32(0, (const Bytef *) form, (uInt) length));
		size_t head = end - form;
		char *signedForm = malloc(length + signatureLength);
		memcpy(signedForm, form, head);
		memcpy(signedForm + head, signature, signatureLength);
		memcpy(signedForm + head + signatureLength, end, length - head);
		result = toBytes(env, signedForm, length + signatureLength);
		free(signedForm);
	}
	(*env)->ReleaseStringUTFChars(env, buttonRef, button);
	(*env)->ReleaseStringUTFChars(env, readerName, reader);
	free(form);
	free(sid);
	free(signature);
	return result;
}
