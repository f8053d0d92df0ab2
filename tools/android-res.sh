#!/bin/bash
# Makes R.java and the binary resources (target/resources.ap_) with Debian's aapt, from the app's res
# and the res of every AAR the build uses; unpacks the AARs' classes into target/aar-classes.
set -euo pipefail
B=$1; T=$2; PKG=$3; AARCLS=$T/aar-classes
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/generated-sources/r" "$AARCLS"
mkdir -p "$T/generated-sources/r" "$AARCLS" "$T/classes" "$T/test-classes/com/android/tools" "$T/aars"
IFS=: read -r -a AARS < "$T/aars.txt" || true
S_ARGS=(); PKGS=()
for aar in "${AARS[@]}"; do
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$AARCLS"; fi
  if [ -d "$d/libs" ]; then
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$AARCLS"; fi; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$AARCLS"/META-INF/*.SF "$AARCLS"/META-INF/*.RSA "$AARCLS"/META-INF/*.DSA
cp -al "$AARCLS/." "$T/classes/" 2>/dev/null || cp -a "$AARCLS/." "$T/classes/"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
A_ARGS=(); if [ -d "$B/src/main/assets" ]; then A_ARGS=(-A "$B/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S_ARGS[@]}" \
  "${A_ARGS[@]}" -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
