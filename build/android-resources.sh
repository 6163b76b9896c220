#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, the test ones'
# into target/test-classes), links the app's resources with theirs through Debian's aapt into R
# and target/resources.ap_, and tells Robolectric where those resources are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/unpacked"
res_args=()
packages=()
unpack() { # $1 = aar, $2 = folder for its classes
  local dir="$T/unpacked/$(basename "$1" .aar)"
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  if [ ! -f "$dir/.into" ] || [ "$(cat "$dir/.into")" != "$2" ] || [ ! -d "$2/android" ]; then
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
    echo "$2" > "$dir/.into"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk $([ -d src/main/assets ] && echo -A src/main/assets) \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# The committed Manifest.java is the one compiled, so aapt's copy of it goes.
rm -f "$T/generated-sources/r/net/jalvivia/android/fresh/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
