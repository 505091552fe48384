#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path (target/classes),
# makes R for the app and for every AAR package with res/ using Debian's aapt, links the resource
# APK and writes Robolectric's test_config.properties pointing at it.
set -e
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
BASE="$(pwd)"
T="$BASE/target"
mkdir -p "$T/aar" "$T/aar-classes" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-res" src/main/assets
pkgs=()
resargs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar/$n"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ ! -f "$T/aar-res/$n.stamp" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      rm -rf "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n"
      # This aapt rejects <id name="x"/>; it takes the same as <item type="id" name="x"/>.
      find "$T/aar-res/$n" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$T/aar-res/$n.stamp"
  fi
  if [ -d "$T/aar-res/$n" ] && [ -n "$(ls -A "$T/aar-res/$n")" ]; then
    resargs+=(-S "$T/aar-res/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -0 tflite \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resargs[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.welravel.arframe.android
PROPS
