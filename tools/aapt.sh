#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes.jar and libs/*.jar into
# target/classes, androidx.test's monitor into target/test-classes), then runs Debian's aapt over src/main/res and the unpacked AARs' res/ folders: writes R.java for the
# app, its shared packages and each library package, the resources APK that Robolectric reads, and
# the test_config.properties that points Robolectric at the manifest, that APK and the assets.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes
mkdir -p "$classes" "$target/test-classes"
for file in "$target"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    dir=$target/aars/$name
    [ "$file" -nt "$dir" ] || continue
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$file")
    case $name in androidx.test.*) true;; *) false;; esac && into=$target/test-classes || into=$classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$into" && jar xf "$jar" && rm -rf META-INF)
    done
done
packages=by.dalviria.shared:by.dalviria.rates.core:by.dalviria.ads
libs=()
for aar in "$target"/aars/*/; do
    [ -d "$aar/res" ] && libs+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libs[@]}" \
    -A "$root/src/main/assets" -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=by.dalviria.finance.android
PROPS
