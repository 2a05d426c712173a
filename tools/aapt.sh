#!/bin/sh
# Unpacks the aar libraries into the class folders, then builds R and the resource table with
# Debian's aapt, and writes the file through which Robolectric finds them.
# Usage: sh tools/aapt.sh TARGET_DIR (run by Maven at generate-sources).
set -e
T=$1
ROOT=$(pwd)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
RES=""
PKGS=""
for scope in compile test; do
    for aar in "$T"/aar/$scope/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        if [ $scope = test ] && [ -f "$T/aar/compile/$name.aar" ]; then continue; fi
        out="$T/classes"
        [ $scope = test ] && out="$T/test-classes"
        d="$T/aar-x/$name"
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
        for j in "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        rm -rf "$out/META-INF"
        if [ $scope = compile ]; then
            [ -d "$d/res" ] && RES="$RES -S $d/res"
            pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
            PKGS="$PKGS:$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $RES \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.responda113.android
PROPS
