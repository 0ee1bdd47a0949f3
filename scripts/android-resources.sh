#!/bin/bash
# Puts the classes of the AARs that Maven copied on the class path and runs Debian's aapt:
# R for the app, for every library package and for com.rey.material (its code reads
# SearchView's ids through it), and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
RES=()
PACKAGES=com.rey.material
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing but META-INF
      [ ! -f "$jar" ] || unzip -qo "$jar" -d $out -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES+=(-S "$dir/res")
      PACKAGES="$PACKAGES:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/aapt \
  --extra-packages "$PACKAGES" -F $T/resources.ap_
