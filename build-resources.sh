#!/usr/bin/env bash
# The AAR step of the build (run by Maven in generate-sources): unpacks the AARs that Maven
# copied to target/aars, puts their classes into target/classes where javac and the tests see
# them, and runs Debian's aapt over src/main/res and every AAR's res. It writes R for the
# manifest package, every AAR package and each R package our sources import, and the resource
# package (with src/main/assets) that Robolectric reads through test_config.properties.
set -euo pipefail
target=$1
out=$target/aar
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
res=()
pkgs=(com.jalvirex.mobile.account com.jalvirex.fxc.open.base com.jalvirex.anychat com.jalvirex.mobile.account.idscaner)
for aar in "$target"/aars/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
