#!/usr/bin/env bash
# Does what an Android build does with the .aar libraries: unpacks each one copied to target/aar,
# puts the classes of the app's libraries into target/classes (the test-only ones keep their
# classes.jar for surefire), merges their res/ with the app's through aapt, and writes the R
# sources and the test config through which Robolectric finds the app.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
res=() pkgs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -q -o "$f")
  case "$(basename "$d")" in monitor|espresso-idling-resource) continue;; esac
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.selrator.EventManager
PROPS
