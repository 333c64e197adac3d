/*
 * Stand-in for libFacyCam, the native image engine behind NativeFunc. The four photo tracks
 * (ARGB ints, sized by init) and the merge blend are real; the effects hand their source track on
 * unchanged, face detection finds no face and the camera overlay calls leave the frame as it is.
 * Only the natives the Java code calls are here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_sytetra_android_FacyCam_NativeFunc_##name

static jint *tracks[4];
static int W, H;

static jint *rowAt(jint track, jint row)
{
	if (track < 0 || track > 3 || row < 0 || row >= H) return NULL;
	return tracks[track] + (size_t)row * W;
}

static void copyTrack(int from, int to)
{
	if (W * H > 0) memcpy(tracks[to], tracks[from], sizeof(jint) * (size_t)W * H);
}

JNIEXPORT jint JNICALL FN(exit)(JNIEnv *env, jclass cls)
{
	for (int t = 0; t < 4; t++) {
		free(tracks[t]);
		tracks[t] = NULL;
	}
	W = H = 0;
	return 0;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass cls, jint width, jint height)
{
	FN(exit)(env, cls);
	for (int t = 0; t < 4; t++)
		tracks[t] = calloc((size_t)width * height, sizeof(jint));
	W = width;
	H = height;
	return 0;
}

/* A photo loaded into track 0 starts every track: callers read track 1 right after nativeInitPhoto. */
JNIEXPORT void JNICALL FN(setRowPixels)(JNIEnv *env, jclass cls, jint track, jint row, jintArray buffer)
{
	jint *dst = rowAt(track, row);
	if (dst == NULL) return;
	(*env)->GetIntArrayRegion(env, buffer, 0, W, dst);
	if (track == 0)
		for (int t = 1; t < 4; t++)
			memcpy(rowAt(t, row), dst, sizeof(jint) * W);
}

JNIEXPORT void JNICALL FN(getRowPixels)(JNIEnv *env, jclass cls, jint track, jint row, jintArray buffer)
{
	jint *src = rowAt(track, row);
	if (src != NULL) (*env)->SetIntArrayRegion(env, buffer, 0, W, src);
}

/* Track 3 over base track filterIndex (0 original, 1 photo at mode start) into track 2, per channel. */
JNIEXPORT void JNICALL FN(procMergeFilter)(JNIEnv *env, jclass cls, jint filterIndex, jint alpha)
{
	for (size_t i = 0; i < (size_t)W * H; i++) {
		unsigned int b = tracks[filterIndex][i], o = tracks[3][i], out = 0;
		for (int s = 0; s < 32; s += 8) {
			int cb = (b >> s) & 255, co = (o >> s) & 255;
			out |= (unsigned int)(cb + (co - cb) * alpha / 255) << s;
		}
		tracks[2][i] = (jint)out;
	}
}

/* Editor session: track 2 is the work copy of track 1, saved back into track 1. */
JNIEXPORT void JNICALL FN(onStartEditor)(JNIEnv *env, jclass cls, jint mode)
{
	copyTrack(1, 2);
}

JNIEXPORT void JNICALL FN(onEndEditor)(JNIEnv *env, jclass cls, jint save)
{
	if (save) copyTrack(2, 1);
}

/* mode 0 (camera) reads track 0 into track 1, mode 1 (editor) track 1 into track 2. */
JNIEXPORT void JNICALL FN(procBeautySkin)(JNIEnv *env, jclass cls, jint mode, jint type, jint progress)
{
	copyTrack(mode, mode + 1);
}

/* type 1 retouches the original into track 2; type -1 ends the retouch. */
JNIEXPORT void JNICALL FN(procAutoRetouch)(JNIEnv *env, jclass cls, jint type, jdouble width, jdouble height)
{
	if (type > 0) copyTrack(0, 2);
}

JNIEXPORT jint JNICALL FN(procImageEffect)(JNIEnv *env, jclass cls, jint mode, jint force, jbyteArray mask)
{
	copyTrack(1, 2);
	return 0;
}

/* Heal and slim work on track 2 and keep the previous state in track 3 for undo. */
JNIEXPORT jint JNICALL FN(procImageHeal)(JNIEnv *env, jclass cls, jint mode, jint stRow, jint stCol,
		jint edRow, jint edCol, jint force, jbyteArray mask)
{
	copyTrack(2, 3);
	return 0;
}

JNIEXPORT jint JNICALL FN(procImageSlim)(JNIEnv *env, jclass cls, jint stRow, jint stCol, jint edRow, jint edCol, jint force)
{
	copyTrack(2, 3);
	return 0;
}

JNIEXPORT jint JNICALL FN(facialDetect)(JNIEnv *env, jclass cls, jfloatArray faces, jint maxFaces)
{
	return 0;
}

JNIEXPORT void JNICALL FN(drawFacyOnImage)(JNIEnv *env, jclass cls, jintArray buffer, jint width, jint height)
{
}

JNIEXPORT void JNICALL FN(setFacyDeco)(JNIEnv *env, jclass cls, jintArray buffer, jint width, jint height)
{
}

JNIEXPORT void JNICALL FN(setFacyVideo)(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT void JNICALL FN(setFrontCam)(JNIEnv *env, jclass cls, jint front)
{
}

JNIEXPORT void JNICALL FN(onStartCamera)(JNIEnv *env, jclass cls, jint facyMode)
{
}

JNIEXPORT void JNICALL FN(onEndCamera)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL FN(setCacheFolder)(JNIEnv *env, jclass cls, jstring folder)
{
}
