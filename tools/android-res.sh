#!/usr/bin/env bash
# Android steps Maven has no plugin for: AAR classes onto the class path, aapt2 compile/link of the
# libraries' and the app's resources (ids pinned by tools/stable-ids.txt), generated R classes, and the
# test_config.properties that points Robolectric at the linked resources.
# Usage (run by mvn in generate-sources): tools/android-res.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r $t/res-zips
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/res-zips $t/test-classes/com/android/tools
packages=()
libs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $t/res-zips/$name.zip
    libs+=(-R $t/res-zips/$name.zip)
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $t/res-zips/app.zip
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o $t/app.ap_ -I "$framework" --manifest src/main/AndroidManifest.xml \
  --java $t/generated-sources/r --extra-packages "$extra" --auto-add-overlay \
  "${assets[@]}" --stable-ids tools/stable-ids.txt "${libs[@]}" $t/res-zips/app.zip
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelrolor
EOF
