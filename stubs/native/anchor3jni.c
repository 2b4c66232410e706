/*
 * Stand-in for the player engine's JNI library (libanchor3jni), which is outside code that can't
 * be had. It implements the Anchor3JNILib natives the app calls:
 *  - pl* and Media* players: open a local m3u8 playlist (duration = sum of its #EXTINF lines), a
 *    position that advances with the clock while playing, pause, seek, close and a fixed picture
 *    size. Play reports "ready" and "buffer full"; reaching the end reports end of media
 *    (pl: plNativeNotify 312, Media: NativeNofify 304).
 *  - the cache family used by downloads: a cache's progress rises with the clock from 0 to 100 %
 *    over CACHE_SECONDS, then getState reports state 1 (done).
 * No picture or sound is decoded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define SLOTS 64
#define CACHE_SECONDS 6.0
#define BYTES_PER_SECOND 50000.0
#define FN(name) Java_com_sina_videocompanion_player_Anchor3JNILib_##name

typedef struct {
	int used;
	int media;          /* 1: Media* family, 0: pl* family */
	double duration;    /* seconds, 0 for a live stream */
	double base;        /* position when last paused or seeked */
	double started;     /* clock when play began, < 0 while paused */
	int ended;
} Player;

typedef struct {
	int used;
	double duration;    /* seconds */
	double done;        /* progress (0..1) reached before the last stop */
	double started;     /* clock when started, < 0 while stopped */
} Cache;

static Player players[SLOTS];
static Cache caches[SLOTS];
static int managers;

static double now(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Sum of the #EXTINF durations of a local playlist, or -1 when it can't be read. */
static double playlist_duration(JNIEnv *env, jstring path) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "r");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f)
		return -1;
	char line[4096];
	double total = 0;
	while (fgets(line, sizeof line, f))
		if (strncmp(line, "#EXTINF:", 8) == 0)
			total += atof(line + 8);
	fclose(f);
	return total;
}

static void notify(JNIEnv *env, jobject thiz, const char *method, int a, int b, int c) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID id = (*env)->GetMethodID(env, cls, method, "(III)V");
	if (id)
		(*env)->CallVoidMethod(env, thiz, id, a, b, c);
}

static int open_player(JNIEnv *env, jstring path, double pos, int media) {
	double duration = playlist_duration(env, path);
	if (duration < 0) {
		const char *name = (*env)->GetStringUTFChars(env, path, NULL);
		int remote = strncmp(name, "http", 4) == 0;
		(*env)->ReleaseStringUTFChars(env, path, name);
		if (!remote)
			return 0;
		duration = 0;   /* a stream: no end */
	}
	for (int i = 1; i < SLOTS; i++)
		if (!players[i].used) {
			Player p = {1, media, duration, pos, -1, 0};
			players[i] = p;
			return i;
		}
	return 0;
}

static Player *player(int h) {
	return (h > 0 && h < SLOTS && players[h].used) ? &players[h] : NULL;
}

static double position(Player *p) {
	double pos = p->base + (p->started >= 0 ? now() - p->started : 0);
	return (p->duration > 0 && pos > p->duration) ? p->duration : pos;
}

static void play(JNIEnv *env, jobject thiz, int h) {
	Player *p = player(h);
	if (!p || p->started >= 0)
		return;
	p->started = now();
	if (p->media) {
		notify(env, thiz, "NativeNofify", h, 300, 0);
		notify(env, thiz, "NativeNofify", h, 308, 100);
	} else {
		notify(env, thiz, "plNativeNotify", h, 300, 0);
		notify(env, thiz, "plNativeNotify", h, 308, 100);
	}
}

static void pause_player(int h) {
	Player *p = player(h);
	if (p && p->started >= 0) {
		p->base = position(p);
		p->started = -1;
	}
}

static void seek(int h, double pos) {
	Player *p = player(h);
	if (!p)
		return;
	p->base = pos < 0 ? 0 : pos;
	p->ended = 0;
	if (p->started >= 0)
		p->started = now();
}

static double get_pos(JNIEnv *env, jobject thiz, int h) {
	Player *p = player(h);
	if (!p)
		return 0;
	double pos = position(p);
	if (p->duration > 0 && pos >= p->duration && !p->ended) {
		p->ended = 1;
		if (p->media)
			notify(env, thiz, "NativeNofify", h, 304, 0);
		else
			notify(env, thiz, "plNativeNotify", h, 312, 0);
	}
	return pos;
}

JNIEXPORT jint JNICALL FN(openManager)(JNIEnv *env, jobject thiz) { return ++managers; }
JNIEXPORT void JNICALL FN(closeManager)(JNIEnv *env, jobject thiz, jint m) { }

