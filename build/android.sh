#!/bin/bash
# Puts the AAR dependencies that Maven copied to target/aar on the class path, and makes R and the
# resource package with Debian's aapt (packages aapt, android-framework-res).
set -euo pipefail
out=target
rm -rf "$out/aar/res" "$out/generated-sources/aapt"
mkdir -p "$out/aar/res" "$out/generated-sources/aapt" "$out/aapt" "$out/classes" "$out/test-classes"
res=(-S src/main/res)
packages=()

unpack() { # aar, classes folder
  local dir="$out/aar/res/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # aapt of Android 10 reads neither <id name="x"/> nor android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  return 0
}

for aar in "$out"/aar/main/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$out/aar/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/aapt" \
  -F "$out/aapt/resources.ap_" --output-text-symbols "$out/aapt" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# androidx.core reads ColorStateListItem_android_lStar; without the attribute it takes lStar's index.
sed -i 's/^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\(\s*=\s*[0-9]*;\)/&\n\1android_lStar\3/' \
  "$out/generated-sources/aapt/androidx/core/R.java"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/aapt/resources.ap_
android_custom_package=uz.myid.android.sdk
EOF
