#!/bin/bash
# Puts the classes of each AAR that the build fetched on the class path and links the app's
# resources with every AAR's res/ in one aapt run: R.java for the app and for each library
# package that has resources (their ids agree), and the resource apk that Robolectric loads;
# swap-anim-attr.py then swaps the types anim and attr in both.
# Usage: link-resources.sh AAR_DIR CLASSES_DIR GEN_DIR BUILD_DIR
set -euo pipefail
aars=$1 classes=$2 gen=$3 build=$4
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$gen" "$build/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aars/x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # values-v31 and up need API-31 attributes that the API-29 framework lacks
    rm -rf "$dir"/res/values-v3[1-9]*
    # the API-29 aapt reads <item type="id"> (not <id>), and a framework attribute without a format
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x "META-INF/*" >/dev/null
      # Kotlin finds a jar's top-level functions (lifecycleScope, the -ktx extensions) through its module file
      [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$classes" >/dev/null 2>&1 || true; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$build/resources.ap_"
# aapt 1 gives type 0x01 to attr; the fixed anim ids are 0x7f01 (public.xml pins them at 0x7f02)
python3 src/build/swap-anim-attr.py "$build/resources.ap_" "$gen"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanretix.cs.app001
PROPS
