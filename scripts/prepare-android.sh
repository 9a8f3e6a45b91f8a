#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied, puts their classes beside the app's, and runs
# Debian's aapt over the app's and the libraries' resources: it writes R.java for the app and each
# library package, and the resource package (resources.ap_) that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked="$target/aars/unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # a test AAR that the app also uses is unpacked once, for the app
    if [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ]; then continue; fi
    dir="$unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
    # support-v4's classes.jar is empty: unzip then exits 11
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" || [ $? -eq 11 ]; }
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
