#!/usr/bin/env bash
# Run by the build in target/: unpacks the AARs (their classes onto the class paths), links the
# resources with aapt into R classes and a resource APK, and tells Robolectric where those are.
set -e
project=$(cd .. && pwd)
mkdir -p unpacked r classes test-classes/com/android/tools
res=''; packages=''
for f in aar/*.aar; do
  d=unpacked/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d classes; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for f in test-aar/*.aar; do
  unzip -p "$f" classes.jar > test-aar/classes.jar
  unzip -qo test-aar/classes.jar -x 'META-INF/*' -d test-classes
done
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" $res \
  -I "$1" --extra-packages "${packages#:}" -J r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.melmetro.mypdfreader\n' \
  "$project/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
