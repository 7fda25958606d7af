#!/usr/bin/env bash
# Unpacks the app's AAR libraries into the build, makes R for the app and the
# libraries with Debian's aapt, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true; }; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=talrifen.associates.advocates
EOT
