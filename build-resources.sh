#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies, puts their classes into
# target/classes, links the app's and the libraries' resources with Debian's aapt into R classes
# and a resource package, and writes the config from which Robolectric loads them.
# Usage: build-resources.sh <folder of the AARs> <target folder>
set -euo pipefail
aars=$1
target=$2
root=$(cd "$(dirname "$0")" && pwd)
libs=$target/aar-libs
rm -rf "$libs" "$target/generated-sources/r"
mkdir -p "$libs" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

first=() non_androidx=() appcompat=() androidx=() packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$libs/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; fi
    done
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
    [ -d "$dir/res" ] || continue
    # Debian's aapt is aapt 1: rewrite the aapt2 syntax that newer libraries use.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name=("[^"]*")>([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name=\1>\2</item>#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    case "$name" in
        material) first+=(-S "$dir/res") ;;
        zxing-android-embedded|easypermissions|play-services-*|colorpickerview|support-*) non_androidx+=(-S "$dir/res") ;;
        appcompat) appcompat+=(-S "$dir/res") ;;
        *) androidx+=(-S "$dir/res") ;;
    esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${first[@]}" "${non_androidx[@]}" "${appcompat[@]}" "${androidx[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norlarel.app.ptwedding
EOF
