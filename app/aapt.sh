#!/usr/bin/env bash
# Makes R.java (for com.android.myde, com.pritanex.richeditor and every AAR's package) and the
# resource package resources.ap_ with Debian's aapt, then the config Robolectric reads for them.
set -euo pipefail
app=$1 root=$2 libs=$3
gen=$app/target/generated-sources/r
mkdir -p "$gen" "$app/target/test-classes/com/android/tools"
args=() pkgs=com.pritanex.richeditor
for d in "$libs"/target/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${args[@]}" --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$app/target/resources.ap_"
cat > "$app/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$app/target/resources.ap_
android_custom_package=com.android.myde
PROPS
