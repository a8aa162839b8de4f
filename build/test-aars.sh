#!/usr/bin/env bash
# Robolectric pulls two aars (androidx.test monitor and espresso idling resource): their classes go to the test classes.
set -euo pipefail
out=$1
mkdir -p "$out/test-classes"
for aar in "$out"/test-aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    (cd "$out/test-classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
done
