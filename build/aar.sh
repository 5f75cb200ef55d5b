#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks each AAR that
# copy-dependencies left in target/aars: its classes.jar goes into target/classes, where javac and
# surefire see it. Then Debian's aapt links src/main/res with every AAR's res against the framework
# resources, writes R for the app and each library package, and the linked resources that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -F "$target/resources.ap_" -M "$manifest" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$framework" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=main.organizer.sms.trailblaze.smsorganizer
EOF
