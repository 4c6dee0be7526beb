#!/bin/bash
# Unzips AAR classes onto the class path, gathers assets, runs aapt for R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
explode() { # $1 = aars dir, $2 = classes dir
    mkdir -p "$2"
    for a in "$T/aars/$1"/*.aar; do
        if [ ! -f "$a" ]; then continue; fi
        d=$T/aar/$1/$(basename "$a" .aar)
        rm -rf "$d"; mkdir -p "$d"
        (cd "$d" && jar xf "$a")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
        done
    done
}
explode main "$T/classes"
explode test "$T/test-classes"
mkdir -p "$T/assets"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
RES=() PKGS=()
for d in "$T"/aar/main/*/; do
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES+=(-S "$d/res"); fi
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A "$T/assets" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
