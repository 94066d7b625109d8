#!/bin/sh
# Builds the stand-in settings library (app.c, see its header) as OUTDIR/libapp.so.
# Usage: bash stubs/settings/build.sh OUTDIR
set -e
out="${1:?usage: build.sh OUTDIR}"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")"
fi
# A JRE inside a JDK (jre/bin/java) keeps the headers one level up.
[ -f "$JAVA_HOME/include/jni.h" ] || JAVA_HOME="$(dirname "$JAVA_HOME")"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libapp.so" "$(dirname "$0")/app.c"
