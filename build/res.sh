#!/usr/bin/env bash
# Android resource step, run by exec-maven-plugin at generate-sources ($1: a class path holding the jetifier).
# maven-dependency-plugin has copied the AARs to target/aar/<scope>/. Here they are jetified and unpacked, their
# classes.jar (and libs/*.jar) go into target/classes (test scope: target/test-classes), and aapt links the app's
# and the libraries' res/ and assets/ into target/res.ap_ and writes R.java for the app and each library package.
set -euo pipefail
command -v aapt >/dev/null || { echo "res.sh: no aapt; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=target G=target/generated-sources/r X=target/aar-x
java -cp "$1" build/Jetify.java $T/aar/*/*.aar
rm -rf $G $X && mkdir -p $G $X $T/classes $T/test-classes/com/android/tools
S=(-S src/main/res) A=() P=()
[ ! -d src/main/assets ] || A+=(-A src/main/assets)
for a in $T/aar/*/*.aar; do
  d=$X/$(basename "$a" .aar) && unzip -qo "$a" -d "$d"
  if [[ $a == $T/aar/test/* ]]; then out=$T/test-classes; else out=$T/classes
    [ ! -d "$d/res" ] || S+=(-S "$d/res")
    [ ! -d "$d/assets" ] || A+=(-A "$d/assets")
    # R.txt lists the R fields the library's classes use: an empty one needs no R class
    [ ! -s "$d/R.txt" ] || P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/res.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"
# Robolectric (binary resources mode) finds the manifest and the resource APK through this file
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$T/res.ap_" \
  android_custom_package=com.torrelia.mrjd > $T/test-classes/com/android/tools/test_config.properties
