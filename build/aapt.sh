#!/usr/bin/env bash
# Unpacks each aar that the build copied to <build dir>/aar, puts its classes beside the app's,
# then has aapt make the R classes (the app's and each library's) and the resource apk that Robolectric reads.
set -euo pipefail
out=$1 framework=$2
mkdir -p "$out/classes" "$out/generated-sources/r"
res=() packages=com.cinema.ximanke
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$out/generated-sources/r" \
    --custom-package com.jalladex.custom --extra-packages "$packages" -F "$out/resources.ap_"
