#!/bin/bash
# usage: aapt.sh MANIFEST APP_RES UNPACKED_AARS_DIR FRAMEWORK_RES_APK R_JAVA_DIR OUT_AP_ [SKIP_RES_REGEX]
# SKIP_RES_REGEX: AAR folders (groupId.artifactId-version) whose res/ is left out (their R is still made)
# Compiles app res + every AAR's res/ into one resources apk (for Robolectric) and writes R.java for
# the app package and for each AAR's package (--extra-packages), as AGP would.
set -euo pipefail
manifest=$1 appres=$2 un=$3 fw=$4 rdir=$5 ap=$6 skip=${7:-}
args=(-S "$appres"); pkgs=()
# the app's assets (beside res/) go into the resources apk, where Robolectric reads them
assets=(); [ -d "$(dirname "$appres")/assets" ] && assets=(-A "$(dirname "$appres")/assets")
rm -f "$un/.attrs-seen"
for d in "$un"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -n "$skip" ] && [[ "$(basename "$d")" =~ $skip ]]; then continue; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax in newer AARs: <id name="x"/> -> <item name="x" type="id"/> (Debian's aapt is aapt1)
    grep -rlZ --include='*.xml' '<id name=' "$d/res" 2>/dev/null | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' || true
    # framework-res.apk here is API 29: res dirs for API 30+ (values-v31, ...) may name framework resources it lacks
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    grep -rlZ --include='*.xml' 'android:lStar' "$d/res" 2>/dev/null | xargs -0 -r sed -i '/<attr name="android:lStar"\/>/d' || true
    ls "$d"/res/values*/*.xml >/dev/null 2>&1 && perl "$(dirname "$0")/dedupe-attrs.pl" "$un/.attrs-seen" "$d"/res/values*/*.xml
    args+=(-S "$d/res")
  fi
done
pkgs+=(com.bravotec.paplib)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$rdir" -M "$manifest" -I "$fw" -F "$ap" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} "${args[@]}"
echo "aapt.sh: $(( ${#args[@]} / 2 )) res dirs, R for app + ${#pkgs[@]} library packages"
