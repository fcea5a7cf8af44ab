/*
 * Stand-in for the native activation library (libslas) that com.ti.eps.activation.jni.Activation
 * loads, which cannot be had here. Written from its Java callers only, and holding only the two
 * functions the program reaches:
 *   initN   - opens the C log file it is given (appending) and writes its first line to it;
 *   sdaULSN - a licence validation; it always refuses, and says so in the C log.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* Returned by sdaULSN: the licence is not valid (Main prints it as 2 = Error). */
#define SLAS_LICENSE_REFUSED 2

/* The C log file initN was given; later calls append to it. */
static char logPath[4096];
static int logLevel;

static void logLine(const char *fmt, ...)
{
    va_list args;
    FILE *f;
    char stamp[32];
    time_t now;

    if (logPath[0] == '\0') {
        return;
    }
    f = fopen(logPath, "a");
    if (f == NULL) {
        return;
    }
    now = time(NULL);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
    fprintf(f, "%s [level %d] ", stamp, logLevel);
    va_start(args, fmt);
    vfprintf(f, fmt, args);
    va_end(args);
    fputc('\n', f);
    fclose(f);
}

/* Returns 0 once the log file is open for appending, -1 when it cannot be. */
JNIEXPORT jint JNICALL Java_com_ti_eps_activation_jni_Activation_initN(JNIEnv *env, jclass cls,
        jstring logFilepathname, jint level, jint restartService)
{
    const char *path;
    FILE *f;

    if (logFilepathname == NULL) {
        return -1;
    }
    path = (*env)->GetStringUTFChars(env, logFilepathname, NULL);
    if (path == NULL) {
        return -1;
    }
    f = fopen(path, "a");
    if (f == NULL || strlen(path) >= sizeof logPath) {
        if (f != NULL) {
            fclose(f);
        }
        (*env)->ReleaseStringUTFChars(env, logFilepathname, path);
        return -1;
    }
    fclose(f);
    strcpy(logPath, path);
    logLevel = level;
    (*env)->ReleaseStringUTFChars(env, logFilepathname, path);

    logLine("initN: log started (restartService %d)", (int) restartService);
    return 0;
}

/* A licence validation: always refuses with SLAS_LICENSE_REFUSED. */
JNIEXPORT jint JNICALL Java_com_ti_eps_activation_jni_Activation_sdaULSN(JNIEnv *env, jclass cls,
        jstring filename, jint option)
{
    const char *name = filename == NULL ? NULL : (*env)->GetStringUTFChars(env, filename, NULL);

    logLine("sdaULSN: licence %s (option %d) refused: no valid licence", name == NULL ? "(none)" : name, (int) option);
    if (name != NULL) {
        (*env)->ReleaseStringUTFChars(env, filename, name);
    }
    return SLAS_LICENSE_REFUSED;
}
