#!/bin/bash
# usage: aars.sh AAR_DIR UNPACK_DIR OUT_CLASSES_DIR
# Unpacks every .aar in AAR_DIR to UNPACK_DIR/<name>/ and unzips its classes.jar and libs/*.jar
# into OUT_CLASSES_DIR (with unzip).
set -euo pipefail
aars=$(cd "$1" && pwd) un=$2 out=$3
rm -rf "$un"; mkdir -p "$un" "$out"; un=$(cd "$un" && pwd); out=$(cd "$out" && pwd)
n=0
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  d="$un/$(basename "$aar" .aar)"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out"; rm -f "$out/META-INF/MANIFEST.MF"
    n=$((n+1))
  done
done
echo "aars.sh: unpacked $n jars from $(ls "$aars" | grep -c '\.aar$' || true) AARs into $out"
