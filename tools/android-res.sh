#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aars/{main,test} into what javac
# and Robolectric use: each AAR is unzipped, its classes.jar (and libs/*.jar) go into
# target/classes (test-only AARs into target/test-classes), and aapt (v1) builds R.java for the
# app and every AAR package, and the resource apk that Robolectric loads, from src/main/res with
# every AAR's res/ as overlays.
# Usage (run by exec-maven-plugin from the project dir): tools/android-res.sh <build dir> <resource apk>
set -euo pipefail
T=${1:-target}
APK=${2:-$T/remindme.ap_}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RDIR="$T/generated-sources/r"

unpack() { # $1 = folder with *.aar, $2 = class output folder
  local aar d j
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
  done
  return 0
}

unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

res_args=(-S src/main/res)
pkgs=()
for d in "$T"/aars/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$RDIR"; mkdir -p "$RDIR" "$(dirname "$APK")"
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$RDIR" \
  -F "$APK"
