#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#
# Input (written by maven-dependency-plugin:build-classpath just before):
#   $TARGET/android/aars-main.txt  .aar files of scope compile/runtime, ':'-separated
#   $TARGET/android/aars-all.txt   .aar files of every scope (adds the test-only ones)
#   $TARGET/android/jetify.txt     pre-AndroidX jars and AARs to rewrite (Glide 3.7.0,
#                                  zxing-android-embedded 3.6.0), ':'-separated
#   $TARGET/android/tools/*.jar    ASM, for build-tools/Jetify.java
# Output:
#   $TARGET/android/aar/<name>/        each AAR unpacked
#   $TARGET/classes/                   classes.jar (+ libs/*.jar) of every main AAR, unpacked
#   $TARGET/test-classes/              the same for test-only AARs (androidx.test:monitor, ...)
#   $TARGET/generated-sources/r/       R.java for the app package and for every AAR package
#   $TARGET/android/resources.ap_      the packaged resources (resources.arsc, binary XML,
#                                      manifest, assets) that Robolectric loads
set -euo pipefail
export LC_ALL=C

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAVA=${JAVA:-java}   # the pom passes ${java.home}/bin/java

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
OUT=$TARGET/android
GEN=$TARGET/generated-sources/r

# --- aapt comes from Debian, not from Maven: install what is missing ------------------------
missing=()
command -v "$AAPT" >/dev/null 2>&1 || missing+=(aapt)
[ -f "$FRAMEWORK_RES" ] || missing+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
    if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
        echo "[android-resources] missing, installing with apt-get: ${missing[*]}" >&2
        export DEBIAN_FRONTEND=noninteractive
        apt-get install -y -q "${missing[@]}" >&2 \
            || { apt-get update -q >&2 && apt-get install -y -q "${missing[@]}" >&2; }
    else
        echo "[android-resources] missing: ${missing[*]}; run: sudo apt-get install -y ${missing[*]}" >&2
        exit 1
    fi
fi

rm -rf "$OUT/aar" "$GEN" "$OUT/assets" "$OUT/resources.ap_"
mkdir -p "$OUT/aar" "$GEN" "$OUT/assets" "$TARGET/classes" "$TARGET/test-classes"

split() { tr ':' '\n' < "$1" | sed '/^$/d' | sort; }
split "$OUT/aars-main.txt" > "$OUT/aars-main.lst"
split "$OUT/aars-all.txt"  > "$OUT/aars-all.lst"
comm -13 "$OUT/aars-main.lst" "$OUT/aars-all.lst" > "$OUT/aars-test.lst"

res_args=()
packages=()

unpack_aar() { # $1 = .aar file, $2 = where its classes go
    local aar=$1 classes_dir=$2 name dir pkg
    name=$(basename "$aar" .aar)
    dir=$OUT/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # library code: classes.jar plus any jars under libs/
    unzip -q -o "$dir/classes.jar" -d "$classes_dir"
    if [ -d "$dir/libs" ]; then
        find "$dir/libs" -name '*.jar' -print0 | while IFS= read -r -d '' jar; do
            unzip -q -o "$jar" -d "$classes_dir"
        done
    fi
    # resources: overlay them on the app's (empty res/ folders are skipped)
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -d "$dir/assets" ]; then
        cp -r "$dir/assets/." "$OUT/assets/"
    fi
    # an R class for the library's package when the library uses resources at all
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
    fi
}

while IFS= read -r aar; do unpack_aar "$aar" "$TARGET/classes"; done < "$OUT/aars-main.lst"
# test-only AARs: classes only (their res/ are empty); no R, no resources
while IFS= read -r aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$OUT/aar/$name"
    unzip -q -o "$aar" -d "$OUT/aar/$name"
    unzip -q -o "$OUT/aar/$name/classes.jar" -d "$TARGET/test-classes"
done < "$OUT/aars-test.lst"

# pre-AndroidX jars (Glide 3.7.0) and AARs (zxing-android-embedded 3.6.0): rewrite
# android.support.v4.app -> androidx.fragment.app (and a few more), as Gradle's Jetifier did; the rewritten classes land in target/classes and so come first on every
# class path, ahead of the original jar
if [ -s "$OUT/jetify.txt" ]; then
    # an AAR's classes are those of its unpacked classes.jar
    mapfile -t jetify_jars < <(tr ':' '\n' < "$OUT/jetify.txt" | sed '/^$/d' \
        | sed "s#.*/\(.*\)\.aar\$#$OUT/aar/\1/classes.jar#")
    "$JAVA" -cp "$OUT/tools/*" "$BASEDIR/build-tools/Jetify.java" "$TARGET/classes" "${jetify_jars[@]}"
fi

# the jars' manifests are of no use in the class folders (and would clash with maven-jar-plugin's)
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# the app's own assets win over the libraries'
if [ -d "$APP_ASSETS" ]; then cp -r "$APP_ASSETS/." "$OUT/assets/"; fi

extra=$(IFS=:; echo "${packages[*]}")
echo "[android-resources] $(wc -l < "$OUT/aars-main.lst") main AARs, $(wc -l < "$OUT/aars-test.lst") test AARs; R for: at app package + $extra"

# One aapt run: the app's res/ first (it wins), the AARs' res/ as overlays.
"$AAPT" package -f -m \
    --auto-add-overlay \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    -S "$APP_RES" "${res_args[@]}" \
    -A "$OUT/assets" \
    --extra-packages "$extra" \
    -J "$GEN" \
    -F "$OUT/resources.ap_"
