#!/bin/bash
# Builds the player-engine stand-ins (see anchor3jni.c) into $1, under every name that
# MainActivity.LoadLibsFromPkg can ask for on Android 4.1 and later: libffmpeg<suffix>.so and
# libanchor3jni<suffix>_16.so for each CPU suffix. $2 is the JDK home (for jni.h).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=$1
mkdir -p "$out"
gcc -shared -fPIC -O2 -std=gnu99 -I"$2/include" -I"$2/include/linux" -o "$out/anchor3jni.so" "$here/anchor3jni.c"
gcc -shared -fPIC -O2 -o "$out/ffmpeg.so" "$here/ffmpeg.c"
for suffix in _v7neon _v7vfpv3 _v7a _v6vfp _v5te; do
	cp "$out/ffmpeg.so" "$out/libffmpeg$suffix.so"
	cp "$out/anchor3jni.so" "$out/libanchor3jni${suffix}_16.so"
done
rm "$out/ffmpeg.so" "$out/anchor3jni.so"
