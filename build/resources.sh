#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt (apt-get install aapt android-framework-res):
# unpacks the AARs that Maven copied to target/aars (their classes.jar onto the class path, their res
# into the package), writes R.java for the app and the libraries, and the resource table that
# Robolectric reads (target/app.ap_, named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resdirs=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest=$T/classes
  case "$name" in androidx.test.*) dest=$T/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
    # androidx repeats the support library's resources: its R is made from those
    case "$pkg" in androidx.*) ;; *) resdirs+=(-S "$dir/res") ;; esac
  fi
done
# R for the app's own packages whose code says R. without holding an R.java of its own
packages+=(com.samsung.accessory.goproviders com.samsung.td.particlesystem
           com.samsung.td.particlesystem.particle_forming_watch_lib)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M AndroidManifest.xml -S res "${resdirs[@]}" -A assets -I "$FRAMEWORK" \
  --custom-package com.samsung.android.gearoplugin --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/app.ap_
# one copy of R (and of Manifest): where the first commit gives one for a package, the generated one is dropped
for given in $(find src/main/java -name R.java -o -name Manifest.java); do
  rm -f "$T/generated-sources/r/${given#src/main/java/}"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.samsung.android.gearoplugin
PROPS
