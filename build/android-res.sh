#!/usr/bin/env bash
# Called by maven-antrun-plugin at generate-sources.  $1 = basedir, $2 = app package (R package)
# - unzips every AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#   target/test-classes (test-only AARs such as androidx.test:monitor)
# - runs aapt v1 over src/main/res + every AAR's res: R.java for the app and for each library package
# - writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASE="$1"; PKG="$2"
T="$BASE/target"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
[ -f "$MANIFEST" ] || { echo "android-res: $MANIFEST is missing" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-res: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/android/assets"

unpack_classes() { # $1 exploded aar dir, $2 destination
  local d="$1" out="$2"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done; fi
  return 0
}

# explode the .aar files copied by maven-dependency-plugin:copy-dependencies
for kind in main test; do
  rm -rf "$T/aar/$kind"; mkdir -p "$T/aar/$kind"
  for a in "$T/aar/$kind-aars"/*.aar; do [ -f "$a" ] || continue; unzip -qo "$a" -d "$T/aar/$kind/$(basename "$a" .aar)"; done
done
# aapt v1 does not know the aapt2-era <id name="x"/> tag: rewrite it as <item type="id" name="x"/>
grep -rlE '<id name=' "$T"/aar/main/*/res/values* 2>/dev/null \
  | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# nor a format on a framework attribute inside a declare-styleable (constraintlayout): drop the format
grep -rlE '<attr format="[^"]*" name="android:' "$T"/aar/main/*/res/values* 2>/dev/null \
  | xargs -r sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g'

RES_ARGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aar/main/*/; do
  d=${d%/}; [ -d "$d" ] || continue
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/android/assets/"
done
for d in "$T"/aar/test/*/; do [ -d "$d" ] || continue; unpack_classes "${d%/}" "$T/test-classes"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/android/assets/"

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
cp "$MANIFEST" "$T/android/AndroidManifest.xml"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/android/AndroidManifest.xml" "${RES_ARGS[@]}" -A "$T/android/assets" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/android/resources.ap_" \
  --custom-package "$PKG" --extra-packages "$EXTRA"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/android/resources.ap_
android_merged_manifest=$T/android/AndroidManifest.xml
android_merged_assets=$T/android/assets
android_custom_package=$PKG
PROPS
# copy-dependencies never deletes: drop the copies so a changed version can't leave a stale .aar behind
rm -rf "$T/aar/main-aars" "$T/aar/test-aars"
echo "android-res: R for $PKG + ${#PKGS[@]} library packages"
