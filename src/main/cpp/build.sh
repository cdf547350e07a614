#!/usr/bin/env bash
# Builds each folder under src/main/cpp into a JNI library for this machine (x86 or Arm): <folder>/*.c -> OUT/lib<folder>.so
# Usage: build.sh JAVA_HOME OUT
set -eu
jh=$1; out=$2
mkdir -p "$out"
cd "$(dirname "$0")"
for d in */; do
  name=${d%/}
  ls "$d"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -std=c99 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$d"*.c -lm
done
