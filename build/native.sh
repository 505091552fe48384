#!/bin/bash
# Build step run by Maven (generate-resources): compiles the AIDetection JNI library
# (src/main/c/AIDetection.c) with the machine's gcc into target/native/libAIDetection.so,
# for the JVM that runs the tests (x86_64 or aarch64 alike).
set -e
cd "$(dirname "$0")/.."
if [ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
  JDK="$JAVA_HOME"
else
  JDK="$(dirname "$(readlink -f "$(which javac)")")/.."
fi
OS_DIR="$(basename "$(dirname "$(find "$JDK/include" -mindepth 2 -maxdepth 2 -name jni_md.h | head -1)")")"
mkdir -p target/native
OUT=target/native/libAIDetection.so
SRC=src/main/c/AIDetection.c
if [ ! -f "$OUT" ] || [ "$SRC" -nt "$OUT" ] || [ "$0" -nt "$OUT" ]; then
  gcc -shared -fPIC -O2 -std=c99 -Wall -Wextra -Wno-unused-parameter \
    -I"$JDK/include" -I"$JDK/include/$OS_DIR" -o "$OUT" "$SRC" -lm
fi
