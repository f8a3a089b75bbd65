#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied on the class path and makes R and the
# resources APK with aapt. Arguments: the build directory, the framework-res.apk to link against.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/.."
unpack() { # $1: kind (main or test), $2: where the classes go
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/$1/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack main "$target/classes"
unpack test "$target/test-classes"
res=() packages=com.briverix.lerist
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
