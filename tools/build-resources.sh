#!/usr/bin/env bash
# generate-sources step (run by exec-maven-plugin): unpacks the AARs, makes R.java and
# target/resources.ap_ with Debian's aapt, writes Robolectric's test_config.properties and
# builds the native stand-in libFacyCam.so from stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native"
resDirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        # aapt 1 rejects <id name="x"/> in values files
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"[^/>]*\/>/<item type="id" name="\1"\/>/g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resDirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

appRes=()
[ -d src/main/res ] && appRes+=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${assets[@]}" \
    "${appRes[@]}" "${resDirs[@]}" -I "$framework" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS

if ls stubs/native/*.c >/dev/null 2>&1; then
    javaHome=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
    gcc -shared -fPIC -O2 -I"$javaHome/include" -I"$javaHome/include/linux" \
        stubs/native/*.c -o "$target/native/libFacyCam.so"
fi
