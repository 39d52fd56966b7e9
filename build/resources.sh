#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources), run as: build/resources.sh <build dir>
# - unpacks each AAR that maven-dependency-plugin copied, and its classes.jar into <build>/classes
#   so that the library classes are on the compile and test classpaths (Robolectric's own AARs,
#   in aars-test, into <build>/test-classes);
# - runs Debian's aapt 1 once over the app's and the libraries' resources: it writes the app's R
#   (final ids) and each library's R, and the resource package Robolectric loads;
# - writes com/android/tools/test_config.properties, which Robolectric reads;
# - runs the data binding generator stand-in (stubs/databinding-compiler).
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
libs=$out/aar-unpacked
gen_r=$out/generated-sources/r
gen_binding=$out/generated-sources/databinding
rm -rf "$libs" "$gen_r" "$gen_binding"
mkdir -p "$libs" "$gen_r" "$gen_binding" "$out/classes" "$out/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir=$libs/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 wants <item type="id" name="x"/> where newer AARs write <id name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$out/classes/META-INF"
for aar in "$out"/aars-test/*.aar; do
    unzip -q -o -d "$out/test-classes" "$aar" classes.jar
    unzip -q -o "$out/test-classes/classes.jar" -d "$out/test-classes"
    rm -rf "$out/test-classes/classes.jar" "$out/test-classes/META-INF"
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$gen_r" -F "$out/resources.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.galrevio.supermarket
PROPS

java "$root/stubs/databinding-compiler/DataBindingGenerator.java" \
    "$root/src/main/res" "$root/src/main/java" "$gen_binding" com.galrevio.supermarket
