#!/bin/bash
# Android resources for a plain-JVM Maven build. Run from the project dir in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aar/main (compile) and target/aar/test (test).
#   usage: aapt.sh [extra.code.package ...]   (app packages other than the manifest's that use their own R)
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) goes into target/classes, or target/test-classes for test AARs
#  2. aapt v1 links app res + every AAR's res -> R.java (app, extra packages, and each library whose code uses its R)
#     and a resource APK
#  3. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk; MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)

exec 9>$T/.aapt.lock; flock 9   # builds that run at once share target/
for a in $T/aar/*/*.aar; do [ "${a%.aar}" -nt "$a" ] || { rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; }; done
unjar() { for j in "$1"/classes.jar "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; true; }
for d in $T/aar/test/*/; do unjar "$d" $T/test-classes; done

res=(-S src/main/res); pkgs=("$@"); mkdir -p $T/merged-assets   # first -S wins: app res before library res
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
for d in $T/aar/main/*/; do
  unjar "$d" $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" '*.class'; true; } | grep -aq "${p//.//}/R\\$" && pkgs+=("$p")
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M $MANIFEST "${res[@]}" -A $T/merged-assets -I $FW \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/merged-assets
android_custom_package=$APP
P
echo "aapt: $((${#res[@]}/2)) res dirs; R.java for $APP ${pkgs[*]}"
