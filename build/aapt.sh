#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the unpacked AARs on the
# class path, and runs Debian's aapt over the app's resources and theirs, which makes R for the
# app and for each AAR package, and the resource APK with the config that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar=$target/aar/$name/
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    out=$target/classes
    case $name in monitor|espresso*) out=$target/test-classes ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d "$out"
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        # This aapt knows ids only in the form <item type="id">.
        sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$aar"res/values*/*.xml
        res+=(-S "${aar}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
# This aapt refuses asset names that are not ASCII (most built-in music tracks have such names),
# so the JDK's jar adds the assets, marking the names UTF-8 as Robolectric needs to find them.
[ -d "$base/src/main/assets" ] && jar u0Mf "$target/resources.ap_" -C "$base/src/main" assets

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.aldeza.fldpublic
PROPS
