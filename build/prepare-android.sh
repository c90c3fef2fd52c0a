#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt.
# Run by Maven (generate-sources) from the project root; see pom.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"

unpack() { # $1 folder of .aar files, $2 class output
    [ -d "$1" ] || return 0
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$T/aar/$name"
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            (cd "$dir" && jar xf "../../../$aar")
            touch "$dir/.done"
        fi
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "../../$dir/classes.jar")
        fi
    done
}
unpack "$T/aar-files" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

args=(-S src/main/res)
packages=com.ce.sdk
for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    case "$dir" in *monitor/) continue ;; esac
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
    --extra-packages "$packages" -I "$FRAMEWORK" -F "$T/resources.ap_"
