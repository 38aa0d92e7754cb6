#!/usr/bin/env bash
# Generates R.java (app + every AAR package that has resources) and a binary resources apk with
# Android 10's aapt, and writes Robolectric's com/android/tools/test_config.properties.
# Usage: aapt-r.sh <app src/main dir> <android-deps basedir> <app target dir> <app package>
set -euo pipefail
APP="$1"; DEPS="$2"; T="$3"; PKG="$4"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: run tools/install-prereqs.sh"; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: run tools/install-prereqs.sh"; exit 1; }
GEN="$T/generated-sources/r"; RES_OUT="$T/aapt"; TCFG="$T/generated-test-resources/aapt/com/android/tools"
mkdir -p "$GEN" "$RES_OUT" "$TCFG"
S_ARGS=(-S "$APP/res"); PKGS=()
# copies of the AAR res dirs with aapt2-only constructs rewritten (see FixRes.java)
rm -rf "$T/aar-res"
mapfile -t FIXED < <(java "$(dirname "$0")/FixRes.java" "$DEPS/aar-order.txt" "$DEPS/target/aar" "$T/aar-res")
for d in "${FIXED[@]}"; do S_ARGS+=(-S "$d"); done
while read -r gav; do
  [ -n "$gav" ] || continue
  IFS=: read -r g a v <<<"$gav"
  d="$DEPS/target/aar/${g//.//}/$a/$v"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done < "$DEPS/aar-order.txt"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
echo "aapt: ${#S_ARGS[@]} -S args, ${#PKGS[@]} extra packages"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$APP/AndroidManifest.xml" -I "$FW" "${S_ARGS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$RES_OUT/resources.ap_" 2>&1 | grep -v "libpng warning" || true
[ "${PIPESTATUS[0]}" = 0 ] || exit 1
cat > "$TCFG/test_config.properties" <<CFG
android_merged_manifest=$APP/AndroidManifest.xml
android_merged_resources=$APP/res
android_merged_assets=$APP/assets
android_resource_apk=$RES_OUT/resources.ap_
android_custom_package=$PKG
CFG
echo "R classes: $(find "$GEN" -name R.java | wc -l), apk: $(du -h "$RES_OUT/resources.ap_" | cut -f1)"
