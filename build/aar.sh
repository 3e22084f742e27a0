#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (it puts none on a class path) and compiles the app's and
# the libraries' resources with aapt into R sources and target/resources.ap_.
set -euo pipefail
target=$1
base=$(dirname "$target")
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
tr ':' '\n' < "$target/aars-main.txt" > "$target/aars-main.list"
tr ':' '\n' < "$target/aars-test.txt" | grep -vxF -f "$target/aars-main.list" > "$target/aars-test.list" || true
res=() packages=()
unpack() { # $1: list of AARs, $2: where their classes go
    while read -r aar; do
        [ -n "$aar" ] || continue
        version=$(dirname "$aar"); artifact=$(dirname "$version")
        dir="$target/aar/$(basename "$(dirname "$artifact")").$(basename "$artifact")"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done < "$1"
}
unpack "$target/aars-main.list" "$target/classes"
unpack "$target/aars-test.list" "$target/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
