/*
 * Stand-in for the app's native GIF encoder library (libgif.so, loaded by GIFLib through
 * System.loadLibrary("gif")), which can't be had. It gives GIFLib's three natives and hands
 * the GIF work to Debian's giflib (libgif.so.7): Init opens the file, AddFrame reduces a
 * Bitmap to a palette and appends it as a frame, Close finishes the file. The GIF loops.
 */
#include <jni.h>
#include <stdlib.h>
#include <gif_lib.h>

/* The file being written, its frame size, colour count and frame delay (1/100 s). */
static GifFileType *gif = NULL;
static int gifWidth = 0;
static int gifHeight = 0;
static int gifColors = 256;
static int gifDelay = 10;

/*
 * Init(path, width, height, colors, quality, delay): opens the file for frames of that size
 * with at most colors colours and delay in hundredths of a second. Returns 0 when ready.
 * quality is not used: giflib's quantizer takes no quality setting.
 */
JNIEXPORT jint JNICALL Java_com_zenmerex_fastcam_GIFLib_Init(JNIEnv *env, jclass cls,
        jstring path, jint width, jint height, jint colors, jint quality, jint delay)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int err = 0;
    gif = EGifOpenFileName(name, false, &err);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (gif == NULL) {
        return -1;
    }
    gifWidth = width;
    gifHeight = height;
    gifColors = colors;
    gifDelay = delay;

    // Frames carry their own colour maps, so the screen has none
    EGifSetGifVersion(gif, true);
    if (EGifPutScreenDesc(gif, width, height, 8, 0, NULL) == GIF_ERROR) {
        EGifCloseFile(gif, &err);
        gif = NULL;
        return -1;
    }

    // NETSCAPE2.0 block with loop count 0: repeat forever
    static const unsigned char loop[3] = {1, 0, 0};
    if (EGifPutExtensionLeader(gif, APPLICATION_EXT_FUNC_CODE) == GIF_ERROR
            || EGifPutExtensionBlock(gif, 11, "NETSCAPE2.0") == GIF_ERROR
            || EGifPutExtensionBlock(gif, 3, loop) == GIF_ERROR
            || EGifPutExtensionTrailer(gif) == GIF_ERROR) {
        EGifCloseFile(gif, &err);
        gif = NULL;
        return -1;
    }
    return 0;
}

/*
 * AddFrame(bitmap): reads the Bitmap's pixels through Bitmap.getPixels, reduces them to a
 * palette and appends a frame with the delay given to Init. Returns 0, or -1 on failure.
 */
JNIEXPORT jint JNICALL Java_com_zenmerex_fastcam_GIFLib_AddFrame(JNIEnv *env, jclass cls,
        jobject bitmap)
{
    if (gif == NULL || bitmap == NULL) {
        return -1;
    }
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, bitmap, getWidth);
    int h = (*env)->CallIntMethod(env, bitmap, getHeight);
    int n = w * h;

    jintArray pixelArray = (*env)->NewIntArray(env, n);
    if (pixelArray == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixelArray, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }

    GifByteType *red = malloc(n);
    GifByteType *green = malloc(n);
    GifByteType *blue = malloc(n);
    GifByteType *indices = malloc(n);
    GifColorType *palette = calloc(gifColors, sizeof(GifColorType));
    int result = -1;
    if (red != NULL && green != NULL && blue != NULL && indices != NULL && palette != NULL) {
        // Pixels are ARGB ints; alpha is dropped
        jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
        for (int i = 0; i < n; i++) {
            red[i] = (pixels[i] >> 16) & 0xff;
            green[i] = (pixels[i] >> 8) & 0xff;
            blue[i] = pixels[i] & 0xff;
        }
        (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, JNI_ABORT);

        int size = gifColors;
        if (GifQuantizeBuffer(w, h, &size, red, green, blue, indices, palette) != GIF_ERROR) {
            // The map keeps the full colour count, which giflib needs as a power of two
            ColorMapObject *map = GifMakeMapObject(gifColors, palette);
            GraphicsControlBlock gcb;
            gcb.DisposalMode = DISPOSE_DO_NOT;
            gcb.UserInputFlag = false;
            gcb.DelayTime = gifDelay;
            gcb.TransparentColor = NO_TRANSPARENT_COLOR;
            GifByteType extension[4];
            size_t length = EGifGCBToExtension(&gcb, extension);
            if (map != NULL
                    && EGifPutExtension(gif, GRAPHICS_EXT_FUNC_CODE, length, extension) != GIF_ERROR
                    && EGifPutImageDesc(gif, 0, 0, w, h, false, map) != GIF_ERROR) {
                result = 0;
                for (int y = 0; y < h && result == 0; y++) {
                    if (EGifPutLine(gif, indices + y * w, w) == GIF_ERROR) {
                        result = -1;
                    }
                }
            }
            GifFreeMapObject(map);
        }
    }
    free(red);
    free(green);
    free(blue);
    free(indices);
    free(palette);
    (*env)->DeleteLocalRef(env, pixelArray);
    return result;
}

/* Close(): writes the trailer and closes the file. */
JNIEXPORT void JNICALL Java_com_zenmerex_fastcam_GIFLib_Close(JNIEnv *env, jclass cls)
{
    if (gif != NULL) {
        int err = 0;
        EGifCloseFile(gif, &err);
        gif = NULL;
    }
}