JNIEXPORT jint JNICALL FN(plOpen)(JNIEnv *env, jobject thiz, jint m, jstring path, jdouble pos, jint sub, jint net) {
	return open_player(env, path, pos, 0);
}
JNIEXPORT jint JNICALL FN(MediaOpen)(JNIEnv *env, jobject thiz, jstring path, jdouble pos, jstring sub, jint flags, jint autoplay) {
	return open_player(env, path, pos, 1);
}
JNIEXPORT jint JNICALL FN(plClose)(JNIEnv *env, jobject thiz, jint h) {
	if (player(h)) players[h].used = 0;
	return 0;
}
JNIEXPORT void JNICALL FN(MediaClose)(JNIEnv *env, jobject thiz, jint h) { FN(plClose)(env, thiz, h); }
JNIEXPORT void JNICALL FN(plPlay)(JNIEnv *env, jobject thiz, jint h) { play(env, thiz, h); }
JNIEXPORT void JNICALL FN(MediaPlay)(JNIEnv *env, jobject thiz, jint h) { play(env, thiz, h); }
JNIEXPORT void JNICALL FN(plPause)(JNIEnv *env, jobject thiz, jint h) { pause_player(h); }
JNIEXPORT void JNICALL FN(MediaPause)(JNIEnv *env, jobject thiz, jint h) { pause_player(h); }
JNIEXPORT void JNICALL FN(plSeek)(JNIEnv *env, jobject thiz, jint h, jdouble pos) { seek(h, pos); }
JNIEXPORT void JNICALL FN(MediaSeek)(JNIEnv *env, jobject thiz, jint h, jdouble pos) { seek(h, pos); }
JNIEXPORT jdouble JNICALL FN(plGetPos)(JNIEnv *env, jobject thiz, jint h) { return get_pos(env, thiz, h); }
JNIEXPORT jdouble JNICALL FN(MediaGetPos)(JNIEnv *env, jobject thiz, jint h) { return get_pos(env, thiz, h); }
JNIEXPORT jdouble JNICALL FN(plGetDuration)(JNIEnv *env, jobject thiz, jint h) {
	Player *p = player(h);
	return p ? p->duration : 0;
}
JNIEXPORT jdouble JNICALL FN(MediaGetDuration)(JNIEnv *env, jobject thiz, jint h) { return FN(plGetDuration)(env, thiz, h); }
JNIEXPORT jint JNICALL FN(plGetVideoWidth)(JNIEnv *env, jobject thiz, jint h) { return 640; }
JNIEXPORT jint JNICALL FN(plGetVideoHeight)(JNIEnv *env, jobject thiz, jint h) { return 360; }
JNIEXPORT jint JNICALL FN(MediaGetVideoWidth)(JNIEnv *env, jobject thiz, jint h) { return 640; }
JNIEXPORT jint JNICALL FN(MediaGetVideoHeight)(JNIEnv *env, jobject thiz, jint h) { return 360; }
JNIEXPORT jdouble JNICALL FN(plGetSampleAspect)(JNIEnv *env, jobject thiz, jint h) { return 1.0; }
JNIEXPORT jdouble JNICALL FN(MediaGetVideoSAR)(JNIEnv *env, jobject thiz, jint h) { return 1.0; }
JNIEXPORT void JNICALL FN(plSetSurface)(JNIEnv *env, jobject thiz, jint h, jobject surface) { }
JNIEXPORT void JNICALL FN(SetSurface)(JNIEnv *env, jobject thiz, jint h, jobject surface, jint w, jint ht) { }

JNIEXPORT jint JNICALL FN(openCache)(JNIEnv *env, jobject thiz, jint m, jstring path, jstring folder) {
	double duration = playlist_duration(env, path);
	if (duration < 0)
		return -1;
	for (int i = 0; i < SLOTS; i++)
		if (!caches[i].used) {
			Cache c = {1, duration, 0, -1};
			caches[i] = c;
			return i;
		}
	return -1;
}

static Cache *cache(int i) {
	return (i >= 0 && i < SLOTS && caches[i].used) ? &caches[i] : NULL;
}

static double cache_progress(Cache *c) {
	double p = c->done + (c->started >= 0 ? (now() - c->started) / CACHE_SECONDS : 0);
	return p > 1 ? 1 : p;
}

JNIEXPORT void JNICALL FN(startCache)(JNIEnv *env, jobject thiz, jint m, jint i) {
	Cache *c = cache(i);
	if (c && c->started < 0)
		c->started = now();
}
JNIEXPORT void JNICALL FN(stopCache)(JNIEnv *env, jobject thiz, jint m, jint i) {
	Cache *c = cache(i);
	if (c && c->started >= 0) {
		c->done = cache_progress(c);
		c->started = -1;
	}
}
JNIEXPORT void JNICALL FN(closeCache)(JNIEnv *env, jobject thiz, jint m, jint i) {
	if (cache(i)) caches[i].used = 0;
}
JNIEXPORT void JNICALL FN(getState)(JNIEnv *env, jobject thiz, jint m, jint i, jobject state) {
	Cache *c = cache(i);
	jclass cls = (*env)->GetObjectClass(env, state);
	int progress = c ? (int)(cache_progress(c) * 100) : 0;
	int running = c && c->started >= 0;
	(*env)->SetIntField(env, state, (*env)->GetFieldID(env, cls, "state", "I"), !c ? 3 : progress >= 100 ? 1 : running ? 2 : 0);
	(*env)->SetIntField(env, state, (*env)->GetFieldID(env, cls, "progress", "I"), progress);
	(*env)->SetLongField(env, state, (*env)->GetFieldID(env, cls, "duration", "J"), c ? (jlong)(c->duration * 1000) : 0);
	(*env)->SetLongField(env, state, (*env)->GetFieldID(env, cls, "fileLen", "J"),
		c ? (jlong)(c->duration * BYTES_PER_SECOND * progress / 100) : 0);
	(*env)->SetIntField(env, state, (*env)->GetFieldID(env, cls, "speed", "I"),
		running && progress < 100 ? (int)(c->duration * BYTES_PER_SECOND / CACHE_SECONDS) : 0);
}
