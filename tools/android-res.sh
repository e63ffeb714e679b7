#!/usr/bin/env bash
# Unpacks the resolved .aar libraries (classes into target/classes or target/test-classes, resources for aapt),
# then runs Debian's aapt once: the R classes of the app and of each library package, and the resource apk
# that Robolectric reads (named in com/android/tools/test_config.properties).
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd)
W=$T/android; FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml; RES=$BASE/src/main/res; ASSETS=$BASE/src/main/assets
need=(); command -v aapt >/dev/null 2>&1 || need+=(aapt); [ -f "$FW" ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get update -qq &&
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}"; fi
pkg_of() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }
APP_PKG=$(pkg_of "$MANIFEST")
rm -rf "$W/aar" "$T/generated-sources/r"
mkdir -p "$W/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
main_list=$(tr ':' '\n' < "$W/aars.txt"); res_args=(); asset_args=(); pkgs=(); n=0
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  n=$((n + 1)); d=$W/aar/$(printf %03d $n)-$(basename "$aar" .aar); unzip -qq -o "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$main_list"; then dest=$T/classes; main=1; else dest=$T/test-classes; main=0; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest" -x 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true; fi
  done
  [ $main = 1 ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    { grep -lE '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=' \
        "$d"/res/values*/*.xml 2>/dev/null || true; } | xargs -r sed -E -i \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    { grep -rlF --include='*.xml' --exclude-dir='values*' '"@id/' "$d/res" || true; } \
      | xargs -r sed -i 's#"@id/#"@+id/#g'
    res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); fi
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done < <(tr ":" "\n" < "$W/aars-test.txt"; echo)
extra=$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
extra_args=(); if [ -n "$extra" ]; then extra_args=(--extra-packages "$extra"); fi
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS" "${asset_args[@]}"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FW" \
  -S "$RES" "${res_args[@]}" "${asset_args[@]}" -J "$T/generated-sources/r" "${extra_args[@]}" \
  -F "$W/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$W/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
EOP
