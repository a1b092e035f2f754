#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put into
# target/aars (the app's) and target/test-aars (the tests'), puts their classes on the class paths
# (target/classes, target/test-classes) and runs Debian's aapt over the app's and the AARs'
# resources, making the R classes and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

packages=()
resources=()
unpack() { # $1: folder of .aar files, $2: class output folder, $3: "app" when its resources count
    local aar dir jar package
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$3/$(basename "$aar" .aar)"
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        [ "$3" = app ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$package")
        if [ -d "$dir/res" ]; then
            # aapt v1 does not take <id name="x"/> in values files.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' {} +
            resources+=(-S "$dir/res")
        fi
    done
}
unpack "$target/aars" "$target/classes" app
unpack "$target/test-aars" "$target/test-classes" test

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -I "$framework" -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
